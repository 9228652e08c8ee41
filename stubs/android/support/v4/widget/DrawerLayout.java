// Stand-in for the support library's DrawerLayout: the child with layout_gravity start/left is the
// drawer, shown over the content when open and hidden when closed.
package android.support.v4.widget;

import android.content.Context;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private final List<ActionBarDrawerToggle> listeners = new ArrayList<>();
    private View drawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            // Only a left-edge drawer is found; the library also handles right-edge drawers.
            if (gravity != -1 && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) drawer = child;
        }
        drawer.setVisibility(GONE);
    }

    /** Adds a toggle; its onDrawerOpened(View) is called when the drawer opens. */
    public void addDrawerListener(ActionBarDrawerToggle toggle) {
        listeners.add(toggle);
    }

    /** Closes the drawer. */
    public void closeDrawers() {
        closeDrawer(Gravity.START);
    }

    /** Whether the drawer is open (there is one drawer, so gravity is not looked at). */
    public boolean isDrawerOpen(int gravity) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** Opens the drawer. */
    public void openDrawer(int gravity) {
        drawer.setVisibility(VISIBLE);
        for (ActionBarDrawerToggle toggle : listeners) toggle.onDrawerOpened(drawer);
    }

    /** Closes the drawer. */
    public void closeDrawer(int gravity) {
        // No listener hears the close, unlike the library, which calls onDrawerClosed.
        drawer.setVisibility(GONE);
    }
}
