/*
 * Lists bulk orders whose status is 2, with a status label, an action label and a checkbox that
 * can be shown or hidden. The first onActivityCreated starts task LOADINGEVALUATE. runTask fetches
 * all bulk orders through OrderService. notifyTaskCompleted parses the ExtJsonForm result, keeps
 * the status-2 orders in EvaluateAdapter and refreshes it. editMethods alternates checkbox
 * visibility, and each tick is stored on its BulkOrderView, so it survives row recycling.
 */
package com.quanevik.qqdistrict.fragment.bulkorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.fragment.BaseFragment;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.BulkOrderView;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 可评价【团购】
 */
public class EvaluateFragment extends BaseFragment {
	/**
	 * The id handed to startTask and checked in runTask and notifyTaskCompleted; runTask passes
	 * unknown ids to BaseFragment.
	 */
	private static final int LOADINGEVALUATE = 1;
	private ListView listView;
	/**
	 * Tells what editMethods does next: true means show the checkboxes, false means hide them.
	 */
	private boolean selectEdit = true;
	private EvaluateAdapter evaluateAdapter;
	private OrderService bulkOrderService = new OrderServiceImpl();
	/**
	 * Set false once the first fetch starts, so a second onActivityCreated on the same instance
	 * reattaches the adapter without fetching again.
	 */
	private boolean isLoading = true;
	
	public static EvaluateFragment newInstance() {
		EvaluateFragment evaluateFragment = new EvaluateFragment();
		return evaluateFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, so loaded rows survive when onCreateView builds a new
		// list.
		evaluateAdapter = new EvaluateAdapter(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on onCreateView having run first to assign listView, as the fragment lifecycle
		// ensures.
		listView.setAdapter(evaluateAdapter);
		if (isLoading) {
			startTask(LOADINGEVALUATE);
			isLoading = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bulk_orde, container,
				false);
		listView = (ListView) view.findViewById(R.id.listView);
		return view;
	}
	
	@Override
	protected Object runTask(int taskId) {
		// Left null if the service throws; notifyTaskCompleted ignores null, so the current rows
		// stay as they are.
		Object result = null;
		switch (taskId) {
		case LOADINGEVALUATE:
			try {
				result = bulkOrderService.getAllBulkOrder(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			result = super.runTask(taskId);
			break;
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		case LOADINGEVALUATE:
			if (result != null) {
				try {
					// A parse failure keeps the old rows, which are still redrawn below. Only the
					// orders awaiting review are listed.
					List<BulkOrderView> all = ParseJson.parseArray(
							((ExtJsonForm) result).getObj(), BulkOrderView.class);
					// A fresh list replaces the old one, so orders that left status 2 disappear on
					// reload. For statuses [0, 1, 2, 1] only the third order is kept, and a null
					// parse result yields an empty list.
					evaluateAdapter._listData = new ArrayList<BulkOrderView>();
					for (int i = 0; all != null && i < all.size(); i++) {
						if (all.get(i).getStatus() == 2) {// 待评价
							evaluateAdapter._listData.add(all.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				evaluateAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Alternates on each call: show the checkboxes, then hide them, then show them again.
	 */
	public void editMethods() {
		if (selectEdit) {
			evaluateAdapter.showSelect(true);
			selectEdit = false;
		} else {
			evaluateAdapter.showSelect(false);
			selectEdit = true;
		}
	}

	/**
	 * Adapter over _listData, which the fragment swaps directly after a load; isSelect decides
	 * whether each row's checkbox is shown.
	 */
	public class EvaluateAdapter extends BaseAdapter {
		private boolean isSelect = false;
		private LayoutInflater inflater;
		private List<BulkOrderView> _listData;

		public EvaluateAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			_listData = new ArrayList<BulkOrderView>();
		}

		public void showSelect(boolean isSelect) {
			this.isSelect = isSelect;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _listData == null ? 0 : _listData.size();
		}

		@Override
		public Object getItem(int position) {
			return _listData == null ? null : _listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _listData == null ? 0 : position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Only a row without a recycled view is inflated and has its children looked up; the
			// holder is kept as the row's tag and read back on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.common_bulk_order_item,
						null);
				holder.images = (ImageView) convertView
						.findViewById(R.id.images);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.totalPrice = (TextView) convertView
						.findViewById(R.id.totalPrice);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.statusBtn = (TextView) convertView
						.findViewById(R.id.statusBtn);
				holder.selectBtn = (CheckBox) convertView
						.findViewById(R.id.selectBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All fields are rewritten on each bind, because a recycled row keeps the previous
			// order's contents until overwritten.
			LoadingImages.loadingImages(_listData.get(position).getImages(), holder.images, LoadingImages.initOptions());
			// A null title is shown as an empty string.
			holder.title.setText((_listData.get(position).getTitle() == null ? ""
					: _listData.get(position).getTitle()));
			holder.number.setText(getResources().getString(R.string.number,
					_listData.get(position).getNumber()));
			holder.totalPrice.setText(getResources().getString(
					R.string.total_price, _listData.get(position)
					.getTotalPrice()));
			// All rows here share status 2, so the status and action labels are fixed text.
			holder.status.setText("待评价");
			holder.statusBtn.setText("评价");
			// GONE takes the hidden checkbox out of the layout, not just out of sight.
			if (isSelect) {
				holder.selectBtn.setVisibility(View.VISIBLE);
			} else {
				holder.selectBtn.setVisibility(View.GONE);
			}
			// Read from the order rather than kept in the view, so recycling a row cannot move a
			// tick onto another order.
			if (_listData.get(position).isSelect()) {
				holder.selectBtn.setChecked(true);
			} else {
				holder.selectBtn.setChecked(false);
			}
			// Replaced on each bind, so the listener always writes the tick to the order currently
			// at this position.
			holder.selectBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_listData.get(position)
							.setSelect(holder.selectBtn.isChecked());
				}
			});
			holder.status.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			private CheckBox selectBtn;
			private ImageView images;
			private TextView title, number, totalPrice, status, statusBtn;
		}
	}

}
