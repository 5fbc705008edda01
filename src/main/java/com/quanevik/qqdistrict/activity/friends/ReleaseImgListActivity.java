/*
 * Shows the images of one MyPublicMsg as a swipeable full-screen pager. onCreate reads the message
 * and a starting index from the intent and builds one ImageView per entry of its goods comment
 * image list. It loads each image from the server and hands the views to a ViewPager that opens at
 * that index. Tapping the back image finishes the activity.
 */
package com.quanevik.qqdistrict.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.MyPublicMsg;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class ReleaseImgListActivity extends BaseActivity implements View.OnClickListener {
	/** 某情信息 */
	private MyPublicMsg publicMsg;
	/** 放图片 */
	private List<View> views;
	/** 返回按钮 */
	private ImageView image_back;
	/** 图片展示 */
	private ViewPager my_viewPager;
	/** 图片位置 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_img);
		Intent intent = getIntent();
		publicMsg = (MyPublicMsg) intent.getSerializableExtra("imgListFriendsMyPublicMsg");
		// Starting page, which defaults to 0. It must be a valid index into the image list,
		// because it is used both for setCurrentItem and for get(id) below.
		id = intent.getIntExtra("id", 0);
		views = new ArrayList<View>();

		// 把图片展示出来
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		for (int i = 0; i < publicMsg.getGoodsCommentImgList().size(); i++) {
			ImageView iv = new ImageView(this);
			// The relative image path is appended after "/api", so a path "/img/a.jpg" becomes
			// SERVER + "/api/img/a.jpg".
			String url = ConfigInfo.SERVER + "/api" + publicMsg.getGoodsCommentImgList().get(i).getUrl();
			LoadingImages.loadingImages(url, iv, LoadingImages.initOptions());
			views.add(iv);
		}
		my_viewPager = (ViewPager) findViewById(R.id.my_viewPager);
		my_viewPager.setAdapter(new ViewPagerAdapter(views));
		my_viewPager.setCurrentItem(id);
		String url = ConfigInfo.SERVER + "/api" + publicMsg.getGoodsCommentImgList().get(id).getUrl();
		LoadingImages.loadingImages(url, (ImageView) views.get(id), LoadingImages.initOptions());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

}
