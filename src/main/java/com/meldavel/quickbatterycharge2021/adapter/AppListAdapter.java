/*
 * Binds a list of ScanResult groups, each holding ApplicationInfo entries, to an expandable list
 * with one header row per group and one row per app. Rows and headers reuse recycled views through
 * holder objects kept in the view's tag, so inflation and view lookups happen only when no
 * recycled view is passed in. Each app row shows the label, icon and APK file size. Row and
 * uninstall taps go to an AppActionListener as group and child positions, which the listener
 * resolves against the same group list.
 */
package com.meldavel.quickbatterycharge2021.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.model.ScanResult;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.view.AnimatedExpandableListView;

import java.io.File;
import java.util.List;

public final class AppListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied: the adapter reads whatever the caller's list holds at bind
     * time, and the positions sent to the listener index into it.
     */
    private List<ScanResult> groups;
    private PackageManager packageManager;
    private AppActionListener listener;

    /**
     * Receives positions, not ApplicationInfo objects; resolve them against the same group list
     * the adapter was built on.
     */
    public interface AppActionListener {
        void onAppClicked(int groupPosition, int childPosition);

        void onUninstallClicked(int groupPosition, int childPosition);
    }

    /**
     * Caches the header's text views in the row's tag so a recycled header skips findViewById.
     */
    static final class HeaderHolder {
        TextView nameView;
        TextView sizeView;

        private HeaderHolder() {
        }

    }

    static final class ItemHolder {
        ImageView uninstallButton;
        ImageView iconView;
        TextView nameView;
        TextView sizeView;

        private ItemHolder() {
        }
    }

    public AppListAdapter(Context context, List<ScanResult> list, AppActionListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.groups = list;
        this.listener = listener;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Both positions must be in range, for the group list and for that group's apps list;
     * otherwise List.get throws.
     */
    private ApplicationInfo getAppInfo(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).apps.get(childPosition);
    }

    private ScanResult getGroupItem(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getRealChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).apps.size();
    }

    /**
     * Inflates and caches views only when view is null. A recycled row is rebound in full, so any
     * field set here must be set on every call or it keeps the previous app's value.
     */
    @Override
    public final View getRealChildView(final int groupPosition, final int childPosition, View view, ViewGroup parent) {
        ItemHolder itemHolder;
        View rowView;
        ApplicationInfo appInfo = getAppInfo(groupPosition, childPosition);
        if (view == null) {
            itemHolder = new ItemHolder();
            rowView = inflater.inflate(R.layout.item_app_manager, parent, false);
            itemHolder.nameView = rowView.findViewById(R.id.tvName);
            itemHolder.nameView.setSelected(true);
            itemHolder.sizeView = rowView.findViewById(R.id.tvSize);
            itemHolder.iconView = rowView.findViewById(R.id.imgIconApp);
            itemHolder.uninstallButton = rowView.findViewById(R.id.btnUninstall);
            rowView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
            rowView = view;
        }
        itemHolder.nameView.setText(appInfo.loadLabel(packageManager));
        // Size is the on-disk length of the APK at publicSourceDir. File.length gives 0 when the
        // file can't be read, and formatBytes turns 0 into empty text.
        itemHolder.sizeView.setText(DeviceUtils.formatBytes(new File(appInfo.publicSourceDir).length()));
        itemHolder.iconView.setImageDrawable(appInfo.loadIcon(packageManager));
        // The uninstall button appears only when the group's type is 0, the user apps.
        itemHolder.uninstallButton.setVisibility(this.groups.get(groupPosition).type == 0 ? View.VISIBLE : View.GONE);
        // New listeners are attached on every bind because the captured positions change when a
        // row is reused for another app.
        itemHolder.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onUninstallClicked(groupPosition, childPosition);
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onAppClicked(groupPosition, childPosition);
            }
        });
        return rowView;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return getAppInfo(groupPosition, childPosition);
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

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        ScanResult groupItem = getGroupItem(groupPosition);
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.item_header_app_manager, parent, false);
            headerHolder.nameView = convertView.findViewById(R.id.tvNameHeaderAppManager);
            headerHolder.sizeView = convertView.findViewById(R.id.tvHeaderSizeAppManager);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }
        headerHolder.nameView.setText(groupItem.name);
        // The header shows total as a plain number through String.valueOf, not through
        // formatBytes.
        headerHolder.sizeView.setText(String.valueOf(groupItem.total));
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
