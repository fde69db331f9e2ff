/*
 * Subclass of SearchAdapter that adds nothing, so each row shows getName() of an Xuewei in
 * item_other_list.
 */
package com.bridera.jingluo.adapter;

import android.content.Context;

import com.bridera.jingluo.domian.Xuewei;

import java.util.List;

/**
 * 一条经络的穴位：每行一个穴位名，带它在经络中的序号，如“(1)中府”（序号在 xdsm 的 name 里），
 * 与搜索结果同一行样式
 */
public class XueweiAdapter extends SearchAdapter {

	public XueweiAdapter(Context context, List<Xuewei> list) {
		super(context, list);
	}
}
