/*
 * Shows ProductInfo entries as rows with a remote image, a name and a description, inflated from
 * item_thumbnail into a ThumbnailHolder. onBindViewHolder fills the texts, starts an Ion image
 * load for the row and attaches a tap handler that forwards to the OnThumbnailClickListener, if
 * one is set.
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
import com.welrator.ppob.model.ProductInfo;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; getItemCount reads its current size.
     */
    private List<ProductInfo> items;
    private Context context;

    private OnThumbnailClickListener listener;

    public interface OnThumbnailClickListener {
        void onItemClick(View view, ProductInfo obj, int position);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        public View parentView;
        public ImageView imageView;
        public TextView nameText;
        public TextView descriptionText;

        ThumbnailHolder(View v) {
            super(v);

            imageView = (ImageView) v.findViewById(R.id.image);
            nameText = (TextView) v.findViewById(R.id.name);
            descriptionText = (TextView) v.findViewById(R.id.description);
            parentView = (View) v.findViewById(R.id.lyt_parent);
        }

    }

    public ThumbnailAdapter(Context context, List<ProductInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int boundPosition) {
        if (holder instanceof ThumbnailHolder) {
            ThumbnailHolder view = (ThumbnailHolder) holder;

            // the row position is taken from the holder, not from the bind argument
            final int position = holder.getAdapterPosition();
            final ProductInfo item = items.get(position);

            // The name view shows the code field and the description view shows the category
            // field.
            view.nameText.setText(item.code);
            view.descriptionText.setText(item.category);

            // Ion loads into the ImageView in the background and uses the item's description field
            // as the image source; empty_photo shows while the image loads and stays if the load
            // fails.
            Ion.with(view.imageView)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .load(item.description);

            view.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the entry at the bound position as the list holds it at tap time,
                    // together with the row view that was tapped.
                    if (listener != null) listener.onItemClick(v, items.get(position), position);
                }
            });
        }
    }

    /**
     * Stored for later taps; passing null turns row taps off.
     */
    public void setOnItemClickListener(final OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thumbnail, parent, false);

        return new ThumbnailHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
