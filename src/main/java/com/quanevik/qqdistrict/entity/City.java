/*
 * Serializable city with an id, a name and its districts; DistrictListActivity reads the district
 * list from the City passed to it as an extra.
 */
package com.quanevik.qqdistrict.entity;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {

	private String id;
	private String name;
	private List<District> districts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<District> getDistricts() {
		return districts;
	}

	public void setDistricts(List<District> districts) {
		this.districts = districts;
	}
}
