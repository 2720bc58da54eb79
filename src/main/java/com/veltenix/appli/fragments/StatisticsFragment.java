/*
 * Shows the current month's call statistics for the selected device. These are the received and
 * missed call totals, up to four donut charts giving each non-deleted user's share of calls, and a
 * line chart of calls per day. onCreateView builds the views and labels them with the month name.
 * refresh fetches the data asynchronously and fills the views on success; it runs at every onStart
 * and whenever an ACTION_REFRESH_HOME local broadcast arrives. The receiver is registered with the
 * view and removed in onDestroyView, so broadcast-driven refreshes happen only while the view
 * exists.
 */
package com.veltenix.appli.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class StatisticsFragment extends Fragment
{
    private static final String TAG = "StatisticsFragment";

    /**
     * Set by the injection call in onCreateView, so both fields are null until that call has run.
     */
    @Inject UserManager userManager;
    @Inject VeltenixObjectsManager objectsManager;

    // ===========================================================
    // Fields
    // ===========================================================

    private String vuid;

    private TextView comingGoingLabel;
    private TextView visitFrequencyLabel;
    private LineChart lineChart;

    // ===========================================================
    // Lifecycle callbacks
    // ===========================================================

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.followup_stat_fragment, container, false);
        // Injection must happen before the objectsManager access just below, or that field would
        // still be null.
        MainApplication.getComponent().inject(this);

        // With no current device, vuid stays null and is still passed to getMonthStats.
        if (objectsManager.getCurrentVisophone() != null)
            vuid = objectsManager.getCurrentVisophone().getVuid();

        callsReceivedLabel = (TextView) root.findViewById(R.id.stats_calls_received_label);
        callsMissedLabel = (TextView) root.findViewById(R.id.stats_calls_missed_label);
        comingGoingLabel = (TextView) root.findViewById(R.id.stats_calls_coming_going_label);
        visitFrequencyLabel = (TextView) root.findViewById(R.id.stats_visit_frequency_label);
        callsReceivedValue = (TextView) root.findViewById(R.id.stats_calls_received_value);
        callsMissedValue = (TextView) root.findViewById(R.id.stats_calls_missed_value);

        // The three arrays are parallel: index i in each belongs to the same pie slot. Each holds
        // four entries, matching the layout's four slots.
        pieCharts = new PieChart[]{
                (PieChart) root.findViewById(R.id.piechart1),
                (PieChart) root.findViewById(R.id.piechart2),
                (PieChart) root.findViewById(R.id.piechart3),
                (PieChart) root.findViewById(R.id.piechart4)};
        pieLabels = new TextView[]{
                (TextView) root.findViewById(R.id.pielabel1),
                (TextView) root.findViewById(R.id.pielabel2),
                (TextView) root.findViewById(R.id.pielabel3),
                (TextView) root.findViewById(R.id.pielabel4)};
        pieRoots = new View[]{
                root.findViewById(R.id.pieroot1),
                root.findViewById(R.id.pieroot2),
                root.findViewById(R.id.pieroot3),
                root.findViewById(R.id.pieroot4)};
        lineChart = (LineChart) root.findViewById(R.id.linechart);

        // Set actual month to labels
        Locale locale = Locale.getDefault();
        Date date = Calendar.getInstance(locale).getTime();
        // Full month name in the default locale, upper-cased with the same locale so the
        // language's case rules apply. It is computed once here, so it stays fixed for the view's
        // lifetime.
        String monthName = new SimpleDateFormat("MMMM", locale).format(date).toUpperCase(locale);
        setMonthToLabel(monthName);

        // Registered on the application-wide LocalBroadcastManager, so it must be unregistered on
        // that same instance, which onDestroyView does.
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).registerReceiver(statsBroadcastReceiver, new IntentFilter("ACTION_REFRESH_HOME"));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches each time the fragment starts, so returning to the screen loads fresh numbers.
        refresh();
    }

    /**
     * Draws one donut in slot i and sets its caption. Indexes beyond the pie array are ignored
     * instead of throwing.
     */
    private void setPie(int i, int value, String label)
    {
        Log.i(TAG, "setPie: index=" + i + ", percent=" + value + ", label=" + label);
        if (i < pieCharts.length)
        {
            initPieGraph(pieCharts[i], value);
            pieLabels[i].setText(label);
        }
    }

    private void refresh()
    {
        // The request runs asynchronously and views are filled only in onSuccess. On failure,
        // whatever was shown before stays on screen.
        MainApplication.getApplication().veltenixAPI.visiophoneService().getMonthStats(vuid, new VeltenixAPI.ResponseCallback<Responses.Stats>()
        {
            @Override
            public void onSuccess(Responses.Stats stats) {
                // The user may have left the screen meanwhile; onStart reloads when it comes back.
                if (!isAdded())
                    return;
                // Update the nb call received and missed
                float calls = stats.totalCall.floatValue();
                // The total is kept as a float for the percentage division below, while the
                // displayed count drops any fraction.
                callsReceivedValue.setText(String.valueOf((int) calls));

                callsMissedValue.setText(String.valueOf(stats.totalMissedCall));

                // Update the pie charts
                if (!stats.users.isEmpty())
                {
                    ArrayList<Objects.StatsUser> usersUnfiltered = new ArrayList<>();
                    ArrayList<Objects.StatsUser> users = new ArrayList<>();

                    usersUnfiltered.addAll(stats.users.values());
                    for (Objects.StatsUser user : usersUnfiltered)
                    {
                        // Users whose name starts with "Deleted" are left out, so they neither
                        // take a slot nor shift the order of the others.
                        if (!user.name.startsWith("Deleted"))
                        {
                            users.add(user);
                        }
                    }

                    int size = users.size();
                    // Loops over every slot, not over users. The first size slots are filled in
                    // the order the map's values came out, users beyond the fourth are dropped,
                    // and unused slots are hidden.
                    for (int i = 0; i < pieRoots.length; i++)
                    {
                        if (i < size)
                        {
                            Objects.StatsUser user = users.get(i);
                            float value = user.total.floatValue();
                            String name = user.name;

                            // Share of all calls as a truncated percentage: 10 calls out of 40
                            // give 25, and 1 out of 3 gives 33. A zero total yields 0 instead of
                            // dividing by zero, which with floats would give NaN or infinity.
                            setPie(i, calls == 0 ? 0 : (int) (value / calls * 100), name);
                            pieRoots[i].setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            pieRoots[i].setVisibility(View.GONE);
                        }
                    }
                }

                // Update the line graph
                List<String> xVals = new ArrayList<>();
                List<Float> yVals = new ArrayList<>();
                // One point per day number from 1 to 31, looked up as string keys in stats.graph.
                // Days missing from the map plot as 0, so the axis always has 31 points whatever
                // the month's length.
                for (int i = 1; i <= 31; i++)
                {
                    String idxVal = String.valueOf(i);
                    xVals.add(idxVal);
                    Number value = stats.graph.containsKey(idxVal) ? stats.graph.get(idxVal) : Integer.valueOf(0);
                    yVals.add(value.floatValue());
                }
                // Both lists hold 31 items, so the size check in initLineGraph passes.
                initLineGraph(xVals, yVals);

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).unregisterReceiver(statsBroadcastReceiver);
        super.onDestroyView();
    }

    // ===========================================================
    // Private and protected methods
    // ===========================================================

    private void setMonthToLabel(String monthName) {
        callsReceivedLabel.setText(getResources().getString(R.string.stats_calls_received, monthName));
        callsMissedLabel.setText(getResources().getString(R.string.stats_calls_missed, monthName));
        comingGoingLabel.setText(getResources().getString(R.string.stats_calls_coming_going, monthName));
        visitFrequencyLabel.setText(getResources().getString(R.string.stats_visit_frequency, monthName));
    }

    /**
     * Pairs xVals[i] as the label with yVals[i] as the value at x index i, styles a filled smooth
     * line with no points or values, and replaces the chart's data. If the list sizes differ, it
     * logs an error and leaves the chart untouched.
     */
    private void initLineGraph(List<String> xVals, List<Float> yVals)
    {
        int size = yVals.size();
        if (xVals.size() != size)
        {
            Log.e(TAG, "xVals and yVals are not the same ySize !");
            return;
        }

        // Creates the list who carries the datas
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++)
            entries.add(new Entry(yVals.get(i), i));

        // Defines the line style
        List<LineDataSet> dataSets = new ArrayList<>();
        // No dataset label is needed because the legend is turned off below.
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(false);
        dataSet.setFillColor(getResources().getColor(R.color.graph_line_fill));
        dataSet.setLineWidth(0);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCubic(true);
        dataSet.setCubicIntensity(0.1f);
        dataSets.add(dataSet);

        // Corresponds the labels to the values
        LineData data = new LineData(xVals, dataSets);

        // hide useless things
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        lineChart.setDescription(null);
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setLabelCount(4, false);
        lineChart.getAxisRight().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // The right axis is not forced to start at zero, so its scale fits the range of the data.
        lineChart.getAxisRight().setStartAtZero(false);
        // Axis labels are printed as whole numbers through MyFormatter.
        lineChart.getAxisRight().setValueFormatter(new MyFormatter());
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        // Skipping two labels between each shown one prints every third day, for example 1, 4, 7.
        lineChart.getXAxis().setLabelsToSkip(2);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setAvoidFirstLastClipping(true);
        lineChart.setScaleEnabled(false);
        // Zero offsets let the plot fill the whole view, which is why the axis labels are drawn
        // inside the chart.
        lineChart.setViewPortOffsets(0, 0, 0, 0);

        // Set lineChart view
        lineChart.setData(data);
        // Animates again on every refresh, since setData runs each time.
        lineChart.animateY(2000);
    }

    /**
     * Sets up a pie chart to be a donut with indication of full or empty
     * @param pieChart the pie chart
     * @param fullPercent the percent shown in the chart
     */
    private void initPieGraph(PieChart pieChart, int fullPercent) {

        pieChart.setUsePercentValues(true);

        // Define values to chart
        List<Entry> entries = new ArrayList<>();
        // Two slices that sum to 100; with fullPercent 25 the slices are 25 and 75. Colors are
        // matched to the slices by their position in the colors array.
        entries.add(new Entry(fullPercent, 0));
        entries.add(new Entry(100 - fullPercent, 1));
        PieDataSet set = new PieDataSet(entries, "");
        // These are color resource ids that setColors resolves through the activity, so the
        // fragment must be attached when this runs.
        int[] colors = new int[]{R.color.graph_empty, R.color.graph_full};
        set.setColors(colors, getActivity());
        set.setDrawValues(false);

        // Properties to have a donut chart
        PieData data = new PieData();
        // One empty x label per slice keeps text off the slices.
        data.addXValue("");
        data.addXValue("");
        data.setDataSet(set);
        pieChart.setData(data);
        pieChart.setRotationAngle(90);
        pieChart.setDescription(null);
        pieChart.setCenterText(fullPercent + "%");
        pieChart.setCenterTextSize(12f);
        // The center text reuses the calls-received label's typeface so it matches the surrounding
        // text.
        pieChart.setCenterTextTypeface(callsReceivedLabel.getTypeface());
        pieChart.setRotationEnabled(false);
        pieChart.setDrawCenterText(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setCenterTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // hide useless things
        pieChart.getLegend().setEnabled(false);

        // Set the graph alive
        pieChart.animateX(1000);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class MyFormatter implements ValueFormatter
    {
        @Override
        public String getFormattedValue(float value) {
            // Rounds to no decimals, so 2.6 becomes "3".
            return String.format(Locale.getDefault(), "%.0f", value);
        }
    }

    private TextView callsReceivedLabel;
    private TextView callsMissedLabel;
    private TextView callsReceivedValue;
    private TextView callsMissedValue;
    private PieChart[] pieCharts;
    private TextView[] pieLabels;
    private View[] pieRoots;

    /**
     * Any ACTION_REFRESH_HOME local broadcast triggers a new fetch while the view exists.
     */
    private BroadcastReceiver statsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };
}
