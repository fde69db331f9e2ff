package com.bridera.jingluoys.view.wheelview;

/**
 * 滚轮的数据源
 */
public interface WheelAdapter {

	/** 条目数 */
	int getItemsCount();

	/** 第index项的文字 */
	String getItem(int index);

	/** 最长条目的字数，用来算滚轮宽度 */
	int getMaximumLength();
}
