/*
 * Lists bulk orders whose status is 1, one row per order, each with a checkbox that can be shown
 * or hidden. On the first onActivityCreated the fragment starts task LOADINGCONSUMPTION. runTask
 * fetches every bulk order through OrderService, and notifyTaskCompleted reads the result as an
 * ExtJsonForm, keeps the status-1 orders in the inner adapter's list and refreshes the list.
 * editMethods toggles checkbox visibility through showSelect, and each tick is stored on the
 * BulkOrderView itself.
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
 * 可消费【团购】
 */
public class ConsumptionFragment extends BaseFragment {
	/**
	 * The same id goes to startTask and is matched in runTask and notifyTaskCompleted; runTask
	 * passes any other id to BaseFragment.
	 */
	private static final int LOADINGCONSUMPTION = 1;
	private ListView listView;
	/**
	 * Holds what the next editMethods call will do: true shows the checkboxes, false hides them.
	 */
	private boolean selectEdit = true;
	private ConsumptionAdapter consumptionAdapter;
	/**
	 * Cleared after the first fetch starts, so each fragment instance loads once even if
	 * onActivityCreated runs again for a rebuilt view; the adapter keeps its rows and is only
	 * reattached.
	 */
	private boolean isLoading = true;
	private OrderService bulkOrderService = new OrderServiceImpl();

	public static ConsumptionFragment newInstance() {
		ConsumptionFragment consumptionFragment = new ConsumptionFragment();
		return consumptionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than in onCreateView, so the adapter and its loaded rows outlive any
		// one view of the fragment.
		consumptionAdapter = new ConsumptionAdapter(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView was assigned in onCreateView, which the fragment lifecycle runs before this
		// method.
		listView.setAdapter(consumptionAdapter);
		if (isLoading) {
			startTask(LOADINGCONSUMPTION);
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

	/**
	 * Calls alternate: the first shows the checkboxes, the second hides them, the third shows them
	 * again.
	 */
	public void editMethods() {
		if (selectEdit) {
			consumptionAdapter.showSelect(true);
			selectEdit = false;
		} else {
			consumptionAdapter.showSelect(false);
			selectEdit = true;
		}
	}

	@Override
	protected Object runTask(int taskId) {
		// Stays null when the service throws, and notifyTaskCompleted skips a null result, so a
		// failed fetch leaves the shown rows untouched.
		Object result = null;
		switch (taskId) {
		case LOADINGCONSUMPTION:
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
		case LOADINGCONSUMPTION:
			if (result != null) {
				try {
					// If parsing throws, the previous list stays and the refresh below only
					// redraws it. Only the orders awaiting use are listed.
					List<BulkOrderView> all = ParseJson.parseArray(
							((ExtJsonForm) result).getObj(), BulkOrderView.class);
					// The old list is replaced, not appended to, so a reload drops orders that are
					// no longer in status 1. For statuses [0, 1, 2, 1] the adapter keeps the
					// second and fourth orders, and a null parse result leaves an empty list.
					consumptionAdapter._listData = new ArrayList<BulkOrderView>();
					for (int i = 0; all != null && i < all.size(); i++) {
						if (all.get(i).getStatus() == 1) {// 代消费
							consumptionAdapter._listData.add(all.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				consumptionAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Backs the list with _listData, which the enclosing fragment replaces directly; isSelect
	 * decides whether rows show their checkbox.
	 */
	public class ConsumptionAdapter extends BaseAdapter {
		private boolean isSelect;
		private LayoutInflater inflater;
		private List<BulkOrderView> _listData;

		public ConsumptionAdapter(Context context) {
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
			// A row is inflated, and its child views looked up into a ViewHolder tag, only when no
			// recycled row is offered; later binds reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.common_consumption_item, null);
				holder.selectBtn = (CheckBox) convertView
						.findViewById(R.id.selectBtn);
				holder.images = (ImageView) convertView
						.findViewById(R.id.images);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.totalPrice = (TextView) convertView
						.findViewById(R.id.totalPrice);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.microcode = (ImageView) convertView
						.findViewById(R.id.microcode);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each bind, since a recycled row still shows what the previous
			// order put there.
			LoadingImages.loadingImages(_listData.get(position).getImages(),
					holder.images, LoadingImages.initOptions());
			// A null title is shown as empty text.
			holder.title.setText((_listData.get(position).getTitle() == null ? ""
					: _listData.get(position).getTitle()));
			// Price and count go through the total_price and number format strings.
			holder.totalPrice.setText(getResources().getString(
					R.string.total_price, _listData.get(position)
							.getTotalPrice()));
			holder.number.setText(getResources().getString(R.string.number,
					_listData.get(position).getNumber()));
			// Every order in this list has status 1, so all rows get the same label.
			holder.status.setText("代消费");
			// The microcode view gets one fixed image, the same for every row.
			LoadingImages.loadingImages(
					"http://wenwen.soso.com/p/20101219/20101219020441-223198799.jpg",
					holder.microcode, LoadingImages.initOptions());
			// The checked state is read from the order, not the view, so a tick does not carry
			// over to another order shown in a recycled row.
			if (_listData.get(position).isSelect()) {
				holder.selectBtn.setChecked(true);
			} else {
				holder.selectBtn.setChecked(false);
			}
			// GONE rather than INVISIBLE, so a hidden checkbox takes no room in the row.
			if (isSelect) {
				holder.selectBtn.setVisibility(View.VISIBLE);
			} else {
				holder.selectBtn.setVisibility(View.GONE);
			}
			// Set again on each bind, replacing the previous listener, so a click writes to the
			// order now at this position and later binds restore it.
			holder.selectBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_listData.get(position)
							.setSelect(holder.selectBtn.isChecked());
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			private CheckBox selectBtn;
			private ImageView images;
			private TextView title, totalPrice, number, status;
			private ImageView microcode;
		}
	}
}
