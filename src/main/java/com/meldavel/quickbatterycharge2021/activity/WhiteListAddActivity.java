/*
 * Lets the user choose installed apps and add their package names to the stored white list.
 * AppLoader delivers ApplicationInfo objects, and a runnable posted to the main thread turns those
 * that pass the DeviceUtils checks into AppRow entries in candidateApps, which AddAppAdapter
 * shows. Row clicks and the select-all box both write each row's checked flag in that shared list.
 * The add button saves every checked package and returns to the previous screen. Each control also
 * logs a select_content event to Firebase Analytics.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.adapter.AddAppAdapter;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.utils.WhiteListStore;
import com.meldavel.quickbatterycharge2021.adapter.AppLoader;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.model.AppRow;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAddActivity extends AppCompatActivity {
    public FrameLayout listContainer;
    public TextView emptyView;
    public RelativeLayout addPanel;
    /**
     * Bound to the main looper, so work posted from the AppLoader callback touches views and
     * candidateApps on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public AddAppAdapter addAdapter;
    public PackageManager packageManager;
    /**
     * Backing list of AddAppAdapter; each AppRow's checked flag is the selection state, read by
     * the add button and written by both row clicks and select-all.
     */
    public List<AppRow> candidateApps = new ArrayList<>();
    WhiteListStore whiteListStore;
    CheckBox selectAllBox;
    ProgressBar loadingBar;
    FirebaseAnalytics analytics;
    private RecyclerView recyclerView;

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
        setContentView(R.layout.activity_white_list_add);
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
        recyclerView = new RecyclerView(this);
        listContainer.addView(recyclerView);
        emptyView = findViewById(R.id.tvNoItem);
        addPanel = findViewById(R.id.viewAdd);

        selectAllBox = findViewById(R.id.checkBoxAddWhiteList);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed is true only for a user tap, so the programmatic setChecked(false) in
                // the row callback does not clear every row. Example: with three rows all checked,
                // the user unchecks row 1; select-all turns off, but rows 0 and 2 stay checked.
                if(selectAllBox.isPressed()) {
                    for (int index = 0; index < candidateApps.size(); index++) {
                        candidateApps.get(index).checked = isChecked;
                    }
                    addAdapter.notifyDataSetChanged();
                }
                // The event is logged on every change of the box, whether the user made it or the
                // code did.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "select all");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
                analytics.logEvent("select_content", bundle);
            }
        });

        findViewById(R.id.btnAddWhiteListAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first checked row; with none checked, the user gets a toast and
                // stays on this screen.
                boolean anySelected = false;
                for (AppRow app : candidateApps) {
                    if (app.checked) {
                        anySelected = true;
                        break;
                    }
                }
                if(anySelected) {
                    for (AppRow app : candidateApps) {
                        if (app.checked) {
                            // Save the white list.
                            ArrayList<String> whiteList = WhiteListStore.getWhiteList(WhiteListAddActivity.this);
                            // The stored list is read and saved again for each checked app, so
                            // each append builds on the previous save. Example: with rows A and C
                            // checked, A is added and saved, then that list is read back, C is
                            // added and it is saved, ending in [..., A, C].
                            if (whiteList == null) {
                                whiteList = new ArrayList<>();
                            }
                            whiteList.add(app.packageName);
                            WhiteListStore.saveWhiteList(WhiteListAddActivity.this, whiteList);
                        }
                    }
                    // Leaves after saving; WhiteListActivity reloads in onResume and lists the new
                    // entries.
                    onBackPressed();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_atleast_one_app), Toast.LENGTH_LONG).show();
                }
                // Logged whether or not anything was added.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "add to ignore list");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
                analytics.logEvent("select_content", bundle);
            }
        });

        whiteListStore = new WhiteListStore();
        addAdapter = new AddAppAdapter(candidateApps, new AddAppAdapter.CheckListener() {
            @Override
            public void onCheckedChange(boolean wasChecked, int position) {
               // wasChecked is the row's state before the click, so true means the row is being
               // unchecked, and select-all is cleared to match.
               if(wasChecked && selectAllBox.isChecked()){
                   selectAllBox.setChecked(false);
               }
               // The adapter reports the old state, so the stored flag is inverted here rather
               // than read from the view.
               candidateApps.get(position).checked = !wasChecked;
               addAdapter.notifyDataSetChanged();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "checkbox");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
                analytics.logEvent("select_content", bundle);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(addAdapter);

        AppLoader loader = new AppLoader();
        // AppLoader supplies installed ApplicationInfo objects through the listener, and the
        // result is handled only inside the posted runnable below.
        loader.loadApps(this, new AppLoader.AppLoadListener() {
            @Override
            public void onAppsLoaded(final List<ApplicationInfo> apps) {

                // Posting to uiHandler runs the list update on the main thread after a 100 ms
                // delay, whichever thread AppLoader calls back on.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result skips filling the list but still hides the spinner and
                        // reaches the empty-state check below.
                        loadingBar.setVisibility(View.GONE);
                        if (apps.size() != 0) {

                            for (ApplicationInfo app : apps) {
                                // Keeps only apps that DeviceUtils.isUserApp accepts and that
                                // DeviceUtils.containsItem does not report as present for this
                                // package name.
                                if (DeviceUtils.isUserApp(app)) {
                                    if (!DeviceUtils.containsItem(WhiteListAddActivity.this, app.packageName)) {
                                        // The label and icon are loaded here, on the main thread,
                                        // once for each kept app.
                                        candidateApps.add(
                                                new AppRow(app.packageName, app.loadLabel(packageManager).toString(), app.loadIcon(packageManager)));
                                    }
                                }
                            }
                            addAdapter.notifyDataSetChanged();
                        }

                        // Checks candidateApps rather than apps, so a non-empty load with every
                        // app filtered out still shows the empty view and hides the add panel.
                        if (candidateApps.size() == 0) {
                            listContainer.setVisibility(View.GONE);
                            addPanel.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            listContainer.setVisibility(View.VISIBLE);
                            addPanel.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, 100);

            }
        });

        // Loads the native banner ad into its container using the placement ID from the string
        // resources.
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
}
