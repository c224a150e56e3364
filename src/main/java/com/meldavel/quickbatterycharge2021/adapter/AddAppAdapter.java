/*
 * Shows a list of AppRow entries as rows with a name, an icon and a checkbox, and reports each
 * checkbox tap to a CheckListener with the row's position. The adapter only reads the list it is
 * given and never changes any row's checked field. The listener's owner must update the row and
 * notify the adapter for the change to be kept on rebind.
 */
package com.meldavel.quickbatterycharge2021.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.model.AppRow;

import java.util.List;

/**
 * Each row is its own view type, so holders are pooled per position and a recycled holder is only
 * ever rebound to the same row.
 */
public final class AddAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AppRow> items;
    private CheckListener listener;

    /**
     * Receives the state before the tap and the position captured when the row was bound.
     */
    public interface CheckListener {
        void onCheckedChange(boolean wasChecked, int position);
    }

    final class AddAppViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView iconView;
        TextView nameText;

        AddAppViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tvName);
            this.checkBox = view.findViewById(R.id.checkboxAddItem);
            this.iconView = view.findViewById(R.id.imgIconApp);
        }
    }

    public AddAppAdapter(List<AppRow> list, CheckListener checkListener) {
        this.items = list;
        this.listener = checkListener;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final int getItemViewType(int position) {
        // Returning the position makes every row a separate view type, so no holder is shared
        // between positions.
        return position;
    }

    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AddAppViewHolder) {
            AppRow appRow = this.items.get(position);
            AddAppViewHolder addAppViewHolder = (AddAppViewHolder) viewHolder;
            addAppViewHolder.nameText.setText(appRow.label);
            addAppViewHolder.iconView.setImageDrawable(appRow.icon);
            addAppViewHolder.checkBox.setChecked(appRow.checked);
            // A new listener replaces the previous one on each bind, so the position it reports is
            // the one from the latest bind.
            addAppViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // CheckBox toggles itself before calling onClick, so negating isChecked()
                    // gives the state before the tap.
                    AddAppAdapter.this.listener.onCheckedChange(!addAppViewHolder.checkBox.isChecked(), position);
                }
            });
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AddAppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_whitelist_add, viewGroup, false));
    }
}
