/*
 * Binds a list of shop comments, and each row shows the score, author, time, text and a
 * non-scrolling grid of the comment's images. Every row is inflated anew and gets its own
 * ImgListAdapter. Tapping an image starts ImgCommentListActivity, and for hidden comments the
 * author name is masked before display.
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
import com.quanevik.qqdistrict.json.model.CommentView;
import com.quanevik.qqdistrict.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<CommentView> datas;
	public ShopCommentAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.datas=new ArrayList<CommentView>();
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is replaced rather than reused, so each row starts from the layout's default
		// texts; a hidden comment with no name keeps that default.
		convertView=inflater.inflate(R.layout.shop_detail_comment_adapter, null);
		TextView comment_people_name=(TextView)convertView.findViewById(R.id.comment_people_name);
		TextView comment_time=(TextView)convertView.findViewById(R.id.comment_time);
		TextView detail_comment_content=(TextView)convertView.findViewById(R.id.detail_comment_content);
		RatingBar rb=(RatingBar)convertView.findViewById(R.id.shop_detail_comment_bar);
		NoScrollGridView gv=(NoScrollGridView)convertView.findViewById(R.id.imageList);
		rb.setRating(datas.get(position).getCommentScore());
		// A new image adapter for each row keeps each grid bound to its own comment's images.
		ImgListAdapter adapters=new ImgListAdapter(context);
		adapters.setDatas(datas.get(position).getGoodsCommentImgList());
		gv.setAdapter(adapters);
		// A tap on an image opens ImgCommentListActivity with the whole comment and the tapped
		// image index as "id".
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int imgPosition, long id) {
				System.out.println("arg2:"+imgPosition);
				Intent intent = new Intent(context,
						ImgCommentListActivity.class);
				// position is captured as final, so the extra carries this row's comment and not
				// the comment of whichever row was bound last.
				intent.putExtra("imgListFriends", datas.get(position));
				// 参数 id
				intent.putExtra("id", imgPosition);
				// 对象 发送
				context.startActivity(intent);
			}
		});
		// isHide 0 shows the name as it is, with null shown as empty; 1 masks it; any other value
		// sets no name.
		if(datas.get(position).getIsHide()==0){
			comment_people_name.setText(datas.get(position).getMemberUserName()==null?"":datas.get(position).getMemberUserName());
		}else if(datas.get(position).getIsHide()==1){
			// anonymous comment: mask the user name
			String name=datas.get(position).getMemberUserName();
			String s2 = null;
	        String s1 = null;
	        // An 11-character name keeps its first 3 and last 4 characters, so "abcdefghijk"
	        // becomes "abc****hijk". Any other non-empty name keeps only its first character, so
	        // "Tom" becomes "T***".
	        if(name!=null&&name.length()==11){
	        	s1=name.substring(0, 3);
				 s2 = name.substring(7, 11);  
				 System.out.println("s2:"+s2);
				comment_people_name.setText(s1+"****"+s2);
			}else if(name!=null&&name.length()>0){
				s1=name.substring(0, 1);
				 comment_people_name.setText(s1+"***");
			}
		}
		comment_time.setText(datas.get(position).getAddTime());
		detail_comment_content.setText(datas.get(position).getContent());
		return convertView;
	}
	public List<CommentView> getDatas() {
		return datas;
	}
	public void setDatas(List<CommentView> datas) {
		this.datas = datas;
	}
	
}
