// Stand-in for the support library's ActionBarDrawerToggle: the toolbar's nav button toggles the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class b {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;

    public b(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        this.drawer = drawerLayout;
        this.toolbar = toolbar;
    }

    /** Called when the drawer opens. */
    public void a(View drawerView) {
    }

    public void a() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(v -> {
            if (drawer.g(Gravity.START)) drawer.f(Gravity.START);
            else drawer.e(Gravity.START);
        });
    }
}
