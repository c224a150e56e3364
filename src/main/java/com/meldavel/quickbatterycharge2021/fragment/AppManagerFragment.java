/*
 * Shows installed apps in an expandable list with two groups, user apps first and system apps
 * second, built from AppLoader's result. The result is applied through a main-thread handler after
 * 100 ms. Then the spinner is hidden, the groups are filled and the first group is toggled.
 * Tapping an app opens the system details screen. Uninstall starts the system uninstaller for a
 * result, and the tapped group and child are stored in fields so onActivityResult can remove that
 * entry. Each action logs a select_content analytics event, and onDestroy cancels any pending
 * result.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.adapter.AppListAdapter;
import com.meldavel.quickbatterycharge2021.adapter.AppLoader;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.model.ScanResult;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public final class AppManagerFragment extends Fragment {
    AppListAdapter adapter;
    AnimatedExpandableListView expandableList;
    /**
     * Shared with the adapter, which reads it directly, so any change here needs
     * notifyDataSetChanged; index 0 is the user group and index 1 the system group once loaded.
     */
    List<ScanResult> groups = new ArrayList<>();
    /**
     * Bound to the main looper, so the load result is applied on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Set together with groupPosition when uninstall is tapped, and read in onActivityResult to
     * find the entry to drop.
     */
    int childPosition;
    int groupPosition;

    ProgressBar progressBar;
    /**
     * Kept so onDestroy can remove the last posted load result from the handler.
     */
    Runnable refreshRunnable;

    /**
     * Request code 1 matches startActivityForResult in onUninstallClicked.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Uninstall confirmed: drop the removed app from its group
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Uses the positions stored when uninstall was tapped, so the entry removed is the one
            // at that position in that group.
            AppManagerFragment.this.groups.get(groupPosition).apps.remove(childPosition);
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.activity_app_manager, viewGroup, false);
        // Used by both click handlers below to log their events.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        this.progressBar = view.findViewById(R.id.progressBarLoading);
        this.expandableList = view.findViewById(R.id.recyclerView);
        // A new view starts empty; the load below adds both groups again.
        this.groups.clear();
        this.adapter = new AppListAdapter(getActivity(), this.groups, new AppListAdapter.AppActionListener() {
            public final void onAppClicked(int group, int child) {
                // With no package name the details screen is skipped, but the analytics event is
                // still logged.
                if (AppManagerFragment.this.groups.get(group).apps.get(child).packageName != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + AppManagerFragment.this.groups.get(group).apps.get(child).packageName));
                    AppManagerFragment.this.startActivity(intent);
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "show detail");
                bundle.putString("item_name", AppManagerFragment.this.getResources().getString(R.string.app_name));
                AppManagerFragment.this.firebaseAnalytics.logEvent("select_content", bundle);
            }

            public final void onUninstallClicked(int group, int child) {
                // Stored before launching so the result callback knows which entry the uninstall
                // was for.
                AppManagerFragment.this.groupPosition = group;
                AppManagerFragment.this.childPosition = child;
                ApplicationInfo applicationInfo = AppManagerFragment.this.groups.get(group).apps.get(child);
                Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
                intent.setData(Uri.parse("package:" + applicationInfo.packageName));
                // Asks the system uninstaller to return a result, which is what lets
                // onActivityResult see RESULT_OK after a successful uninstall.
                intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                AppManagerFragment.this.startActivityForResult(intent, 1);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "uninstall");
                bundle.putString("item_name", AppManagerFragment.this.getResources().getString(R.string.app_name));
                AppManagerFragment.this.firebaseAnalytics.logEvent("select_content", bundle);
            }
        });
        this.expandableList.setAdapter(this.adapter);
        // The spinner is shown until the loaded apps are applied.
        this.progressBar.setVisibility(View.VISIBLE);
        // The fragment does not touch the groups here; it only schedules the runnable that does.
        new AppLoader().loadApps(getActivity(), new AppLoader.AppLoadListener() {
            public final void onAppsLoaded(final List<ApplicationInfo> list) {
                AppManagerFragment.this.refreshRunnable = new Runnable() {
                    public final void run() {
                        // A load that ends after the fragment is gone has no screen to fill.
                        if (AppManagerFragment.this.getActivity() == null) {
                            return;
                        }
                        AppManagerFragment.this.progressBar.setVisibility(View.GONE);
                        // An empty result leaves both groups out, so the list stays empty with the
                        // spinner hidden.
                        if (list.size() != 0) {
                            ScanResult userGroup = new ScanResult();
                            userGroup.name = AppManagerFragment.this.getActivity().getString(R.string.user_app);
                            // Type 0 marks the user group here and type 1 marks the system group
                            // below.
                            userGroup.type = 0;
                            List<ApplicationInfo> userApps = new ArrayList<>();
                            // This starts at the full count and drops one for this app and for each
                            // system app, so it equals userApps.size(). For example, 40 apps with 15
                            // system apps, including this one, gives 24.
                            int userCount = list.size();
                            int i = 0;
                            // Every user app except this one goes into the first group
                            while (i < list.size()) {
                                // This app's own package and any app DeviceUtils does not count as
                                // a user app are left out of this group.
                                if ((list.get(i)).packageName.equals(AppManagerFragment.this.getActivity().getPackageName()) || !DeviceUtils.isUserApp(list.get(i))) {
                                    userCount--;
                                } else {
                                    userApps.add(list.get(i));
                                }
                                i++;
                            }
                            userGroup.apps = userApps;
                            userGroup.total = userCount;
                            AppManagerFragment.this.groups.add(userGroup);
                            ScanResult systemGroup = new ScanResult();
                            systemGroup.name = AppManagerFragment.this.getString(R.string.system_app);
                            systemGroup.type = 1;
                            List<ApplicationInfo> systemApps = new ArrayList<>();
                            // Starts at the full count and drops one for each user app, so it
                            // equals systemApps.size(); for example, 40 apps of which 25 are user
                            // apps gives 15.
                            int systemCount = list.size();
                            int j = 0;
                            while (j < list.size()) {
                                // This app is left out of this group only if DeviceUtils counts it
                                // as a user app.
                                if (DeviceUtils.isUserApp(list.get(j))) {
                                    systemCount--;
                                } else {
                                    systemApps.add(list.get(j));
                                }
                                j++;
                            }
                            systemGroup.apps = systemApps;
                            systemGroup.total = systemCount;
                            AppManagerFragment.this.groups.add(systemGroup);
                            // Both groups are added before a single notify, so the adapter sees
                            // them together.
                            AppManagerFragment.this.adapter.notifyDataSetChanged();
                            // Toggle the first group
                            if (AppManagerFragment.this.expandableList.isGroupExpanded(0)) {
                                AppManagerFragment.this.expandableList.collapseGroupWithAnimation(0);
                            } else {
                                AppManagerFragment.this.expandableList.expandGroupWithAnimation(0);
                            }
                        }
                    }
                };
                // Only the latest runnable is kept in refreshRunnable, so onDestroy can cancel
                // only that one.
                AppManagerFragment.this.handler.postDelayed(AppManagerFragment.this.refreshRunnable, 100);
            }
        });
        // Loads a native banner ad into the container, using the placement ID from resources.
        AdHelper.loadNativeBannerAd(getActivity(), view.findViewById(R.id.native_banner_container), getResources().getString(R.string.fb_native_banner_id));
        return view;
    }

    /**
     * Pending work is cancelled so the load result is not applied after the fragment is destroyed,
     * when getActivity() may be null. A result that arrives later skips itself.
     */
    public final void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // A runnable that has already run is unaffected; one still waiting is dropped.
            this.handler.removeCallbacks(this.refreshRunnable);
        }
    }
}
