/*
 * Lists the bulk orders whose status is 3 (refund in progress) and lets the user show a checkbox
 * on each row to mark them. onCreate builds the adapter, onCreateView inflates the layout and
 * finds the ListView, and onActivityCreated attaches the adapter and starts the LOADINGREFUND task
 * once. runTask fetches every bulk order through OrderService. notifyTaskCompleted parses the
 * ExtJsonForm payload, keeps only the status 3 entries and redraws the list. editMethods flips
 * checkbox visibility, while each row's checked state is stored on its own BulkOrderView.
 */
package com.quanevik.qqdistrict.fragment.bulkorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
 * 
 *     class : 待退款
 */
public class RefundFragment extends BaseFragment {
	
	/**
	 * Task id passed to startTask and matched in both runTask and notifyTaskCompleted.
	 */
	private static final int LOADINGREFUND = 0X001;
	private ListView listView ;
	private RefundAdapter refundAdapter;
	/**
	 * True means the next editMethods call shows the checkboxes, and false means it hides them.
	 */
	private boolean selectEdit = true;
	private OrderService bulkOrderService = new OrderServiceImpl();
	/**
	 * onActivityCreated can run again on the same instance, and this flag limits the load to the
	 * first call; later calls only reattach the adapter, which keeps its list.
	 */
	private boolean isLoading = true;
	public static RefundFragment newInstance() {
		RefundFragment subFragment = new RefundFragment();
		return subFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than with the view, so the loaded rows survive the view being
		// rebuilt.
		refundAdapter = new RefundAdapter(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is assigned in onCreateView, which runs before this callback.
		listView.setAdapter(refundAdapter);
		if(isLoading) {
			startTask(LOADINGREFUND);
			isLoading = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_bulk_orde, container, false);
	    listView = (ListView)view.findViewById(R.id.listView);
	    return view;
	}

	@Override
	protected Object runTask(int taskID) {
		Object obj = null;
		if (taskID == LOADINGREFUND) {
			try {
				// Any exception leaves obj null, and notifyTaskCompleted then ignores the result.
				obj = bulkOrderService.getAllBulkOrder(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
		// Other task ids fall through to the base class.
		return super.runTask(taskID);
	}

	@Override
	protected void notifyTaskCompleted(int taskID, Object result) {
		if (taskID == LOADINGREFUND && result != null) {
			try {
				// If parsing throws, the previous list stays and is redrawn. Only the orders in
				// refund are listed.
				List<BulkOrderView> all = ParseJson.parseArray(((ExtJsonForm) result).getObj(), BulkOrderView.class);
				// A fresh list replaces the old one, so repeated loads never stack rows; a null or
				// empty parse leaves an empty list.
				refundAdapter._listData = new ArrayList<BulkOrderView>();
				for (int i = 0; all != null && i < all.size(); i++) {
					if (all.get(i).getStatus() == 3) {// 退款中
						refundAdapter._listData.add(all.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sits outside the try block, so the list is redrawn even when parsing failed.
			refundAdapter.notifyDataSetChanged();
			return;
		}
	}
	

	/** 
	 * function： edit 编辑
	 *     
	 */
	public void editMethods() {
		// Each call toggles the mode: the first shows the checkboxes, the second hides them, and
		// so on.
		if (selectEdit) {
			refundAdapter.showSelect(true);
			selectEdit = false;
		}else {
			refundAdapter.showSelect(false);
			selectEdit = true;
		}
	}
	
	public class RefundAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<BulkOrderView> _listData ;
		/**
		 * Applies to every row at once. It is read in getView, so showSelect must redraw for the
		 * change to appear.
		 */
		private boolean isSelect = false;
		
		public RefundAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			_listData = new ArrayList<BulkOrderView>();
		}
		
		public void showSelect(boolean select) {
			isSelect = select;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.common_bulk_order_item, null);
				holder.images = (ImageView)convertView.findViewById(R.id.images);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.totalPrice = (TextView)convertView.findViewById(R.id.totalPrice);
				holder.number = (TextView)convertView.findViewById(R.id.number);
				holder.status = (TextView)convertView.findViewById(R.id.status);
				holder.statusBtn = (TextView)convertView.findViewById(R.id.statusBtn);
				holder.selectBtn = (CheckBox)convertView.findViewById(R.id.selectBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Rows are recycled, so every field is set on every bind to clear content left over
			// from another order.
			LoadingImages.loadingImages(_listData.get(position).getImages(),holder.images, LoadingImages.initOptions());
			holder.title.setText(_listData.get(position).getTitle() == null ? "" : _listData.get(position).getTitle());
			holder.number.setText(getResources().getString(R.string.number, _listData.get(position).getNumber()));
			holder.totalPrice.setText(getResources().getString(R.string.total_price, _listData.get(position).getTotalPrice()));
			holder.status.setText("待退款"); 
			holder.statusBtn.setText("退款"); 
			// Both branches set the state explicitly, because a recycled row keeps the visibility
			// and checked state of the item it last showed.
			if (isSelect) {
				holder.selectBtn.setVisibility(View.VISIBLE);
			}else {
				holder.selectBtn.setVisibility(View.GONE);
			}
			if (_listData.get(position).isSelect()) {
				holder.selectBtn.setChecked(true);
			}else {
				holder.selectBtn.setChecked(false);
			}
			// A new listener is attached on each bind so that it captures the current position.
			// isChecked reads the box after the click has toggled it.
			holder.selectBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_listData.get(position).setSelect(holder.selectBtn.isChecked());
				}
			});
			holder.status.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				
				}
			});
			return convertView;
		}
		
		/**
		 * Stored as the row's tag so that findViewById runs only when a row is first inflated.
		 */
		private final class ViewHolder {
			private ImageView images;
			private TextView title;
			private TextView totalPrice;
			private TextView number;
			private TextView status;
			private TextView statusBtn;
			private CheckBox selectBtn;
		}
	}
	
}
