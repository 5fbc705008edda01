/*
 * Links a RadioGroup to fragments in one container. The constructor adds fragment 0 and checks
 * button 0 before it registers itself, so that first check does not trigger a switch. After that,
 * onCheckedChanged finds the index of the checked button. showTab then hides the current fragment
 * and shows that one, adding it only the first time.
 */
package com.quanevik.qqdistrict.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.quanevik.qqdistrict.fragment.BaseFragment;

import java.util.List;

/**
 * 底部Tab切换: RadioGroup中第i个按钮对应fragments中第i个Fragment(同一容器内 show/hide)。
 * 构造时把自己注册到RadioGroup上, 调用方无需保留实例。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private FragmentActivity activity;
	private List<BaseFragment> fragments;
	private int containerId;
	private RadioGroup rgs;
	private int current = 0;

	public FragmentTabAdapter(FragmentActivity activity, List<BaseFragment> fragments, int containerId, RadioGroup rgs) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.rgs = rgs;
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
		rgs.check(rgs.getChildAt(0).getId());
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// Buttons past the end of the fragment list and a re-check of the current tab are
			// ignored.
			if (rgs.getChildAt(i).getId() == checkedId && i != current && i < fragments.size()) {
				showTab(i);
				break;
			}
		}
	}

	private void showTab(int index) {
		BaseFragment old = fragments.get(current);
		Fragment fragment = fragments.get(index);
		// 离开的Tab收起自己的弹出层(如商家页的筛选菜单)
		old.onTabClick();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		boolean added = fragment.isAdded();
		if (!added) {
			ft.add(containerId, fragment);
		}
		ft.hide(old).show(fragment).commit();
		// current changes only after the transaction is built, since old was read from it above.
		current = index;
		// 已添加的Fragment再次显示时不会走生命周期, 手动调用onResume让它按UpdateMode刷新
		if (added) {
			fragment.onResume();
		}
	}
}
