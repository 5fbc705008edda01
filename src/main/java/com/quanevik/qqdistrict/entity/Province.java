/*
 * Serializable province with an id, a name and its cities; ProvinceListActivity passes the chosen
 * one on as the "province" extra.
 */
package com.quanevik.qqdistrict.entity;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {

	private String id;
	private String name;
	private List<City> citys;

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

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
