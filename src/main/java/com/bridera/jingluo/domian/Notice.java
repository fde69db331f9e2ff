/*
 * Immutable holder for one reminder: id, name, hour and prompt text, set once in the constructor
 * and read through getters. Serializable lets it travel as an Intent extra.
 */
package com.bridera.jingluo.domian;

import java.io.Serializable;

/**
 * 提醒：Noticetable 表的一行。times 是提醒的整点（0-23），AlarmService 把它放进 Intent 交给 AlarmActivity。
 */
public class Notice implements Serializable {

	private int ID;
	private String name;		//经络名
	private int times;			//提醒的整点
	private String prompt;		//提示语

	public Notice(int ID, String name, int times, String prompt) {
		super();
		this.ID = ID;
		this.name = name;
		this.times = times;
		this.prompt = prompt;
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public int getTimes() {
		return times;
	}

	public String getPrompt() {
		return prompt;
	}

}
