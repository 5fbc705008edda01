/*
 * Adds nothing to ListViewAdapter; the grid shows the caller's pre-built views in list order.
 */
package com.quanevik.qqdistrict.adapter;

import android.view.View;

import java.util.List;

/**
 * 与ListViewAdapter相同, 用于GridView。
 */
public class GradViewAdapter extends ListViewAdapter {

	public GradViewAdapter(List<View> views) {
		super(views);
	}
}
