/*
 * Holds one meridian record as a plain bean. Each constructor fills only the fields one screen
 * needs, and every field it skips keeps its default of null or 0. The grid screen reads id and
 * name, the time screen reads time and introduce, the diagram screen reads letter, and the
 * acupoint screen reads detailName.
 */
package com.bridera.jingluo.domian;

public class Xinjing {
	
	private int id;
	private String name;		//name显示在“十二经络”界面的文字
	private int locked;			
	private String time;			//经脉时辰
	private String introduce;		//经络介绍
	private String prompt;			//主治病证
	
	private String letter;			//经络缩写，用于获取经脉图
	private String detailName;		//经络详细名字
	private String attend;			//所属经络
	
	
	public Xinjing() {
		super();
	}

	public Xinjing(int id, String name, int locked) {
		super();
		this.id = id;
		this.name = name;
		this.locked = locked;
	}

	
	/**
	 * Java picks between this and the (int, String, String) constructor only by the first
	 * parameter's type, so passing an int id selects the other one.
	 */
	public Xinjing(String letter, String detailName, String attend) {
		super();
		this.letter = letter;
		this.detailName = detailName;
		this.attend = attend;
	}

	
	public Xinjing(int id, String time, String introduce) {
		super();
		this.id = id;
		this.time = time;
		this.introduce = introduce;
	}

	/**
	 * Leaves id at 0 and name null.
	 */
	public Xinjing(String time, String prompt) {
		super();
		this.time = time;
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

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}
	
	
}
