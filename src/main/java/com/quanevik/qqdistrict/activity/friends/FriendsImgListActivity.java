/*
 * Full-screen pager over a post's comment images, opened from the reply screen with the post and
 * the tapped index. onCreate makes one ImageView per entry in goodsCommentImgList, loads each from
 * SERVER + "/api" + its url, then sets the pager adapter and moves to the given index. The
 * image_back view closes the screen.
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
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class FriendsImgListActivity extends BaseActivity implements View.OnClickListener {
	
	private PublicNewsView imgDetail;
	private ViewPager my_viewPager;
	private List<View> views;
	private int id;
	private ImageView image_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_img);
		Intent intent = getIntent();
		imgDetail = (PublicNewsView) intent.getSerializableExtra("imgListFriends");
		// Grid position from the caller, 0 if absent; it indexes both the image list and the pager
		// pages.
		id  = intent.getIntExtra("id", 0);
		views = new ArrayList<View>();
		image_back = (ImageView)findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		//这里遍历
		for (int i = 0; i < imgDetail.getGoodsCommentImgList().size(); i++) {
			ImageView iv = new ImageView(this);
			LoadingImages.loadingImages(ConfigInfo.SERVER + "/api"+imgDetail.getGoodsCommentImgList().get(i).getUrl(), iv , LoadingImages.initOptions());//显示图片
			views.add(iv);
		}
		
		my_viewPager = (ViewPager)findViewById(R.id.my_viewPager);
		my_viewPager.setAdapter(new ViewPagerAdapter(views));
		my_viewPager.setCurrentItem(id);//跳转到指定页面
		// Requests the image at the starting index again, into the same view the loop already
		// loaded.
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/api"+imgDetail.getGoodsCommentImgList().get(id).getUrl(), (ImageView)views.get(id), LoadingImages.initOptions());//显示图片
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
