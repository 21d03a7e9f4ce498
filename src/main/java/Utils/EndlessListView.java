/*
 * Turns scroll stops on the last row into page requests, guarded by one loading flag.
 * onScrollStateChanged sets the flag, shows the footer and calls the listener; addNewData and
 * removeFooter clear it and take the footer off, and setAdapter clears it too so a new adapter
 * starts with nothing pending. Without a listener nothing is asked; without a loading view no
 * footer appears.
 */
package Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list that asks its listener for more rows when the user scrolls to its last row, showing the
 * loading view as its footer until the rows arrive (addNewData) or the listener gives up
 * (removeFooter).
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        void loadData();
    }

    private EndlessListener listener;
    private View footer;
    /**
     * True from a request until addNewData or removeFooter, so further stops on the last row in
     * the meantime ask for nothing.
     */
    private boolean loading;
    /**
     * Null unless the adapter given to setAdapter is an ArrayAdapter; addNewData then only ends
     * the loading.
     */
    private ArrayAdapter adapter;

    public EndlessListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    public void setLoadingView(int layoutResId) {
        // Inflated without attaching, since the footer joins the list only through addFooterView
        // while a request runs.
        footer = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        removeFooter();
        this.adapter = adapter instanceof ArrayAdapter ? (ArrayAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    public void removeFooter() {
        if (footer != null) {
            removeFooterView(footer);
        }
        loading = false;
    }

    /** Appends a page of rows to the list's adapter and ends the loading. */
    public <T> void addNewData(List<T> data) {
        removeFooter();
        if (adapter != null) {
            adapter.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Asked when a scroll comes to rest on the last row, so a list that fits asks for nothing. */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with 20 rows a request goes out only once position 19 is visible.
        if (scrollState != SCROLL_STATE_IDLE || listener == null || loading || getCount() == 0
                || getLastVisiblePosition() < getCount() - 1) {
            return;
        }
        loading = true;
        if (footer != null) {
            addFooterView(footer);
        }
        listener.loadData();
    }
}
