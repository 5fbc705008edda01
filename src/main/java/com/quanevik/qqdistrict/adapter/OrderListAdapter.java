/*
 * Shows a list of Order records as rows with image, name, total price, count and a status label
 * with an optional action button. The order state code picks the label, its color, whether the
 * button shows, its text and its handler. For a finished order the button may open
 * CommentOrderActivity with the Order itself; pay, consume and confirm clicks are passed as row
 * positions to the host's OnChildClickListener, which is looked up when the click happens, so it
 * may be set after binding. The list reference is replaced by setListDatas, and the ViewHolder in
 * each view's tag carries the child views across recycling.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.mine.CommentOrderActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Order> listDatas;
	private Context context;
	private OnChildClickListener onChildClickListener;
	
	/**
	 * Callbacks receive the row position, not the Order; the host resolves it through getItem or
	 * getListDatas. Each fires only if a listener is set when the button is clicked.
	 */
	public interface OnChildClickListener{
		void onPay(int position);
		void onConsumption(int position);
		void onConfirm(int position);
	}

	public OrderListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		listDatas = new ArrayList<Order>();
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id names the same order only while the list order
		// stays unchanged.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_list_adapter, null);
			holder.orderImage = (ImageView) convertView.findViewById(R.id.order_icon);
			holder.orderName = (TextView) convertView.findViewById(R.id.order_name);
			holder.orderAmount = (TextView) convertView.findViewById(R.id.order_amount);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
			holder.orderStatusBtn = (TextView) convertView.findViewById(R.id.order_status_btn);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The stored main-image path is appended to ConfigInfo.SERVER and the /imgProject/ folder
		// to form the URL.
		String imgUrl = ConfigInfo.SERVER + "/imgProject/"+listDatas.get(position).getGoodsMainImgUrl();
		LoadingImages.loadingImages(imgUrl, holder.orderImage, LoadingImages.initOptions());
		holder.orderName.setText(listDatas.get(position).getOrderName()==null?"":listDatas.get(position).getOrderName());
		// Whole prices drop the decimal part: a total of 25.0 shows 总价：25元, while 25.5 shows
		// 总价：25.5元.
		if (listDatas.get(position).getTotalPrice()%1==0) {
			holder.orderAmount.setText("总价："+(int)listDatas.get(position).getTotalPrice()+"元");
		}else {
			holder.orderAmount.setText("总价："+listDatas.get(position).getTotalPrice()+"元");
		}
		
		holder.orderNumber.setText("数量："+listDatas.get(position).getGoodsCount());
		
		// Each state branch sets the text, color, button visibility and listener, because a
		// recycled row may carry another state's settings; a state outside 0 to 4 leaves these as
		// the recycled view had them.
		int orderState = listDatas.get(position).getOrderState();
		if (orderState==0) {
			//已取消
			holder.orderStatus.setText("已取消");
			holder.orderStatus.setTextColor(context.getResources().getColor(R.color.gray));
			// A cancelled order shows gray text and hides the action button.
			holder.orderStatusBtn.setVisibility(View.GONE);
		}else if (orderState==1) {
			//已完成
			holder.orderStatus.setText("已完成");
			holder.orderStatus.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
			// Made visible again because this view may have been hidden while bound to a cancelled
			// row.
			holder.orderStatusBtn.setVisibility(View.VISIBLE);
			// Comment state 0 offers rating. The whole Order goes to CommentOrderActivity.
			if (listDatas.get(position).getCommentState()==0) {
				//未评论
				holder.orderStatusBtn.setText("评价");
				holder.orderStatusBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CommentOrderActivity.class);
						// The Order must be Serializable or Parcelable for this putExtra overload
						// to accept it.
						intent.putExtra("order", listDatas.get(position));
						context.startActivity(intent);
					}
				});
			}else {
				if (listDatas.get(position).getShareState()==0) {
					//未分享
					holder.orderStatusBtn.setVisibility(View.GONE);
					holder.orderStatusBtn.setText("分享");
				}else {
					//已分享
					holder.orderStatusBtn.setText("收藏");
					// Clearing the listener keeps a handler left over from a recycled row from
					// firing on this one.
					holder.orderStatusBtn.setOnClickListener(null);
				}
			}
			
		}else if (orderState==2) {
			//待付款
			holder.orderStatus.setText("待付款");
			holder.orderStatus.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
			holder.orderStatusBtn.setVisibility(View.VISIBLE);
			holder.orderStatusBtn.setText("付款");
			holder.orderStatusBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The captured position is the one this view was last bound to, so the host
					// receives the row the user sees.
					if (onChildClickListener!=null) {
						onChildClickListener.onPay(position);
					}
				}
			});
		}else if (orderState==3) {
			//待消费
			holder.orderStatus.setText("待消费");
			holder.orderStatus.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
			holder.orderStatusBtn.setVisibility(View.VISIBLE);
			holder.orderStatusBtn.setText("去消费");
			holder.orderStatusBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onChildClickListener!=null) {
						onChildClickListener.onConsumption(position);
					}
				}
			});
		}else if (orderState==4) {
			//待收货
			holder.orderStatus.setText("待收货");
			holder.orderStatus.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
			holder.orderStatusBtn.setVisibility(View.VISIBLE);
			holder.orderStatusBtn.setText("确认收货");
			holder.orderStatusBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onChildClickListener!=null) {
						onChildClickListener.onConfirm(position);
					}
				}
			});
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		
		private ImageView orderImage;
		private TextView orderName;
		private TextView orderAmount;
		private TextView orderNumber;
		private TextView orderStatus;
		private TextView orderStatusBtn;
	}

	public List<Order> getListDatas() {
		return listDatas;
	}

	public void setListDatas(List<Order> listDatas) {
		// Swaps in the caller's list reference without copying it; nothing here refreshes the
		// view.
		this.listDatas = listDatas;
	}

	public OnChildClickListener getOnChildClickListener() {
		return onChildClickListener;
	}

	public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
		// May be set at any time; the button handlers read this field at click time, not at bind
		// time.
		this.onChildClickListener = onChildClickListener;
	}
	
	
}
