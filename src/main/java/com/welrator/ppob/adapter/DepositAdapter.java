/*
 * Shows a list of PaymentOption rows in a RecyclerView, each with amount, description and status
 * text plus a confirm button. onCreateViewHolder inflates item_deposit into a DepositHolder, and
 * onBindViewHolder fills it from the list entry and colours it by the entry's enabled flag. Taps
 * on the row or on the confirm button go to the one OnDepositClickListener set through
 * setOnItemClickListener, and taps made while none is set do nothing.
 */
package com.welrator.ppob.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.model.PaymentOption;

import java.util.List;

public class DepositAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so getItemCount, every bind and every click read the caller's
     * list as it is at that moment.
     */
    private List<PaymentOption> items;
    private Context context;

    private OnDepositClickListener listener;

    /**
     * Receives the tapped view, the item and its position; the confirm button passes null as the
     * view, which lets one callback tell a row tap from a confirm tap.
     */
    public interface OnDepositClickListener {
        void onItemClick(View view, PaymentOption obj, int position);
    }

    public class DepositHolder extends RecyclerView.ViewHolder {

        public View parentView;
        public TextView amountText;
        public TextView descriptionText;
        public TextView statusText;
        public Button confirmButton;

        DepositHolder(View v) {
            super(v);

            amountText = (TextView) v.findViewById(R.id.txtNominal);
            descriptionText = (TextView) v.findViewById(R.id.description);
            statusText = (TextView) v.findViewById(R.id.status);
            parentView = (View) v.findViewById(R.id.lyt_parent);
            confirmButton = (Button) v.findViewById(R.id.itemConfirm);
        }

    }

    public DepositAdapter(Context context, List<PaymentOption> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int boundPosition) {
        if (holder instanceof DepositHolder) {
            DepositHolder view = (DepositHolder) holder;

            // the row position is taken from the holder, not from the bind argument
            final int position = holder.getAdapterPosition();
            final PaymentOption item = items.get(position);

            view.amountText.setText(item.summary);
            view.descriptionText.setText(item.subtitle);
            view.statusText.setText(item.route);

            // Both handlers look the item up again when tapped, so they report whatever entry sits
            // at the bound position at that moment.
            view.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, items.get(position), position);
                }
            });

            view.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(null, items.get(position), position);
                }
            });

            // Every view property is set in both branches because holders are recycled; a property
            // left out of one branch would keep the value from the row the holder showed before.
            if (item.enabled) {
                view.amountText.setTextColor(Color.WHITE);
                view.descriptionText.setTextColor(Color.WHITE);
                view.statusText.setTextColor(Color.WHITE);
                // INVISIBLE hides the confirm button but keeps its space in the layout.
                view.confirmButton.setVisibility(View.INVISIBLE);
                view.parentView.setBackgroundColor(Color.BLUE);
            }
            else {
                view.amountText.setTextColor(Color.BLACK);
                view.descriptionText.setTextColor(Color.BLACK);
                view.statusText.setTextColor(Color.BLACK);
                // A label of exactly "1" removes the button together with its space (GONE); any
                // other label shows it.
                view.confirmButton.setVisibility(item.label.equals("1") ? View.GONE : View.VISIBLE);

                // Stripes disabled rows: position 0 is light grey, 1 white, 2 light grey again;
                // enabled rows are always blue whatever their position.
                int color = (position % 2 == 0 ? Color.LTGRAY : Color.WHITE);
                view.parentView.setBackgroundColor(color);
            }
        }
    }

    public void setOnItemClickListener(final OnDepositClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_deposit, parent, false);

        return new DepositHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
