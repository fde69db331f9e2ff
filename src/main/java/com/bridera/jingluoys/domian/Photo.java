/*
 * Serializable mutable bean for one image entry, filled through setters. time and display_name
 * have setters but no getters, so only id, createtime and imageUri can be read back.
 */
package com.bridera.jingluoys.domian;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class Photo implements Serializable {

	private int id;// 媒体库中的_id
	private long createtime;// 拍摄时间（毫秒）
	private String time;// 拍摄日期 yyyyMMdd
	private String display_name;
	private String imageUri;// content://形式的图片地址

	/**
	 * Fields start at Java defaults (0 and null) until a setter runs.
	 */
	public Photo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}
}
