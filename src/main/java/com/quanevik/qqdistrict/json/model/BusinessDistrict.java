/*
 * JSON model for a business circle that carries two id/name pairs, one for each reply shape that
 * names this data.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 商圈：getCircleByDistrictId 的条目用 tid/name，DistrictAll.circleList 的条目用 circleId/circleName。
 */
public class BusinessDistrict extends JsonModel {

	/**
	 * Ids are strings here, unlike the int tid used by most other models in this package.
	 */
	private String tid;
	private String name;
	/**
	 * Read this pair or tid/name according to the reply the object came from; whichever pair the
	 * reply does not send stays null.
	 */
	private String circleId;
	private String circleName;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
}
