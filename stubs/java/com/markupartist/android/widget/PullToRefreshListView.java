/*
 * Stand-in for the third-party pull-to-refresh list widget, which no registry serves: a ListView
 * with a header row made in code. Tapping the header calls the OnRefreshListener; the callers
 * subtract 1 from row positions for it. onRefreshComplete() puts the header back.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String TAP_LABEL = "Tap to refresh...";
    private final TextView header;
    private OnRefreshListener onRefreshListener;
    private OnItemClickListener onItemClickListener;
    private boolean refreshing;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText(TAP_LABEL);
        header.setPadding(20, 20, 20, 20);
        addHeaderView(header);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < getHeaderViewsCount()) {
                    refresh();
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    private void refresh() {
        if (refreshing || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        header.setText("Loading...");
        onRefreshListener.onRefresh();
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(TAP_LABEL);
    }
}
