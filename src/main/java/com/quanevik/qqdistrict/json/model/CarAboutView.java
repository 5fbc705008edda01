package com.quanevik.qqdistrict.json.model;

import java.util.List;

/**
 * JSON model bundling the brand and color option lists; both element types implement GetName, so
 * one picker can show either list through get().
 */
public class CarAboutView extends JsonModel {

	private List<BrandList> brandList;
	private List<ColorList> colorList;

	public List<BrandList> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<BrandList> brandList) {
		this.brandList = brandList;
	}

	public List<ColorList> getColorList() {
		return colorList;
	}

	public void setColorList(List<ColorList> colorList) {
		this.colorList = colorList;
	}
}
