/*
 * Serializable letter group: name is the group heading and city holds the cities under it, as
 * PinyinAdapter displays them.
 */
package com.quanevik.qqdistrict.entity;

import java.io.Serializable;
import java.util.List;

public class Letters implements Serializable {

	private String name;
	private List<City> city;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCity() {
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}
}
