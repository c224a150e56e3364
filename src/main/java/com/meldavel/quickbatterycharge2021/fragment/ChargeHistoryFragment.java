/*
 * Shows the charging history screen, with the stored counts of normal, healthy and over charges,
 * the last full charge, the charge type, duration and quantity, and a three-slice pie chart of the
 * counts. onCreateView binds the views, sets up the chart and its tap listener, and ties the
 * ViewPager to a tab indicator and a date label. It then calls refreshViews, which fills the text
 * views from AppPreferences and ends by rebuilding the chart in updatePieChart. onResume calls
 * refreshViews again, so values saved while the screen was hidden appear. The tap listener reads
 * the counts afresh instead of from the chart, so its percentages follow the stored values.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.material.tabs.TabLayout;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.adapter.TabPagerAdapter;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Views are found once in onCreateView and kept in fields, so refreshViews and the chart and pager
 * listeners can update them in place later.
 */
public final class ChargeHistoryFragment extends Fragment {
    private ViewPager viewPager;

    /**
     * dateText shows the day chosen by the pager page. countText shows the percent of the tapped
     * slice, or the normal count when nothing is selected. statusImage shows the color of the
     * tapped slice's category.
     */
    TextView dateText;
    TextView countText;
    ImageView statusImage;
    private PieChart chart;
    private TextView normalText;
    private TextView overText;
    private TextView healthyText;
    private TextView lastFullText;
    private TextView chargeTypeText;
    private TextView timeChargeText;
    private TextView quantityText;

    /**
     * Three chart card containers whose shadow background refreshViews picks by theme.
     */
    private LinearLayout chartBg1, chartBg2, chartBg3;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.activity_charge_history, container, false);

        normalText = rootView.findViewById(R.id.tvNormal);
        overText = rootView.findViewById(R.id.tvOver);
        healthyText = rootView.findViewById(R.id.tvHealthy);
        lastFullText = rootView.findViewById(R.id.tvLastFull);
        chargeTypeText = rootView.findViewById(R.id.tvChargeType);
        timeChargeText = rootView.findViewById(R.id.tvTimeCharge);
        quantityText = rootView.findViewById(R.id.tvQuantity);
        countText = rootView.findViewById(R.id.tvCount);
        statusImage = rootView.findViewById(R.id.imgColor);
        dateText = rootView.findViewById(R.id.tvDate);
        viewPager = rootView.findViewById(R.id.viewPager);

        chartBg1 = rootView.findViewById(R.id.chart_bg_1);
        chartBg2 = rootView.findViewById(R.id.chart_bg_2);
        chartBg3 = rootView.findViewById(R.id.chart_bg_3);

        TabLayout tabLayout = rootView.findViewById(R.id.indicator);
        // The indicator is tied to the pager before its adapter is set. With autoRefresh true, it
        // rebuilds its tabs when the adapter is attached later.
        tabLayout.setupWithViewPager(viewPager, true);

        // Chart setup has its own try, so a failure here still lets the listener, date and pager
        // setup below run. The hole and translucent ring radii are percentages of the pie radius.
        try {
            chart = rootView.findViewById(R.id.chartPie);
            chart.setUsePercentValues(false);
            chart.getDescription().setEnabled(false);
            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.WHITE);
            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);
            chart.setHoleRadius(58f);
            chart.setTransparentCircleRadius(61f);
            chart.setDrawCenterText(true);
            chart.setRotationAngle(0);
            chart.setRotationEnabled(true);
            // Tapping a slice highlights it and calls onValueSelected below.
            chart.setHighlightPerTapEnabled(true);
            chart.setDescription(null);
            // The legend and description are off, and slice labels are disabled in updatePieChart,
            // so the chart shows only colored slices.
            chart.getLegend().setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {
                    // A null entry means no slice was hit, so the views keep their current state.
                    if (entry == null)
                        return;
                    Log.i("VAL SELECTED", "Value: " + entry.getY()
                            + ", index: " + highlight.getX()
                            + ", DataSet index: " + highlight.getDataSetIndex());
                    statusImage.setVisibility(View.VISIBLE);
                    // For a pie chart the highlight x is the entry's position in the data set: 0
                    // is normal and 1 is healthy. Any other position falls to the over branch,
                    // including the zero-size entries 3 to 5 that are added when all counts are 0.
                    float sliceIndex = highlight.getX();
                    Log.e("setPercent: f::", String.valueOf(sliceIndex));
                    try {
                        // Counts come from preferences, not from the chart, because the chart may
                        // hold enlarged minimum slices. For example, counts 80, 1, 0 draw the
                        // healthy slice at size 2, but tapping it shows round(1 / 81 * 100) = 1,
                        // so "1%".
                        float normalCount = AppPreferences.getInstance(getActivity()).getNormalCount();
                        float healthyCount = AppPreferences.getInstance(getActivity()).getHealthyCount();
                        float overCount = AppPreferences.getInstance(getActivity()).getOverCount();
                        // When every count is 0, totalCount is 0 and each division gives NaN.
                        // Math.round turns NaN into 0, so "0%" is shown.
                        float totalCount = (normalCount + healthyCount) + overCount;
                        // Example: normal 3, healthy 5 and over 2 give a total of 10. Tapping
                        // slice 1 shows round(5 / 10 * 100) = 50, so "50%".
                        if (sliceIndex == 0) {
                            statusImage.setBackgroundResource(R.drawable.shape_status_normal);
                            String percent = Math.round((normalCount / totalCount) * 100) + "%";
                            countText.setText(percent);
                        } else if (sliceIndex == 1) {
                            String percent = Math.round((healthyCount / totalCount) * 100) + "%";
                            countText.setText(percent);
                            statusImage.setBackgroundResource(R.drawable.shape_status_healthy);
                        } else {
                            String percent = Math.round((overCount / totalCount) * 100) + "%";
                            countText.setText(percent);
                            statusImage.setBackgroundResource(R.drawable.shape_status_over);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected() {
                    // Deselecting hides the color marker and shows the raw normal count instead of
                    // a percent.
                    statusImage.setVisibility(View.INVISIBLE);
                    countText.setText(String.valueOf(AppPreferences.getInstance(getActivity()).getNormalCount()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The label starts at today's date in the default locale's date format, which matches
            // page 2, the page selected after the adapter is set.
            String str = DateFormat.getDateInstance().format(Calendar.getInstance()
                    .getTime());
            dateText.setText(str);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetInPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    // Pages 0, 1 and 2 show two days ago, yesterday and today. Any other position
                    // leaves the label unchanged. Calendar.add rolls across month and year ends,
                    // so on the 1st of a month page 0 shows a date in the previous month.
                    if (pos == 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, -2);
                        String str = DateFormat.getDateInstance().format(calendar.getTime());
                        dateText.setText(str);
                    }
                    if (pos == 1) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, -1);
                        String str = DateFormat.getDateInstance().format(calendar.getTime());
                        dateText.setText(str);
                    }
                    if (pos == 2) {
                        String str = DateFormat.getDateInstance().format(Calendar
                                .getInstance().getTime());
                        dateText.setText(str);
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Fills the text views and draws the chart once the chart and its listener are set up.
        refreshViews();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Starts on the last page, today. When the adapter has at least three pages, moving from 0
        // to 2 fires onPageSelected(2), which sets today's date again.
        viewPager.setCurrentItem(2);

        RelativeLayout nativeBannerContainer = rootView.findViewById(R.id.native_banner_container);
        // Loads a native banner ad into the container, using the ad unit id from string resources.
        AdHelper.loadNativeBannerAd(getActivity(), nativeBannerContainer, getResources().getString(R.string.fb_native_banner_id));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads preferences each time the fragment resumes, so counts and the chart reflect
        // charges recorded in the meantime.
        refreshViews();
    }

    /**
     * Formats milliseconds as hours:minutes, dropping seconds. min holds the minutes within the
     * hour. For example, 5,400,000 ms gives 1 h and 30 min, so "01:30". Hours do not
     * wrap, so 100 hours or more gives three digits.
     */
    private static String formatDuration(long milliseconds) {
        String str = "";
        try {
            long min = (milliseconds / 60000) % 60;
            long hr = (milliseconds / 3600000);
            String sHr;
            // Both parts are padded to two digits. The == 0 branch gives the same "00" that the <
            // 10 branch would.
            if (hr == 0) {
                sHr = "00";
            } else if (hr < 10) {
                sHr = "0" + hr;
            } else {
                sHr = String.valueOf(hr);
            }
            String sMin;
            if (min == 0) {
                sMin = "00";
            } else if (min < 10) {
                sMin = "0" + min;
            } else {
                sMin = String.valueOf(min);
            }
            str = sHr + ":" + sMin;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Copies the stored charge statistics into the views. A count of 0 or a null last-full value
     * leaves that view's current text, such as its layout default, in place. All the updates sit
     * in one try, so an exception partway stops the later views from updating. updatePieChart
     * still runs because it follows the catch.
     */
    private void refreshViews() {
        try {
            if (AppPreferences.getInstance(getActivity()).getNormalCount() != 0) {
                normalText.setText(String.valueOf(AppPreferences.getInstance(getActivity()).getNormalCount()));
            }
            if (AppPreferences.getInstance(getActivity()).getOverCount() != 0) {
                overText.setText(String.valueOf(AppPreferences.getInstance(getActivity()).getOverCount()));
            }
            if (AppPreferences.getInstance(getActivity()).getHealthyCount() != 0) {
                healthyText.setText(String.valueOf(AppPreferences.getInstance(getActivity()).getHealthyCount()));
            }
            if (AppPreferences.getInstance(getActivity()).getLastFullCharge() != null) {
                lastFullText.setText(AppPreferences.getInstance(getActivity()).getLastFullCharge());
            }
            // Charge type, duration and quantity are set without a check. The duration goes
            // through formatDuration, so 9,000,000 ms shows "02:30".
            chargeTypeText.setText(AppPreferences.getInstance(getActivity()).getChargeType());
            timeChargeText.setText(formatDuration(AppPreferences.getInstance(getActivity()).getChargeDuration()));
            String percent = AppPreferences.getInstance(getActivity()).getChargeQuantity() + "%";
            quantityText.setText(percent);
            // The three chart cards switch to dark or light shadow backgrounds on each refresh, so
            // a theme change shows on the next onResume.
            if (AppPreferences.getInstance(getContext()).isDarkTheme()){
                chartBg1.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
                chartBg2.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
                chartBg3.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            }else {
                chartBg1.setBackground(getResources().getDrawable(R.drawable.shadow_background));
                chartBg2.setBackground(getResources().getDrawable(R.drawable.shadow_background));
                chartBg3.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePieChart();
    }

    /**
     * Rebuilds the chart data from the stored counts on each refresh, replacing the previous data
     * set.
     */
    private void updatePieChart() {
        try {
            ArrayList<PieEntry> yVals = new ArrayList<>();
            float normalCount = AppPreferences.getInstance(getActivity()).getNormalCount();
            float healthyCount = AppPreferences.getInstance(getActivity()).getHealthyCount();
            float overCount = AppPreferences.getInstance(getActivity()).getOverCount();
            float largestCount;
            // With no counts at all, placeholder slices 40:1:1 are added. largestCount stays 0, so
            // the minimum slice size is 0 and the three entries added after them have zero size.
            if (normalCount == 0f && healthyCount == 0f && overCount == 0f) {
                // The second PieEntry argument is attached data, not the slice position. The
                // listener identifies slices by their order in yVals.
                yVals.add(new PieEntry(40f, 0));
                yVals.add(new PieEntry(1f, 1));
                yVals.add(new PieEntry(1f, 2));
                largestCount = normalCount;
            } else {
                // largestCount becomes the largest of the three counts.
                largestCount = normalCount < healthyCount ? healthyCount : normalCount;
                if (largestCount < overCount) {
                    largestCount = overCount;
                }
            }
            // Smallest slice size, so small counts stay visible
            float minSlice = largestCount / 40f;
            // Each count at or below largestCount/40 is shown at that size. For example, counts 80,
            // 1, 0 give a minimum of 2, so the slices are 80, 2, 2.
            if (normalCount <= minSlice) {
                yVals.add(new PieEntry(minSlice, 0));
            } else {
                yVals.add(new PieEntry(normalCount, 0));
            }
            if (healthyCount <= minSlice) {
                yVals.add(new PieEntry(minSlice, 0));
            } else {
                yVals.add(new PieEntry(healthyCount, 0));
            }
            if (overCount <= minSlice) {
                yVals.add(new PieEntry(minSlice, 0));
            } else {
                yVals.add(new PieEntry(overCount, 0));
            }
            // The data set has an empty label. Slices are spaced 3 apart, and a tapped slice
            // shifts outward by 5.
            PieDataSet dataSet = new PieDataSet(yVals, "");
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setIconsOffset(new MPPointF(0, 40));
            dataSet.setSelectionShift(5f);
            // Colors follow entry order (normal, healthy, over), matching the listener's slice
            // positions 0, 1 and 2.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(getActivity(), R.color.color_normal));
            colors.add(ContextCompat.getColor(getActivity(), R.color.color_healthy));
            colors.add(ContextCompat.getColor(getActivity(), R.color.color_over));
            dataSet.setColors(colors);
            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

            PieData data = new PieData(dataSet);
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            // Values and slice labels are both off, so slice size is the only visible measure.
            // Exact figures come from the tap listener.
            data.setDrawValues(false);
            chart.setData(data);
            chart.setDrawSliceText(false);
            // Clears any highlight left from the previous data, since its index may now point at a
            // different slice. The invalidate that follows redraws the chart with the new data.
            chart.highlightValues(null);
            chart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
