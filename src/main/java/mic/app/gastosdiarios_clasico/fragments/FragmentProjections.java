/*
 * Builds a balance projection from the coming dates of the active frequent records and shows it as
 * a numbered list, with buttons for a graph and an export. getProjections walks the active
 * records, adds up the signed amounts of every date after today per day, and then fills the row
 * list, the instance export lists and the static label and subtotal lists in one pass in date
 * order. The static lists are read by other classes through getListLabels and getListSubtotal, so
 * they hold the projection built last by any instance. The graph button passes its title and kind
 * through shared preferences before starting ActivityGraph.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterProjections;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.rows.RowExport;
import mic.app.gastosdiarios_clasico.rows.RowProjections;
import mic.app.gastosdiarios_clasico.utils.FrequentRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Projections of the balance: the coming dates of the active frequent records, each with the
 * sum of its amounts (incomes less expenses) and the running subtotal. ViewGraphics draws its
 * static lists as a time line.
 */
public class FragmentProjections extends Fragment {

    /**
     * Static, so other classes can read them without a reference to this fragment; getProjections
     * clears and refills all three.
     */
    private static List<String> listLabels1 = new ArrayList<>();
    private static List<String> listLabels2 = new ArrayList<>();
    private static List<Double> listSubtotal = new ArrayList<>();

    private Activity activity;
    private Context context;
    private Function func;
    /**
     * Export data: one row of display strings per date, and one RowExport per date with the raw
     * values.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();

    /**
     * Any value other than 1 returns listLabels2, the formatted subtotals.
     */
    public static List<String> getListLabels(int which) {
        return which == 1 ? listLabels1 : listLabels2;
    }

    public static List<Double> getListSubtotal() {
        return listSubtotal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projections, container, false);
        context = container.getContext();
        func = new Function(context);
        final SharedPreferences preferences = func.getSharedPreferences();

        if (ActivityMain.imageToolbar != null && !func.isTabletLandscape()) {
            final Fragment projections = this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityMain.goHome(getFragmentManager(), projections);
                }
            });
        }

        Theme appTheme = new Theme(context, view);
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        view.findViewById(R.id.layoutToolBar).setBackgroundResource(appTheme.getToolBarBackground());
        ImageButton imageShedule = (ImageButton) view.findViewById(R.id.imageShedule);
        // The enabled icon marks this screen; a tap goes back to the frequent records.
        imageShedule.setImageResource(appTheme.getSheduleEnabled());
        Button buttonGraph = appTheme.setButtonNormal(R.id.buttonGraph);
        Button buttonExport = appTheme.setButtonNormal(R.id.buttonExport);
        ListView listProjections = (ListView) view.findViewById(R.id.listProjections);

        List<RowProjections> list = getProjections();
        listProjections.setAdapter(new AdapterProjections(context, list));

        // As in the reports: nothing to draw or export without rows, and export is PRO.
        buttonGraph.setEnabled(!list.isEmpty());
        buttonExport.setEnabled(!list.isEmpty());
        // INVISIBLE keeps the button's place in the layout, unlike GONE.
        if (!func.isScreenPRO()) buttonExport.setVisibility(View.INVISIBLE);

        // Back to the frequent records.
        imageShedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!func.isTabletLandscape()) {
                    ActivityMain.setToolbarTitle(R.string.title_activity_frequent_records, false);
                }
                // Replaced without the back stack, as when this screen was opened.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frameContainer, new FragmentFrequentRecords(), "FRAGMENT_FREQUENT_RECORDS").commit();
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The graph screen reads its title and kind from preferences, so both are written
                // before the activity starts.
                preferences.edit().putString("title_graph", func.getstr(R.string.title_activity_projections)).apply();
                preferences.edit().putString("type_graph", "projections").apply();
                startActivity(new Intent(context, ActivityGraph.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        buttonExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new FileShare(context, activity).setFileExcelFromProjections(listCSV, listExport);
            }
        });

        return view;
    }

    /**
     * One row per coming date (after today) of the active records, in date order, and the lists
     * that the graph and the export read.
     */
    private List<RowProjections> getProjections() {
        FrequentRecords frequentRecords = new FrequentRecords(context);
        // Today at midnight as a date index; a date whose index is equal or earlier is skipped, so
        // only days after today appear.
        String today = func.getDateIdx(func.getDate(), "00:00:00");
        // Keyed by the sortable date index, so the dates come in order.
        TreeMap<String, String> dates = new TreeMap<>();
        Map<String, Double> amounts = new HashMap<>();

        Cursor c = frequentRecords.getActiveRecords("");
        while (c.moveToNext()) {
            double amount = c.getDouble(c.getColumnIndex("cantidad"));
            // Expenses are negated, so an expense of 50 and an income of 200 on one day give 150.
            if (c.getString(c.getColumnIndex("tipo")).equals(func.getstr(R.string.expense))) amount = -amount;
            for (String date : frequentRecords.getDates(c)) {
                String key = func.getDateIdx(date, "00:00:00");
                if (key.compareTo(today) <= 0) continue;
                // One display date is kept per day key; a later record on the same day overwrites
                // it with its own date string.
                dates.put(key, date);
                // Amounts on the same day are summed, so records of -30 and -20 on one date give a
                // single row of -50.
                amounts.put(key, amounts.containsKey(key) ? amounts.get(key) + amount : amount);
            }
        }
        c.close();

        // Cleared on each run, so a new projection replaces the old one instead of adding to it.
        listLabels1.clear();
        listLabels2.clear();
        listSubtotal.clear();
        listCSV.clear();
        listExport.clear();
        List<RowProjections> list = new ArrayList<>();
        double subtotal = 0;
        int count = 0;
        for (Map.Entry<String, String> entry : dates.entrySet()) {
            String date = entry.getValue();
            double amount = amounts.get(entry.getKey());
            // Running balance from zero: daily amounts 100, -40 and -80 give subtotals 100, 60 and
            // -20.
            subtotal += amount;
            count++;
            // The list rows carry plain String.valueOf text, while the labels and CSV rows use
            // formatDouble and display dates.
            list.add(new RowProjections(String.valueOf(count), date, String.valueOf(amount), String.valueOf(subtotal)));
            listLabels1.add(func.getDateToDisplay(date));
            listLabels2.add(func.formatDouble(subtotal));
            listSubtotal.add(subtotal);
            listCSV.add(new String[]{String.valueOf(count), func.getDateToDisplay(date), func.formatDouble(amount),
                    func.formatDouble(subtotal)});
            // The RowExport keeps the raw date and numbers for the spreadsheet file.
            listExport.add(new RowExport(count, date, amount, subtotal));
        }
        return list;
    }
}
