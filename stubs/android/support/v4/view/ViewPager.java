// Stand-in for the support library's ViewPager: shows the view of the current page of its adapter.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.r;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private r adapter;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(r adapter) {
        this.adapter = adapter;
        if (adapter.b() > 0) a(0, false);
    }

    /** Shows the given page. */
    public void a(int page, boolean smooth) {
        removeAllViews();
        addView(adapter.a(page).makeView(this));
    }
}
