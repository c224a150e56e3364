/*
 * Binds AppList groups of AppItem entries to an expandable list whose rows can be checked one at a
 * time or a whole group at once. Views are inflated once and reused through holders kept in each
 * view's tag, and every bind rebuilds text, icons, checkbox state and click listeners from the
 * model. Checkbox taps are only reported to an ItemSelectionListener, with positions and the new
 * checked state. The adapter never writes selected or checked back, so the listener must update
 * the model for the state to survive a rebind.
 */
package com.meldavel.quickbatterycharge2021.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.model.AppItem;
import com.meldavel.quickbatterycharge2021.model.AppList;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.view.AnimatedExpandableListView;

import java.util.List;

public final class FileListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppList> groups;
    private ItemSelectionListener listener;

    /**
     * The context is kept to load the file-type drawables at bind time. groups is kept by
     * reference, so changes to the caller's list are what later binds read.
     */
    public FileListAdapter(Context context, List<AppList> groups, ItemSelectionListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    /**
     * Throws when either position is out of range for the group list or for that group's items.
     */
    private AppItem getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    private AppList getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getRealChildrenCount(int groupPosition) {
        // An empty items list gives a header with no child rows.
        return groups.get(groupPosition).items.size();
    }

    /**
     * Inflates the row only for a new view. On reuse every visible field is reset from child,
     * since the view may have shown another item before.
     */
    @Override
    public final View getRealChildView(final int groupPosition, final int childPosition, View view, ViewGroup parent) {
        ItemHolder itemHolder;
        View rowView;
        AppItem child = getChildItem(groupPosition, childPosition);
        if (view == null) {
            itemHolder = new ItemHolder();
            rowView = inflater.inflate(R.layout.item, parent, false);
            itemHolder.nameView = rowView.findViewById(R.id.tvName);
            itemHolder.nameView.setSelected(true);
            itemHolder.sizeView = rowView.findViewById(R.id.tvSize);
            itemHolder.appIcon = rowView.findViewById(R.id.imgIconApp);
            itemHolder.iconLayout = rowView.findViewById(R.id.viewIconFile);
            itemHolder.fileIcon = rowView.findViewById(R.id.imgFileApk);
            itemHolder.checkBox = rowView.findViewById(R.id.ckItem);
            rowView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
            rowView = view;
        }
        itemHolder.nameView.setText(child.name);
        // The size column shows the size field formatted as bytes. Non-positive values give
        // empty text.
        itemHolder.sizeView.setText(DeviceUtils.formatBytes(child.size));
        // The checked state comes from child.selected, not from the checkbox, so a tap the
        // listener doesn't record is undone at the next bind.
        itemHolder.checkBox.setChecked(child.selected);
        // isChecked is read inside the click, after the checkbox has toggled, so the listener gets
        // the new state. The captured itemHolder ties the closure to this row's checkbox.
        itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onChildChecked(groupPosition, childPosition, itemHolder.checkBox.isChecked());
            }
        });
        // type selects the row style. 0, 2 and 3 show a file icon (ic_useless_apk,
        // ic_donwload_files, ic_description_white_24dp) with a checkbox. 1 shows the app icon with
        // no checkbox. Any other value leaves the reused row as it was.
        if (child.type == 0) {
            itemHolder.iconLayout.setVisibility(View.VISIBLE);
            itemHolder.appIcon.setVisibility(View.GONE);
            itemHolder.fileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_useless_apk));
            itemHolder.checkBox.setVisibility(View.VISIBLE);
        } else if (child.type == 1) {
            itemHolder.iconLayout.setVisibility(View.GONE);
            itemHolder.appIcon.setVisibility(View.VISIBLE);
            itemHolder.appIcon.setImageDrawable(child.icon);
            itemHolder.checkBox.setVisibility(View.GONE);
        } else if (child.type == 2) {
            itemHolder.iconLayout.setVisibility(View.VISIBLE);
            itemHolder.appIcon.setVisibility(View.GONE);
            itemHolder.fileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_donwload_files));
            itemHolder.checkBox.setVisibility(View.VISIBLE);
        } else if (child.type == 3) {
            itemHolder.iconLayout.setVisibility(View.VISIBLE);
            itemHolder.appIcon.setVisibility(View.GONE);
            itemHolder.fileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_description_white_24dp));
            itemHolder.checkBox.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Header rows use the same holder reuse as child rows. groupPosition is final so the click
     * closures can capture it.
     */
    @Override
    public final View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        HeaderHolder headerHolder;
        View rowView;
        AppList groupItem = getGroupItem(groupPosition);
        if (view == null) {
            headerHolder = new HeaderHolder();
            rowView = inflater.inflate(R.layout.item_header, parent, false);
            headerHolder.sizeView = rowView.findViewById(R.id.tvHeaderSize);
            headerHolder.nameView = rowView.findViewById(R.id.item_header_name);
            headerHolder.checkBox = rowView.findViewById(R.id.ckHeader);
            rowView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) view.getTag();
            rowView = view;
        }
        // The listeners are replaced on every bind, so a reused header reports its current group.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onHeaderClicked(groupPosition);
            }
        });
        headerHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sends the header checkbox's state after the tap, e.g. tapping an unchecked
                // header sends true. Child rows are not changed here.
                listener.onGroupChecked(groupPosition, headerHolder.checkBox.isChecked());
            }
        });
        headerHolder.nameView.setText(groupItem.title);
        // totalSize goes through formatBytes, so 1536 shows as "1.5 KB" and 0 shows as empty text.
        headerHolder.sizeView.setText(DeviceUtils.formatBytes(groupItem.totalSize));
        // The header checkbox mirrors the group's checked flag.
        headerHolder.checkBox.setChecked(groupItem.checked);
        return rowView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callbacks carry positions into the groups list. onHeaderClicked fires for taps on the header
     * row itself, while the header checkbox reports through onGroupChecked.
     */
    public interface ItemSelectionListener {
        void onChildChecked(int groupPosition, int childPosition, boolean checked);

        void onGroupChecked(int groupPosition, boolean checked);

        void onHeaderClicked(int groupPosition);
    }

    /**
     * Holds the header's checkbox and texts so a reused header skips the view lookups.
     */
    static final class HeaderHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView sizeView;

        private HeaderHolder() {
        }
    }

    /**
     * iconLayout wraps the file icon. For types 0 to 3, exactly one of iconLayout and appIcon is
     * made visible.
     */
    static final class ItemHolder {
        CheckBox checkBox;
        ImageView fileIcon;
        ImageView appIcon;
        TextView nameView;
        TextView sizeView;
        RelativeLayout iconLayout;

        private ItemHolder() {
        }

    }

}
