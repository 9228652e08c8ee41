/*
 * Binds a list of PaymentOption items to rows of one shared layout in a RecyclerView. Each row
 * shows route as the name, summary and subtitle on two lines, and a rounded image chosen by
 * menuId. Row clicks go to an optional OnHistoryClickListener along with the item and its
 * position.
 */
package com.welrator.ppob.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.model.PaymentOption;
import com.welrator.ppob.utils.AppUtils;

import java.util.List;

public class HistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    private List<PaymentOption> items;
    private Context context;
    private OnHistoryClickListener listener;

    public HistoryAdapter2(Context context, List<PaymentOption> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder vh = (ViewHolder) viewHolder;
            // The position is read once at bind time, and the click handler below reuses this same
            // value.
            final int adapterPosition = vh.getAdapterPosition();
            final PaymentOption historyModel = items.get(adapterPosition);

            vh.nameText.setText(historyModel.route);
            // For example, summary "A" and subtitle "B" appear as A on the first line and B below
            // it.
            vh.descriptionText.setText(String.format("%s\n%s", historyModel.summary, historyModel.subtitle));
            AppUtils.loadRoundedImage(context, vh.imageView, historyModel.menuId);

            vh.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; until setOnHistoryClickListener is called, taps do
                    // nothing.
                    if (listener != null) {
                        listener.onHistoryClick(v, items.get(adapterPosition), adapterPosition);
                    }
                }
            });
        }
    }

    public void setOnHistoryClickListener(OnHistoryClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, so the instanceof check in
        // onBindViewHolder always passes for these holders.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_chat, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Callers implement this to react to a row tap; it receives the tapped view, the item at the
     * bound position and that position.
     */
    public interface OnHistoryClickListener {
        void onHistoryClick(View view, PaymentOption obj, int position);
    }

    /**
     * Looks up the row's views once, so that binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameText;
        public TextView descriptionText;
        public View parentLayout;

        ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image);
            nameText = (TextView) v.findViewById(R.id.name);
            descriptionText = (TextView) v.findViewById(R.id.description);
            parentLayout = v.findViewById(R.id.lyt_parent);
        }
    }
}
