/*
 * Holds one district read from JSON, with its shop count, city id, sort key and a list of
 * BusinessDistrict circles. It implements GroupData so it can serve as a group: getName gives the
 * district name and getChildName maps circleList to circle names.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.ArrayList;
import java.util.List;

public class DistrictAll extends JsonModel implements GroupData {
	
	private String tid;
	private String name;
	private String description;
	private String distance;
	private int shopSize;
	private String cityId;
	private String sort;
	private List<BusinessDistrict> circleList;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getShopSize() {
		return shopSize;
	}

	public void setShopSize(int shopSize) {
		this.shopSize = shopSize;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public List<BusinessDistrict> getCircleList() {
		return circleList;
	}

	public void setCircleList(List<BusinessDistrict> circleList) {
		this.circleList = circleList;
	}

	@Override
	public List<String> getChildName() {
		// Stays null when circleList is null, so callers get null rather than an empty list. An
		// empty circleList gives an empty list, and three circles give their three names in the
		// same order.
		List<String> list = null;
		if (circleList != null) {
			list = new ArrayList<String>();
			for (int i = 0; i < circleList.size(); i++) {
				list.add(circleList.get(i).getCircleName());
			}
		}
		return list;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
