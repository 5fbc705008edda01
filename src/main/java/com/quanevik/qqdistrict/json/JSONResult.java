/*
 * Generic service-layer carrier: list holds several items of type T and obj a single one, while
 * code stays 0, the no-data value, until setCode changes it.
 */
package com.quanevik.qqdistrict.json;

import java.util.List;

/**
 * 服务层返回结果：code 1 成功，0（默认）无数据，-1 异常/无网络。
 */
public class JSONResult<T> {

	private int code;
	private List<T> list;
	private T obj;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}
}
