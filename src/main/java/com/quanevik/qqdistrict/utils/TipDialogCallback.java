/*
 * One no-argument callback method, so implementers receive a bare signal without data.
 */
package com.quanevik.qqdistrict.utils;

public interface TipDialogCallback {

	public void onCallback();
	
}
