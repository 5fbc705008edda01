/*
 * Shows the goods images from a GoodsDetailView passed in the launching intent as ViewPager pages,
 * one ImageView per entry in its image list. Only the first page's image is loaded at start; any
 * other page's image is loaded when that page is selected, and selecting it again loads it again.
 * The back image finishes the activity.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.GoodsDetailView;
import com.quanevik.qqdistrict.json.model.GoodsImgList;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品大图页面
 * 
 */
public class GoodsImgActivity extends BaseActivity implements View.OnClickListener {
	private GoodsDetailView imgDetail;
	private List<GoodsImgList> goodsImgList;
	private ViewPager my_viewPager;

	private ImageView image_back;

	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goods_img);

		Intent intent = getIntent();
		views = new ArrayList<View>();
		imgDetail = (GoodsDetailView) intent.getSerializableExtra("imgDetail");

		// The list must hold at least one image, since index 0 is loaded below;
		// GoodsDetailActivity opens this page only when its size is above 0.
		goodsImgList = imgDetail.getGoodsImgList();

		// The views and the image list share indices, so page i shows image i.
		for (int i = 0; i < goodsImgList.size(); i++) {
			ImageView iv = new ImageView(this);
			views.add(iv);
		}
		
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		my_viewPager = (ViewPager) findViewById(R.id.my_viewPager);
		
		// Image URLs are the server base, "/imgProject/" and the image path, the same form as the
		// cover on the detail page.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + goodsImgList.get(0).getImgUrl(), (ImageView) views.get(0), LoadingImages.initOptions());
		my_viewPager.setAdapter(new ViewPagerAdapter(views));

		// 翻页时再加载当前页的图片
		my_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the selected page index, used for both the view and the image list.
				ImageView iv = (ImageView) views.get(arg0);

				LoadingImages.loadingImages(ConfigInfo.SERVER + "/imgProject/" + goodsImgList.get(arg0).getImgUrl(), iv, LoadingImages.initOptions());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

}
