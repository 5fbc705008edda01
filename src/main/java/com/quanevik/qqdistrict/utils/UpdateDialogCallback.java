/*
 * Callback with two handlers, each receiving one value of the generic type parameter.
 */
package com.quanevik.qqdistrict.utils;

public interface UpdateDialogCallback<UpdateDialogCallbackReturn> {

	public void onLeftCallback(UpdateDialogCallbackReturn index);
	
	public void onRightCallback(UpdateDialogCallbackReturn index);
	
}
