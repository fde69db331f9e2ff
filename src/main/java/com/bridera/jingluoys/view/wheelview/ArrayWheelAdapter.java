/*
 * Feeds a WheelView from an array, using each element's toString as its text and a width hint
 * given by the caller instead of measuring the items.
 */
package com.bridera.jingluoys.view.wheelview;

/**
 * 数组滚轮：每项显示数组中对象的文字
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int length;

	/**
	 * @param length 最长条目的字数
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, which WheelView skips when drawing.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
