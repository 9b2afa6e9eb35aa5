/*
 * Content screen for the "sexual_wellness" content, using its own sexual-wellness color rather
 * than the fertility-tools one, with the next button hidden. Its initVariables override removes
 * one fragment link named by a string resource.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragSexualWellness  extends FragGeneralContentScreen {
		
	public FragSexualWellness(){};
	public FragSexualWellness(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("sexual_wellness");
		setDominantColor(R.color.content_sexual_wellness);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setNextButton(View.GONE);
		
		return 	 rootView;
	}
	
	@Override
	protected void initVariables() {
		// This single link is the only change this override makes.
		removeFragmentLink(R.string.txt_sexual_wellness_content_link);
	}
}
