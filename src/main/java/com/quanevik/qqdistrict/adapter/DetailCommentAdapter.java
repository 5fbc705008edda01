/*
 * Shows a shop's comments as a short preview of at most two comment rows. When there are more, a
 * third row reads "view all N comments". Comment rows show the author (masked when hidden), time,
 * content, rating and a grid of images. Tapping the summary row or a comment's text opens
 * ShopCommentActivity with a CommentView wrapping the full list and the total score. Tapping an
 * image opens ImgCommentListActivity with that comment and the image index. Every row is inflated
 * fresh, with no view reuse.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.business.ImgCommentListActivity;
import com.quanevik.qqdistrict.activity.business.ShopCommentActivity;
import com.quanevik.qqdistrict.json.model.CommentView;
import com.quanevik.qqdistrict.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class DetailCommentAdapter extends BaseAdapter{
	
	private static final int SHOW_NUM = 2;
	/**
	 * A single wrapper holds the whole list for ShopCommentActivity. It is refreshed at the start
	 * of each getView, so it follows the list given to setDatas.
	 */
	private CommentView comment = new CommentView();
	private float score;
	
	private LayoutInflater inflater;
	private List<CommentView> datas;
	private Context context;
	
	public DetailCommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<CommentView>();
	}

	@Override
	public int getCount() {
		// For example, 5 comments give 3 rows (two comments plus the summary), 2 comments give 2
		// rows, and an empty list gives none.
		return (datas.size()>SHOW_NUM) ? SHOW_NUM + 1 : datas.size();
	}

	@Override
	public Object getItem(int positon) {
		// At the summary position this returns the third comment, not the summary row.
		return datas.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		comment.setCommentList(datas);
		
		View view = null;
		
		// With 5 comments, rows 0 and 1 are comments and row 2 reads "查看全部5条评论".
		if (position == SHOW_NUM && datas.size() > SHOW_NUM) {
			view = inflater.inflate(R.layout.detail_comment_all, null);
			TextView detail_num = (TextView)view.findViewById(R.id.detail_num_comments);
			detail_num.setText("查看全部" + datas.size() + "条评论");
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShopCommentActivity.class);
					intent.putExtra("comment_num",comment);
					// The score is whatever setScore last stored, or 0 if it was never called.
					intent.putExtra("totel_score",score);
					context.startActivity(intent);
				}
			});
		}else{

			view = inflater.inflate(R.layout.shop_detail_comment_adapter, null);
			TextView comment_people_name = (TextView) view.findViewById(R.id.comment_people_name);
			TextView comment_time = (TextView) view.findViewById(R.id.comment_time);
			TextView detail_comment_content = (TextView) view.findViewById(R.id.detail_comment_content);
			NoScrollGridView gv = (NoScrollGridView) view.findViewById(R.id.imageList);
			RatingBar rb = (RatingBar) view.findViewById(R.id.shop_detail_comment_bar);
			// Each comment row gets its own image adapter built from that comment's image list.
			ImgListAdapter adapters = new ImgListAdapter(context);
			adapters.setDatas(datas.get(position).getGoodsCommentImgList());
			gv.setAdapter(adapters);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int imgIndex, long id) {
					Intent intent = new Intent(context, ImgCommentListActivity.class);
					intent.putExtra("imgListFriends", datas.get(position));
					// "id" carries the index of the tapped image within this comment's grid.
					intent.putExtra("id", imgIndex);
					context.startActivity(intent);
				}
			});
			detail_comment_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShopCommentActivity.class);
					intent.putExtra("comment_num",comment);
					intent.putExtra("totel_score",score);
					context.startActivity(intent);
				}
			});
			// Only 0 and 1 set the name; any other value leaves the name text as the layout
			// defines it.
			if(datas.get(position).getIsHide() == 0){
				comment_people_name.setText((datas.get(position).getMemberUserName()== null) ? "" : datas.get(position).getMemberUserName());
			}else if(datas.get(position).getIsHide() == 1){
				String phone = datas.get(position).getMemberUserName();
				// An 11-character name keeps its first three and last four characters, so
				// "12345678901" shows as "123****8901". Any other non-null name keeps only its
				// first character, so an empty one shows as "***".
				if(phone != null && phone.length() == 11){
					String head = phone.substring(0, 3);
					String tail = phone.substring(7, 11);
					comment_people_name.setText(head + "****" + tail);
				}else if(phone != null){
					String head = phone.substring(0, Math.min(1, phone.length()));
					comment_people_name.setText(head + "***");
				}
			}
			comment_time.setText(datas.get(position).getAddTime());
			detail_comment_content.setText(datas.get(position).getContent());
			rb.setRating(datas.get(position).getCommentScore());

		}
		return view;
	}
	
	
	public List<CommentView> getDatas() {
		return datas;
	}

	public void setDatas(List<CommentView> datas) {
		this.datas = datas;
	}
	
	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
	
	


}
