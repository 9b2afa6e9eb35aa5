/*
 * Content screen that shows the "female_factor" content in the fertility-tools color with the next
 * button hidden; everything else comes from FragGeneralContentScreen.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragFemaleFactor  extends FragGeneralContentScreen {
		
	public FragFemaleFactor(){};
	/**
	 * Passes the parent fragment's name to the base screen; the no-argument constructor passes
	 * nothing.
	 */
	public FragFemaleFactor(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("female_factor");
		setDominantColor(R.color.content_fertility_tools);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Runs only after the base onCreateView has returned and rootView is assigned.
		setNextButton(View.GONE);
		
		return 	 rootView;
	}
}
