package com.bridera.jingluo.domian;

import java.io.Serializable;

/**
 * 中医常识：ZYchangshi 表的一行
 */
public class ZhongYi implements Serializable {

	private String name;
	private String introduce;

	public ZhongYi(String name, String introduce) {
		super();
		this.name = name;
		this.introduce = introduce;
	}

	public String getName() {
		return name;
	}

	public String getIntroduce() {
		return introduce;
	}

}
