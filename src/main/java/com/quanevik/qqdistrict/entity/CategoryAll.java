/*
 * Serializable holder for a list of Category objects, so the whole list can be handled as one
 * object.
 */
package com.quanevik.qqdistrict.entity;

import com.quanevik.qqdistrict.json.model.Category;
import java.io.Serializable;
import java.util.List;

public class CategoryAll implements Serializable {

	private List<Category> categorys;

	public List<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
}
