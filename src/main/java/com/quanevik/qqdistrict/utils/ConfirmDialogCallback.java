/*
 * Receives which of the two buttons in a confirm dialog was pressed.
 */
package com.quanevik.qqdistrict.utils;

/**
 * Tools.showConfirmDialog 的回调：左按钮、右按钮。
 */
public interface ConfirmDialogCallback {

	public void onLeftCallback();

	public void onRightCallback();

}
