/*
 * Serializable root of the region tree, whose province list ProvinceListActivity shows.
 */
package com.quanevik.qqdistrict.entity;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {

	private List<Province> provinces;

	public List<Province> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<Province> provinces) {
		this.provinces = provinces;
	}
}
