/*
 * Lists a shop's comments and its overall score. The comment list comes from a CommentView in the
 * "comment_num" extra and feeds ShopCommentAdapter. The float in "totel_score" sets both the
 * rating bar and a text label.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ShopCommentAdapter;
import com.quanevik.qqdistrict.json.model.CommentView;

public class ShopCommentActivity extends BaseActivity implements View.OnClickListener{

private ShopCommentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_comment_list);
		Intent intent = getIntent();
		CommentView commentView = (CommentView) intent.getSerializableExtra("comment_num");
		// Defaults to 0 when the extra is absent.
		float totel_score = intent.getFloatExtra("totel_score", 0.0f);
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.comment_title);
		ListView comment_detail_lv= (ListView) findViewById(R.id.comment_detail_lv);
		adapter=new ShopCommentAdapter(this);
		
		// The extra must be present; its comment list is the adapter's only data.
		adapter.setDatas(commentView.getCommentList());
		
		comment_detail_lv.setAdapter(adapter);
		
		RatingBar shop_comment_bar=(RatingBar) findViewById(R.id.shop_comment_bar);
		
		TextView common_score = (TextView) findViewById(R.id.common_score);
		
		shop_comment_bar.setRating(totel_score);
		// A score of 0 shows "0分" rather than "0.0分"; other values print as floats, e.g. 4.5 shows
		// "4.5分".
		common_score.setText(totel_score==0?"0分":totel_score+"分");
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other ids do nothing.
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;
		}
		
		
	}
	
}
