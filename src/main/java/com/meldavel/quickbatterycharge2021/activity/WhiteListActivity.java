/*
 * Shows the apps whose package names are kept in WhiteListStore, each with its label and icon, and
 * lets the user remove them or open WhiteListAddActivity to add more. Each onResume runs a
 * LoadAppsTask that resolves the stored names through the PackageManager off the UI thread and
 * then refills appList, the list backing WhitelistAdapter. Removing a row deletes its package from
 * the stored list, then from appList, and switches to the empty view when nothing is left. A
 * native banner ad is loaded under the list.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.adapter.WhitelistAdapter;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.utils.WhiteListStore;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.model.AppRow;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends AppCompatActivity{
    public WhitelistAdapter whiteListAdapter;
    /**
     * Shared by the adapter, the remove callback and LoadAppsTask; it is changed only in the
     * remove callback and in onPostExecute, and the positions passed to the remove callback index
     * into it.
     */
    public List<AppRow> appList = new ArrayList<>();
    public TextView emptyView;
    public RecyclerView recyclerView;
    WhiteListStore whiteListStore;
    private PackageManager packageManager;
    private FrameLayout listContainer;
    ProgressBar loadingBar;
    FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
       super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);

        boolean isDark = AppPreferences.getInstance(this).isDarkTheme();

        setTheme(isDark ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_white_list);
        analytics = FirebaseAnalytics.getInstance(this);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.myBgColor, tv, true);
        int pageBgColor = tv.data;

        getWindow().setStatusBarColor(pageBgColor);
        getWindow().setNavigationBarColor(pageBgColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_white_list));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingBar = findViewById(R.id.progressBarLoading);
        packageManager = getPackageManager();

        listContainer = findViewById(R.id.recyclerViewWhiteList);
        // The list is created here and placed inside the container view; onPostExecute shows or
        // hides the container, while the remove callback shows or hides this RecyclerView itself.
        recyclerView = new RecyclerView(this);
        listContainer.addView(recyclerView);
        emptyView = findViewById(R.id.tvNoItem);

        findViewById(R.id.btnAddWhiteList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WhiteListActivity.this, WhiteListAddActivity.class);
                startActivity(i);
            }
        });

        whiteListStore = new WhiteListStore();
        whiteListAdapter = new WhitelistAdapter(appList, new WhitelistAdapter.RemoveListener() {
            @Override
            public void onRemoveClick(int position) {
                // The package is read before the row is removed, because position refers to
                // appList as it is now. Example: with rows [A, B], position 0 drops A from the
                // store and then from appList, leaving [B] listed.
                String packageName = appList.get(position).packageName;
                ArrayList<String> whiteList = WhiteListStore.getWhiteList(WhiteListActivity.this);
                // A null stored list means nothing is saved, so only the on-screen row is removed.
                if (whiteList != null) {
                    whiteList.remove(packageName);
                    WhiteListStore.saveWhiteList(WhiteListActivity.this, whiteList);
                }

                appList.remove(position);
                whiteListAdapter.notifyDataSetChanged();
                // The analytics event is logged only when rows remain after a removal; a removal
                // that empties the list shows the empty view instead.
                if(appList.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "remove");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
                    analytics.logEvent("select_content", bundle);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(whiteListAdapter);

        AdHelper.loadNativeBannerAd(this,findViewById(R.id.native_banner_container),
                getResources().getString(R.string.fb_native_banner_id));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Loading on every resume rather than only in onCreate means entries added in
        // WhiteListAddActivity appear when the user comes back to this screen.
        super.onResume();
        // start loading apps
        new LoadAppsTask().execute();
    }

    /**
     * doInBackground builds a fresh list of rows, and onPostExecute puts it into appList on the UI
     * thread and switches between the list and the empty view.
     */
    public final class LoadAppsTask extends AsyncTask{

        /**
         * Runs on the background thread: reads the stored package names and turns each one into an
         * AppRow with its label and icon, keeping the stored order.
         */
        private List<AppRow> loadApps() {
            List<AppRow> rows = new ArrayList<>();
            ArrayList<String> whiteList = WhiteListStore.getWhiteList(getApplicationContext());
            if (whiteList != null){
                for (String pkg : whiteList) {
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, 0);
                        rows.add(new AppRow(pkg, appInfo.loadLabel(packageManager).toString(), appInfo.loadIcon(packageManager)));
                    } catch (PackageManager.NameNotFoundException e) {
                        // A stored package that is no longer installed throws
                        // NameNotFoundException; it is skipped in the rows but stays in the stored
                        // list.
                        e.printStackTrace();
                    }

                }
            }
            return rows;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadApps();
        }

        @Override
        protected void onPostExecute(Object s) {
            // A later load replaces the rows of an earlier one, so no row is listed twice.
            appList.clear();
            appList.addAll((List<AppRow>) s);
            if (appList == null || appList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                return;
            }
            // Hides the spinner, shows the container, and then notifies the adapter so it redraws
            // from the refilled appList.
            emptyView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            whiteListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }
}
