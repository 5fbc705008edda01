/*
 * Shows one comment's images in a ViewPager, opening on the page given by the "id" extra. It
 * reuses the goods image layout. Every page's image starts loading while the pages are built, and
 * the starting page's image is requested again after the current item is set. The back image
 * finishes the activity.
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
import com.quanevik.qqdistrict.json.model.CommentView;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class ImgCommentListActivity extends BaseActivity implements View.OnClickListener{
	private CommentView imgDetail;
	private ViewPager my_viewPager;
	private ImageView image_back;
	private List<View> views;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_img);
		
		Intent intent = getIntent();
		imgDetail = (CommentView) intent.getSerializableExtra("imgListFriends");
		// id must be a valid index into the comment's image list, since get(id) is called below;
		// it defaults to 0.
		id = intent.getIntExtra("id", 0);
		views = new ArrayList<View>();
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		for (int i = 0; i < imgDetail.getGoodsCommentImgList().size(); i++) {
			ImageView iv = new ImageView(this);
			// Comment image URLs use "/api" before the stored path, unlike goods images, which use
			// "/imgProject/".
			LoadingImages.loadingImages(ConfigInfo.SERVER + "/api"+imgDetail.getGoodsCommentImgList().get(i).getUrl(), iv, LoadingImages.initOptions());
			views.add(iv);
		}
		my_viewPager = (ViewPager) findViewById(R.id.my_viewPager);
		my_viewPager.setAdapter(new ViewPagerAdapter(views));
		
		// Setting the current item after the adapter lets the pager open on the image that was
		// tapped.
		my_viewPager.setCurrentItem(id);
		LoadingImages.loadingImages(ConfigInfo.SERVER + "/api"+imgDetail.getGoodsCommentImgList().get(id).getUrl(), (ImageView) views.get(id),
				LoadingImages.initOptions());
		
		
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
