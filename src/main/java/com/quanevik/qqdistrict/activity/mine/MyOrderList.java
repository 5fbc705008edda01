/*
 * Hosts two order lists in a ViewPager, with group-buy orders at index 0 and scan orders at index
 * 1. A two-button RadioGroup is kept in step with the pager. Each BaseViewPager supplies its page
 * view and is told when it is selected, resumed or receives an activity result, always looked up
 * by the pager's current index. For that reason the pagers list must stay in the same order as the
 * views list.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.viewpager.BaseViewPager;
import com.quanevik.qqdistrict.viewpager.mineorders.GroupBuyOrder;
import com.quanevik.qqdistrict.viewpager.mineorders.ScanOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderList extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private ViewPager viewPager;
	private List<View> views;
	private List<BaseViewPager> pagers;
	private RadioButton groupBuyOrderRb,scanOrderRb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_orders);
		initView();
	}
	
	private void initView(){
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("我的订单");
        pagers = new ArrayList<BaseViewPager>();//要显示的页面类
        ScanOrder scanOrderPager=new ScanOrder();
        GroupBuyOrder groupBuyOrderPager=new GroupBuyOrder();
        // The order here sets the indexes used everywhere below: 0 is group-buy and 1 is scan.
        pagers.add(groupBuyOrderPager);
        pagers.add(scanOrderPager);
		viewPager = (ViewPager)this.findViewById(R.id.mine_orders_viewPager);
		views = new ArrayList<View>();
		views.add(groupBuyOrderPager.onCreatView(this));//添加要显示的页面view
		views.add(scanOrderPager.onCreatView(this));
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(this);
		RadioGroup radioGroup=(RadioGroup)findViewById(R.id.mycollect_group);
		radioGroup.setOnCheckedChangeListener(this);
		groupBuyOrderRb=(RadioButton)findViewById(R.id.mycollect_group1);//团购订单
		scanOrderRb=(RadioButton)findViewById(R.id.mycollect_group2);//扫码订单
		// Checking the first button moves the pager to page 0, which is already current, so no
		// page change is reported; the first pager is therefore told it is selected directly on
		// the next line.
		groupBuyOrderRb.setChecked(true);
		pagers.get(0).onPageSelected();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId){
		
		case R.id.mycollect_group1://团购订单
			viewPager.setCurrentItem(0);
			break;
			
		case R.id.mycollect_group2://扫码订单
			viewPager.setCurrentItem(1);
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Only the visible page is resumed, and this happens before the activity's own onResume.
		pagers.get(viewPager.getCurrentItem()).onResume();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that carries no Intent is ignored; otherwise only the page currently shown is
		// notified.
		if(data!=null){
			pagers.get(viewPager.getCurrentItem()).onActivityResult();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Any index other than 0 checks the scan button. Checking a button calls onCheckedChanged,
		// which then asks for the page that is already shown.
		if(index==0){
			groupBuyOrderRb.setChecked(true);
		}else{
			scanOrderRb.setChecked(true);
		}
		pagers.get(index).onPageSelected();
	}

}
