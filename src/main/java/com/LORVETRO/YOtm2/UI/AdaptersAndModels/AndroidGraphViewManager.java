/*
 * Draws up to four results as bars in a fixed six-slot bar chart on a GraphView and opens a dialog
 * when a bar is tapped. updateChart places the given points and labels into the slots, styles the
 * graph and attaches the tap listener. The listener reads resultList, which setResultList
 * replaces, to choose the previous score and the dialog position. It also writes the tapped score
 * and result index into the fragment's GVC and the previous score into the app's global object.
 * While the dialog is open the listener is detached, and it is re-attached when the dialog is
 * dismissed, so a second tap cannot open a second dialog.
 */
package com.LORVETRO.YOtm2.UI.AdaptersAndModels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.Result;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.ValueDependentColor;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.List;

public class AndroidGraphViewManager {

    FragGeneralScreen fragment;
    MainActivity activity;

    BarGraphSeries<DataPoint> series;
    /**
     * Starts empty, so a tap before setResultList sees size 0.
     */
    List<Result> resultList = new ArrayList<>();

    int CurrentPosition= -1, PrePosition = -2;
    GraphView graph;
    int screenHeight;
    int screenWidth;

    public void setResultList(List<Result> resultList) {
        this.resultList = resultList;
    }

    /**
     * The activity is read from the fragment here, so the fragment must already return its
     * MainActivity when this manager is built.
     */
    public AndroidGraphViewManager(FragGeneralScreen fragment, GraphView graph){
        this.fragment = fragment;
        activity = fragment.getMainActivity();
        this.graph = graph;
    }



    private OnDataPointTapListener onDataPointTapListener = new OnDataPointTapListener() {
        @Override
        public void onTap(Series series, DataPointInterface dataPoint) {

            // Detached first so further taps are ignored until the dismiss listener below
            // re-attaches it.
            series.setOnDataPointTapListener(null);



            // Records in the package-named preferences that the score graph was tapped; the flag
            // is only written while it is still false.
            SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

            boolean bIsClickOnYOScoreGraph = sp.getBoolean("IsClickOnYOScoreGraph", false);

            if(! bIsClickOnYOScoreGraph) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("IsClickOnYOScoreGraph", true);
                editor.apply();
            }




            final CustomDialog dialog = new CustomDialog(activity, 15);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    series.setOnDataPointTapListener(onDataPointTapListener);
                }
            });

            dialog.setPrevFragment(1);
            // Rounds the tapped bar's height to the nearest int as the current score.
            fragment.GVC.setCurrentYoScore(Math.round((float)dataPoint.getY()));
            // getPosition is the third value passed to the DataPoint in updateChart, not the bar's
            // x slot.
            fragment.GVC.setSelectedResultIndex(TestsResults.getNoneLowIndex(activity,dataPoint.getPosition(), fragment.GVC.getDemoMode()), fragment.GVC.getDemoMode());
            // For the last result there is no previous score, so -1 is stored and the dialog opens
            // at position 0.
            if(dataPoint.getPosition() == resultList.size() - 1){

                GlobalVarClass.getApp().setPrevYoScore(-1);
                dialog.setPosition(0);
                dialog.show();
            }else {
                // Position 0 with more than one result takes the score of entry 1 as the previous
                // one and opens the dialog at the last index; with size 3 that is entry 1's score
                // and position 2.
                if(dataPoint.getPosition() == 0){
                    if(resultList.size() > 1){

                        GlobalVarClass.getApp().setPrevYoScore(resultList.get(1).getYoScore());
                        dialog.setPosition(resultList.size() - 1);
                        dialog.show();
                    }else {
                        GlobalVarClass.getApp().setPrevYoScore(-1);
                        dialog.setPosition(0);

                        dialog.show();
                    }
                }else {
                    // This reduces to position + 1, the entry after the tapped one; with size 4
                    // and position 2 it gives 3. Because this branch excludes the last position,
                    // the index stays within the list.
                    int index = resultList.size() - (resultList.size() - dataPoint.getPosition()) + 1;
                    if(index == -1){
                        GlobalVarClass.getApp().setPrevYoScore(-1);
                    }else {
                        GlobalVarClass.getApp().setPrevYoScore(resultList.get(index).getYoScore());
                    }

                    // Reduces to the tapped position itself.
                    dialog.setPosition(resultList.size() - (resultList.size() - dataPoint.getPosition()));
                    dialog.show();
                }
            }


        }
    };

    public enum PhoneModel{ GalaxyJ7, OPPO, ELSE}

    /**
     * Matches substrings of Build.MODEL; any model that contains neither gives ELSE.
     */
    public PhoneModel GetDeviceModel(){

        PhoneModel Model = PhoneModel.ELSE;

        if(Build.MODEL.toString().contains("J710F")){
            Model = PhoneModel.GalaxyJ7;
        }
        else if(Build.MODEL.toString().contains("A1601")){
            Model = PhoneModel.OPPO;
        }

        return Model;
    }

    /**
     * xLabelList needs at least list.size() entries, one label for each point in the same order.
     */
    public void updateChart(List<DataPoint> list, String[] xLabelList) {

        FBLog.d("FragYoScoreGraph", list.size() + " " + xLabelList.length );

        // The chart always has six slots; unused slots get empty bars and labels
        DataPoint[] valList = new DataPoint[6];
        String[] xLabelList2 = new String[6];
        // Slot 0 is always an empty bar at x = 1, the left edge of the viewport fixed below.
        valList[0] = new DataPoint(1,0);
        xLabelList2[0] = "";
        for (int i = 1; i <= list.size(); i++) {

            // Each case centres the real bars among the six slots and fills the leftover slots
            // with empty bars and labels on the first pass: 1 point goes to slot 2, 2 points to
            // slots 2 to 3, 3 points to slots 1 to 3, and 4 points to slots 1 to 4.
            switch (list.size()){
                case 1:
                    if( i == 1){
                        valList[1] = new DataPoint(2,0);
                        valList[3] = new DataPoint(4,0);
                        valList[4] = new DataPoint(5,0);
                        valList[5] = new DataPoint(6,0);
                        xLabelList2[1] = "";
                        xLabelList2[3] = "";
                        xLabelList2[4] = "";
                        xLabelList2[5] = "";
                    }
                    // With one point, i = 1 puts it in slot 2 at x = 3 with the label at index 2.
                    valList[i + 1] = new DataPoint(i + 2,list.get(i - 1).getY(),list.get(i - 1).getPosition());
                    xLabelList2[1+i] = xLabelList[i - 1];
                    break;
                case 2:
                    if( i == 1){
                        valList[1] = new DataPoint(2,0);
                        valList[4] = new DataPoint(5,0);
                        valList[5] = new DataPoint(6,0);
                        xLabelList2[1] = "";
                        xLabelList2[4] = "";
                        xLabelList2[5] = "";
                    }
                    valList[i + 1] = new DataPoint(i + 2,list.get(i - 1).getY(),list.get(i - 1).getPosition());
                    xLabelList2[1+i] = xLabelList[i - 1];
                    break;
                case 3:
                    if( i == 1) {
                        valList[4] = new DataPoint(5, 0);
                        valList[5] = new DataPoint(6, 0);
                        xLabelList2[4] = "";
                        xLabelList2[5] = "";
                    }
                    // With three points, i = 1 to 3 fill slots 1 to 3 at x = 2 to 4.
                    valList[i] = new DataPoint(i + 1,list.get(i - 1).getY(),list.get(i - 1).getPosition());
                    xLabelList2[i] = xLabelList[i - 1];
                    break;
                case 4:
                    valList[i] = new DataPoint(i + 1,list.get(i - 1).getY(),list.get(i - 1).getPosition());
                    if( i == 1) {
                        valList[5] = new DataPoint(6, 0);
                        xLabelList2[5] = "";
                    }
                    xLabelList2[i] = xLabelList[i - 1];
                    break;
            }
        }

        // Screen size in pixels is passed to the series and also sets the label text size below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;

        series = new BarGraphSeries<DataPoint>(valList, activity, widthPixels, heightPixels);

        // Passes the count of real bars, not the six slots.
        graph.getGridLabelRenderer().setNumberOfNotEmptyColumns(list.size());
        // Clearing first makes a repeat call replace the bars instead of stacking a second series.
        graph.removeAllSeries();
        graph.addSeries(series);

        graph.getGridLabelRenderer().setHorizontalLabelsColor(-7829368);
        graph.setBackgroundColor(Color.argb(255,26,27,29));

        for (int i = 0 ; i < 6;i++){
            FBLog.d("FragYoScoreGraph", xLabelList2[i]);
        }
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);

        for(int i = 0 ; i < xLabelList2.length;i++) {
            FBLog.d("FragYoScoreGraph", xLabelList2[i]);
        }

        // The six labels match the six slots because the x range is fixed at 1 to 6 and six
        // horizontal labels are requested.
        staticLabelsFormatter.setHorizontalLabels(xLabelList2);
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        graph.getGridLabelRenderer().setNumHorizontalLabels(6);

        graph.getViewport().setScrollable(false);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(1);
        graph.getViewport().setMaxX(6);

        // A fixed 0 to 100 y range keeps bar heights comparable between calls regardless of the
        // data.
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMaxY(100);
        graph.getViewport().setMinY(0.0);

        series.setAnimated(true);


        // Integer division; a 1080-pixel-wide screen gives 30, which is then applied in SP units.
        int textSize = (int)(widthPixels / 36);

        graph.getGridLabelRenderer().setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graph.getGridLabelRenderer().setGridColor(-7829368);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graph.getGridLabelRenderer().setNumVerticalLabels(11);
        series.setValueDependentColor(new ValueDependentColor<DataPoint>() {
            @Override
            public int get(DataPoint data) {

                View view = new ImageView(activity);

                int id = 0;
                int R = 0, G = 0, B = 0;
                id = activity.getResources().getIdentifier("src_" + (int) data.getY(), "drawable", activity.getPackageName());
                ((ImageView) view).setImageResource(id);

                R = 0;
                // The green channel grows with the value and is capped at 255; y = 50 gives 96.875
                // + 80.623 = 177.498, cast to 177, and y = 100 gives over 274, so 255.
                G = Math.min(255, (int)Math.abs((data.getY() * 1.9375 + 80.623)));
                B = 0;

                return Color.rgb(R, G, B);
            }
        });

        series.setSpacing(32);
        series.setDataWidth(1.2);
        series.setValuesOnTopColor(0xffff0000);

        // Attached last, after the series is fully styled, so a tap always acts on the new series.
        series.setOnDataPointTapListener(onDataPointTapListener);

    }

}
