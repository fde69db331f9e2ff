/*
 * Supplies rows for a list of image folders. Each row shows the folder's first image as a
 * thumbnail, loaded with Glide, and the label "name(count)". The thumbnail size comes from the
 * isTabletDevice preference: 120×102 dp when it is set, 80×80 dp otherwise. Rows reuse recycled
 * views through ViewHolder.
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

import com.bridera.jingluoys.domian.ImageFolder;
import com.bridera.jingluoys.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.lanhe.jingluoys.R;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class InfoChooseFolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<ImageFolder> list;

	private int size;

	public InfoChooseFolderAdapter(Context context, List<ImageFolder> list,
			int size) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;

		this.size = size;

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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the cached holder
		// saves the findViewById lookups.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.info_choose_folder_item, null);
			holder.iv = (ImageView) view.findViewById(R.id.folder_list_imageview);
			holder.tv = (TextView) view.findViewById(R.id.folder_list_path);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The params are copied from the current ones and then resized, e.g. on a tablet 120 dp by
		// 102 dp, converted to pixels by DensityUtil.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				holder.iv.getLayoutParams());
		layoutParams.width = DensityUtil.dip2px((SharedPreferencesUtils.getBooleanValue(
				context, "isTabletDevice", false)) ? 120 : 80);
		layoutParams.height = DensityUtil.dip2px((SharedPreferencesUtils.getBooleanValue(
				context, "isTabletDevice", false)) ? 102 : 80);
		holder.iv.setLayoutParams(layoutParams);
		final ImageFolder folder = list.get(position);
	    // Any exception from loading, such as a folder whose file list is empty, is caught so the
	    // row still gets its label.
	    try {
			Glide.with(context)
					.load(Uri.parse(folder.filePathes.get(0).getImageUri()))
					.into(holder.iv);
		} catch (Exception e) {

		}
		
		// e.g. a folder named Camera holding 12 pictures reads "Camera(12)".
		holder.tv.setText(folder.name + "(" + folder.pisNum + ")");
		return view;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
