/*
 * Shows a list of AppRow entries as rows with a name, an icon and a remove button, and passes the
 * tapped row's position to a RemoveListener. The adapter only reads the list it is given. Removing
 * the row and notifying the adapter are left to the listener's owner, and until then the row stays
 * shown.
 */
package com.meldavel.quickbatterycharge2021.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.model.AppRow;

import java.util.List;

/**
 * Every position has its own view type, so holders are never reused across different rows.
 */
public final class WhitelistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AppRow> items;
    private RemoveListener listener;

    public interface RemoveListener {
        /**
         * Gets the position captured at bind time, which matches the list only until that list is
         * changed without a rebind.
         */
        void onRemoveClick(int position);
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;
        LinearLayout removeButton;

        AppViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tvName);
            this.removeButton = view.findViewById(R.id.btnRemove);
            this.iconView = view.findViewById(R.id.imgIconApp);
        }
    }

    public WhitelistAdapter(List<AppRow> list, RemoveListener removeListener) {
        this.items = list;
        this.listener = removeListener;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final int getItemViewType(int position) {
        // Using the position as the type gives each row a separate recycling pool.
        return position;
    }

    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AppViewHolder) {
            AppRow appRow = this.items.get(position);
            AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
            appViewHolder.nameText.setText(appRow.label);
            appViewHolder.iconView.setImageDrawable(appRow.icon);
            // The click listener is set again on every bind, so it reports the position from the
            // most recent bind.
            appViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    WhitelistAdapter.this.listener.onRemoveClick(position);
                }
            });
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_whitelist, viewGroup, false));
    }
}
