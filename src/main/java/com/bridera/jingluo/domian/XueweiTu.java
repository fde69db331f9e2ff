package com.bridera.jingluo.domian;

import java.io.Serializable;

/**
 * 穴位图解：xdimage 表的一行。imagenames 是 XueweiTuJieActivity 中 simg 的一个图名。
 */
public class XueweiTu implements Serializable {

	private String imagename;
	private String imagenames;

	public XueweiTu(String imagename, String imagenames) {
		super();
		this.imagename = imagename;
		this.imagenames = imagenames;
	}

	public String getImagename() {
		return imagename;
	}

	public String getImagenames() {
		return imagenames;
	}

}
