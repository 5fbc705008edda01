/*
 * Lists bulk orders whose status is 0, and each row lets the user change the order's count and
 * tick a checkbox. The first onActivityCreated starts task LOADINGOBLIGATION. runTask fetches all
 * bulk orders through OrderService, and notifyTaskCompleted keeps the status-0 orders from the
 * parsed ExtJsonForm in ObligationAdapter. Each row's count buttons and checkbox write straight
 * back to its BulkOrderView, so the edits survive row recycling and are shown again on the next
 * bind.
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

public class ObligationFragment extends BaseFragment {
	/**
	 * Shared by startTask, runTask and notifyTaskCompleted to identify the load; runTask hands
	 * other ids to BaseFragment.
	 */
	private static final int LOADINGOBLIGATION = 1;
	private ListView listView;
	private ObligationAdapter obligationAdapter;
	/**
	 * Turned off after the first fetch starts, so the orders are loaded once per fragment instance
	 * and a rebuilt view just reattaches the existing adapter.
	 */
	private boolean isLoading = true;
	private OrderService bulkOrderService = new OrderServiceImpl();

	public static ObligationFragment newInstance() {
		ObligationFragment obligationFragment = new ObligationFragment();
		return obligationFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate so the adapter and its rows live as long as the fragment, not just one
		// view.
		obligationAdapter = new ObligationAdapter(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on onCreateView having already assigned listView, which the lifecycle order
		// guarantees.
		listView.setAdapter(obligationAdapter);
		if (isLoading) {
			startTask(LOADINGOBLIGATION);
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

	public void editMethods() {

	}
	
	@Override
	protected Object runTask(int taskId) {
		// Stays null when the service throws, and a null result is ignored in notifyTaskCompleted,
		// leaving the rows as they were.
		Object result = null;
		switch (taskId) {
		case LOADINGOBLIGATION:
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
		case LOADINGOBLIGATION:
			if (result != null) {
				try {
					// If parsing throws, the old rows remain and are redrawn. Only the orders
					// awaiting payment are listed.
					List<BulkOrderView> all = ParseJson.parseArray(
							((ExtJsonForm) result).getObj(), BulkOrderView.class);
					// The old rows are replaced, so orders no longer in status 0 vanish on reload.
					// For statuses [0, 1, 2, 0] the first and fourth orders are kept, and a null
					// parse result gives an empty list.
					obligationAdapter._listData = new ArrayList<BulkOrderView>();
					for (int i = 0; all != null && i < all.size(); i++) {
						if (all.get(i).getStatus() == 0) {// 待付款
							obligationAdapter._listData.add(all.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				obligationAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike the other order adapters, this one never changes the checkbox's visibility, so the
	 * checkbox stays as the layout defines it.
	 */
	public class ObligationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<BulkOrderView> _listData;

		public ObligationAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			_listData = new ArrayList<BulkOrderView>();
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
			// Children are looked up once per newly inflated row and cached as its tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.common_obligation_item, null);
				holder.selectBtn = (CheckBox) convertView
						.findViewById(R.id.selectBtn);
				holder.images = (ImageView) convertView
						.findViewById(R.id.images);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.subtract = (ImageView) convertView
						.findViewById(R.id.subtract);
				holder.add = (ImageView) convertView.findViewById(R.id.add);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field and listener is set on each bind, since a recycled row otherwise keeps
			// the last order's values and handlers.
			LoadingImages.loadingImages(_listData.get(position).getImages(),
					holder.images, LoadingImages.initOptions());
			holder.title.setText((_listData.get(position).getTitle() == null ? ""
					: _listData.get(position).getTitle()));
			// The price view is filled from the total price through the total_price format string.
			holder.price.setText(getResources().getString(
					R.string.total_price, _listData.get(position)
							.getTotalPrice()));
			// Shown as a plain number, because the count buttons below parse this text back into
			// an int.
			holder.number.setText(String.valueOf(_listData.get(position).getNumber()));
			holder.subtract.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Decrements only while the shown count is above 0, so 1 becomes 0 and further
					// taps leave 0 unchanged.
					if (Integer.valueOf(holder.number.getText().toString()) > 0) {
						holder.number
								.setText(String.valueOf(Integer.valueOf(holder.number
										.getText().toString()) - 1));
						// The new count is stored on the order, so the next bind of this position
						// shows it.
						_listData.get(position).setNumber(Integer.valueOf(holder.number
								.getText().toString()));
					}
				}
			});
			holder.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper bound: a count of 3 becomes 4 and is written to the order the same
					// way.
					holder.number.setText(String.valueOf(Integer
							.valueOf(holder.number.getText().toString()) + 1));
					_listData.get(position).setNumber(Integer.valueOf(holder.number
							.getText().toString()));
				}
			});
			// The tick comes from the order, not the view, so a recycled row shows the right state
			// for its new order.
			if (_listData.get(position).isSelect()) {
				holder.selectBtn.setChecked(true);
			} else {
				holder.selectBtn.setChecked(false);
			}
			// Replaced on each bind, so the tick is recorded on the order now at this position.
			holder.selectBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_listData.get(position).setSelect(
							holder.selectBtn.isChecked());
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			private CheckBox selectBtn;
			private ImageView images, subtract, add;
			private TextView title, price, number;
		}
	}
}
