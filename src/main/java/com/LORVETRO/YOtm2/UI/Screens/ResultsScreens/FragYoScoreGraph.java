/*
 * Plots test scores as a paged chart, four results per page. onCreateView loads the results either
 * from the demo tests or by parsing Tests.xml under the info path, reverses their order, hands
 * them to an AndroidGraphViewManager and draws the first page through showData. The field from
 * holds the index of the first result on the current page. The two page controls shift it by
 * column_limit and redraw, while the back and next helpers toggle their own visibility and that of
 * the shared navigation row. The screen's next button opens a general information screen.
 */
package com.LORVETRO.YOtm2.UI.Screens.ResultsScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.results_item_data.ResultsArchiveItemData;
import com.LORVETRO.YOtm2.GlobalData.results_item_data.ResultsXmlParser;
import com.LORVETRO.YOtm2.GlobalData.tests_results.Result;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.AndroidGraphViewManager;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragMoreOnResult;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragYoScoreGraph extends FragGeneralScreen{

    /*--- Private Variables ---*/
    private AndroidGraphViewManager GVM;
    private GraphView graph;

    //Next prev\back pages
    private LinearLayout layBackPage;
    private LinearLayout layNextPage;
    private LinearLayout layNavPage;

    List<Result> resultsList=null;
    List<DataPoint> dataPointList;
    ArrayList<String> dates;

    /**
     * Index into resultsList of the first result on the page; column_limit is the page size.
     */
    int from = 0;
    int column_limit = 4;

    public FragYoScoreGraph() {
        this.dataPointList = new ArrayList<>();
        this.dates = new ArrayList<>();
    }

    //OnCreateView:
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set layout and optional OnClick listener
        setLayoutID(R.layout.fragment_yo_score_graph);
        setOnClickListener(onClickListener);

        //Create view
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        enableMenu(true);
        //Set screen strings from code:
        setTitle(getResString(R.string.scrn_track_yo_score));
        setNextButton(getResString(R.string.btn_yo_score_graph_next));

        // Deferred until the view is built; shrinks oversize page labels and then gives both of
        // them one common, smallest text size.
        addPostViewEvent(new Runnable() {
            @Override
            public void run() {
                TextView txtNext = rootView.findViewById(R.id.txtNext);
                TextView txtBack = rootView.findViewById(R.id.txtBack);
                optimizeOversizeText(new TextView[]{txtNext,  txtBack});
                adjustAllToSmallestTextSize(txtNext, txtBack);

            }
        });

        FBLog.d(TAG, "-> Update resultsList");
        if(GVC.getDemoMode())
        {
            // SetDummyList appends to this field rather than to a local list, so it has to be a
            // fresh list before that call.
            resultsList = new ArrayList<>();
            resultsList = SetDummyList();
        }
        else
            resultsList = new ResultsXmlParser(getResultsStream()).getResultList();

        FBLog.d(TAG, "<- Update resultsList");
        // Reversed once here. showData reverses each page again, so within a page the points
        // follow the parser's original order.
        java.util.Collections.reverse(resultsList);
        FBLog.d(TAG, resultsList.size()+ "");


        //set Click listeners of "previous" and "next" pages
        layBackPage = rootView.findViewById(R.id.layBackPage);
        layBackPage.setOnClickListener(onClickListener);
        layNextPage = rootView.findViewById(R.id.layNextPage);
        layNextPage.setOnClickListener(onClickListener);
        layNavPage = rootView.findViewById(R.id.layNavPage);


        //page buttons start hidden
        setBackPageButton(false);
        setNextPageButton(false);
        if(resultsList.size() <= column_limit)
        {
            FBLog.d(TAG, "Set \"previous\" and \"PreviousRecords\" visibility.");
        }


        //draw graph with data
        graph = (GraphView)rootView.findViewById(R.id.graph);
        GVM = new AndroidGraphViewManager(this,graph);
        // The manager needs the full list before showData asks it to draw a page.
        GVM.setResultList(resultsList);
        FBLog.d(TAG, "Invoke \"showData\" function.");
        showData(from);
        return rootView;

    }

    /**
     * Turns each demo test into a Result with its score and a file name. The name is the test's
     * timestamp in yyyyMMdd_HHmmss_SSS form followed by -score, the score and .mp4, e.g. a score
     * of 50 ends in -score50.mp4.
     */
    private List<Result> SetDummyList()
    {
        SimpleDateFormat FileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

        String info_path  = GVC.infoPath;

        File videosList = new File(info_path+"/MySpermVideos");
        ArrayList<ResultsArchiveItemData> visableDataList = TestsResults.getDemoTests(getMainActivity());

        for (ResultsArchiveItemData item : visableDataList) {
            Result result = new Result();
            result.setYoScore(item.yoScore);
            String fdn= FileNameFormat.format(item.getDateTimeStamp())+"-score"+item.yoScore.toString()+".mp4";
            result.setFileName(fdn);
            resultsList.add(result);
        }
        return resultsList;
    }

    private void showData(int from){

        // Example with 10 results: from 0 gives to 3, and since 4 < 10 the back control shows.
        // from 8 gives to 11, and since 12 >= 10 to becomes 10 and the back control hides; only
        // indices 8 and 9 then pass the bound check below.
        int to = from + column_limit - 1;

        if(to+1 >= resultsList.size()){
            to = resultsList.size();
            setBackPageButton(false);
        }
        else{
            setBackPageButton(true);
        }
        FBLog.d(TAG,"from: "+from + " to: "+to);

        dataPointList = new ArrayList<DataPoint>();
        dates = new ArrayList<>();

        for(int i=from; i<=to; i++){

            if(i<resultsList.size()) {
                Result result = resultsList.get(i);
                FBLog.d(TAG,result.getFileName()+" " +result.getFormattedDate());
                dates.add(result.getFormattedDate());
                dataPointList.add(new DataPoint(result.getId(), result.getYoScore(), i));
            }

        }
        FBLog.d(TAG, "Call \"Collections.reverse\"");
        // Points and date labels are reversed together so each label stays aligned with its point.
        Collections.reverse(dataPointList);
        Collections.reverse(dates);

        // With no results at all the chart is left as it is.
        if(resultsList.size() != 0)
            GVM.updateChart(dataPointList, (String[]) dates.toArray(new String[dates.size()]));

    }

    /**
     * When Tests.xml is missing, the exception is printed and null is handed to the parser.
     */
    private InputStream getResultsStream(){

        String rawVidoesPath = GVC.videosPath;
        String info_path  = GVC.infoPath+"/Tests.xml";

        File wrtiePath = new File(info_path);
        InputStream inputStream = null;
        try{
            inputStream = new FileInputStream(wrtiePath);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    //GoNextClicked:
    @Override
    public void onNextClicked(){
        //Open next screen fragment:
        callFragmentWithBack(new FragMoreOnResult("general"));
    }

    /*-------------------------------*/
    /*--- Button Events Callbacks ---*/
    /*-------------------------------*/

    //Next,Prev page click
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Moves one page further along resultsList. It does nothing when from + 4 already
                // reaches the end, e.g. with 10 results from goes 0, 4, 8 and stops there.
                case R.id.layBackPage:
                    if(from + column_limit >= resultsList.size())
                        return;
                    from = from + column_limit;
                    if(from < 0)
                        from = 0;
                    showData(from);
                    setNextPageButton(true);
                break;

                // Moves one page back toward index 0, clamps at 0 and hides itself there. It then
                // forces the back control visible after showData has set it.
                case R.id.layNextPage:
                    from = from - column_limit;
                    if(from <= 0){
                        from = 0;
                        setNextPageButton(false);
                    }
                    showData(from);
                    setBackPageButton(true);
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Showing either page control also shows the navigation row that holds both of them.
     */
    private void setBackPageButton(boolean status){
        if(status){
            layBackPage.setVisibility(View.VISIBLE);
            setNavPageLayout(true);
        } else {
            layBackPage.setVisibility(View.INVISIBLE);
            if(layNextPage.getVisibility() == View.VISIBLE){
                setNavPageLayout(false);
            }
        }
    }

    private void setNextPageButton(boolean status){
        if(status){
            layNextPage.setVisibility(View.VISIBLE);
            setNavPageLayout(true);
        } else {
            layNextPage.setVisibility(View.INVISIBLE);
            if(layBackPage.getVisibility() == View.VISIBLE){
                setNavPageLayout(false);
            }
        }
    }

    private void setNavPageLayout(boolean status){
        if(status){
            layNavPage.setVisibility(View.VISIBLE);
        } else {
            layNavPage.setVisibility(View.INVISIBLE);
        }
    }
}
