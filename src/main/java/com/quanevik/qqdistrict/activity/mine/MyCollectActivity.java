/*
 * Shows the user's collected items on three swipe pages: business, goods and scan. A radio group
 * above the pager mirrors them. Selecting a radio button moves the pager, and swiping checks the
 * matching button. The page objects sit in baseViewPager in the same order as their views in the
 * adapter, so the pager's current index also finds the page to refresh in onResume.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;
import com.quanevik.qqdistrict.viewpager.mycollect.PagerBusiness;
import com.quanevik.qqdistrict.viewpager.mycollect.PagerGoods;
import com.quanevik.qqdistrict.viewpager.mycollect.PagerSaoma;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener{
	
	private RadioGroup rg;
	private RadioButton businessRb;
	private RadioButton goodsRb;
	private RadioButton scanRb;
	private ViewPager viewPager; 
	/**
	 * Index i must hold the page whose view is at index i in the adapter, because onResume looks
	 * pages up by the pager's current item.
	 */
	private List<BaseViewPager> baseViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_my_collect);
		baseViewPager = new ArrayList<BaseViewPager>();
		initView();
		// The listener is set before businessRb.setChecked(true) runs, so that call goes through
		// onCheckedChanged and selects page 0.
		rg.setOnCheckedChangeListener(this);
		
		List<View> views = new ArrayList<View>();
		
		BaseViewPager pagerBusiness = new PagerBusiness();
		PagerGoods pagerGoods = new PagerGoods();
		PagerSaoma pagerSaoma = new PagerSaoma();
		
		// Views are added in the order business, goods, scan. This order must match the radio
		// cases in onCheckedChanged and onPageSelected.
		views.add(pagerBusiness.onCreatView(this));
		views.add(pagerGoods.onCreatView(this));
		views.add(pagerSaoma.onCreatView(this));
		
		baseViewPager.add(pagerBusiness);
		baseViewPager.add(pagerGoods);
		baseViewPager.add(pagerSaoma);
		
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		businessRb.setChecked(true);
	}
	
	/**
	 * 绑定数据
	 */
	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.my_collect);
		rg = (RadioGroup) findViewById(R.id.mycollect_group);
		businessRb = (RadioButton) findViewById(R.id.mycollect_group1);
		goodsRb = (RadioButton) findViewById(R.id.mycollect_group2);
		scanRb = (RadioButton) findViewById(R.id.mycollect_group3);
		viewPager = (ViewPager) findViewById(R.id.my_collect_viewPager);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	// RadioGroup变化时，切换page
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.mycollect_group1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.mycollect_group2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.mycollect_group3:
			viewPager.setCurrentItem(2);
			break;
		}
	}
	
	// 回到页面时，刷新当前page
	@Override
	protected void onResume() {
		// The visible page is refreshed before super.onResume. This also runs right after
		// onCreate, which refreshes page 0.
		baseViewPager.get(viewPager.getCurrentItem()).onResume();
		super.onResume();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	// viewpager变化时，切换单选框选中的状态
	@Override
	public void onPageSelected(int index) {
		// Indexes 0–2 map back to the three radio buttons, the reverse of onCheckedChanged.
		switch (index) {
		case 0:
			businessRb.setChecked(true);
			break;
		case 1:
			goodsRb.setChecked(true);
			break;
		case 2:
			scanRb.setChecked(true);
			break;
		}
	}
}
