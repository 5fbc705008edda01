/*
 * Shows a story's images in a ViewPager, using the "newsInfoId" intent extra as the story id. One
 * task fetches the image list. On success each image gets its own ImageView page. The title, note
 * and page counter follow the selected page, and the title and note use a font loaded from the
 * app's assets. Code 0 shows the no-data view, and every other failing code shows the no-network
 * view.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.NewsDetails;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 小城故事详情
 * 
 */
public class XiaoChengDetail extends BaseActivity implements View.OnClickListener {
	private AllDataService allDataService = new AllDataServiceImpl();
	// 任务ID
	private final int TASK_ID = 0;

	private TextView page_msg, page_msg2;
	private TextView title, msg;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_xiaocheng);
		viewPager = (ViewPager) findViewById(R.id.xiaocheng_viewPager);
		msg = (TextView) findViewById(R.id.xiaocheng_text);
		title = (TextView) findViewById(R.id.xiaocheng_title);
		page_msg = (TextView) findViewById(R.id.page_count);
		page_msg2 = (TextView) findViewById(R.id.page_count2);

		findViewById(R.id.back).setOnClickListener(this);
		// 字体
		Typeface tf_msg = Typeface.createFromAsset(getAssets(),
				"fonts/MINI.TTF");
		// The font is loaded from the assets folder and used only for the title and note.
		title.setTypeface(tf_msg);
		msg.setTypeface(tf_msg);
		// 获取Intent传递过来的小城故事ID
		Intent intent = getIntent();
		int id = intent.getIntExtra("newsInfoId", 0);
		// The id is passed as a task argument; runTask reads it back as obj[0].
		startTask(TASK_ID, id);
	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		if (taskId == TASK_ID) {
			try {
				// The int passed to startTask arrives boxed, so the cast to Integer unboxes it to
				// the story id.
				return allDataService.getNewsImgList(this, (Integer) obj[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.runTask(taskId, obj);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		if (taskId == TASK_ID) {
			JSONResult<NewsDetails> jsonResult = (JSONResult<NewsDetails>) result;
			if (jsonResult.getCode() == 1) {
				List<NewsDetails> news = jsonResult.getList();
				initViewPager(news);
			} else if (jsonResult.getCode() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			} else {
				// Any code other than 1 or 0 lands here.
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 为ViewPager添加多张图片
	 * 
	 * @param news
	 *            多張圖
	 */
	private void initViewPager(final List<NewsDetails> news) {
		// Before any swipe the first item's note and title are shown, and the counter reads "1"
		// then "/" and the item count.
		msg.setText(news.get(0).getNote());
		title.setText(news.get(0).getTitle());
		page_msg.setText("1");
		page_msg2.setText("/" + news.size());
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < news.size(); i++) {
			// One new ImageView per item, in list order, so page index i matches news entry i.
			ImageView iv = new ImageView(this);
			LoadingImages.loadingImages(news.get(i).getImgUrl(), iv,
					LoadingImages.initOptions());
			views.add(iv);
		}
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 当页面发生改变的时候，改变title的值和页码
				title.setText(news.get(arg0).getTitle());
				msg.setText(news.get(arg0).getNote());
				// arg0 counts from zero: on the third of five pages it is 2, and the counter shows
				// "3" and "/5".
				page_msg.setText(arg0 + 1 + "");
				page_msg2.setText("/" + news.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Starts on the first page.
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
