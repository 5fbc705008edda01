/*
 * Lists MyPublicMsg posts, each with its time passed through WBDateUtile.getTime, an avatar, the
 * post text, a grid of comment images, and a block showing the goods image and name. The avatar
 * comes from the User read through Dto.getUser at construction, so every row shows the same
 * picture. The image grid gets a fresh ImgListAdapter on each bind. Tapping a grid cell opens
 * ReleaseImgListActivity with the whole post and the cell position, and tapping the goods block
 * opens GoodsDetailActivity with the post's goodsId.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.GoodsDetailActivity;
import com.quanevik.qqdistrict.activity.friends.ReleaseImgListActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.model.MyPublicMsg;
import com.quanevik.qqdistrict.utils.ImageUtil;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.WBDateUtile;
import com.quanevik.qqdistrict.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ReleaseMomentsAdapter extends BaseAdapter{

	private Context context;
	private List<MyPublicMsg> datas;
	/**
	 * Read once in the constructor; later changes to the stored user are not picked up by this
	 * adapter.
	 */
	private User user;
	/**
	 * Scratch field overwritten on each bind, before being rounded for display.
	 */
	private Bitmap bm;
	
	public ReleaseMomentsAdapter(Context context) {
		super();
		this.context = context;
		datas=new ArrayList<MyPublicMsg>();
		user = Dto.getUser(context);
	}
	
	@Override
	public int getCount() {
		return datas.size()==0?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position)==null?0:datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView==null) {
			
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.release_moments_adapter, null);
			holder.add_time=(TextView) convertView.findViewById(R.id.add_time);
			holder.add_user_iv=(ImageView) convertView.findViewById(R.id.add_user_iv);
			holder.add_content=(TextView) convertView.findViewById(R.id.add_content);
			holder.add_goods_iv=(ImageView) convertView.findViewById(R.id.add_goods_iv);
			holder.add_goods_name=(TextView) convertView.findViewById(R.id.add_goods_name);
			holder.mymsg_goods_ll=(LinearLayout) convertView.findViewById(R.id.mymsg_goods_ll);
			holder.img_List=(NoScrollGridView)convertView.findViewById(R.id.imageList);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		//imageList
		ImgListAdapter adapters = new ImgListAdapter(context);
		adapters.setDatas(datas.get(position).getGoodsCommentImgList());
		holder.img_List.setAdapter(adapters);
		// The parameter named id is the tapped cell's position; it goes out as an int extra with
		// the whole post, so MyPublicMsg must be Serializable or Parcelable.
		holder.img_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int id, long arg3) {

				Intent intent = new Intent(context, ReleaseImgListActivity.class);
				intent.putExtra("imgListFriendsMyPublicMsg", datas.get(position));
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
		});
		
		String startTime=datas.get(position).getAddTime();
		String time = WBDateUtile.getTime(startTime);
		holder.add_time.setText(time);
		
		// 用户头像 头像如果为空显示默认图片
		if (user.getImage()!=null) {
			bm= user.getImage();
		}else {
			bm=BitmapFactory.decodeResource(context.getResources(),
	                R.drawable.def_headimg);
		}
		
		// ImageUtil.toRoundCorner shapes the avatar before it is shown.
		Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
		holder.add_user_iv.setImageBitmap(roundbm);
		
		//消费内容
		holder.add_content.setText(datas.get(position).getContent()==null?"":datas.get(position).getContent());
		
		//消费商品图片
		String imgUrl = ConfigInfo.SERVER + "/imgProject/"+datas.get(position).getGoodsMainImgUrl();
		// The URL joins ConfigInfo.SERVER, the /imgProject/ folder and the post's stored
		// main-image path.
		LoadingImages.loadingImages(imgUrl, holder.add_goods_iv, LoadingImages.initOptions());
		//消费商品名称
		holder.add_goods_name.setText(datas.get(position).getGoodsName()==null?"":datas.get(position).getGoodsName());
		//跳出详情
		holder.mymsg_goods_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,GoodsDetailActivity.class);
				// The captured position is the one this view was last bound to, so the detail
				// screen opens for the row the user tapped.
				intent.putExtra("goodsId", datas.get(position).getGoodsId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	public List<MyPublicMsg> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list reference as given; the caller must call notifyDataSetChanged for the
	 * change to show.
	 */
	public void setDatas(List<MyPublicMsg> datas) {
		this.datas = datas;
	}

	private class ViewHolder{
		private TextView add_time;
		private ImageView add_user_iv;
		private TextView add_content;
		private ImageView add_goods_iv;
		private TextView add_goods_name;
		private LinearLayout mymsg_goods_ll;
		private NoScrollGridView img_List;
	}

}
