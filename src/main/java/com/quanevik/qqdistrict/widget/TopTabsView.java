/*
 * A scrollable tab strip bound to a ViewPager. setViewPager builds one TextView per adapter page,
 * a click on a tab sets the pager's item, and the pager's page-selected callback feeds
 * currentPosition. updateTabs recolors the selected tab and triggers onDraw, which paints a 3 dp
 * bar under it. The bar jumps on selection, because onPageScrolled does nothing.
 */
package com.quanevik.qqdistrict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏: 标题取自PagerAdapter.getPageTitle, 点击切页, 当前页下画指示条。
 */
public class TopTabsView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition;
	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int textColor = 0xFF666666;
	private final Paint paint = new Paint();
	private final float density;

	public TopTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this flag is cleared, and the indicator is drawn in
		// onDraw.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The pager must already have its adapter. The width mode of the tabs comes from shouldExpand
	 * as it stands at this call, so setShouldExpand has to come first. This call replaces any
	 * page-change listener set on the pager earlier and rebuilds every tab.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TopTabsView.this.pager.setCurrentItem(position);
				}
			});
			// Expanded tabs share the width equally by weight. Otherwise each tab is as wide as
			// its text plus 12 dp of padding on each side.
			tabsContainer.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		updateTabs();
	}

	/**
	 * 当前选中的标签序号。
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		updateTabs();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? indicatorColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) return;
		paint.setColor(indicatorColor);
		// The left and right edges are the tab's own edges inside the container. The bar covers
		// the bottom 3 dp of this view.
		canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), paint);
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		updateTabs();
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centers the tab. With a 400 px view and a 100 px tab at left 300, the target scroll
			// is 300 - 150 = 150.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
