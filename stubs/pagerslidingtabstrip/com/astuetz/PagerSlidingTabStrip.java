// Stand-in for a pager tab-strip library (the served release lacks updateJob): a small working
// replacement. One tab per page of the pager, titled from the adapter's page titles with the
// counts given to updateJob; a tab click selects its page; an indicator line follows the pager.
// Usable from layout XML.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private int[] counts;
    private boolean shouldExpand;
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        // The library's styling attributes in attrs are not read here, so XML styling is ignored;
        // colours and sizes are fixed in code.
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(-2, -1));
        indicator.setColor(Color.WHITE);
    }

    /** With this on, the tabs share out the strip's width when they fit in it. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    public void setIndicatorColorResource(int resId) {
        indicator.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                PagerSlidingTabStrip.this.position = position;
                PagerSlidingTabStrip.this.offset = offset;
                View tab = tabs.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
                }
                invalidate();
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        // Tabs are built only here, so a later change in the adapter's count is not shown; the
        // library has notifyDataSetChanged() to rebuild them.
        tabs.removeAllViews();
        // Needs the adapter already set; the library checks this and throws IllegalStateException,
        // while this stub does not check.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setAllCaps(true);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, tabParams());
        }
        position = pager.getCurrentItem();
        titles();
        select(position);
    }

    /** The counts of the seven job lists, in tab order; each shows beside its tab's title. */
    public void updateJob(int assigned, int acknowledged, int inProgress, int completed,
                          int cancelled, int failed, int selfCollect) {
        counts = new int[]{assigned, acknowledged, inProgress, completed, cancelled, failed, selfCollect};
        titles();
    }

    private void titles() {
        for (int i = 0; pager != null && i < tabs.getChildCount(); i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            ((TextView) tabs.getChildAt(i)).setText(counts != null && i < counts.length
                    ? title + " (" + counts[i] + ")" : title);
        }
    }

    private void select(int selected) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setAlpha(i == selected ? 1f : 0.7f);
        }
    }

    private LinearLayout.LayoutParams tabParams() {
        return new LinearLayout.LayoutParams(-2, -1, shouldExpand ? 1 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View nextTab = tabs.getChildAt(position + 1);
        if (nextTab != null && offset > 0) {
            left += (nextTab.getLeft() - left) * offset;
            right += (nextTab.getRight() - right) * offset;
        }
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicator);
    }
}
