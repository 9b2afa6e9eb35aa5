/*
 * Content screen for the "sex_friendly_exercise" content in the fertility-tools color with the
 * next button hidden. Its initVariables override removes one fragment link named by a string
 * resource; the rest comes from FragGeneralContentScreen.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragSexFriendlyExercise  extends FragGeneralContentScreen {
		
	public FragSexFriendlyExercise(){};
	public FragSexFriendlyExercise(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("sex_friendly_exercise");
		setDominantColor(R.color.content_fertility_tools);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setNextButton(View.GONE);
		
		return 	 rootView;
	}

	@Override
	protected void initVariables() {
		// Only this link is removed; no placeholders are set.
		removeFragmentLink(R.string.txt_sex_friendly_exercise_content_link);
	}
}
