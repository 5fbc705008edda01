/*
 * Renders product comments as list rows: commenter name, time, text, star score and a grid of up
 * to six attached images. Each getView builds a new ImgListAdapter for that comment's images, and
 * taps in that grid open the image viewer activity. A comment marked hidden has its commenter name
 * masked before display.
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

public class GoodsDetailCommentsAdapter extends BaseAdapter {
	private List<CommentView> datas;
	private Context context;
	private LayoutInflater inflater;

	public GoodsDetailCommentsAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<CommentView>();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		// A new row is inflated on every call and the recycled view in arg1 is not used, so each
		// row is built from scratch.
		View v = inflater.inflate(R.layout.shop_detail_comment_adapter, null);

		TextView comment_people_name = (TextView) v
				.findViewById(R.id.comment_people_name);
		TextView comment_time = (TextView) v.findViewById(R.id.comment_time);
		TextView detail_comment_content = (TextView) v
				.findViewById(R.id.detail_comment_content);
		RatingBar rb = (RatingBar) v.findViewById(R.id.shop_detail_comment_bar);

		NoScrollGridView gv = (NoScrollGridView) v
				.findViewById(R.id.imageList);
		ImgListAdapter adapters = new ImgListAdapter(context);
		adapters.setDatas(datas.get(arg0).getGoodsCommentImgList());
		gv.setAdapter(adapters);
		// Tapping an image opens ImgCommentListActivity with the whole comment and the tapped
		// image index as "id".
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						ImgCommentListActivity.class);
				// putExtra with a CommentView compiles only if it is Serializable or Parcelable;
				// the comment is read from datas when the tap happens, not when the row was built.
				intent.putExtra("imgListFriends", datas.get(arg0));
				intent.putExtra("id", position);
				context.startActivity(intent);
			}
		});
		// isHide 0 shows the full name, with null shown as empty; values other than 0 or 1 set no
		// name, leaving the layout's default text.
		if (datas.get(arg0).getIsHide() == 0) {
			comment_people_name
					.setText(datas.get(arg0).getMemberUserName() == null ? ""
							: datas.get(arg0).getMemberUserName());
		} else if (datas.get(arg0).getIsHide() == 1) {
			// An 11-character name keeps its first 3 and last 4 characters, so abcdefghijk becomes
			// abc****hijk.
			if (datas.get(arg0).getMemberUserName() != null
					&& datas.get(arg0).getMemberUserName().length() == 11) {
				String head = datas.get(arg0).getMemberUserName()
						.substring(0, 3);
				String tail = datas.get(arg0).getMemberUserName()
						.substring(7, 11);

				comment_people_name.setText(head + "****" + tail);
			} else if (datas.get(arg0).getMemberUserName() != null) {
				String head = datas.get(arg0).getMemberUserName()
						.substring(0, Math.min(1, datas.get(arg0).getMemberUserName().length()));
				comment_people_name.setText(head + "***");
			}
		}
		comment_time.setText(datas.get(arg0).getAddTime());
		detail_comment_content.setText(datas.get(arg0).getContent());
		rb.setRating(datas.get(arg0).getCommentScore());
		return v;
	}

	public List<CommentView> getDatas() {
		return datas;
	}

	public void setDatas(List<CommentView> datas) {
		this.datas = datas;
	}

}
