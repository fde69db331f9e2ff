/*
 * List adapter for reminders (Notice) with an optional checkbox delete mode. isSelected maps each
 * row position to its checked state and starts every row at false. getView shows checkboxes only
 * when flag is not 0, writes checkbox changes into isSelected, and keeps delIdSet in step with the
 * IDs of checked rows as rows are drawn. isSelected is static, so each new adapter replaces the
 * map for all instances. Callers read delIdSet to learn which Notice IDs are selected.
 */
package com.bridera.jingluo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridera.jingluo.domian.Notice;
import com.lanhe.jingluoys.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TixingAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	public List<Notice> list;// 提醒列表
	/**
	 * Static and shared; replaced by every constructor and by setIsSelected.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	boolean check[] = new boolean[10000];
	Context context;
	/**
	 * Updated only in getView, so it covers rows that have been drawn since their state last
	 * changed.
	 */
	public HashSet<Integer> delIdSet;
	/**
	 * Defaults to 0, so checkboxes start hidden.
	 */
	int flag;// flag等于0时为添加模式，flag等于1时为删除模式
	public TixingAdapter(Context context, List<Notice> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		isSelected = new HashMap<Integer, Boolean>();
		delIdSet= new HashSet<Integer>();
		initDate();
	}

	// 初始化isSelected的数据
	public void initDate() {
		Log.e("msgs", "initDate 的list.size()大小："+list.size());
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
		
	public void setFlag(int flag){
		this.flag=flag;
	}
	public int getFlag(int flag){
		return this.flag;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	public boolean[] getCheck() {
		return check;
	}

	public void setCheck(boolean[] check) {
		this.check = check;
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID.
		return position;
	}

	public static class ViewHolder {
		TextView name;
		public CheckBox cb;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Reuses a recycled row view when one is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tixing_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tixing_list_textview);
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
		if (flag == 0) {
			cb.setVisibility(View.GONE);
		} else {
			cb.setVisibility(View.VISIBLE);
		}
		// 监听checkBox并根据原来的状态来设置新的状态
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						getIsSelected().put(position, cb.isChecked());
						notifyDataSetChanged();
					}
				});
				// Shows, for example, "name（8时）" for a reminder whose times is 8.
				name.setText(list.get(position).getName()+"（"+list.get(position).getTimes()+"时）");
				cb.setChecked(getIsSelected().get(position));// 这里面的记录会在滑动时改变，所以在getview即可
		// Adding or removing on every draw keeps the set matching the checked state of drawn rows.
		if (getIsSelected().get(position)) {
			delIdSet.add( list.get(position).getID());
		} else {
			delIdSet.remove( list .get(position).getID());
		}
		return convertView;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		TixingAdapter.isSelected = isSelected;
	}
}
