/*
 * Feeds a StickyGridHeaders grid of photos grouped under date headers. getView makes each cell a
 * square of size pixels, shows the check mark on selectedPosition and loads the image with Glide.
 * getHeaderId maps every photo taken on the same calendar day to one id, so the grid groups them
 * under one header. getHeaderView labels that header from the time list when it has an entry for
 * the position; otherwise it formats the photo's own date.
 */
package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.jingluoys.domian.Photo;
import com.bridera.jingluoys.util.Utils;
import com.bumptech.glide.Glide;
import com.lanhe.jingluoys.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * Photo grid with sticky date headers; selectedPosition is the position of the selected photo.
 */
public class InfoChoosePhotoAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Photo> list;
	private List<String> time;
	private int selectedPosition;
	private int size;

	public InfoChoosePhotoAdapter(Context context, List<String> time,
			List<Photo> list, int selectedPosition, int size) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.time = time;
		this.list = list;

		this.size = size;
		this.selectedPosition = selectedPosition;

	}

	/**
	 * Callers must refresh the adapter after changing selectedPosition for the check mark to move.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching it gives the root layout params,
			// which the sizing below reads and changes.
			view = inflater.inflate(R.layout.info_chose_pic_item, parent, false);
			holder.layout = (RelativeLayout) view.findViewById(R.id.image_list_item);
			holder.iv = (ImageView) view.findViewById(R.id.image_list_imageview);
			holder.image_list_check = (ImageView) view.findViewById(R.id.image_list_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
		// A size of zero or less falls back to 60 pixels and is written back to the field, so the
		// fallback is kept for later cells.
		size = size > 0 ? size : 60;
		layoutParams.height = size;
		layoutParams.width = size;
		holder.layout.setLayoutParams(layoutParams);
		// Exactly one cell, the one at selectedPosition, shows the check mark; INVISIBLE keeps its
		// space in the layout.
		if (position == selectedPosition) {
			holder.image_list_check.setVisibility(View.VISIBLE);
		} else {
			holder.image_list_check.setVisibility(View.INVISIBLE);
		}
		try {
			Glide.with(context)
					.load(Uri.parse(list.get(position).getImageUri()))
					.into(holder.iv);
		} catch (Exception e) {

		}
		return view;
	}

	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		ImageView image_list_check;
	}

	@Override
	public long getHeaderId(int position) {
		// The day is normalised to 10:00:00.000 in the default time zone, e.g. photos taken at
		// 08:15 and 21:40 on the same day both get that day's 10:00 as their id.
		Calendar cale = Calendar.getInstance();
		cale.setTimeInMillis(list.get(position).getCreatetime());
		// Dropping the milliseconds here, together with zeroing hour, minute and second below,
		// leaves no time-of-day part in the id.
		cale.setTimeInMillis((cale.getTimeInMillis() / 1000) * 1000);
		cale.set(Calendar.HOUR_OF_DAY, 10);
		cale.set(Calendar.MINUTE, 0);
		cale.set(Calendar.SECOND, 0);
		return cale.getTimeInMillis();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.item_header, parent, false);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// With no preset label for this position the header is built from the photo's own date,
		// adding the year only when it differs from the current year; a reused view's other
		// labels are cleared.
		if (time.size() - 1 < position) {
			holder.tv2.setText("");
			holder.tv3.setText("");
			Calendar cale = Calendar.getInstance();
			cale.setTimeInMillis(list.get(position).getCreatetime());
			cale.setTimeInMillis((cale.getTimeInMillis() / 1000) * 1000);
			cale.set(Calendar.HOUR_OF_DAY, 10);
			cale.set(Calendar.MINUTE, 0);
			cale.set(Calendar.SECOND, 0);
			// The year is compared with the current year each time a header is drawn.
			if (cale.get(Calendar.YEAR) == Calendar.getInstance().get(
					Calendar.YEAR)) {
				holder.tv1.setText(Utils.MMdd.format(cale.getTime()));
			} else {
				holder.tv1.setText(Utils.MMddyyyy.format(cale.getTime()));
			}
		} else {
			// A preset label must hold at least three "|"-separated parts, e.g. "a|b|c" sets tv1
			// to a, tv2 to b and tv3 to c, trimmed.
			String[] timeArrays = time.get(position).split("\\|");
			holder.tv1.setText(timeArrays[0]);
			holder.tv2.setText(timeArrays[1]);
			holder.tv3.setText(timeArrays[2].trim());

		}
		return convertView;
	}

	static class HeaderViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
}
