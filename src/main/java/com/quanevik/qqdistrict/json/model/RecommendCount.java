/*
 * Wraps one int recommendCount read from JSON, zero until set.
 */
package com.quanevik.qqdistrict.json.model;

public class RecommendCount extends JsonModel  {

	private int recommendCount;

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}
	
}
