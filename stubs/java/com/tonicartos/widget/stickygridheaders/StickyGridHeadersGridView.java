// Stand-in for StickyGridHeaders' StickyGridHeadersGridView (not served on Maven Central): a GridView that shows each group's header as a full-width row.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Given a {@link StickyGridHeadersSimpleAdapter}, lays out every group as a header row (the header
 * spans the grid's width) followed by the group's items, the last row filled up with empty cells.
 * Item clicks reach the listener with the adapter's own positions; header rows are not clickable.
 * Headers scroll with the grid (they do not stick to the top).
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headersAdapter != null) {
            headersAdapter.release();
            headersAdapter = null;
        }
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            headersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(headersAdapter);
        } else {
            // Any adapter that is not the simple header adapter goes to the grid unchanged here
            // and gets no header rows. The library also lays out headers for adapters of its base
            // header adapter interface, and wraps plain adapters itself.
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        if (headersAdapter != null) {
            headersAdapter.rebuild();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (headersAdapter == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                int item = headersAdapter.itemAt(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, headersAdapter.delegate.getItemId(item));
                }
            }
        });
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /** A header cell: as wide as the grid, so it covers its whole row. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - getListPaddingLeft() - getListPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** The grid's positions: header, empty cells and the wrapped adapter's items. */
    private class HeadersAdapter extends BaseAdapter {
        static final int HEADER = -1;
        static final int FILLER = -2;

        final StickyGridHeadersSimpleAdapter delegate;
        // for each grid position: the item's position in delegate, or HEADER / FILLER
        private final List<Integer> kinds = new ArrayList<Integer>();
        // for each grid position: the first item of its group (used for headers)
        private final List<Integer> groupStarts = new ArrayList<Integer>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                rebuild();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            build();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        private void build() {
            kinds.clear();
            groupStarts.clear();
            int columns = columns();
            int count = delegate.getCount();
            int i = 0;
            while (i < count) {
                int start = i;
                long headerId = delegate.getHeaderId(i);
                add(HEADER, start);
                for (int c = 1; c < columns; c++) {
                    add(FILLER, start);
                }
                int inGroup = 0;
                while (i < count && delegate.getHeaderId(i) == headerId) {
                    add(i, start);
                    inGroup++;
                    i++;
                }
                while (inGroup % columns != 0) {
                    add(FILLER, start);
                    inGroup++;
                }
            }
        }

        private void add(int kind, int groupStart) {
            kinds.add(kind);
            groupStarts.add(groupStart);
        }

        int itemAt(int position) {
            return position >= 0 && position < kinds.size() ? kinds.get(position) : FILLER;
        }

        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemAt(position);
            return item >= 0 ? delegate.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemAt(position);
            return item >= 0 ? delegate.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Header and filler positions are never enabled, so a tap on a header reaches no listener
         * in this stub. The library instead reports header taps to a separate header click
         * listener.
         */
        @Override
        public boolean isEnabled(int position) {
            int item = itemAt(position);
            return item >= 0 && delegate.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = itemAt(position);
            if (item == HEADER) {
                return delegate.getViewTypeCount();
            }
            if (item == FILLER) {
                return delegate.getViewTypeCount() + 1;
            }
            return delegate.getItemViewType(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = itemAt(position);
            if (item == HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View header = delegate.getHeaderView(groupStarts.get(position), old, cell);
                if (header != old) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                return cell;
            }
            if (item == FILLER) {
                View filler = convertView != null ? convertView : new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            return delegate.getView(item, convertView, parent);
        }
    }
}
