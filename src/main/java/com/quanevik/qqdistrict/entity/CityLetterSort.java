/*
 * Serializable wrapper for the letter groups that PinyinAdapter shows in list order.
 */
package com.quanevik.qqdistrict.entity;

import java.io.Serializable;
import java.util.List;

public class CityLetterSort implements Serializable {

	private List<Letters> letters;

	public List<Letters> getLetters() {
		return letters;
	}

	public void setLetters(List<Letters> letters) {
		this.letters = letters;
	}
}
