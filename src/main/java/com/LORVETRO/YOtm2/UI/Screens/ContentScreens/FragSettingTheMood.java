/*
 * Content screen that shows the "setting_the_mood" content in the fertility-tools color with the
 * next button hidden, relying on FragGeneralContentScreen for the rest.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragSettingTheMood  extends FragGeneralContentScreen {
		
	public FragSettingTheMood(){};
	public FragSettingTheMood(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("setting_the_mood");
		setDominantColor(R.color.content_fertility_tools);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Runs after the base call, once rootView holds the inflated view.
		setNextButton(View.GONE);
		
		return 	 rootView;
	}
}
