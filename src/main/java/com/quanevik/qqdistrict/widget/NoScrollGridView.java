/*
 * Adds nothing beyond MyGridView: it inherits the full-height measuring and exposes only the two
 * XML constructors.
 */
package com.quanevik.qqdistrict.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与MyGridView相同(列表行中的图片网格)。
 */
public class NoScrollGridView extends MyGridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
