/*
 * An AdapterView that creates one child per adapter item all at once, with no recycling, and
 * setAdapter and every data change run fillViews again. onMeasure measures each child, onLayout
 * places the children left to right and stores their total width in contentWidth, and the gesture
 * detector scrolls the view between 0 and contentWidth minus its width. A single tap becomes
 * performItemClick for the child under the finger. getSelectedView and setSelection do nothing.
 */
package com.Bridaren.Lab.PIPCamera.Pip_View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list: every adapter item sits in one row, a drag scrolls the row and a
 * tap reports the tapped position to the item click listener. A data change rebuilds the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    public ListAdapter adapter;
    public int contentWidth;
    public GestureDetector gestureDetector;
    /**
     * Only onChanged is overridden, so notifyDataSetChanged rebuilds the whole row and
     * notifyDataSetInvalidated changes nothing.
     */
    public DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scroll and tap
                // events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's travel since the last event taken in reverse, so
                // dragging left scrolls right. The clamp keeps it in [0, contentWidth - width],
                // e.g. content 900 and width 400 allow 0..500. Content narrower than the view
                // gives a negative bound, which max with 0 pins at 0.
                scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, contentWidth - getWidth())), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Touch x is in view coordinates while children are laid out in content
                    // coordinates, so the scroll offset is added before the hit test.
                    if (e.getX() + getScrollX() >= child.getLeft() && e.getX() + getScrollX() < child.getRight()) {
                        // The child index equals the adapter position because fillViews adds one
                        // child per position, in order.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so that its changes stop rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // A new adapter starts scrolled to the left edge.
        scrollTo(0, 0);
        fillViews();
    }

    public void fillViews() {
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView asks the adapter for a fresh view every time.
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            // addViewInLayout skips a layout request for each child; a single requestLayout
            // follows the loop instead.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child with an exact width keeps it, while WRAP_CONTENT and MATCH_PARENT both
            // become UNSPECIFIED, so the child is as wide as its content and can extend past the
            // view. Height follows the parent's spec.
            child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // All children sit in one row starting at x 0; scrolling moves the view's content, not
            // the children.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
