/*
 * Content screen that explains one test result. updateCategory picks a message category by
 * comparing the selected result's score with its neighbour's, unless a debug key or an already set
 * category takes precedence. initVariables resolves currentTestIndex from GVC and fills the
 * "@score@" placeholder with that score. Both read results through the two private helpers, which
 * pass GVC's demo-mode flag along.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragMoreOnResult  extends FragGeneralContentScreen {
		
	private final String TAG = this.getClass().getSimpleName();	
	
	/**
	 * Stays null until initVariables assigns it; with category "general" outside demo mode,
	 * initVariables does not assign it.
	 */
	private Integer currentTestIndex;
	
	public FragMoreOnResult(){ category= null;};
	public FragMoreOnResult(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("more_on_result");
		setDominantColor(R.color.content_more_on);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setNextButton(View.GONE);
		setBackButton(getResString(R.string.btn_back1));
		
		return 	 rootView;
	}

	@Override
	protected void initVariables() {
		// Any category other than "general" uses the result selected in GVC; "general" uses index
		// 0, and only in demo mode.
		if(category == null || !category.equals("general"))
			currentTestIndex = GVC.getSelectedResultIndex();
		else if(GVC.getDemoMode())
			currentTestIndex = 0;
		
		FBLog.i(TAG, "currentTestIndex: " + currentTestIndex);
		if(currentTestIndex != null){
			Integer current_score = getYoScore(currentTestIndex);
			addReplaceString("@score@", String.valueOf(current_score));
		}
	}
	
	@Override
	protected void updateCategory(){
		
		// A debug key overrides all score-based selection.
		String UCK = GVC.debug.moreOnCategory;
		if(UCK != null){//USE CUSTOM KEY FROM DEBUG
			category = UCK;
			return;
		}
		
		TestsResults testsResults = new TestsResults(getMainActivity());
		int Test_Result_Size = getTestResultSize();
		
		
		if(Test_Result_Size == 0){//FIRST TIME
			category = defaultCategory;
			return;
		}		

		// A category that is already set is kept; the score comparison runs only while it is null.
		if(category == null){
			
			Integer current_score = getYoScore(currentTestIndex);
			Integer previous_score = null;
			Integer category_index = null;
			
			// The neighbour index steps toward the end flagged as last. With size 3 in normal
			// order, index 2 is last and index 0 is compared with index 1; in reversed order,
			// index 0 is last and index 2 is compared with index 1.
			boolean is_last_test = Test_Result_Size == currentTestIndex + 1;
			int padding = 1;
			
			if(GVC.getResultIndexReverse()){
				is_last_test = currentTestIndex == 0;
				padding = -1;
			}
			
			//////////
			if(is_last_test){
				if(current_score == 0){
					//zero score on the last result
					category_index = 13;
				}else{
					//last result: compare with itself
					previous_score = current_score; 
				}
			}else{
				previous_score = getYoScore(currentTestIndex + padding);
			}
			
			// Scores fall into the bands 0, 10–30, 40–60 and 70–90; a score outside them, such as
			// 35 or 95, leaves category_index null, so the default category is used. Equality is
			// tested with equals because == on two Integer objects compares references.
			if(previous_score != null){
				if(current_score == 0){
					//ZERO SCORE
					if(previous_score == 0){
						category_index = 14;
					}else{
						category_index = 12;
					}
				}else if(current_score >= 70 && current_score <= 90){//HIGH STREAK
					if(current_score < previous_score){//DOWN
						category_index = 4;
					}else if(current_score.equals(previous_score)){//SAME
						category_index = 1;
					}else{//UP
						category_index = 9;
					}
				}else if((current_score >= 40 && current_score <= 60)){//AVG STREAK
					// Example: current 40 and previous 80 gives 70 <= 80, so index 7; current 50
					// and previous 60 is only a drop, so index 5.
					if(current_score + 30 <= previous_score){//BIG SKIP
						category_index = 7;
					}else if(current_score < previous_score){//DOWN
						category_index = 5;
					}else if(current_score.equals(previous_score)){//SAME
						category_index = 2;
					}else{//UP
						category_index = 10;
					}
				}else if(current_score >= 10 && current_score <= 30){//LOW STREAK
					if(current_score + 30 <= previous_score){//BIG SKIP
						category_index = 8;
					}else if(current_score < previous_score){//DOWN
						category_index = 6;
					}else if(current_score.equals(previous_score)){//SAME
						category_index = 3;
					}else{//UP
						category_index = 11;
					}
				}
			}
			
			FBLog.iF(TAG, "current_score: " + current_score);
			FBLog.iF(TAG, "previous_score: " + previous_score);
			FBLog.iF(TAG, "category_index: " + category_index);
			
			if(category_index != null){
				category = "message_" + category_index;
			}else{
				category = defaultCategory;
			}
		}
	}

	private Integer getYoScore(int currentTestIndex) {
		return TestsResults.getYoScore(getMainActivity(), currentTestIndex, GVC.getDemoMode());
	}
	
	private int getTestResultSize() {
		return TestsResults.getTestResultSize(getMainActivity(), GVC.getDemoMode());
	}

	
}
