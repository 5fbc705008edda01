package com.quanevik.qqdistrict.json.model;

import java.io.Serializable;

/**
 * 所有 JSON 模型的基类；ParseJson 解析后把原始 JSON 文本存入 jsonData。
 */
public class JsonModel implements Serializable {

	private String jsonData;

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
