/*
 * Shows call-log statistics for a chosen date range: a pie chart of call types, a line chart of
 * per-day counts, and the total dialed and received durations. It also shows a banner or
 * full-screen ad and a floating menu of shortcuts. onCreateView sets up the views, fills the range
 * with one month ago to today, and starts a load through startAsynTaskCallLog, either directly or
 * from onRequestPermissionsResult once the call-log permission is granted. The load shows a
 * progress dialog, then CallLogGrahGenerator runs getCallLogData off the main thread to fill the
 * shared counter, duration and per-day map fields, and onPostExecute draws everything from those
 * fields. The date text fields are the only store of the range: pickers write "dd-MMM-yyyy"
 * strings, getCallLogData parses them back, and the calendar button switches between editing them
 * and applying them with a reload.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belrofen.callloganalyser.CallLog_PDF;
import com.belrofen.callloganalyser.DialerActivity;
import com.belrofen.callloganalyser.MPChartFormatter;
import com.belrofen.callloganalyser.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements DatePickerDialogHandler only through the empty onDialogDateSet; the date fields are
 * actually set by the CalendarDatePickerDialogFragment listeners below.
 */
public class AnalysisGraph_Fragment extends Fragment implements DatePickerDialogFragment.DatePickerDialogHandler {

    public AnalysisGraph_Fragment() {
        super();
    }

    /**
     * Returns a fresh instance with no arguments; all state is set up in onCreateView rather than
     * from a bundle.
     */
    public static AnalysisGraph_Fragment newInstance() {
        return new AnalysisGraph_Fragment();
    }

    private Boolean expiry = false;//Expiration flag default is false
    private int themeType = 0;
    private Toolbar mActionBarToolbar;
    private View mView;
    private Context context;
    private FloatingActionMenu floatingButtonMenu;
    private ImageView graphButtonImageView;
    private ImageButton calenderButton;
    /**
     * True while the date fields are editable; a calendar-button click then applies the range and
     * reloads. False means the next click re-enables editing. It starts true because onCreateView
     * calls enableDateEditor.
     */
    private Boolean calanderSelection = false;
    /**
     * Per-day dialed counts keyed by the "dd-MMM-yyyy" day string, replaced by getCallLogData on
     * each load. Its key order gives the line chart's x labels, so the received and missed maps
     * must hold the same keys in the same order.
     */
    private LinkedHashMap<String, Integer> hashMapDialedCalls = new LinkedHashMap<>();
    /**
     * Per-day received counts; same keys and order as hashMapDialedCalls, built row by row in
     * getCallLogData.
     */
    private LinkedHashMap<String, Integer> hashMapReceivedCalls = new LinkedHashMap<>();
    /**
     * Per-day missed counts; same keys and order as the dialed and received maps.
     */
    private LinkedHashMap<String, Integer> hashMapMissedCalls = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> hashMapoutgoingMessages = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> hashMapIncomingMessages = new LinkedHashMap<>();
    private Menu menu;
    /**
     * Progress dialog opened by startAsynTaskCallLog; whoever dismisses it also sets it to null,
     * so a second dismiss in drawLineChartLogs_call is skipped.
     */
    private ProgressDialog pDialog;
    private int count = 0;
    private SharedPreferences sharedPreference;
    private InterstitialAd mInterstitialAd;
    private Boolean adDisplayed = false;
    /**
     * Request code sent with the READ_CALL_LOG request and matched in onRequestPermissionsResult
     * to start the load.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 2;
    private String selectionType;
    /**
     * Request code for the change-default-dialer activity, matched in onActivityResult.
     */
    private static final int DEFAULT_DIALER_APP = 4;
    /**
     * Range totals from here to rejectedCallsCounter are reset and filled by getCallLogData on the
     * background thread and read on the main thread by the drawing methods after onPostExecute.
     */
    private Integer dialedCallsCounter;
    private Integer recievedCallsCounter;
    private Integer missedCallsCounter;
    private Integer inCommingMessageCounter;
    private Integer outGoingMessageConter;
    private Integer rejectedCallsCounter;
    /**
     * Sum of the DURATION column, in seconds, over outgoing rows; recivedCallSeconds does the same
     * over incoming rows. Both are formatted by showStats_call.
     */
    private Long dialedCallSeconds;
    private Long recivedCallSeconds;
    private AlertDialog.Builder customAlertBuilder;
    private Integer firstExecution;

    //====================views used======================//
    private FloatingActionButton tryPremium, pdfPrint, dialer;
    private PieChart pieChart;
    private LineChart lineChart;
    private LinearLayout mainLinear;
    private ImageView homeButtomImageView, callLogImageView;
    private TextView outgoingDetails, incomngDetails, incomingDescription, outgoingDescription;
    private TextView graph_startDate, graph_endDate;


    /**
     * Loads the banner into add_analysisAd and keeps the view GONE until onAdLoaded shows it, so a
     * failed load leaves no empty space. The listener's showToast body is empty, so the other
     * callbacks change nothing on screen.
     */
    private void requestForAdsA() {
        final AdView mAdView = (AdView) mView.findViewById(R.id.add_analysisAd);
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showToast("Ad loaded.");
                try {
                    if (mAdView.getVisibility() == View.GONE) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                showToast(String.format("Ad failed to load with error code %d.", errorCode));
            }

            @Override
            public void onAdOpened() {
                showToast("Ad opened.");
            }

            @Override
            public void onAdClosed() {
                showToast("Ad closed.");
            }

            @Override
            public void onAdLeftApplication() {
                showToast("Ad left application.");
            }

            private void showToast(String message) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Called because onCreateView sets setHasOptionsMenu(true); adds the export-to-PDF item to the
     * toolbar menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.analysis_export_to_pdf, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The export item opens CallLog_PDF, as the floating pdfPrint button does; every other
        // item falls through to the default handling.
        if (item.getItemId() == R.id.exportToPdf) {
            Intent intent = new Intent(getActivity(), CallLog_PDF.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up every view, listener, ad and the default date range before the first load is
        // started at the end, because getCallLogData reads the date fields and the drawing methods
        // use the chart fields.
        View view = inflater.inflate(R.layout.analysis_graph, container, false);
        mView = view;
        setHasOptionsMenu(true);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActionBarToolbar = (Toolbar) mView.findViewById(R.id.toolBar1);
        mainLinear = (LinearLayout) mView.findViewById(R.id.linerBackGround);
        calenderButton = (ImageButton) mView.findViewById(R.id.calanderSelection);
        calenderButton.setOnClickListener(calanderClickListner);
        floatingButtonMenu = (FloatingActionMenu) mView.findViewById(R.id.menu_red);
        tryPremium = (FloatingActionButton) mView.findViewById(R.id.tryPremiumVersion);
        pdfPrint = (FloatingActionButton) mView.findViewById(R.id.pdfPrint);
        // Each floating action first closes the menu with animation and starts its activity from a
        // delayed Handler post, so the menu finishes closing before the new screen opens.
        pdfPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), CallLog_PDF.class);
                        startActivity(intent);
                    }
                }, 400);
            }
        });

        tryPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The market scheme opens the store app. When no app handles it,
                            // ActivityNotFoundException is thrown and the same listing is opened
                            // as a web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.greenchills.calllogmonitorpremium")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.greenchills.calllogmonitorpremium")));
                        }
                    }
                }, 100);
            }
        });
        dialer = (FloatingActionButton) mView.findViewById(R.id.dialer);
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DialerActivity.class);
                        startActivity(intent);
                    }
                }, 400);
            }
        });


        // Counts how many times this screen has been created. A full-screen ad is set up only when
        // the stored count is a multiple of 3 and above 2, so on reads of 3, 6, 9 and so on, which
        // are the 4th, 7th and 10th creations. Every other creation loads the banner instead.
        Integer showInterstitialCounter = sharedPreference.getInt("showInterstitialAnalysis", 0);
        if ((showInterstitialCounter % 3 == 0) && (showInterstitialCounter > 2)) {
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper after 2 s, so the ad is set up after the view has been
                // returned. A fragment left within the 2 s is no longer added and sets up no ad.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showFullScreenAdd();
                        }
                    }
                }, 2000);
            } catch (Exception e) {
            }
        } else {
            requestForAdsA();
        }
        // The count is incremented after the check, and apply() writes it asynchronously.
        sharedPreference.edit().putInt("showInterstitialAnalysis", ++showInterstitialCounter).apply();


        //assigning views to corresponding ones
        outgoingDetails = (TextView) mView.findViewById(R.id.outgoingDuration);
        incomngDetails = (TextView) mView.findViewById(R.id.incomingDuration);
        graph_startDate = (TextView) mView.findViewById(R.id.btn_startdate);
        graph_endDate = (TextView) mView.findViewById(R.id.btn_endDate);
        incomingDescription = (TextView) mView.findViewById(R.id.incomingDescription);
        outgoingDescription = (TextView) mView.findViewById(R.id.outgoingDescription);
        // The range fields start in the action-bar colour; enableDateEditor, called below, then
        // restyles them for editing.
        mainLinear.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        calenderButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        graph_startDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        graph_endDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        graph_startDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        graph_endDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        firstExecution = 1;
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        getActivity().setTitle("Analysis");
        context = getActivity();
        calanderSelection = false; //default calendar selection false
        lineChart = (LineChart) mView.findViewById(R.id.lineChart);
        dialedCallSeconds = Long.valueOf("0");
        recivedCallSeconds = Long.valueOf("0");
        selectionType = "call";
        dialedCallsCounter = 0;
        recievedCallsCounter = 0;
        missedCallsCounter = 0;
        rejectedCallsCounter = 0;
        inCommingMessageCounter = 0;
        outGoingMessageConter = 0;
        pieChart = (PieChart) mView.findViewById(R.id.pieChart);
        // Listeners are cleared first and then attached again by enableDateEditor, so the screen
        // opens in editing mode with the calendar button set to apply the range.
        graph_startDate.setOnClickListener(null);
        graph_endDate.setOnClickListener(null);
        enableDateEditor(); //enable date editing enabled by default
        // The default start is today's day one month back. In January the month becomes 11
        // (December) and the year is decremented, so the range never points into the future.
        Calendar startDateForAnalysis = Calendar.getInstance();
        Integer curentMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (curentMonth == 0) {
            curentMonth = 11;
            startDateForAnalysis.set(Calendar.YEAR, ((Calendar.getInstance().get(Calendar.YEAR) - 1)));
        } else {
            curentMonth = curentMonth - 1;
        }
        startDateForAnalysis.set(Calendar.MONTH, curentMonth);
        // This pattern must match the one getCallLogData uses to parse the field back. Otherwise
        // the parse fails and the load falls back to its own default range.
        SimpleDateFormat form = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String toBeSet = form.format(startDateForAnalysis.getTime());
        graph_startDate.setText(toBeSet);
        Calendar endDateForAnalysis = Calendar.getInstance();
        SimpleDateFormat endDateForAnalysiForm = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String endDate = endDateForAnalysiForm.format(endDateForAnalysis.getTime());
        graph_endDate.setText(endDate);

        // checkDefaultDialer returns true, so the permission branch runs. On Android M and later a
        // missing READ_CALL_LOG grant is requested, and the load then starts from
        // onRequestPermissionsResult. Otherwise the load starts here.
        if (!checkDefaultDialer()) {
            String title = "Default Dialer App";
            String message = "In order to use this app, you must select this as default dialer app as per Google Latest Policy";
            alertDialogueBoxPostAsyncTask(title, message, false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
                } else {
                    startAsynTaskCallLog();
                }
            } else {
                startAsynTaskCallLog();
            }

        }
        return view;
    }

    /**
     * Left empty: the date pickers used here report through their own OnDateSetListener instead.
     */
    @Override
    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Handles only PERMISSIONS_REQUEST_READ_CALL_LOG. A grant starts the load; a denial or an
     * empty result shows a toast and leaves the charts as they are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.println(requestCode);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CALL_LOG: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAsynTaskCallLog();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_generic), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Disable all buttons
     */
    private void disableAllButton() {
        graph_startDate.setClickable(false);
        graph_endDate.setClickable(false);
        calenderButton.setClickable(false);
        outgoingDetails.setText("00:00:00");
        incomngDetails.setText("00:00:00");
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> entry_pie = new ArrayList<>();
        // A single entry of value 1 at index 0 makes the pie one full placeholder slice; drawing
        // its values is turned off so no "1" appears.
        entry_pie.add(new Entry(1, 0));
        PieDataSet pieDataSet = new PieDataSet(entry_pie, "");
        pieDataSet.setDrawValues(false);
        labels.add("");
        pieChart.setCenterText(getResources().getString(R.string.updating));
        PieData pie_data = new PieData(labels, pieDataSet);
        pieDataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        pieChart.setDescription("");
        pieChart.setData(pie_data);
        pieChart.animateY(0);

        /**
         * Line chart empty layout.
         */
        ArrayList<Entry> entry_line = new ArrayList<>();

        LineDataSet lineDataSet = new LineDataSet(entry_line, "");
        lineDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        LineData lineData = new LineData(labels, lineDataSet);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setColor(Color.GREEN);
        lineDataSet.setCircleColor(Color.GREEN);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // This replaces the LineData built from lineDataSet with one holding an empty data-set
        // list, so the chart is left with no lines while loading.
        lineData = new LineData(labels, dataSets);
        lineChart.setData(lineData);
    }

    /**
     * Makes the range controls respond again and clears the updating text; drawPieChart_call,
     * which runs right after in onPostExecute, sets the final centre text.
     */
    private void enableAllButton() {
        graph_startDate.setClickable(true);
        graph_endDate.setClickable(true);
        calenderButton.setClickable(true);
        pieChart.setCenterText("");
    }

    /**
     * Default dialer check, which always passes
     *
     * @return true
     */
    private Boolean checkDefaultDialer() {
        return true;
    }

    /**
     * Check if the result of change of default dialer app is success or failure perform the required task
     *
     * @param request request code
     * @param result  result code
     */
    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        if (request == DEFAULT_DIALER_APP && result == Activity.RESULT_OK) {
            startAsynTaskCallLog();
        } else {
            String title = "Default Dialer App";
            String message = "In order to use this app, you must select this as default dialer app as per Google Latest Policy";
            alertDialogueBoxPostAsyncTask(title, message, false);
        }
    }

    /**
     * Creat alert dialogue box for multiple purposes.
     *
     * @param title      Title of dialogue box
     * @param message    message to be displayed
     * @param cancelabel not used
     */
    private void alertDialogueBoxPostAsyncTask(String title, String message, Boolean cancelabel) {
        // Uses the support AlertDialog with the app's dialog style. Agree dismisses the dialog and
        // retries the load; close dismisses it and finishes the host activity.
        android.support.v7.app.AlertDialog.Builder alertdialogbox = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        alertdialogbox.setTitle(title);
        alertdialogbox.setIcon(R.drawable.error_icon);
        alertdialogbox.setMessage(message);
        alertdialogbox.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startAsynTaskCallLog();
            }
        });
        alertdialogbox.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        alertdialogbox.show();
    }

    /**
     * Start asyn task for call log
     */
    private void startAsynTaskCallLog() {
        if (!checkDefaultDialer()) {
            Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER")
                    .putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME",
                            getActivity().getPackageName());
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, DEFAULT_DIALER_APP);
                return;
            }
        }
        disableAllButton();
        // A failure to show the dialog is swallowed, and the load still starts without one.
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.show();
        } catch (Exception e) {
        }
        // Runs on the thread-pool executor rather than the default serial one, so this load is not
        // queued behind other AsyncTasks in the app.
        new CallLogGrahGenerator(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calendar selection as per calendar state
     *
     * @param view calendar Viw
     */
    public void calanderSelection(View view) {
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
            return;
        }
        if (view.getId() == R.id.calanderSelection) {
            if (calanderSelection) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the grant is missing, the request is sent and editing mode stays on;
                    // the reload then comes from onRequestPermissionsResult.
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
                        return;
                    }
                }
                // Clearing to transparent before setting the icon replaces the selected calendar
                // icon with the unselected one.
                calenderButton.setImageResource(android.R.color.transparent);
                calenderButton.setImageResource(R.drawable.calendar_unselected);
                calanderSelection = false;
                graph_endDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                graph_endDate.setBackgroundResource(R.drawable.textview_roundedcorner_w_invert);
                graph_startDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                graph_startDate.setBackgroundResource(R.drawable.textview_roundedcorner_w_invert);
                // Removing the listeners makes taps on the date fields do nothing until editing is
                // switched on again.
                graph_startDate.setOnClickListener(null);
                graph_endDate.setOnClickListener(null);
                startAsynTaskCallLog();
            } else {
                enableDateEditor();
            }
        }
    }

    /**
     * Calendar button click: applies the selected range or enables the date editor
     */
    View.OnClickListener calanderClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (floatingButtonMenu.isOpened()) {
                floatingButtonMenu.toggle(true);
                return;
            }
            if (calanderSelection) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A missing grant sends the request and keeps editing mode on;
                    // onRequestPermissionsResult reloads once access is granted.
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
                        return;
                    }
                }
                calenderButton.setImageResource(android.R.color.transparent);
                calenderButton.setImageResource(R.drawable.calendar_unselected);
                calanderSelection = false;
                graph_endDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                graph_endDate.setBackgroundResource(R.drawable.textview_roundedcorner_w_invert);
                graph_startDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                graph_startDate.setBackgroundResource(R.drawable.textview_roundedcorner_w_invert);
                graph_startDate.setOnClickListener(null);
                graph_endDate.setOnClickListener(null);
                startAsynTaskCallLog();
            } else {
                enableDateEditor();
            }
        }
    };

    /**
     * Opens a date picker for the start field. The chosen date is written to graph_startDate only;
     * nothing reloads until the calendar button applies the range.
     */
    View.OnClickListener dateClickListnerStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (floatingButtonMenu.isOpened()) {
                floatingButtonMenu.toggle(true);
                return;
            } else {
                CalendarDatePickerDialogFragment calendarDatePickerStart = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(null)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeLight()
                        .setDoneText("Done")
                        .setCancelText("Cancel")
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                // Calendar.getInstance keeps the current time of day, but only the
                                // date part is formatted, so the time never reaches the field.
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, monthOfYear, dayOfMonth);
                                // Same "dd-MMM-yyyy" pattern that getCallLogData parses, so the
                                // picked date survives the round trip through the text field.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String date = sdf.format(cal.getTime());
                                graph_startDate.setText(date);
                            }

                        });
                calendarDatePickerStart.setThemeLight();
                // The start and end pickers are shown with the same fragment tag.
                calendarDatePickerStart.show(getActivity().getSupportFragmentManager(), "1");
            }
        }
    };

    /**
     * Get date selected from date editor view
     */
    View.OnClickListener dateClickListnerEnd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (floatingButtonMenu.isOpened()) {
                floatingButtonMenu.toggle(true);
                return;
            } else {
                CalendarDatePickerDialogFragment calendarDatePickerEnd = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(null)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeLight()
                        .setDoneText("Done")
                        .setCancelText("Cancel")
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, monthOfYear, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String date = sdf.format(cal.getTime());
                                graph_endDate.setText(date);
                            }

                        });
                calendarDatePickerEnd.setThemeLight();
                calendarDatePickerEnd.show(getActivity().getSupportFragmentManager(), "1");
            }
        }
    };


    /**
     * Switches the range into editing mode: sets calanderSelection, shows the selected calendar
     * icon, attaches both picker listeners and gives the fields the editable rounded style. The
     * calendar button's next click will then apply the range.
     */
    private void enableDateEditor() {
        calanderSelection = true;
        calenderButton.setImageResource(android.R.color.transparent);
        calenderButton.setImageResource(R.drawable.calendar_selected);
        graph_startDate.setClickable(true);
        graph_startDate.setOnClickListener(dateClickListnerStart);
        graph_endDate.setClickable(true);
        graph_endDate.setOnClickListener(dateClickListnerEnd);
        graph_startDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        graph_endDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionbarBackground_blue));
        graph_startDate.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        graph_endDate.setBackgroundResource(R.drawable.textview_roundedcorner_w);
        graph_startDate.setBackgroundResource(R.drawable.textview_roundedcorner_w);
    }


    /**
     * Show the duration text view
     */
    private void showStats_call() {
        String recived = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(recivedCallSeconds),
                TimeUnit.SECONDS.toMinutes(recivedCallSeconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.SECONDS.toSeconds(recivedCallSeconds) % TimeUnit.MINUTES.toSeconds(1));

        String dialed = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(dialedCallSeconds),
                TimeUnit.SECONDS.toMinutes(dialedCallSeconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.SECONDS.toSeconds(dialedCallSeconds) % TimeUnit.MINUTES.toSeconds(1));

        incomingDescription.setText(getResources().getString(R.string.received_call_duration));
        outgoingDescription.setText(getResources().getString(R.string.dialed_call_duration));
        outgoingDetails.setText(dialed);
        incomngDetails.setText(recived);

    }

    /**
     * Builds one line per call type from the three day maps. Each map is walked with its own index
     * counter from 0, and the labels come only from the dialed map's keys, so points line up only
     * because getCallLogData gives all three maps the same keys in the same order. Days were
     * inserted newest first, so the x-axis runs from newest to oldest.
     */
    public void drawLineChartLogs_call() {
        ArrayList<Entry> entry_dialedCalls = new ArrayList<>();
        ArrayList<Entry> entry_recievedCall = new ArrayList<>();
        ArrayList<Entry> entry_missedCall = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int entryCounter = 0;
        Set<String> dialedKeys = hashMapDialedCalls.keySet();
        System.out.println(dialedKeys);
        for (String key : dialedKeys) {
            Integer value = hashMapDialedCalls.get(key);
            // The Entry value is the day's count and its x index is the position of that day in
            // the map; the same positions are used for received and missed.
            entry_dialedCalls.add(new Entry(new Float(value), entryCounter++));
            labels.add(key);
        }
        System.out.println(labels);
        entryCounter = 0;
        Set<String> receivedKeys = hashMapReceivedCalls.keySet();
        for (String key : receivedKeys) {
            Integer value = hashMapReceivedCalls.get(key);
            entry_recievedCall.add(new Entry(new Float(value), entryCounter++));
        }

        entryCounter = 0;
        Set<String> missedKeys = hashMapMissedCalls.keySet();
        System.out.println(missedKeys);
        for (String key : missedKeys) {
            Integer value = hashMapMissedCalls.get(key);
            entry_missedCall.add(new Entry(new Float(value), entryCounter++));
        }
        ArrayList<LineDataSet> dataSets = new ArrayList<>();

        //Creating data set for plotting point in line chart
        LineDataSet DialedCall_LineDataSet = new LineDataSet(entry_dialedCalls, getResources().getString(R.string.dialed));
        DialedCall_LineDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        LineData lineData_dialedcall = new LineData(labels, DialedCall_LineDataSet);
        lineData_dialedcall.setValueFormatter(new MPChartFormatter());
        DialedCall_LineDataSet.setDrawFilled(true);
        DialedCall_LineDataSet.setColor(Color.GREEN);
        DialedCall_LineDataSet.setCircleColor(Color.GREEN);
        DialedCall_LineDataSet.setLabel(getResources().getString(R.string.dialed));
        DialedCall_LineDataSet.setValueFormatter(new MPChartFormatter());
        dataSets.add(DialedCall_LineDataSet);

        LineDataSet RecivedCall_LineDataSet = new LineDataSet(entry_recievedCall, getResources().getString(R.string.received));
        RecivedCall_LineDataSet.setColor(Color.YELLOW);
        RecivedCall_LineDataSet.setCircleColor(Color.YELLOW);
        RecivedCall_LineDataSet.setValueFormatter(new MPChartFormatter());
        dataSets.add(RecivedCall_LineDataSet);

        LineDataSet missedCall_LineDataSet = new LineDataSet(entry_missedCall, getResources().getString(R.string.missed));
        missedCall_LineDataSet.setColor(Color.RED);
        missedCall_LineDataSet.setCircleColor(Color.RED);
        missedCall_LineDataSet.setValueFormatter(new MPChartFormatter());
        dataSets.add(missedCall_LineDataSet);

        // Replaces any chart data, including the empty loading data, with the three data sets over
        // the shared labels.
        LineData lineData = new LineData(labels, dataSets);
        lineChart.setData(lineData);
        // Normally already dismissed and set to null in onPostExecute, so this is only a second
        // guard.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        lineChart.animateY(3000);
    }


    /**
     * Draw Pie chart for call log data
     */
    public void drawPieChart_call() {
        try {
            ArrayList<Entry> pie_entry = new ArrayList<>(); //data entry value creation
            ArrayList<String> labels = new ArrayList<String>(); //Labels to be displayed

            int index = 0;
            if (rejectedCallsCounter > 0) {
                pie_entry.add(new Entry(rejectedCallsCounter, index++));
                labels.add(getResources().getString(R.string.rejected));
            }
            if (missedCallsCounter > 0) {
                pie_entry.add(new Entry(missedCallsCounter, index++));
                labels.add(getResources().getString(R.string.missed));
            }
            if (recievedCallsCounter > 0) {
                pie_entry.add(new Entry(recievedCallsCounter, index++));
                labels.add(getResources().getString(R.string.received));
            }
            if (dialedCallsCounter > 0) {
                pie_entry.add(new Entry(dialedCallsCounter, index++));
                labels.add(getResources().getString(R.string.dialed));
            }
            PieDataSet pieDataSet;
            // When every total is zero, one placeholder slice of value 1 with no values drawn is
            // shown instead, with the no-record text in the centre.
            if (rejectedCallsCounter <= 0 && missedCallsCounter <= 0 && recievedCallsCounter <= 0 && dialedCallsCounter <= 0) {
                pie_entry = new ArrayList<>();
                pie_entry.add(new Entry(1, 0));
                pieDataSet = new PieDataSet(pie_entry, "");
                pieDataSet.setDrawValues(false);
                labels = new ArrayList<String>();
                labels.add("");
                pieDataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
                pieChart.setCenterText(getResources().getString(R.string.no_record));
            } else {
                pieDataSet = new PieDataSet(pie_entry, "");
                pieDataSet.setDrawValues(true);
                pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                pieChart.setCenterText(getResources().getString(R.string.call_log));
                // The centre text is set and then cleared, so a chart with data ends up with no
                // centre text.
                pieChart.setCenterText("");
            }
            PieData pie_data = new PieData(labels, pieDataSet);
            pieChart.setDescription(getResources().getString(R.string.call_log));
            pieChart.setData(pie_data);
            pieChart.animateY(3000);
            pieChart.setCenterTextSize(15f);
        } catch (Exception e) {
        }
    }


    /**
     * Runs getCallLogData on a worker thread, then draws on the main thread. The query fills the
     * fragment's fields directly, so nothing is passed through the AsyncTask result.
     */
    private class CallLogGrahGenerator extends AsyncTask<Void, Void, Void> {

        Context mContext;

        public CallLogGrahGenerator(Context mainContext) {
            mContext = mainContext;
        }

        @Override
        protected Void doInBackground(Void... params) {
            getCallLogData("null");
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Charts are drawn and the buttons re-enabled only after the background query has
            // finished. The date fields stay unclickable until then. A fragment left or rotated
            // away meanwhile is no longer added and draws nothing.
            if (!isAdded()) {
                return;
            }
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            // Controls are re-enabled before drawing, so the pie's centre text is set after
            // enableAllButton clears it.
            enableAllButton();
            drawPieChart_call();
            showStats_call();
            drawLineChartLogs_call();
        }
    }


    /**
     * Load call counts and durations for the selected date range
     */
    public void getCallLogData(String filterType) {
        Uri myPhoneCall = Uri.parse("content://call_log/calls");
        SimpleDateFormat datetime = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat datetime1 = new SimpleDateFormat("HH:mm ss dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        Calendar ourStartDate = Calendar.getInstance();
        Date d1, d2;
        d1 = new Date();
        String starDateLogString;
        try {
            // Parsing "dd-MMM-yyyy" gives midnight of that day in the local time zone; the time
            // fields are then zeroed on it.
            d1 = date.parse(graph_startDate.getText().toString());
            ourStartDate.setTime(d1);
            ourStartDate.set(Calendar.HOUR, 0);
            ourStartDate.set(Calendar.MINUTE, 0);
            ourStartDate.set(Calendar.SECOND, 0);
            starDateLogString = String.valueOf(ourStartDate.getTimeInMillis());
        } catch (ParseException e) {
            // On a parse failure the start falls back to one month before now, with January
            // wrapping to December of the previous year as in onCreateView.
            ourStartDate = Calendar.getInstance(); //Get today month and subtract 1 from it
            Integer month = Calendar.getInstance().get(Calendar.MONTH);
            if (month == 0) {
                month = 11;
                ourStartDate.set(Calendar.YEAR, ((Calendar.getInstance().get(Calendar.YEAR) - 1)));
            } else {
                month = month - 1;
            }
            ourStartDate.set(Calendar.MONTH, month);
            ourStartDate.set(Calendar.HOUR, 0);
            ourStartDate.set(Calendar.MINUTE, 0);
            ourStartDate.set(Calendar.SECOND, 0);
            e.printStackTrace();
        }
        String dateString = date.format(ourStartDate.getTime());
        System.out.println(dateString);
        // Recomputed after the try, so the bound comes from ourStartDate whichever branch ran.
        starDateLogString = String.valueOf(ourStartDate.getTimeInMillis());

        Calendar ourEndDate = Calendar.getInstance();
        String endDateLogString;
        d2 = new Date();
        try {
            d2 = date.parse(graph_endDate.getText().toString());
            ourEndDate.setTime(d2);
            // Moves the end to the last second of the parsed day, so calls made late on the end
            // day still fall within the inclusive bound.
            ourEndDate.set(Calendar.HOUR, 23);
            ourEndDate.set(Calendar.MINUTE, 59);
            ourEndDate.set(Calendar.SECOND, 59);
            endDateLogString = String.valueOf(ourEndDate.getTimeInMillis());
        } catch (ParseException e) {
            ourEndDate = Calendar.getInstance();
            ourEndDate.set(Calendar.HOUR, 23);
            ourEndDate.set(Calendar.MINUTE, 59);
            ourEndDate.set(Calendar.SECOND, 59);
            e.printStackTrace();
        }
        String dateString1 = date.format(ourEndDate.getTime());
        System.out.println(dateString1);
        endDateLogString = String.valueOf(ourEndDate.getTimeInMillis());


        String[] arguments = {starDateLogString, endDateLogString};
        // All totals are reset before the query, so each load replaces the previous results rather
        // than adding to them.
        dialedCallSeconds = Long.valueOf("0");
        recivedCallSeconds = Long.valueOf("0");
        dialedCallsCounter = 0;
        recievedCallsCounter = 0;
        missedCallsCounter = 0;
        rejectedCallsCounter = 0;
        // New maps are created rather than cleared; the drawing methods read whichever map the
        // field refers to when they run.
        hashMapDialedCalls = new LinkedHashMap<>();
        hashMapReceivedCalls = new LinkedHashMap<>();
        hashMapMissedCalls = new LinkedHashMap<>();
        // Both bounds are inclusive epoch milliseconds. The DESC order is what keeps same-day rows
        // together for the prevDay check below; a different order would split one day into
        // several entries.
        Activity activity = getActivity();
        // Runs in the background: the fragment may have been left or rotated away by now.
        if (activity == null) {
            return;
        }
        // Sorting by DATE DESC returns rows newest first, which the per-day grouping below depends
        // on.
        Cursor phones = activity.getContentResolver().query(myPhoneCall, null, CallLog.Calls.DATE + "  >= " + starDateLogString + " AND " + CallLog.Calls.DATE + " <= " + endDateLogString, null, CallLog.Calls.DATE + " DESC");
        // prevDay starts as the current second as a number string. That never equals a
        // "dd-MMM-yyyy" day, so the first row always starts a new day.
        Integer prevDate = Calendar.getInstance().get(Calendar.SECOND);
        String prevDay = Integer.toString(prevDate);
        try {
            while (phones.moveToNext()) {
                String id = phones.getString(phones.getColumnIndex(CallLog.Calls._ID));
                String phoneNumber = phones.getString(phones.getColumnIndex(CallLog.Calls.NUMBER));
                String callDateMillis = phones.getString(phones.getColumnIndex(CallLog.Calls.DATE));
                // Each row's millisecond DATE is formatted into the same day pattern used for the
                // map keys and the date fields.
                String callDate = datetime.format(new Date(Long.parseLong(callDateMillis)));
                String callDay = date.format(new Date(Long.parseLong(callDateMillis)));
                System.err.println(callDay);
                // DURATION is read as seconds and summed only for incoming and outgoing rows.
                Long callDuration = Long.valueOf(phones.getString(phones.getColumnIndex(CallLog.Calls.DURATION)));
                String callType = phones.getString(phones.getColumnIndex(CallLog.Calls.TYPE));
                int callTypeInt = Integer.parseInt(callType);
                if (callTypeInt == CallLog.Calls.INCOMING_TYPE) {
                    recivedCallSeconds += callDuration;
                    recievedCallsCounter++;
                    // Rows arrive newest first, so all calls of one day are adjacent. A day's
                    // counter is only incremented while prevDay still holds that day and the map
                    // already has the key. Otherwise the day is started afresh with a count of 1.
                    if (prevDay.equalsIgnoreCase(callDay) && hashMapReceivedCalls.get(callDay) != null) {
                        Integer value = hashMapReceivedCalls.get(callDay);
                        value += 1;
                        hashMapReceivedCalls.put(callDay, value);
                    } else {
                        // A new day also gets 0 in the dialed and missed maps, so all three maps
                        // receive the key in the same step and keep the same order. A later dialed
                        // or missed row of that day then finds a non-null value to increment. For
                        // example, one day's rows outgoing, incoming, outgoing give dialed 2,
                        // received 1, missed 0.
                        hashMapReceivedCalls.put(callDay, 1);
                        hashMapDialedCalls.put(callDay, 0);
                        hashMapMissedCalls.put(callDay, 0);
                        prevDay = callDay;
                    }
                }
                // Outgoing rows follow the same day rule, seeding the received and missed maps
                // with 0 when a day starts.
                if (callTypeInt == CallLog.Calls.OUTGOING_TYPE) {
                    dialedCallSeconds = dialedCallSeconds + callDuration;
                    dialedCallsCounter++;
                    if (prevDay.equalsIgnoreCase(callDay) && hashMapDialedCalls.get(callDay) != null) {
                        Integer value = hashMapDialedCalls.get(callDay);
                        value += 1;
                        hashMapDialedCalls.put(callDay, value);
                    } else {
                        hashMapDialedCalls.put(callDay, 1);
                        hashMapReceivedCalls.put(callDay, 0);
                        hashMapMissedCalls.put(callDay, 0);
                        prevDay = callDay;
                    }
                }
                // Missed rows count toward the total and their day but add no duration.
                if (callTypeInt == CallLog.Calls.MISSED_TYPE) {
                    missedCallsCounter++;
                    if (prevDay.equalsIgnoreCase(callDay) && hashMapMissedCalls.get(callDay) != null) {
                        Integer value = hashMapMissedCalls.get(callDay);
                        value += 1;
                        hashMapMissedCalls.put(callDay, value);
                    } else {
                        hashMapMissedCalls.put(callDay, 1);
                        hashMapReceivedCalls.put(callDay, 0);
                        hashMapDialedCalls.put(callDay, 0);
                        prevDay = callDay;
                    }

                }
                // Rejected rows only raise the pie total; they get no day entry and no duration,
                // so a day with only rejected calls is missing from the line chart.
                if (callTypeInt == CallLog.Calls.REJECTED_TYPE) {
                    rejectedCallsCounter++;
                }
            }
        } catch (Exception e) {
        } finally {
            if (phones != null && !phones.isClosed()) {
                phones.close();
            }
        }
        System.err.println(hashMapDialedCalls);
        System.err.println(hashMapMissedCalls);
        System.err.println(hashMapReceivedCalls);
        System.err.println("exception");
    }

    /**
     * Load a full screen ad and show it once loaded
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }


    /**
     * Display the loaded full screen ad
     */
    private void showInterstitial() {
        // Guards the show call, so a callback arriving without a loaded ad does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void lowerMenuFunction(View v) {
    }

}
