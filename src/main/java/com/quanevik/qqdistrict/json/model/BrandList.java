/*
 * JSON model for one car brand: an int id and a name.
 */
package com.quanevik.qqdistrict.json.model;

public class BrandList extends JsonModel implements GetName {

	private int tid;
	private String name;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * GetName implementation that returns the same name as getName, so lists handled through
	 * GetName show the brand name.
	 */
	@Override
	public String get() {
		return name;
	}
}
