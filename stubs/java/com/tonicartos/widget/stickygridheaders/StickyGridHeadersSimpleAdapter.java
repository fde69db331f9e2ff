// Stand-in for StickyGridHeaders' StickyGridHeadersSimpleAdapter (not served on Maven Central): a grid adapter whose items are grouped under headers.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Consecutive items with the same header id form one group, shown under one header. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    /** The header of the group whose first item is at position. */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
