/*
 * Serializable note tied to an entry by xuewei_name, carrying a creation time, text content, a
 * pictures string and an integer sync type. Four constructors range from the creation time alone
 * to all five fields. Any field a constructor doesn't take stays null or zero until a setter fills
 * it.
 */
package com.bridera.jingluoys.domian;

import java.io.Serializable;

public class XueweiRemarks implements Serializable{
	
	private long createtime;
	private String content;
	private String xuewei_name;
	private String pictures;
	private int sync_type;
	
	public XueweiRemarks() {
	}
	
	/**
	 * Only createtime is set; content, xuewei_name and pictures stay null and sync_type stays 0.
	 */
	public XueweiRemarks(long createtime) {
		this.createtime = createtime;
	}

	public XueweiRemarks(long createtime, String content, String xuewei_name, String pictures, int sync_type) {
		this.createtime = createtime;
		this.content = content;
		this.xuewei_name = xuewei_name;
		this.pictures = pictures;
		this.sync_type = sync_type;
	}
	
	/**
	 * Sets the creation time and sync type; the three strings stay null.
	 */
	public XueweiRemarks(long createtime, int sync_type) {
		this.createtime = createtime;
		this.sync_type = sync_type;
	}
	
	public long getCreatetime() {
		return createtime;
	}
	
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getXuewei_Name() {
		return xuewei_name;
	}
	
	public void setXuewei_Name(String xuewei_name) {
		this.xuewei_name = xuewei_name;
	}
	
	public String getPictures() {
		return pictures;
	}
	
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}
	
	public int getSync_type() {
		return sync_type;
	}

	public void setSync_type(int sync_type) {
		this.sync_type = sync_type;
	}

}
