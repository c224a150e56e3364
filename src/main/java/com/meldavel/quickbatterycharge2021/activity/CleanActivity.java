/*
 * Scans storage for removable data and shows it as groups in an expandable list: APK files at the
 * top of external storage, per-app cache sizes, entries of the public Downloads folder, and files
 * of at least 10 MiB found by a recursive walk. The four scans run as AsyncTasks chained strictly
 * one after another. Each task's callback runs on the main thread, adds a non-empty group to
 * groups, stops its spinner, and then starts the next task; the large-files callback ends the
 * chain by calling showResults. The chain is started by refresh once the storage permission check
 * is done. The selection callbacks keep cacheSize, the stored junk size and each group's checked
 * flag in step. The clean-up button then deletes the selected files or runs CleanWorker for the
 * cache group.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.adapter.FileListAdapter;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.helper.ActionTracker;
import com.meldavel.quickbatterycharge2021.model.AppItem;
import com.meldavel.quickbatterycharge2021.model.AppList;
import com.meldavel.quickbatterycharge2021.task.CleanWorker;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.view.AnimatedExpandableListView;
import com.meldavel.quickbatterycharge2021.view.RotateLoading;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CleanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to true only at the end of showResults; until then onBackPressed ignores the back key.
     */
    public Boolean scanFinished = false;
    FileListAdapter adapter;
    private ApkTask apkTask;
    CacheSizeTask cacheTask;
    LargeFilesTask largeFilesTask;
    private LinearLayout loadingView;
    private Button cleanUpButton;
    /**
     * cacheTotalText and typeText are always written together through DeviceUtils.showByteSize
     * with the current cacheSize.
     */
    public TextView cacheTotalText, totalFoundText, typeText;
    private TextView noJunkText;
    public RotateLoading apkLoading, cacheLoading, largeFilesLoading;
    public AnimatedExpandableListView expandableList;


    /**
     * Shared by every level of the recursive findLargeFiles walk, which adds to it and returns
     * this same list.
     */
    private ArrayList<File> foundFiles = new ArrayList<>();
    /**
     * One AppList per non-empty scan, added in chain order: obsolete APKs, system cache,
     * downloads, large files. The adapter is built on this list, so group positions index into it.
     */
    public ArrayList<AppList> groups = new ArrayList<>();

    /**
     * apkSize, downloadSize and largeFilesSize only grow while scanning. cacheSize starts as the
     * reported cache total and is then moved up and down by the selection callbacks.
     */
    public long apkSize, cacheSize, largeFilesSize;
    DownloadsTask downloadTask;
    public long downloadSize;
    public RotateLoading downloadLoading;


    /**
     * Only the lr_back view is handled; it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lr_back:
                finish();
                break;
        }
    }

    /**
     * A new adapter is made on each call. Only an empty groups list triggers a scan, so calling
     * refresh again after a finished scan just redraws the existing groups.
     */
    private void refresh() {
        setupAdapter();
        if (groups.size() == 0) {
            // Shows the "calculating" placeholder and zero bytes until the callbacks fill in real
            // sizes.
            totalFoundText.setText(String.format(getString(R.string.total_found), getString(R.string.calculating)));
            DeviceUtils.showByteSize(0, cacheTotalText, typeText);
            loadingView.setVisibility(View.VISIBLE);
            startLoadings();
            scanApks();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each spinner is stopped later by the callback of its own scan.
     */
    private void startLoadings() {
        apkLoading.start();
        cacheLoading.start();
        downloadLoading.start();
        largeFilesLoading.start();
    }

    private void setupAdapter() {
        adapter = new FileListAdapter(this, groups, new FileListAdapter.ItemSelectionListener() {
            @Override
            public void onHeaderClicked(int groupPosition) {
                if (expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableList.expandGroupWithAnimation(groupPosition);
                }
            }

            @Override
            public void onChildChecked(final int groupPosition, int childPosition, boolean isChecked) {
                // Every group kind adjusts cacheSize here, not only the cache group. Example: with
                // cacheSize 5,000,000 and a child of 2,000,000, checking gives 7,000,000 and
                // unchecking gives 3,000,000.
                long size = groups.get(groupPosition).items.get(childPosition).size;
                cacheSize = isChecked ? cacheSize + size : cacheSize - size;
                AppPreferences.getInstance(CleanActivity.this).setJunkSize(cacheSize);
                DeviceUtils.showByteSize(cacheSize, cacheTotalText, typeText);
                groups.get(groupPosition).items.get(childPosition).selected = isChecked;
                // The loop stops at the first unselected child, so the flag ends true only when
                // every child is selected. For children [true, false, true] it stops at the second
                // with false; for an empty item list it stays false.
                boolean isAllChildChecked = false;
                for (AppItem eachItem : groups.get(groupPosition).items) {
                    isAllChildChecked = eachItem.selected;
                    if (!isAllChildChecked) {
                        break;
                    }
                }
                if (isAllChildChecked) {
                    groups.get(groupPosition).checked = true;
                } else {
                    groups.get(groupPosition).checked = false;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupChecked(int groupPosition, boolean isChecked) {
                // Only the children whose state changes are added or removed, so a child that was
                // already counted is not counted again.
                long groupItemCount = 0;
                for (AppItem eachItem : groups.get(groupPosition).items) {
                    // Example: children of 100 and 300 bytes, with the first already selected;
                    // checking the header adds only 300.
                    groupItemCount += eachItem.selected == isChecked ? 0 : eachItem.size;
                }
                cacheSize = isChecked ? cacheSize + groupItemCount : cacheSize - groupItemCount;
                DeviceUtils.showByteSize(cacheSize, cacheTotalText, typeText);
                AppPreferences.getInstance(CleanActivity.this).setJunkSize(cacheSize);
                // Checking or unchecking the header forces every child to the same state and sets
                // the checked flag to match.
                groups.get(groupPosition).checked = isChecked;
                for (AppItem eachItem : groups.get(groupPosition).items) {
                    eachItem.selected = isChecked;
                }
                adapter.notifyDataSetChanged();
            }
        });
        expandableList.setAdapter(adapter);
    }

    private void scanApks() {
        // A still-running task is only dropped from the field, not cancelled; a new task is
        // created in either case.
        if (apkTask != null) {
            if (apkTask.getStatus() == AsyncTask.Status.RUNNING) {
                apkTask = null;
            }
        }
        apkTask = new ApkTask(new ApkCallback() {
            @Override
            public void onApksFound(List<File> apks) {
                // ApkTask never returns null, but the null check also covers an empty result, in
                // which case no group is added.
                if (apks != null && apks.size() > 0) {
                    AppList g = new AppList();
                    g.title = getString(R.string.obsolete_apk);
                    g.checked = false;
                    g.type = 0;
                    ArrayList<AppItem> array = new ArrayList<>();
                    for (File f : apks) {
                        // The fifth AppItem argument is 0 for these entries, 1 for cache entries,
                        // 2 for downloads and 3 for large files.
                        if (f.getName().endsWith(".apk")) {
                            AppItem i = new AppItem(f.getName(),
                                    f.getName(),
                                    ContextCompat.getDrawable(CleanActivity.this, R.drawable.ic_useless_apk),
                                    f.length(), 0, f.getPath(), false);
                            array.add(i);
                            // apkSize accumulates across the loop and totalSize is rewritten on
                            // each pass, so it ends as the sum. For files of 1,000 and 4,000 bytes
                            // it ends at 5,000.
                            apkSize += f.length();
                            g.totalSize = apkSize;
                            g.items = array;
                        }
                    }
                    groups.add(g);
                    totalFoundText.setText(String.format(getString(R.string.total_found), DeviceUtils.formatBytes(apkSize)));
                }

                apkLoading.stop();

                if (cacheTask != null) {
                    if (cacheTask.getStatus() == AsyncTask.Status.RUNNING) {
                        cacheTask = null;
                    }
                }

                // The cache scan is created only inside the APK callback, so the two tasks never
                // overlap.
                cacheTask = new CacheSizeTask(new CacheCallback() {
                    @Override
                    public void onCacheSizesFound(long totalCache, List<AppItem> items) {
                        // cacheSize is replaced by the reported total. Every cache item arrives
                        // selected and its group checked, so the selection sum starts as the whole
                        // cache.
                        cacheSize = totalCache;
                        DeviceUtils.showByteSize(cacheSize, cacheTotalText, typeText);

                        // queryCacheSizes always returns a list, so items is never null here; an
                        // empty list adds no group.
                        if (items.size() != 0) {
                            AppList g = new AppList();
                            g.title = getString(R.string.system_cache);
                            g.totalSize = cacheSize;
                            g.checked = true;
                            g.type = 1;
                            g.items = items;
                            groups.add(g);

                            // The running total at this step covers only the APK and cache scans.
                            totalFoundText.setText(String.format(getString(R.string.total_found), DeviceUtils.formatBytes(apkSize + cacheSize)));
                            DeviceUtils.showByteSize(cacheSize, cacheTotalText, typeText);
                            AppPreferences.getInstance(CleanActivity.this).setJunkSize(cacheSize);
                        }
                        cacheLoading.stop();

                        if (downloadTask != null) {
                            if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                                downloadTask = null;
                            }
                        }
                        downloadTask = new DownloadsTask(new DownloadsCallback() {
                            @Override
                            public void onDownloadsFound(File[] apks) {
                                // The array is null when the Downloads folder cannot be listed or
                                // the listing threw. Then no group is added, but the chain still
                                // continues.
                                if (apks != null && apks.length > 0) {
                                    AppList g = new AppList();
                                    g.title = getString(R.string.downloader_files);
                                    g.checked = false;
                                    g.type = 0;
                                    ArrayList<AppItem> array = new ArrayList<>();
                                    // Every entry that listFiles returns becomes an item,
                                    // subdirectories included, because the listing is not filtered
                                    // or walked.
                                    for (File f : apks) {
                                        downloadSize += f.length();
                                        AppItem i = new AppItem(f.getName(),
                                                f.getName(),
                                                ContextCompat.getDrawable(CleanActivity.this, R.drawable.ic_useless_apk),
                                                f.length(), 2, f.getPath(), false);
                                        array.add(i);
                                        g.totalSize = downloadSize;
                                        g.items = array;
                                    }
                                    groups.add(g);
                                }
                                downloadLoading.stop();

                                try {
                                    if (largeFilesTask != null) {
                                        if (largeFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
                                            largeFilesTask = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // The large-files scan is the last link; its callback ends the
                                    // chain through showResults.
                                    largeFilesTask = new LargeFilesTask(new LargeFilesCallback() {
                                        @Override
                                        public void onLargeFilesFound(List<File> files) {
                                            if (files.size() != 0) {
                                                AppList g = new AppList();
                                                g.title = getString(R.string.large_files);
                                                // largeFilesSize was already accumulated by
                                                // findLargeFiles on the background thread before
                                                // this callback runs.
                                                g.totalSize = largeFilesSize;
                                                g.checked = false;
                                                g.type = 0;
                                                ArrayList<AppItem> array = new ArrayList<>();
                                                AppItem i;
                                                for (File f : files) {
                                                    i = new AppItem(f.getName(),
                                                            f.getName(),
                                                            ContextCompat.getDrawable(CleanActivity.this, R.drawable.ic_useless_apk),
                                                            f.length(), 3, f.getPath(), false);
                                                    array.add(i);
                                                    g.items = array;
                                                }
                                                groups.add(g);
                                            }

                                            largeFilesLoading.stop();
                                            showResults();
                                        }
                                    });
                                    largeFilesTask.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        downloadTask.execute();

                    }
                });
                cacheTask.execute();
            }
        });
        apkTask.execute();
    }

    /**
     * Walks the tree depth-first. The recursive call's return value is not used, because every
     * level adds to the shared foundFiles list and to largeFilesSize. A failure at one level is
     * printed and ends only that level's loop.
     */
    public ArrayList<File> findLargeFiles(File workingDir) {
        File[] files = null;
        try {
            files = workingDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // A directory named by Environment.DIRECTORY_DOWNLOADS, at any depth, falls to
                    // the else branch. There its own length is tested and its contents are not
                    // walked.
                    if (file.isDirectory() && !file.getName().equals(Environment.DIRECTORY_DOWNLOADS)) {
                        findLargeFiles(file);
                    } else {
                        // Integer division to whole MiB. A file of 10,485,759 bytes gives 9 and is
                        // skipped; one of 10,485,760 bytes gives 10 and is kept.
                        long fileSize = file.length() / 1024 / 1024;
                        if (fileSize >= 10 && !file.getName().endsWith(".apk")) {
                            largeFilesSize += file.length();
                            foundFiles.add(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foundFiles;
    }

    /**
     * Ends the scan chain. Each group's expansion is toggled: collapsed groups expand and expanded
     * ones collapse. The list and button are shown when there are groups, and the empty message
     * when there are none.
     */
    public void showResults() {
        if (groups.size() != 0) {
            for (int a = 0; a < groups.size(); a++) {
                if (expandableList.isGroupExpanded(a)) {
                    expandableList.collapseGroupWithAnimation(a);
                } else {
                    expandableList.expandGroupWithAnimation(a);
                }
            }
            expandableList.setVisibility(View.VISIBLE);
            noJunkText.setVisibility(View.GONE);
            cleanUpButton.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            expandableList.setVisibility(View.GONE);
            cleanUpButton.setVisibility(View.GONE);
            noJunkText.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        // Sums all four counters, with cacheSize as adjusted by any selections. Example: 3 MB of
        // APKs, 20 MB of cache, 5 MB of downloads and 50 MB of large files show 78 MB.
        totalFoundText.setText(String.format(getString(R.string.total_found), DeviceUtils.formatBytes(cacheSize + downloadSize + apkSize + largeFilesSize)));
        scanFinished = true;
    }

    /**
     * Each callback interface is invoked from its task's onPostExecute, so implementations run on
     * the main thread.
     */
    public interface ApkCallback {
        void onApksFound(List<File> apks);
    }

    public interface CacheCallback {
        void onCacheSizesFound(long totalCache, List<AppItem> items);
    }

    public interface LargeFilesCallback {
        void onLargeFilesFound(List<File> files);
    }

    public interface DownloadsCallback {
        void onDownloadsFound(File[] files);
    }

    /**
     * Back is swallowed until the scan chain has finished.
     */
    @Override
    public void onBackPressed() {
        if (scanFinished) {
            super.onBackPressed();
        }
    }

    /**
     * cancel(true) on a running AsyncTask makes it call onCancelled instead of onPostExecute. So a
     * cancelled scan does not run its callback or start the next link on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        groups.clear();
        try {
            if (apkTask != null && apkTask.getStatus() == AsyncTask.Status.RUNNING) {
                apkTask.cancel(true);
                apkTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cacheTask != null && cacheTask.getStatus() == AsyncTask.Status.RUNNING) {
                cacheTask.cancel(true);
                cacheTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (largeFilesTask != null && largeFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
                largeFilesTask.cancel(true);
                largeFilesTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so the same wait-for-scan rule
        // applies to it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 300 matches the request code used in onCreate. refresh runs for that code without
        // looking at grantResults.
        if (requestCode != 300) {
            return;
        }
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        // The theme is chosen after super.onCreate but before setContentView, so the layout
        // inflates with the chosen theme.
        setTheme(AppPreferences.getInstance(this).isDarkTheme()
                ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.fragment_clean);
        // The status and navigation bars take the colour resolved from the theme's myBgColor
        // attribute.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.myBgColor, outValue, true);
        int color = outValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        loadingView = findViewById(R.id.viewLoading);
        apkLoading = findViewById(R.id.rotateloadingApks);
        cacheLoading = findViewById(R.id.rotateloadingCache);
        downloadLoading = findViewById(R.id.rotateloadingDownload);
        largeFilesLoading = findViewById(R.id.rotateloadingLargeFiles);
        expandableList = findViewById(R.id.recyclerView);

        cacheTotalText = findViewById(R.id.tvTotalCache);
        typeText = findViewById(R.id.tvType);
        totalFoundText = findViewById(R.id.tvTotalFound);
        noJunkText = findViewById(R.id.tvNoJunk);

        cleanUpButton = findViewById(R.id.btnCleanUp);
        // Hidden until showResults finds at least one group.
        cleanUpButton.setVisibility(View.GONE);

        cleanUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop makes one pass more than there are groups, and that last pass starts
                // CleanResultActivity and finishes. With three groups, passes 0 to 2 clean and
                // pass 3 leaves the screen. With no groups it leaves at once.
                for (int a = 0; a < groups.size() + 1; a++) {
                    if (a == groups.size()) {
                        startActivity(new Intent(CleanActivity.this, CleanResultActivity.class));
                        finish();
                        break;
                    } else {
                        AppList group = groups.get(a);
                        // Groups built with type 0 hold files (obsolete APKs, downloads and
                        // large files) and are deleted one by one here. The system cache group,
                        // with type 1, goes to the else branch instead.
                        if (group.type == 0) {
                            for (AppItem item : group.items) {
                                if (item.selected) {
                                    // Deletion is tried three ways: the plain path, then the
                                    // canonical path, then Context.deleteFile by bare name, only for
                                    // a file that lies in the app's private files directory, where
                                    // deleteFile looks.
                                    File file = new File(item.path);
                                    file.delete();
                                    if (file.exists()) {
                                        try {
                                            file.getCanonicalFile().delete();

                                            if (file.exists() && getFilesDir().equals(file.getParentFile())) {
                                                deleteFile(file.getName());
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            // For the cache group, checked is the "all children selected" flag
                            // kept by the selection callbacks. CleanWorker runs only when it is
                            // set, so a partly checked cache group is not cleaned.
                            if (group.checked) {
                                new CleanWorker(CleanActivity.this, new CleanWorker.CleanCallback() {
                                }).execute();
                            }
                        }
                    }
                }
            }
        });
        // On API 23 and up the storage permission is granted at runtime, and refresh waits for the
        // result. Below that it is granted at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(CleanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CleanActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                refresh();
            }
        } else {
            refresh();
        }

        ActionTracker.onActionDone(this, 3);


        // Loads a native banner ad into native_banner_container, using the unit id from the string
        // resources.
        AdHelper.loadNativeBannerAd(this, findViewById(R.id.native_banner_container), getResources().getString(R.string.fb_native_banner_id));
    }

    /**
     * Raw-typed AsyncTask, so its parameters and result travel as Object and are cast back in
     * onPostExecute.
     */
    final class LargeFilesTask extends AsyncTask {

        ArrayList<File> findLargeFiles = new ArrayList<>();
        private LargeFilesCallback callback;

        LargeFilesTask(LargeFilesCallback callback) {
            try {
                this.callback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onPreExecute() {
            // Clears the task's own list. searchLargeFiles then replaces that list with the
            // activity's foundFiles.
            findLargeFiles.clear();
        }

        public final Object doInBackground(Object[] arrobject) {
            return searchLargeFiles();
        }

        private List<File> searchLargeFiles() {
            try {
                String extStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getAbsolutePath();
                // findLargeFiles returns the activity's shared list, so the field now refers to
                // foundFiles itself.
                findLargeFiles = findLargeFiles(new File(extStorage));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return findLargeFiles;
        }

        public final void onPostExecute(Object object) {
            // The cast is unchecked; the object is the list returned from doInBackground.
            List<File> apks = (List<File>) object;
            if (callback != null) {
                callback.onLargeFilesFound(apks);
            }
        }
    }

    /**
     * Lists only the top level of the public Downloads folder, without recursion.
     */
    final class DownloadsTask extends AsyncTask<Void, Integer, File[]> {

        File[] findDownloadFiles;
        private DownloadsCallback callback;

        DownloadsTask(DownloadsCallback callback) {
            try {
                this.callback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onPreExecute() {

        }

        public final File[] doInBackground(Void... voids) {
            return listDownloads();
        }

        private File[] listDownloads() {
            try {
                String extStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).getAbsolutePath();
                findDownloadFiles = new File(extStorage).listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when listFiles fails or the lookup threw.
            return findDownloadFiles;
        }

        public final void onPostExecute(File[] apks) {
            if (callback != null) {
                callback.onDownloadsFound(apks);
            }
        }
    }

    /**
     * Looks only at the top level of external storage, with a case-sensitive ".apk" suffix test.
     * It returns an empty list rather than null when nothing is found or the root cannot be
     * listed.
     */
    final class ApkTask extends AsyncTask {

        private ApkCallback callback;

        ApkTask(ApkCallback callback) {
            try {
                this.callback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onPreExecute() {
        }

        public final Object doInBackground(Object[] arrobject) {
            List<File> findApks = new ArrayList<>();
            String extStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getAbsolutePath();
            File[] storageFiles = new File(extStorage).listFiles();
            if (storageFiles != null) {
                for (File f : storageFiles) {
                    if (f.getName().endsWith(".apk")) {
                        findApks.add(f);
                    }
                }
            }
            return findApks;
        }

        public final void onPostExecute(Object object) {
            List<File> apks = (List<File>) object;
            if (callback != null) {
                callback.onApksFound(apks);
            }
        }
    }

    /**
     * Asks the package manager for each installed app's storage stats. The replies arrive
     * asynchronously on observer callbacks, and this task's worker thread blocks until all of them
     * are in.
     */
    final class CacheSizeTask extends AsyncTask {

        /**
         * Written by the observer callbacks under the result lock. It is read in onPostExecute
         * only after the latch has released.
         */
        long totalCache;
        private CacheCallback callback;
        private Method sizeMethod;

        CacheSizeTask(CacheCallback callback) {
            this.callback = callback;
            try {
                // getPackageSizeInfo is hidden, so it is looked up by reflection
                // If this lookup fails, sizeMethod stays null. The first invoke then throws inside
                // the try in queryCacheSizes, and an empty list is returned.
                sizeMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onPreExecute() {

        }

        public final Object doInBackground(Object[] arrobject) {
            return queryCacheSizes();
        }

        private List<AppItem> queryCacheSizes() {
            List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // The latch count equals the number of installed apps, and each reply counts down
            // once. If an invoke throws, the catch skips await and the items collected so far are
            // returned.
            CountDownLatch latch = new CountDownLatch(installedApplications.size());
            final List<AppItem> result = new ArrayList<>();
            try {
                for (ApplicationInfo application : installedApplications) {
                    sizeMethod.invoke(getPackageManager(), application.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(final PackageStats stats, boolean succeeded) {
                            synchronized (result) {
                                // An app's cache is its internal plus its external cache bytes.
                                long cacheBytes = stats.cacheSize + stats.externalCacheSize;
                                try {
                                    PackageManager m = getPackageManager();
                                    ApplicationInfo p = m.getApplicationInfo(stats.packageName, PackageManager.GET_META_DATA);
                                    // The threshold is 12,288 bytes. An app with 8,000 + 3,000 =
                                    // 11,000 bytes is left out; one with 10,000 + 5,000 = 15,000
                                    // is added to the total and the list.
                                    if (cacheBytes > (4 * 3 * 1024)) {
                                        totalCache += cacheBytes;
                                        // Cache items are created selected, with type argument 1
                                        // and no path, because they are cleaned by CleanWorker
                                        // rather than deleted as files.
                                        result.add(new AppItem(stats.packageName, m.getApplicationLabel(p).toString(),
                                                m.getApplicationIcon(stats.packageName), cacheBytes, 1, null, true));
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The countDown is outside the try, so it runs even when the package
                            // lookup fails, and await still returns once every app has replied.
                            synchronized (latch) {
                                latch.countDown();
                            }
                        }
                    });
                }
                // wait until every package has reported its stats
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public final void onPostExecute(Object result) {
            List<AppItem> packageStatsList = (List<AppItem>) result;
            if (callback != null) {
                // totalCache and the list are handed over together, so the group's total matches
                // the sum of its items.
                callback.onCacheSizesFound(totalCache, packageStatsList);
            }
        }
    }
}
