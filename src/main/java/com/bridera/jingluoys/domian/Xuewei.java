/*
 * Serializable record with an id, two name fields, a jingluo_name, an introduction, a type code
 * and an ordering number. Four constructors fill different subsets and leave the rest null or
 * zero. Equality depends on jingluo_name alone. List lookups such as contains or indexOf therefore
 * treat two entries with the same jingluo_name as the same item, even when their ids and xuewei
 * names differ.
 */
package com.bridera.jingluoys.domian;

import java.io.Serializable;
import java.util.Objects;

public class Xuewei implements Serializable{
	
	private int id;
	private String xuewei_name;
	private String xuewei_name2;
	private int orders;
	private String jingluo_name;
	private String introduce;
	private int type;
	
	public Xuewei() {
	}

	public Xuewei(int id, String xuewei_name) {
		this.id = id;
		this.xuewei_name = xuewei_name;
	}
	
	/**
	 * Fills xuewei_name2, not xuewei_name, so getXuewei_Name returns null for instances built
	 * here.
	 */
	public Xuewei(int id, String xuewei_name2, int orders) {
		this.id = id;
		this.xuewei_name2 = xuewei_name2;
		this.orders = orders;
	}
	
	/**
	 * Sets only the two names; id, orders and type stay 0.
	 */
	public Xuewei(String jingluo_name, String xuewei_name) {
		this.jingluo_name = jingluo_name;
		this.xuewei_name = xuewei_name;
	}

	/**
	 * The parameter order differs from the field order: jingluo_name and introduce come before the
	 * two xuewei names, and type comes before orders.
	 */
	public Xuewei(int id, String jingluo_name, String introduce, String xuewei_name, String xuewei_name2, int type, int orders) {
		this.id = id;
		this.jingluo_name = jingluo_name;
		this.introduce = introduce;
		this.xuewei_name = xuewei_name;
		this.xuewei_name2 = xuewei_name2;
		this.type = type;
		this.orders = orders;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getJingluo_Name() {
		return jingluo_name;
	}
	
	public void setJingluo_Name(String jingluo_name) {
		this.jingluo_name = jingluo_name;
	}
	
	public String getIntroduce() {
		return introduce;
	}
	
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getXuewei_Name() {
		return xuewei_name;
	}
	
	public void setXuewei_Name(String xuewei_name) {
	}
	
	public String getXuewei_Name2() {
		return xuewei_name2;
	}
	
	public void setXuewei_Name2(String xuewei_name2) {
	}
	
	public int getOrders() {
		return orders;
	}
	
	public void setOrders(int orders) {
		this.orders = orders;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o instanceof Xuewei) {
			Xuewei xuewei = (Xuewei)o;
			// Two instances compare equal when jingluo_name matches, whatever their id or xuewei
			// names; two null jingluo_names match each other.
			return Objects.equals(this.jingluo_name, xuewei.jingluo_name);
		}
		// Reached only for null or non-Xuewei arguments. Object.equals compares identity, which
		// the first check already ruled out, so this returns false.
		return super.equals(o);
	}
	
}
