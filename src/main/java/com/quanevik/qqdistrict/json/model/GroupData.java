/*
 * Contract for a named group that exposes a list of child names.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

public interface GroupData {

	public List<String> getChildName();

	public String getName();
}
