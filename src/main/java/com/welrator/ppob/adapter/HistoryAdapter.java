/*
 * Shows PaymentOption entries as read-only rows of date, description and amount text, inflated
 * from item_mutasi. Rows have no click handling; onBindViewHolder only fills the texts and colours
 * each row from the entry's enabled flag.
 */
package com.welrator.ppob.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.model.PaymentOption;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; getItemCount and binding read the caller's list as it is at that moment.
     */
    private List<PaymentOption> items;

    public class HistoryHolder extends RecyclerView.ViewHolder {

        public View parentView;
        TextView dateText;
        TextView descriptionText;
        TextView amountText;

        HistoryHolder(View v) {
            super(v);

            dateText = (TextView) v.findViewById(R.id.tanggal);
            descriptionText = (TextView) v.findViewById(R.id.description);
            amountText = (TextView) v.findViewById(R.id.txtJumlah);
            parentView = (View) v.findViewById(R.id.lyt_parent);
        }

    }

    public HistoryAdapter(List<PaymentOption> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int boundPosition) {
        if (holder instanceof HistoryHolder) {
            HistoryHolder view = (HistoryHolder) holder;

            // the row position is taken from the holder, not from the bind argument
            final int position = holder.getAdapterPosition();
            final PaymentOption item = items.get(position);

            // Fields map as title to the date view, summary to the description view and subtitle
            // to the amount view.
            view.dateText.setText(item.title);
            view.descriptionText.setText(item.summary);
            view.amountText.setText(item.subtitle);

            // Both branches set all three text colours and the background, since a recycled holder
            // would otherwise keep the previous row's colours.
            if (item.enabled) {
                view.dateText.setTextColor(Color.WHITE);
                view.descriptionText.setTextColor(Color.WHITE);
                view.amountText.setTextColor(Color.WHITE);
                view.parentView.setBackgroundColor(Color.BLUE);
            }
            else {
                view.dateText.setTextColor(Color.BLACK);
                view.descriptionText.setTextColor(Color.BLACK);
                view.amountText.setTextColor(Color.BLACK);

                // Disabled rows alternate by position: even positions such as 0 and 2 get light
                // grey, odd ones white; enabled rows are blue whatever their position.
                int color = (position % 2 == 0 ? Color.LTGRAY : Color.WHITE);
                view.parentView.setBackgroundColor(color);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mutasi, parent, false);

        return new HistoryHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
