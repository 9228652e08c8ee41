// Stand-in for the support library's ViewPager: shows the view of the current page of its adapter.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        if (adapter.getCount() > 0) setCurrentItem(0, false);
    }

    /** Shows the given page. */
    public void setCurrentItem(int page, boolean smooth) {
        // Remakes the page view on each call and ignores smooth; ViewPager keeps pages and
        // scrolls.
        removeAllViews();
        addView(adapter.getItem(page).makeView(this));
    }
}
