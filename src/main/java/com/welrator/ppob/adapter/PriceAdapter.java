/*
 * Lists PaymentOption entries as price rows showing description, price and amount, inflated from
 * item_harga into a PriceHolder. onBindViewHolder fills the texts, colours the row by the entry's
 * enabled flag and routes taps on the row to the OnPriceClickListener set by
 * setOnItemClickListener. Until a listener is set, taps do nothing.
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

public class PriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PaymentOption> items;

    private OnPriceClickListener listener;

    /**
     * Receives the tapped row's view, its item and the adapter position captured at bind time.
     */
    public interface OnPriceClickListener {
        void onItemClick(View view, PaymentOption obj, int position);
    }

    public class PriceHolder extends RecyclerView.ViewHolder {

        public View parentView;
        TextView descriptionText;
        TextView priceText;
        TextView amountText;

        PriceHolder(View v) {
            super(v);

            descriptionText = (TextView) v.findViewById(R.id.description);
            priceText = (TextView) v.findViewById(R.id.txtHarga);
            amountText = (TextView) v.findViewById(R.id.txtNominal);
            parentView = (View) v.findViewById(R.id.lyt_parent);
        }

    }

    public PriceAdapter(List<PaymentOption> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int boundPosition) {
        if (holder instanceof PriceHolder) {
            PriceHolder view = (PriceHolder) holder;

            // the row position is taken from the holder, not from the bind argument
            final int position = holder.getAdapterPosition();
            final PaymentOption item = items.get(position);

            // Subtitle goes to the price view, title to the description view and summary to the
            // amount view.
            view.priceText.setText(item.subtitle);
            view.descriptionText.setText(item.title);
            view.amountText.setText(item.summary);

            view.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from the list when tapped, at the position captured when
                    // the row was bound.
                    if (listener != null) listener.onItemClick(v, items.get(position), position);
                }
            });

            // Colours are set in both branches so that a recycled holder never keeps the previous
            // row's look.
            if (item.enabled) {
                view.priceText.setTextColor(Color.WHITE);
                view.descriptionText.setTextColor(Color.WHITE);
                view.amountText.setTextColor(Color.WHITE);
                view.parentView.setBackgroundColor(Color.BLUE);
            }
            else {
                view.priceText.setTextColor(Color.BLACK);
                view.descriptionText.setTextColor(Color.BLACK);
                view.amountText.setTextColor(Color.BLACK);

                // For example, a disabled entry at position 3 gets white because 3 % 2 is 1, and
                // one at position 4 gets light grey.
                int color = (position % 2 == 0 ? Color.LTGRAY : Color.WHITE);
                view.parentView.setBackgroundColor(color);
            }
        }
    }

    /**
     * Can be called before or after rows are shown, since each tap reads the field when it fires;
     * passing null turns taps off.
     */
    public void setOnItemClickListener(final OnPriceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_harga, parent, false);

        return new PriceHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
