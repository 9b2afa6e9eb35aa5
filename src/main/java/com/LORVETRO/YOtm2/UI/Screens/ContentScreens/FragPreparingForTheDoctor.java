/*
 * Content screen that shows the "preparing_for_the_doctor" content in the fertility-tools color
 * with the next button hidden, relying on FragGeneralContentScreen for the rest.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragPreparingForTheDoctor  extends FragGeneralContentScreen {
		
	public FragPreparingForTheDoctor(){};
	public FragPreparingForTheDoctor(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// The file name and color are set before the base onCreateView call; the button is changed
		// after it.
		setFileName("preparing_for_the_doctor");
		setDominantColor(R.color.content_fertility_tools);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setNextButton(View.GONE);
		
		return 	 rootView;
	}
}
