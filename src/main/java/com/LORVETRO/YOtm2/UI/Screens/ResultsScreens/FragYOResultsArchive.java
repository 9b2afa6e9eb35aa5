/*
 * Shows the archive of past test results as a list, one row per test, with a score-colored badge,
 * title and message. In onCreateView the rows come either from the demo tests or from
 * TestsResults.tests mapped through buildRealData, and updateListViewTests computes every row's
 * texts, color and image up front into parallel arrays that the adapter reads by position.
 * visableDataList holds whichever set is shown, and onResume reads it to decide whether the graph
 * button appears, so onCreateView must have filled it first. Tapping a row opens that test's
 * detail screen, the back button goes home and the next button opens the score graph.
 */
package com.LORVETRO.YOtm2.UI.Screens.ResultsScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.results_item_data.ResultsArchiveItemData;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;

import java.io.File;
import java.util.ArrayList;

public class FragYOResultsArchive extends FragGeneralScreen {

    ListView listViewTests;
    /**
     * In demo mode this stays the empty list set in the constructor, so the emptiness check in
     * onCreateView sees zero there.
     */
    ArrayList<ResultsArchiveItemData> dataList;
    ArrayList<ResultsArchiveItemData> visableDataList;
    /**
     * Only filled in demo mode; row clicks in demo mode read it by position.
     */
    ArrayList<ResultsArchiveItemData> demoDataList;
    TestsResults testsResults;

    public FragYOResultsArchive() {
        dataList = new ArrayList<ResultsArchiveItemData>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        putPref("showCleanPopup", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set layout and optional OnClick listener
        setLayoutID(R.layout.fragment_yo_results_archive);
        setOnClickListener(onClickListener);

        //Create view
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        enableMenu(true);

        //Set screen strings from code:
        setTitle(getResString(R.string.scrn_yo_results_archive));
        setBackButton(getResString(R.string.btn_back));
        setNextButton(getResString(R.string.btn_result_graph));

        //Disable Android back button:
        setBackPressedEnabled(false);

        FBLog.d(TAG, "FragYOResultsArchive: Start initializing fragment.");

        FBLog.d(TAG, "FragYOResultsArchive: End initializing fragment.");

        FBLog.d(TAG, "Create listViewTests - ListView");
        listViewTests = rootView.findViewById(R.id.elvMain);

        FBLog.d(TAG,"Update list touchFrame.");
        String rawVidoesPath = GVC.videosPath;
        String infoPath = GVC.infoPath;
        File sperVideos = new File(GVC.videosPath + "/MySpermVideos");
        String videosPath = GVC.videosPath;
        testsResults = new TestsResults(getMainActivity());
        // Demo mode shows the sample tests and keeps them in both demoDataList and
        // visableDataList. Otherwise the stored tests are converted in the same order as
        // TestsResults.tests, which the row click relies on when it indexes that list by position.
        if(GVC.getDemoMode()) {
            demoDataList = visableDataList = TestsResults.getDemoTests(getMainActivity());
            FBLog.d(TAG, "Demo mode is active.");
            updateListViewTests(demoDataList);
        }else{
            dataList = buildRealData(TestsResults.tests);
            visableDataList = dataList;
            updateListViewTests(dataList);
        }

        FBLog.d(TAG,"List touchFrame updated successfully.");

       FBLog.d(TAG, "dataList - number of tests: "+dataList.size());

        // IsArchiveEmpty is stored on every creation. Outside demo mode an empty archive redirects
        // straight to the home screen. In demo mode dataList is empty here, so the flag is stored
        // as true and the screen stays.
        if(dataList.size()==0) {
            putMainDB("IsArchiveEmpty", true);
            if(!GVC.getDemoMode()) {//No tests outside demo mode - send to home screen
                callFragment(new FragHome());
            }
        } else {
            putMainDB("IsArchiveEmpty", false);
        }

        //Return created view
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        //Graph button is shown only if some test has a positive score
        for(ResultsArchiveItemData item : visableDataList){
            if(item.yoScore > 0){
                setNextButton(View.VISIBLE);
                return;
            }
        }
        setNextButton(View.GONE);

    }

    /**
     * Maps each stored test to an archive row in the same order, carrying its score, full path and
     * file name. The status is 0 when the MSC text parses to 6 or more and 1 otherwise, e.g. "7.5"
     * gives 0 and "5" gives 1. A value that does not parse throws NumberFormatException and ends
     * the build.
     */
    private ArrayList<ResultsArchiveItemData> buildRealData(ArrayList<TestResultItem> arr){

        FBLog.d(TAG, "Invoke to \"buildRealData\" function.");

        ArrayList<ResultsArchiveItemData> archiveArr = new ArrayList<>();
        int len = arr.size();

        for(int i=0; i < len; i++){
            TestResultItem item = arr.get(i);
            ResultsArchiveItemData temp = new ResultsArchiveItemData(getMainActivity(), item.yoScore, item.FullPath, item.FileName);
            if(Double.parseDouble(item.MSC) >= 6)
                temp.setStatusInt(0);
            else
                temp.setStatusInt(1);
            archiveArr.add(temp);
        }

        return archiveArr;
    }


    /**
     * A null list leaves the current adapter in place. Everything a row shows is computed once
     * here into arrays indexed by position, so the adapter never reads data_list again and later
     * changes to that list do not reach the rows.
     */
    private void updateListViewTests(ArrayList<ResultsArchiveItemData> data_list){
        if(data_list == null)
            return;

        ArrayList<String> archiveStrData = new ArrayList<>();

        int items_amount = data_list.size();
        String[] time_stamp = new String[items_amount];
        String[] title = new String[items_amount];
        String[] yo_score_str = new String[items_amount];
        String[] message = new String[items_amount];
        int[] text_color = new int[items_amount];
        int[] img_score = new int[items_amount];

        for(int i=0; i<items_amount; i++){
            ResultsArchiveItemData archive_item_data = data_list.get(i);
            Integer yo_score = archive_item_data.getYoScore();
            time_stamp[i] = archive_item_data.getTimeStampStr();
            yo_score_str[i] = archive_item_data.getYoScoreStr();

            // Only scores 10 to 30, 40 to 60 and 70 to 90 get the pass title and message, colored
            // orange, yellow and green. Any other value, such as 0, 35 or 100, falls to the red
            // low-score case.
            if(yo_score >= 10 && yo_score <= 30){
                title[i] = getResString(R.string.txt_analyzing_alert_pass_title_one_line);
                message[i] = getResString(R.string.txt_analyzing_alert_pass_message1);
                text_color[i] = getResources().getColor(R.color.score_tag_orange);
                img_score[i] = R.drawable.img_score_orange;
            } else if (yo_score >= 40 && yo_score <= 60) {
                title[i] = getResString(R.string.txt_analyzing_alert_pass_title_one_line);
                message[i] = getResString(R.string.txt_analyzing_alert_pass_message1);
                text_color[i] = getResources().getColor(R.color.score_tag_yellow);
                img_score[i] = R.drawable.img_score_yellow;

            } else if (yo_score >= 70 && yo_score <= 90) {
                title[i] = getResString(R.string.txt_analyzing_alert_pass_title_one_line);
                message[i] = getResString(R.string.txt_analyzing_alert_pass_message1);
                text_color[i] = getResources().getColor(R.color.score_tag_green);
                img_score[i] = R.drawable.img_score_green;
            } else {
                title[i] = getResString(R.string.txt_analyzing_alert_low_title);
                message[i] = getResString(R.string.txt_analyzing_alert_low_message1);
                text_color[i] = getResources().getColor(R.color.score_tag_red);
                img_score[i] = R.drawable.img_score_red;
            }

        }

        // getItem returns null and getItemId returns 0, so anything using this adapter has to work
        // by position, as the row click does.
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items_amount;
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {

                // A recycled row is reused as given and every field is set again below, so no
                // value from its previous position survives.
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.custom_listview_row, null);

                TextView txtTimeStamp = (TextView) view.findViewById(R.id.txtTimeStamp);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                TextView txtYoScore = (TextView) view.findViewById(R.id.txtYoScore);
                TextView txtMessage1 = (TextView) view.findViewById(R.id.txtMessage1);
                ImageView imgScore = (ImageView) view.findViewById((R.id.imgScore));

                txtTimeStamp.setText(time_stamp[i]);
                txtTitle.setText(title[i]);
                txtYoScore.setText(yo_score_str[i]);
                txtMessage1.setText(message[i]);
                txtTitle.setTextColor(text_color[i]);
                txtYoScore.setTextColor(text_color[i]);

                imgScore.setImageResource(img_score[i]);

                // The listener is set again on each bind so it captures this row's own position i.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Demo rows are oldest first, as the score graph counts them in demo mode.
                        GVC.setSelectedResultIndex(i, GVC.getDemoMode());
                        FragMyTestResult fr;
                        if(!GVC.getDemoMode()) {
                            // Position i indexes TestsResults.tests directly; this matches because
                            // the rows were built from that list in order.
                            fr = new FragMyTestResult(TestsResults.tests.get(i), time_stamp[i]);
                        }
                        else {
                            ResultsArchiveItemData rai = demoDataList.get(i);
                            fr = new FragMyTestResult(rai.yoScore, rai.videoName);
                        }

                        callFragmentWithBack(fr);

                        FBLog.d(TAG, "Item clicked: "+i);
                    }
                });
                return view;
            }
        };

        // Replacing the adapter and selecting row 0 shows the list from its first row.
        listViewTests.setAdapter(adapter);
        listViewTests.setSelection(0);

    }


    //GoBackClicked:
    @Override
    public void onBackClicked(){
        //Open home screen fragment:
        callFragment(new FragHome());
    }

    //GoNextClicked:
    @Override
    public void onNextClicked(){


        // Opened with back navigation, so leaving the graph returns to this list.
        FragYoScoreGraph newFrag=new FragYoScoreGraph();
        callFragmentWithBack(newFrag);
    }



}
