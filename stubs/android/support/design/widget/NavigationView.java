// Stand-in for the design library's NavigationView: headers added by inflateHeaderView(int), then
// one clickable row per item of the menu resource named by the app:menu attribute.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout items;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        addView(items);

        int attr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        int menuRes = array.getResourceId(0, 0);
        array.recycle();
        if (menuRes == 0) return;
        PopupMenu popup = new PopupMenu(context, this);
        popup.inflate(menuRes);
        Menu menu = popup.getMenu();
        for (int k = 0; k < menu.size(); k++) {
            MenuItem item = menu.getItem(k);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(32);
            row.setPadding(32, 32, 32, 32);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(v -> {
                // The return value is ignored and no row is ever marked checked, unlike the design
                // library, which checks a checkable item when the listener returns true.
                if (listener != null) listener.onNavigationItemSelected(item);
            });
            items.addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemIconTintList(ColorStateList tint) {
        for (int k = 0; k < items.getChildCount(); k++) ((TextView) items.getChildAt(k)).setCompoundDrawableTintList(tint);
    }

    /** Inflates a header layout and adds it above the items. */
    public View inflateHeaderView(int layoutRes) {
        View header = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(header, getChildCount() - 1);
        return header;
    }
}
