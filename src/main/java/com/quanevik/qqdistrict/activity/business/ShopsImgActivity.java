/*
 * Shows a shop's images as swipeable pages. It reads the shop's image list from the DateilObjView
 * in the "imgDetail" extra and creates an ImageView for each entry. Each view's image is loaded
 * through LoadingImages, and the views are handed to a ViewPager. The image_back button closes the
 * screen.
 */
package com.quanevik.qqdistrict.activity.business;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.DateilObjView;
import com.quanevik.qqdistrict.json.model.ImageList;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class ShopsImgActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager my_viewPager;
	/**
	 * 店铺的图片集合
	 */
	private List<ImageList> shopList;
	/** 图片放置容器 */
	private List<View> views;
	private DateilObjView imgDetail;
	/**
	 * 返回
	 */
	private ImageView image_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_img);
		imgDetail = (DateilObjView) getIntent().getSerializableExtra("imgDetail");
		// The extra must be present with a shop and an image list, since the loop below reads its
		// size directly.
		shopList = imgDetail.getShop().getImgList();
		
		views = new ArrayList<View>();
		
		image_back= (ImageView) findViewById(R.id.image_back);
		
		image_back.setOnClickListener(this);
		
		// One page per image in list order; an empty list gives a pager with no pages.
		for (int i = 0; i < shopList.size(); i++) {

			ImageView iv = new ImageView(this);
			// The URL is the server base, then "/imgProject/", then the stored relative path.
			LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/"+ shopList.get(i).getImgUrl(),iv,LoadingImages.initOptions());
			views.add(iv);
		}

		my_viewPager = (ViewPager)findViewById(R.id.my_viewPager);

		my_viewPager.setAdapter(new ViewPagerAdapter(views));
		
	
	}

	
	@Override
	public void onClick(View v) {
		// Only image_back is handled; other ids fall to default.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
			
	
		
			default:
				break;
				
		}
	}
	
}
