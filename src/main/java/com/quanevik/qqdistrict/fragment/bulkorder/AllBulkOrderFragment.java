/*
 * Shows every bulk order in a list whose adapter is created in onCreate and attached in
 * onActivityCreated. The LOADINGALL task runs once per fragment instance, and its ExtJsonForm
 * result is parsed into BulkOrderView items that replace the adapter's list. editMethods toggles a
 * checkbox column, and each row's checked state is stored on its BulkOrderView item.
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

public class AllBulkOrderFragment extends BaseFragment{
	private ListView listView;
	private AllBulkOrderAdapter allBulkOrderAdapter;
	/**
	 * true means the next editMethods call shows the checkboxes; every call flips it.
	 */
	private boolean selectEdit = true;
	private static final int LOADINGALL = 1;
	private OrderService bulkOrderService = new OrderServiceImpl();
	/**
	 * Cleared once the first load starts, so a recreated view on the same instance reattaches the
	 * existing data without fetching again.
	 */
	private boolean isLoading = true;
	
	public static AllBulkOrderFragment newInstance() {
    	AllBulkOrderFragment allBulkOrderFragment	= new AllBulkOrderFragment();
    	return allBulkOrderFragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter lives as long as the fragment rather than the view, which is why its data
		// survives view recreation.
		allBulkOrderAdapter = new AllBulkOrderAdapter(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is bound in onCreateView, which runs before this method.
		listView.setAdapter(allBulkOrderAdapter);
		if(isLoading){
			startTask(LOADINGALL);
			isLoading = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bulk_orde, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		return view;
	}
	
	@Override
	protected Object runTask(int taskId) {
		// A thrown exception leaves obj null, and notifyTaskCompleted ignores a null result.
		Object obj = null;
		if(taskId == LOADINGALL){
			try {
				obj = bulkOrderService.getAllBulkOrder(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			obj = super.runTask(taskId);
		}
		return obj;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		if(taskId == LOADINGALL && result != null){
			
			try {
				// Replaces the adapter's list wholesale. If parsing throws, the old list stays,
				// but the notify below still runs.
				allBulkOrderAdapter._listData = ParseJson.parseArray(((ExtJsonForm)result).getObj(), BulkOrderView.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			allBulkOrderAdapter.notifyDataSetChanged();
		}
	}
	
	public void editMethods(){
		if(selectEdit){
			allBulkOrderAdapter.showSelect(true);
			selectEdit = false;
		}else{
			allBulkOrderAdapter.showSelect(false);
			selectEdit = true;
		}
	}
	
	public class AllBulkOrderAdapter extends BaseAdapter{
		private List<BulkOrderView> _listData;
		private LayoutInflater inflater;
		private boolean isSelect = false;

		public AllBulkOrderAdapter(Context context){
			inflater = LayoutInflater.from(context);
			_listData = new ArrayList<BulkOrderView>();
		}
		
		public void showSelect(boolean isSelect){
			this.isSelect = isSelect;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list renders as an empty list rather than failing.
			return _listData==null ? 0 : _listData.size();
		}

		@Override
		public Object getItem(int position) {
			return _listData==null ? null : _listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _listData==null ? 0 : position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// The row is inflated once and its children are cached in the tag; recycled rows get
			// the holder back from the tag and are fully rebound below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.common_bulk_order_item, null);
				holder.images = (ImageView) convertView.findViewById(R.id.images);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.statusBtn = (TextView) convertView.findViewById(R.id.statusBtn);
				holder.selectBtn = (CheckBox) convertView.findViewById(R.id.selectBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LoadingImages.loadingImages(_listData.get(position).getImages(), holder.images, LoadingImages.initOptions());
			holder.title.setText(_listData.get(position).getTitle()==null ? "" : _listData.get(position).getTitle());
			// The number and total price are formatted through string resources that take the
			// value as an argument.
			holder.number.setText(getResources().getString(R.string.number, _listData.get(position).getNumber()));
			holder.totalPrice.setText(getResources().getString(R.string.total_price, _listData.get(position).getTotalPrice()));
			// Statuses 0 to 3 each set a label pair. Any other value leaves both labels as they
			// were, which on a recycled row means the last row's text.
			if(_listData.get(position).getStatus() == 0){
				holder.status.setText("代付款");
				holder.statusBtn.setText("付款");
			}else if(_listData.get(position).getStatus() == 1){
				holder.status.setText("代消费");
				holder.statusBtn.setText("消费");
			}else if(_listData.get(position).getStatus() == 2){
				holder.status.setText("待评价");
				holder.statusBtn.setText("评价");
			}else if(_listData.get(position).getStatus() == 3){
				holder.status.setText("退款中");
				holder.statusBtn.setText("退款中");
			}
			if(isSelect){
				holder.selectBtn.setVisibility(View.VISIBLE);
			}else{
				holder.selectBtn.setVisibility(View.GONE);
			}
			// The checked state is reset on every bind, because a recycled CheckBox would
			// otherwise keep the previous row's state.
			if(_listData.get(position).isSelect()){
				holder.selectBtn.setChecked(true);
			}else{
				holder.selectBtn.setChecked(false);
			}
			// A new listener on each bind captures the current position and writes the checkbox
			// state back to the item, so the selection survives scrolling.
			holder.selectBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listData.get(position).setSelect(holder.selectBtn.isChecked());
				}
			});
			
			holder.status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(_listData.get(position).getStatus() == 0 
							|| _listData.get(position).getStatus() == 1 
							|| _listData.get(position).getStatus() == 2){
						
					}else if(_listData.get(position).getStatus() == 3){
						
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Caches one row's child views so that rebinding avoids repeated findViewById calls.
		 */
		private final class ViewHolder {
			private ImageView images;
			private TextView title;
			private CheckBox selectBtn;
			private TextView status;
			private TextView statusBtn;
			private TextView totalPrice;
			private TextView number;
		}
	}
}
