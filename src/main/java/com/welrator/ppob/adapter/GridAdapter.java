/*
 * Lays out menu entries as tiles of icon and title, and turns a tap on a tile into the dialog for
 * that entry's service. onCreateViewHolder inflates item_grid into a GridHolder, and
 * onBindViewHolder fills it and attaches a click handler that picks a dialog by the entry's tag.
 * The Activity given to the constructor is passed, with the entry's title, to whichever dialog is
 * opened.
 */
package com.welrator.ppob.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.welrator.ppob.dialog.BpjsDialog;
import com.welrator.ppob.dialog.PdamDialog;
import com.welrator.ppob.dialog.PlnNontaglisDialog;
import com.welrator.ppob.dialog.PlnPostpaidDialog;
import com.welrator.ppob.dialog.PlnPrepaidDialog;
import com.welrator.ppob.dialog.PulsaPostpaidDialog;
import com.welrator.ppob.dialog.PulsaPrepaidDialog;
import com.welrator.ppob.model.MenuItem2;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MenuItem2> items;
    /**
     * Handed to every dialog the tiles open.
     */
    private Activity activity;

    public class GridHolder extends RecyclerView.ViewHolder {

        public View parentView;
        public ImageView imageView;
        public TextView titleText;

        GridHolder(View v) {
            super(v);

            imageView = (ImageView) v.findViewById(R.id.image);
            titleText = (TextView) v.findViewById(R.id.title);
            parentView = (View) v.findViewById(R.id.lyt_parent);
        }

    }

    public GridAdapter(Activity activity, List<MenuItem2> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GridHolder) {
            GridHolder view = (GridHolder) holder;
            final MenuItem2 item = items.get(position);

            // Each space becomes a line break, so a three-word title such as "A B C" shows on
            // three lines.
            view.titleText.setText(item.title.replace(" ", "\n"));
            view.imageView.setImageResource(item.iconRes);
            view.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag must match one of these seven strings exactly; any other tag leaves
                    // the tap with no effect.
                    switch (item.tag) {
                        case "prepaid":
                            // Each case builds a new dialog on every tap, with the Activity and
                            // the original title, spaces kept.
                            new PlnPrepaidDialog(activity, item.title).show();
                            break;
                        case "postpaid":
                            new PlnPostpaidDialog(activity, item.title).show();
                            break;
                        case "nontaglis":
                            new PlnNontaglisDialog(activity, item.title).show();
                            break;
                        case "bpjs":
                            new BpjsDialog(activity, item.title).show();
                            break;
                        case "pdam":
                            new PdamDialog(activity, item.title).show();
                            break;
                        case "pulsaprepaid":
                            new PulsaPrepaidDialog(activity, item.title).show();
                            break;
                        case "pulsapostpaid":
                            new PulsaPostpaidDialog(activity, item.title).show();
                            break;
                    }
                }
            });

            // Logs the title view's measured width and laid-out width under the tag WIDTH each
            // time a tile is bound.
            Log.d("WIDTH", view.titleText.getMeasuredWidth() + " " + view.titleText.getWidth());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid, parent, false);

        return new GridHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
