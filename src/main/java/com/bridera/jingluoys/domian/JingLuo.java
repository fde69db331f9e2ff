/*
 * Serializable record for one entry: an integer id and eight text fields, filled through one of
 * four constructors and read or changed through plain getters and setters. The partial
 * constructors leave every field they don't take at its default, null for strings and zero for id.
 * Callers must know which constructor built an instance before relying on a field.
 */
package com.bridera.jingluoys.domian;

import java.io.Serializable;

public class JingLuo implements Serializable{
	
	private int id;
	private String name;
	private String yuanxue;
	private String detailName;
	private String time;
	private String introduce;
	private String attend;
	private String letter;
	private String prompt;

	public JingLuo() {
	}

	/**
	 * Sets only id and name; the seven other text fields stay null.
	 */
	public JingLuo(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Sets only time and prompt; id stays 0 and name stays null.
	 */
	public JingLuo(String time, String prompt) {
		this.time = time;
		this.prompt = prompt;
	}
	
	public JingLuo(int id, String name, String yuanxue, String detailName, String time, String introduce, String attend, String letter, String prompt) {
		this.id = id;
		this.name = name;
		this.yuanxue = yuanxue;
		this.detailName = detailName;
		this.time = time;
		this.introduce = introduce;
		this.attend = attend;
		this.letter = letter;
		this.prompt = prompt;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The accessor pair is spelled YuanXue, with a capital X, while the field is yuanxue.
	 */
	public String getYuanXue() {
		return yuanxue;
	}
	public void setYuanXue(String yuanxue) {
		this.yuanxue = yuanxue;
	}
	
	public String getDetailName() {
		return detailName;
	}
	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	
	public String getAttend() {
		return attend;
	}
	public void setAttend(String attend) {
		this.attend = attend;
	}
	
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

}
