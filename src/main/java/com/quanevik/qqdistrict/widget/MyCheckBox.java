/*
 * A CheckBox subclass whose only addition is the inflation constructor, so it can be used from XML
 * layouts.
 */
package com.quanevik.qqdistrict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * ExpandTabView的筛选Tab按钮。
 */
public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
