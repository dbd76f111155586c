// Stand-in for XRecyclerView (com.jcodecraeer): a RecyclerView that asks for more when scrolled to its last item
// and for a refresh when pulled down at the top.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
    private static final float PULL_DP = 60;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float pullStartY = Float.NaN;
    private LoadingListener loadingListener;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Only clears the flag, since this stub draws no refresh header, unlike XRecyclerView, which
     * shows its header while refreshing and hides it here.
     */
    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingMore || loadingListener == null) return;
        // The cast needs a LinearLayoutManager (a GridLayoutManager is one), so a
        // StaggeredGridLayoutManager throws here, unlike XRecyclerView, which handles that kind
        // too.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int count = layoutManager.getItemCount();
        if (count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    /** A drag down of PULL_DP that starts with the list at its top is a pull to refresh. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullStartY = canScrollVertically(-1) ? Float.NaN : event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float pulled = event.getY() - pullStartY;
            if (pulled > PULL_DP * getResources().getDisplayMetrics().density && pullRefreshEnabled && !refreshing
                    && loadingListener != null) {
                refreshing = true;
                loadingListener.onRefresh();
            }
            pullStartY = Float.NaN;
        }
        return super.dispatchTouchEvent(event);
    }
}
