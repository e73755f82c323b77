/*
 * List view that, while shopping mode is on, turns a vertical overscroll at the end of the list
 * into a refresh request, and offers a tappable footer that does the same when the list is too
 * short to scroll. Overscroll is allowed, up to 48 dp, only outside a fling; reaching that
 * distance calls the registered OnRefreshListener, as does a footer click. It stops intercepting a
 * drag once it moves sideways past the touch slop, so row swipe listeners still get it. needUpdate
 * is a public flag written by row swipe handling.
 */
package chaser.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import chaser.app.R;

import com.commonsware.cwac.merge.MergeAdapter;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "PullToRefreshListView";
    private boolean isShoppingActivated = false;
    private OnRefreshListener mOnRefreshListener;
    private float density;
    private int mState;
    private RelativeLayout mRefreshView;
    private LayoutInflater mInflater;
    private ImageView mRefreshViewImage;
    private Context context;
    private int mScrollState;
    public boolean needUpdate = false;

    /**
     * The footer ends up visible only when b is true and the list is not scrollable; the
     * overscroll edge drawable is cleared here and put back by onOverScrolled.
     */
    public void setShoppingActivated(boolean b) {
        this.setOverscrollFooter(null);
        if (b) {
            mRefreshView.setVisibility(VISIBLE);
        }
        if (isScrollable() || !b) {
            mRefreshView.setVisibility(GONE);
        }

        this.isShoppingActivated = b;
    }

    /**
     * The list counts as scrollable when its last visible child reaches or passes the list's
     * bottom edge, e.g. a last child ending at 1200 in a 1200-pixel-high list.
     */
    public boolean isScrollable() {
        View lastVisibleItem = this.getChildAt(this.getChildCount() - 1);
        if (lastVisibleItem.getBottom() >= this.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShoppingActivated() {
        return isShoppingActivated;
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int mTouchSlop;

    private void init(Context context) {
        this.context = context;
        // The slide is scaled for the screen and later decides when a drag counts as horizontal.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(this);
        density = context.getResources().getDisplayMetrics().density;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching to this list; addFooterView then places it after the items,
        // hidden until shopping mode shows it.
        mRefreshView = (RelativeLayout) mInflater.inflate(
                R.layout.pull_to_refresh_header, this, false);

        mRefreshView.setOnClickListener(new OnClickRefreshListener());
        mRefreshView.setVisibility(View.GONE);
        addFooterView(mRefreshView);
    }

    private class OnClickRefreshListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Refreshes, then scrolls back to the first row.
            PullToRefreshListView.this.onRefresh();
            PullToRefreshListView.this.smoothScrollToPosition(0);
        }

    }

    public MergeAdapter getMergeAdapter() {
        // With a footer added, ListView wraps the adapter given to setAdapter in a
        // HeaderViewListAdapter, so it is unwrapped here; it must be a MergeAdapter for this cast.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.getAdapter();
        return (MergeAdapter) adapter.getWrappedAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setSelection(0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The list starts at its first row whenever it is attached or gets a new adapter.
        setSelection(0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        Log.d(TAG, mScrollState + "");
        // Overscroll passes through only for vertical motion, outside a fling, with shopping on
        // and a scrollable list, capped at 48 dp (96 pixels at density 2); otherwise all deltas
        // and ranges are zero, so the list does not overscroll.
        if (mScrollState != SCROLL_STATE_FLING && isShoppingActivated
                && isScrollable()) {
            return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY,
                    0, (int) (density * 48), isTouchEvent);
        } else {
            return super.overScrollBy(0, 0, 0, 0, 0, 0, 0, (int) (density * 48),
                    isTouchEvent);

        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // With an int scrollY this branch is taken only at exactly 1 pixel, where the edge
        // drawable is removed; at any other offset it is put back if missing.
        if (scrollY > 0 && scrollY < 2) {
            if (getOverscrollFooter() != null) {
                setOverscrollFooter(null);
            }
        } else {
            if (getOverscrollFooter() == null) {
                setOverscrollFooter(context.getResources().getDrawable(
                        R.drawable.overscroll_edge));
            }
        }
        Log.v(TAG, "scrollX:" + scrollX + " scrollY:" + scrollY
                + " clampedX:" + clampedX + " clampedY:" + clampedX);

        // At the full 48 dp overscroll (e.g. 144 pixels at density 3) a refresh fires while
        // shopping is on, and each further callback at or past that distance fires again.
        if (scrollY >= 48 * density) {
            if (isShoppingActivated) {
                onRefresh();
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        // With no listener registered, a refresh does nothing.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The latest scroll state is kept so overScrollBy can tell a fling apart.
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    private float mPrevX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down x is the reference for every later move in this gesture.
                mPrevX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                Log.d("Scroll", "ListVeiw xDiff " + xDiff);
                // Let horizontal swipes reach the row instead of scrolling the list
                if (xDiff > mTouchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
