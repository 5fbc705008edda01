/*
 * A vertically sliding text ticker. The two single-line TextViews from makeView take turns, and a
 * self-reposting Runnable steps through a string array on a fixed delay. startNextAnimation
 * cancels any running cycle, stores the new array and schedules the first step, and stop cancels
 * it. setText writes into the hidden child before switching, so each change slides the new line up
 * from below while the old line leaves upward.
 */
package com.quanevik.qqdistrict.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 轮播标题(千千头条): 每隔一段时间向上滚动切换到下一条。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private String[] texts = new String[0];
	private int currentItem;
	private long interval;
	/**
	 * Advances with wraparound, shows that string, then reposts itself. With 3 texts the index
	 * runs 0, 1, 2, 0. Only stop or another startNextAnimation removes it.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			currentItem = (currentItem + 1) % texts.length;
			setText(texts[currentItem]);
			postDelayed(this, interval);
		}
	};

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private static Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(400);
		return a;
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	/**
	 * 写入showNext将显示的那个子视图(不是当前显示的那个), 再切换过去。
	 */
	@Override
	public void setText(CharSequence text) {
		((TextView) getChildAt(1 - getDisplayedChild())).setText(text);
		showNext();
	}

	/**
	 * 从第0条开始, 每interval毫秒切换到下一条(循环)。
	 */
	public void startNextAnimation(long interval, String[] texts) {
		stop();
		this.interval = interval;
		this.texts = texts;
		currentItem = 0;
		// A single text, or none, is never cycled, which also keeps the modulo in next from
		// running on a zero length.
		if (texts.length > 1) {
			postDelayed(next, interval);
		}
	}

	public void stop() {
		removeCallbacks(next);
	}

	/**
	 * 当前显示的是第几条。
	 */
	public int getCurrentItem() {
		return currentItem;
	}
}
