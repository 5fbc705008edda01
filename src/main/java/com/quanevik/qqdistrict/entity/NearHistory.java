/*
 * Serializable holder for one list of ShakeResult entries, stored by reference and null until set;
 * KEY is the class's fully qualified name.
 */
package com.quanevik.qqdistrict.entity;

import com.quanevik.qqdistrict.json.model.ShakeResult;

import java.io.Serializable;
import java.util.List;

/**
 * 记录摇一摇历史数据
 * 
 */
public class NearHistory implements Serializable {

	public final static String KEY = NearHistory.class.getName();

	
	private List<ShakeResult> results;

	public List<ShakeResult> getResults() {
		return results;
	}

	public void setResults(List<ShakeResult> results) {
		this.results = results;
	}
	
	
}
