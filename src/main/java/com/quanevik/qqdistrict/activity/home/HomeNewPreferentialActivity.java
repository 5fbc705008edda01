/*
 * Shows two pages, built from OneMoneyFragment and FullAndSubFragment, in a ViewPager with a
 * two-button RadioGroup as tabs. onCheckedChanged and onPageSelected keep the two in step, so
 * checking a button moves the pager and swiping the pager checks the matching button.
 */
package com.quanevik.qqdistrict.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.fragment.newPeople.FullAndSubFragment;
import com.quanevik.qqdistrict.fragment.newPeople.OneMoneyFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeNewPreferentialActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener,OnPageChangeListener{
	private ViewPager viewPager;
	private RadioButton rb1,rb2;
	private RadioGroup rg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home_new_preferential);
		this.initView();
		// Registered before rb1.setChecked(true) at the end of onCreate, so that initial check
		// also goes through onCheckedChanged.
		rg.setOnCheckedChangeListener(this);
		List<View> views=new ArrayList<View>();
		// Adding the pages in this order makes page 0 the first view and page 1 the second,
		// matching rb1 and rb2 in both switch statements.
		views.add(new OneMoneyFragment().onCreatView(this));
		views.add(new FullAndSubFragment().onCreatView(this));
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(this);
		// Sets the starting tab; the pager is already on page 0, so the call mainly marks rb1 as
		// checked.
		rb1.setChecked(true);
	}
	private void initView(){
		this.getTitleActionBar().setBack(this);
		this.getTitleActionBar().setTitle("新人特惠");
		rg=(RadioGroup) this.findViewById(R.id.mycollect_group);
		rb1=(RadioButton) this.findViewById(R.id.mycollect_group1);
		rb2=(RadioButton) this.findViewById(R.id.mycollect_group2);
		viewPager=(ViewPager) this.findViewById(R.id.my_collect_viewPager);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.mycollect_group1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.mycollect_group2:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Only onPageSelected is needed for syncing, so this and onPageScrolled stay empty.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Checking a button here fires onCheckedChanged, which sets the pager to the page it is
		// already on; other positions are ignored because only two pages exist.
		switch(arg0){
		case 0:
			rb1.setChecked(true);
			break;
		case 1:
			rb2.setChecked(true);
			break;
		}
	}
}
