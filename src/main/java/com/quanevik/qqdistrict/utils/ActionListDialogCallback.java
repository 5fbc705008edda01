/*
 * Receives which of the three buttons in an action-list dialog was pressed.
 */
package com.quanevik.qqdistrict.utils;

/**
 * Tools.showActionListDialog 的回调：第 1、2、3 个按钮。
 */
public interface ActionListDialogCallback {

	public void onButton1Callback();

	public void onButton2Callback();

	public void onButton3Callback();

}
