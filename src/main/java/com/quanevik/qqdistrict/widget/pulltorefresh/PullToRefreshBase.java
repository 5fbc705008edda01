/*
 * A vertical container that stacks three parts: a pull-down header, the wrapped list, and a
 * load-more footer added as the list's last footer row. Touches are read in onInterceptTouchEvent.
 * A downward drag at the top of the list is taken over and turned into scrolling this container.
 * An upward drag at the bottom, or the list coming to rest there, starts a load. The refreshing
 * and loading flags block repeat triggers until the owner calls onPullDownRefreshComplete or
 * onPullUpRefreshComplete.
 */
package com.quanevik.qqdistrict.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;

/**
 * 下拉刷新、上拉加载更多的容器(本项目自己的简单实现)。
 * 上面是下拉头(pull_to_refresh_header, 平时藏在顶部之外), 下面是可刷新的列表(ListView或其子类),
 * 列表末尾加一个"加载更多"脚(pull_to_load_footer)。
 * 列表在顶端时下拉超过下拉头的高度后松手: onPullDownToRefresh;
 * 列表滑到底部(或在底部继续上拉)且还有更多数据: onPullUpToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements AbsListView.OnScrollListener {
	private T refreshableView;
	private View header, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	private View footer, footerProgress;
	private TextView footerHint;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean dragging;
	private boolean pullRefreshEnabled = true;
	private boolean hasMoreData = true;
	private boolean refreshing;
	private boolean loading;
	private OnRefreshListener<T> listener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerArrow = header.findViewById(R.id.pull_to_refresh_header_arrow);
		headerProgress = header.findViewById(R.id.pull_to_refresh_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
		addView(header);
		// Layout has not run yet, so the header is measured by hand to learn its height. A fixed
		// layout height is taken exactly; otherwise the header is measured at its natural size.
		int lpHeight = header.getLayoutParams().height;
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lpHeight > 0
				? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// 负的上边距把下拉头藏在顶部之外, 下拉时scrollTo露出来
		setPadding(0, -headerHeight, 0, 0);

		refreshableView = createRefreshableView(context, attrs);
		// A height of 0 with weight 1 lets the list take all the space below the header.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		// 脚放在FrameLayout中: 脚GONE时整行高度为0
		FrameLayout footerBox = new FrameLayout(context);
		footer = inflater.inflate(R.layout.pull_to_load_footer, footerBox, false);
		footerBox.addView(footer);
		footerProgress = footer.findViewById(R.id.pull_to_load_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		// The footer is not selectable. It is added while the new list has no adapter, so the list
		// wraps whatever adapter it gets later and counts this row as an item.
		list().addFooterView(footerBox, null, false);
		list().setOnScrollListener(this);

		// Puts the header in its idle look and hides the footer, since nothing is loading yet and
		// more data is assumed.
		onPullDownRefreshComplete();
		updateFooter();
	}

	/**
	 * 子类创建被包装的列表。
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Both subclasses wrap a ListView (ExpandableListView extends it), and this cast relies on
	 * that.
	 */
	private ListView list() {
		return (ListView) refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * 是否允许下拉刷新(上拉加载始终允许, 由setHasMoreData控制)。
	 */
	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	/**
	 * false: 脚显示"没有更多数据", 不再触发onPullUpToRefresh。
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateFooter();
	}

	/**
	 * 下拉头中"最后更新时间"的文字。
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		headerTime.setText(label);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		// Scrolling back to 0 hides the header behind the negative top padding again.
		scrollTo(0, 0);
		headerArrow.setRotation(0);
		headerArrow.setVisibility(VISIBLE);
		headerProgress.setVisibility(INVISIBLE);
		headerHint.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		updateFooter();
	}

	private void startRefreshing() {
		refreshing = true;
		// Leaves the header exactly fully shown while the owner refreshes.
		scrollTo(0, -headerHeight);
		headerArrow.setVisibility(INVISIBLE);
		headerProgress.setVisibility(VISIBLE);
		headerHint.setText(R.string.pull_to_refresh_header_hint_loading);
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		// Blocks a second load while one is running and any load during a refresh. It also does
		// nothing when there is no more data or no listener.
		if (loading || refreshing || !hasMoreData || listener == null) return;
		loading = true;
		updateFooter();
		listener.onPullUpToRefresh(this);
	}

	private void updateFooter() {
		// The footer row shows while loading, with spinner and loading text, or when there is no
		// more data, with text only. Otherwise GONE collapses it inside its FrameLayout.
		footer.setVisibility(loading || !hasMoreData ? VISIBLE : GONE);
		footerProgress.setVisibility(loading ? VISIBLE : GONE);
		footerHint.setText(loading ? R.string.pull_to_refresh_header_hint_loading : R.string.pull_to_refresh_no_more_data);
	}

	private boolean isReadyForPullDown() {
		ListView lv = list();
		// An empty list counts as being at the top. Otherwise the first item must be visible and
		// not scrolled above the top padding.
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	private boolean isReadyForPullUp() {
		ListView lv = list();
		// The count includes the footer row, so this holds once the footer's position is on
		// screen.
		return lv.getCount() > 0 && lv.getLastVisiblePosition() >= lv.getCount() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A drag starts only after a downward move past the touch slop. An upward move past
			// the slop at the bottom starts a load without intercepting, so the list keeps
			// scrolling.
			if (dy > touchSlop && pullRefreshEnabled && !refreshing && isReadyForPullDown()) {
				dragging = true;
			} else if (dy < -touchSlop && isReadyForPullUp()) {
				startLoading();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The pull is half the finger distance, measured from the down point, so it includes
			// the slop. A 300 px drag reveals 150 px, which passes a 120 px header and shows the
			// release hint.
			int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
			scrollTo(0, -pull);
			boolean ready = pull > headerHeight;
			headerArrow.setRotation(ready ? 180 : 0);
			headerHint.setText(ready ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// scrollY is negative while the header is pulled. Releasing past the header height
			// starts a refresh; releasing short of it snaps back.
			if (-getScrollY() > headerHeight) {
				startRefreshing();
			} else {
				scrollTo(0, 0);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Also starts a load when a fling comes to rest at the bottom, not only on an upward drag.
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener<V extends View> {
		/**
		 * 下拉刷新
		 */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * 上拉加载更多
		 */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
