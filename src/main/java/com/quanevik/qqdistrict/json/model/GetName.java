/*
 * Declares a single no-argument method, get, that returns a String.
 */
package com.quanevik.qqdistrict.json.model;

public interface GetName {
	public String get();
}
