// Stand-in for the support library's RecyclerView: a scrolling list that makes and binds one view
// per adapter item (no recycling), in one column or, with a GridLayoutManager, in rows of spanCount.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    private final LinearLayout box;
    private LayoutManager layout;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        addView(box);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
    }

    public void setHasFixedSize(boolean fixed) {
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        box.removeAllViews();
        int span = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).spanCount : 1;
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // viewType is always 0; the library asks the adapter's getItemViewType.
            ViewHolder holder = adapter.onCreateViewHolder(box, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            if (span == 1) {
                box.addView(holder.itemView);
                continue;
            }
            if (i % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                box.addView(row);
            }
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Fixed at bind time; the library's position follows later adapter changes.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /**
     * No getItemViewType or notify methods, unlike the library's Adapter.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }
}
