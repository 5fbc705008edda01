/*
 * Binds delivery addresses (TakeAddress) to list rows, each showing contact name, phone, full
 * address and a default-address checkbox. Taps on a row's select, update and delete areas are
 * forwarded with the row position to an OnChildClickListener, which does the actual work. Rows
 * reuse their ViewHolder through the view tag, and each holder is also stored by position in an
 * array that setListData resets. Callers supply the list through setListData and the listener
 * through setOnChildClickListener; getListData returns that same list object.
 */
package com.quanevik.qqdistrict.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.TakeAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressManagementAdapter extends BaseMyAdapter{
	/** 布局填充 */
	private LayoutInflater inflater;
	
	private List<TakeAddress> listData;
	/**
	 * Holds the holder last bound at each position, indexed by list position and resized to the
	 * list length.
	 */
	private ViewHolder[] viewHolder;
	
	private OnChildClickListener onChildClickListener;

	
	/**
	 * Starts with an empty list and an empty holder array, so getCount is 0 until setListData is
	 * called.
	 */
	public AddressManagementAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		listData = new ArrayList<TakeAddress>();
		viewHolder = new ViewHolder[0];
	}
	
	@Override
	public int getCount() {
		return (listData == null) ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return (listData == null) ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (listData == null) ? 0 : position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		/** 初始化新视图 */
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.common_address_management, null);
			holder.selectBtn = (LinearLayout)convertView.findViewById(R.id.selectBtn);
			holder.selectIv = (ImageView) convertView.findViewById(R.id.selectIv);
			holder.username = (TextView)convertView.findViewById(R.id.username);
			holder.phone = (TextView)convertView.findViewById(R.id.phone);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.update = (LinearLayout)convertView.findViewById(R.id.address_update);
			holder.delete = (LinearLayout)convertView.findViewById(R.id.address_delete);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Caches the holder by position. The array is sized in setListData to the list given
		// there, and grows here when items were added to the list since.
		if (viewHolder.length <= position) {
			viewHolder = Arrays.copyOf(viewHolder, listData.size());
		}
		viewHolder[position] = holder;

		viewHolder[position].username.setText(listData.get(position).getLinkMan() == null ? "" : listData.get(position).getLinkMan());
		viewHolder[position].phone.setText(listData.get(position).getLinkTel() == null ? "" : listData.get(position).getLinkTel());
		// When the address is non-null, province, city, district and address are joined without
		// separators; for example "A" + "B" + "C" + "12 Road" gives "ABC12 Road". A null part
		// among the first three is printed as "null" by Java string concatenation.
		viewHolder[position].address.setText(listData.get(position).getAddress() == null ? "" : 
			listData.get(position).getProvinceName() + listData.get(position).getCityName() + listData.get(position).getDistrictName()+listData.get(position).getAddress());
		
		// A value other than 0 or 1 leaves the icon as the recycled view last showed it.
		int defaults = listData.get(position).getIsDefault();//收货地址是否设置为默认 0	No 否 1	Yes 是 
		if (defaults == 1) {
			viewHolder[position].selectIv.setImageResource(R.drawable.checkbox_on);
		}else if (defaults == 0) {
			viewHolder[position].selectIv.setImageResource(R.drawable.checkbox_off);
		}
		
		// The listeners are set again on every bind so that a recycled row reports its current
		// position. The listener field is read at click time, so a listener set after the rows are
		// drawn still receives the taps.
		holder.selectBtn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChildClickListener != null) {
					onChildClickListener.onDefaul(position);
				}
			}
		});
		
		holder.update.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChildClickListener != null) {
					onChildClickListener.onUpdate(position);
				}
			}
		});
		
		holder.delete.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChildClickListener != null) {
					onChildClickListener.onDelete(position);
				}
			}
		});
		
		return convertView;
	}

	public List<TakeAddress> getListData() {
		return listData;
	}

	public void setListData(List<TakeAddress> listData) {
		this.listData = listData;
		// Replaces the holder cache with a new array matching the new list's length, dropping
		// holders cached for the old list.
		viewHolder = new ViewHolder[listData.size()];
	}
	
	public OnChildClickListener getOnChildClickListener() {
		return onChildClickListener;
	}

	public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
		this.onChildClickListener = onChildClickListener;
	}

	/**
	 * Each callback receives the adapter position of the tapped row: onDefaul for the select area,
	 * onUpdate for the update area and onDelete for the delete area.
	 */
	public interface OnChildClickListener{
		void onDefaul(int position);
		
		void onUpdate(int position);
		
		void onDelete(int position);
	}

	private final class ViewHolder {
		private LinearLayout selectBtn;
		private ImageView selectIv;
		private TextView username;
		private TextView phone;
		private TextView address;
		private LinearLayout update;
		private LinearLayout delete;
	}
}
