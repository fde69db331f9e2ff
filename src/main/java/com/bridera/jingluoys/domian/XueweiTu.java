/*
 * Two strings fixed at construction and only read through getters; being Serializable, an instance
 * can go through Java object serialization.
 */
package com.bridera.jingluoys.domian;

import java.io.Serializable;

/**
 * 穴位图解：xwimage 表（另一版本 album.db 中为 xdimage 表）的一行
 */
public class XueweiTu implements Serializable{

	private String imagename;
	private String imagenames;

	public XueweiTu(String imagename, String imagenames) {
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
