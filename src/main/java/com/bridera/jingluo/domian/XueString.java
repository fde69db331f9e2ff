package com.bridera.jingluo.domian;

import java.io.Serializable;

/**
 * 一种病的治疗穴位（sicked.xml 中 array 的 string1-string6），未给出的为 null。
 */
public class XueString implements Serializable {

	private String string1;
	private String string2;
	private String string3;
	private String string4;
	private String string5;
	private String string6;

	public XueString() {
		super();
	}

	public String getString1() {
		return string1;
	}

	public void setString1(String string1) {
		this.string1 = string1;
	}

	public String getString2() {
		return string2;
	}

	public void setString2(String string2) {
		this.string2 = string2;
	}

	public String getString3() {
		return string3;
	}

	public void setString3(String string3) {
		this.string3 = string3;
	}

	public String getString4() {
		return string4;
	}

	public void setString4(String string4) {
		this.string4 = string4;
	}

	public String getString5() {
		return string5;
	}

	public void setString5(String string5) {
		this.string5 = string5;
	}

	public String getString6() {
		return string6;
	}

	public void setString6(String string6) {
		this.string6 = string6;
	}

}
