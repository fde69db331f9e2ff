/*
 * Serializable value object for an acupoint row with getters only. Which fields carry data depends
 * on the constructor used. Any field a constructor does not set keeps the Java default: null for
 * the strings and 0 for type and orders.
 */
package com.bridera.jingluo.domian;

import java.io.Serializable;

/**
 * 穴位：xdsm 表的一行。每个构造方法只填一条查询取出的字段，其余为 null 或 0。
 */
public class Xuewei implements Serializable {

	private int id;
	private String name;		//穴位名（详情查询中为所属经络名）
	private String introduce;	//穴位位置
	private String oname;		//穴位原名，如“(1)中府”
	private int type;			//所属经络的 id
	private int orders;			//穴位在经络中的序号
	private String imagename;	//点评图片
	private String content;		//点评内容

	/** 搜索结果 */
	public Xuewei(int id, String name) {
		// Leaves introduce, oname, imagename and content null, and type and orders 0.
		super();
		this.id = id;
		this.name = name;
	}

	/** 一条经络的穴位列表 */
	public Xuewei(int id, String name, String introduce) {
		// Leaves oname, imagename and content null, and type and orders 0.
		super();
		this.id = id;
		this.name = name;
		this.introduce = introduce;
	}

	/** 穴位详情 */
	public Xuewei(int id, String name, String introduce, String oname,
			int type, int orders, String imagename, String content) {
		super();
		this.id = id;
		this.name = name;
		this.introduce = introduce;
		this.oname = oname;
		this.type = type;
		this.orders = orders;
		this.imagename = imagename;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getOname() {
		return oname;
	}

	public int getType() {
		return type;
	}

	public int getOrders() {
		return orders;
	}

	public String getImagename() {
		return imagename;
	}

	public String getContent() {
		return content;
	}

}
