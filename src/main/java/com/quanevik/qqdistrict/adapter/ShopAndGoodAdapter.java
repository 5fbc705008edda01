/*
 * Feeds an expandable list where each group is a shop (ShopView) and its children are that shop's
 * goods. Group rows show the name, area, a distance bucket and the score, and are reused through
 * ViewHolder. Child rows are inflated anew on each call and show the image, name, price and sales
 * count. While a shop's showAll flag is false and it has more than SHOW_NUM+1 goods,
 * getChildrenCount and getChildView together cut its list to SHOW_NUM goods plus a footer. Tapping
 * that footer sets the flag and refreshes the list.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.ShopView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopAndGoodAdapter extends BaseExpandableListAdapter {
	/**
	 * Number of goods shown in a collapsed shop; the footer then takes child slot SHOW_NUM.
	 */
	private static final int SHOW_NUM=2;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read by index in every callback; setAlldatas swaps the reference without calling
	 * notifyDataSetChanged, and getAlldatas returns the same live list.
	 */
	private List<ShopView> alldatas;
	public ShopAndGoodAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.alldatas=new ArrayList<ShopView>();
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return alldatas.get(groupPosition).getGoodsList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * convertView is ignored and a layout is inflated each time, so a footer view is never handed
	 * back as a goods row or the reverse.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		// while collapsed with more than SHOW_NUM+1 goods, the slot after the first SHOW_NUM goods is a "show more" footer
		if(!alldatas.get(groupPosition).isShowAll()&&childPosition==SHOW_NUM&&alldatas.get(groupPosition).getGoodsList().size()>SHOW_NUM+1){
			view=inflater.inflate(R.layout.home_ktv_footview, null);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is stored on the ShopView, so it lasts until the data is replaced;
					// notifyDataSetChanged makes getChildrenCount return the full size.
					alldatas.get(groupPosition).setShowAll(true);
					notifyDataSetChanged();
				}
			});
		}else{
			view=inflater.inflate(R.layout.home_ktv_childadapter, null);
			ImageView iv=(ImageView)view.findViewById(R.id.homt_ktv_child_iv);
			TextView introduce_tv=(TextView)view.findViewById(R.id.homt_ktv_child_introduce_tv);
			TextView price_tv=(TextView)view.findViewById(R.id.homt_ktv_child_price_tv);
			TextView sale_num_tv=(TextView)view.findViewById(R.id.homt_ktv_child_num_tv);

			String url=ConfigInfo.SERVER + "/imgProject/"+alldatas.get(groupPosition).getGoodsList().get(childPosition).getMainImgUrl();
			LoadingImages.loadingImages(url, iv, LoadingImages.initOptions());
			introduce_tv.setText(alldatas.get(groupPosition).getGoodsList().get(childPosition).getName());
			// A whole price such as 12.0 is passed as the int 12 so it prints with no fraction; a
			// price such as 12.5 is passed as the double.
			if(alldatas.get(groupPosition).getGoodsList().get(childPosition).getCurrentPrice()%1.0==0)
				price_tv.setText(context.getResources().getString(R.string.food_child_price, (int)alldatas.get(groupPosition).getGoodsList().get(childPosition).getCurrentPrice()));
			else
				price_tv.setText(context.getResources().getString(R.string.food_child_price, alldatas.get(groupPosition).getGoodsList().get(childPosition).getCurrentPrice()));

			sale_num_tv.setText(context.getResources().getString(R.string.food_child_num, alldatas.get(groupPosition).getGoodsList().get(childPosition).getSalesCount()));
		}
		return view;
	}

	/**
	 * Caps the count at SHOW_NUM+1 only when the shop is collapsed and has more goods than that.
	 * For example, 5 collapsed goods give 3 (two goods and the footer), 3 goods give 3 with no
	 * footer, and 5 goods with showAll give 5.
	 */
	public int getChildrenCount(int groupPosition) {
		return alldatas.get(groupPosition).getGoodsList().size()>SHOW_NUM+1&&!alldatas.get(groupPosition).isShowAll()?SHOW_NUM+1:alldatas.get(groupPosition).getGoodsList().size();
	}

	public Object getGroup(int groupPosition) {
		return alldatas.get(groupPosition);
	}

	public int getGroupCount() {
		return alldatas.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Group rows are recycled, and the holder stored as the view's tag saves the findViewById
		// lookups on reuse.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.business_fragment_adapter, null);
			holder.shop_name=(TextView)convertView.findViewById(R.id.busi_name);
			holder.shop_address=(TextView)convertView.findViewById(R.id.busi_address);
			holder.shop_distance=(TextView)convertView.findViewById(R.id.busi_distance);
			holder.shop_grade=(TextView)convertView.findViewById(R.id.busi_grade_tv);
			holder.shop_nature=(TextView)convertView.findViewById(R.id.busi_nature_tv);
			holder.shop_rb=(RatingBar)convertView.findViewById(R.id.busi_ratingbar1);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.shop_name.setText(alldatas.get(groupPosition).getShopName()==null?"":alldatas.get(groupPosition).getShopName());
		holder.shop_address.setText(alldatas.get(groupPosition).getCircleName()==null?"":alldatas.get(groupPosition).getCircleName());
		// Distance is bucketed by range: from 0 up to 500 shows fixed text, from 500 up to 1000
		// shows whole metres (742.8 prints as 742), from 1000 up to 10000 shows kilometres to one
		// decimal, and 10000 or more shows fixed text.
		double distance=alldatas.get(groupPosition).getDistance();
		if(distance<500&&distance>=0){
			holder.shop_distance.setText("小于500m");
		}else if(distance>=500&&distance<1000){
			holder.shop_distance.setText(context.getResources().getString(R.string.detail_distance, (int)alldatas.get(groupPosition).getDistance()));
		}else if(distance>=1000&&distance<10000){
			double km=distance/1000;
			// parseDouble ignores the trailing space from the pattern. For example, 2360 gives
			// 2.36, which formats as "2.4 " (with a point in any locale), then 2.4, then 2.4km.
			double roundedKm=Double.parseDouble(new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US)).format(km));
			holder.shop_distance.setText(roundedKm+"km");
		}else if(distance>=10000){
			holder.shop_distance.setText("大于 10km");
		}
		// The score is turned into a String for the format resource, and the same value drives the
		// rating bar.
		holder.shop_grade.setText(context.getResources().getString(R.string.shop_and_goods_score, alldatas.get(groupPosition).getShopScore()+""));
		holder.shop_nature.setText(alldatas.get(groupPosition).getTwoCategoryName());
		holder.shop_rb.setRating(alldatas.get(groupPosition).getShopScore());
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
	
	private final class ViewHolder{
		private TextView shop_name;
		private TextView shop_address;
		private TextView shop_distance;
		private TextView shop_grade;
		private TextView shop_nature;
		private RatingBar shop_rb;
	}

	public List<ShopView> getAlldatas() {
		return alldatas;
	}

	public void setAlldatas(List<ShopView> alldatas) {
		this.alldatas = alldatas;
	}

}
