/*
 * Content screen for the "pregnancy_focused_lifestyle" content in the fertility-tools color with
 * the next button hidden. Its initVariables override removes one fragment link, named by a string
 * resource; all other behaviour comes from FragGeneralContentScreen.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragPregnancyFocusedLifestyle  extends FragGeneralContentScreen {
		
	public FragPregnancyFocusedLifestyle(){};
	public FragPregnancyFocusedLifestyle(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("pregnancy_focused_lifestyle");
		setDominantColor(R.color.content_fertility_tools);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setNextButton(View.GONE);
		
		return 	 rootView;
	}

	
	@Override
	protected void initVariables() {
		// Only this single link is removed, and no placeholders are set.
		removeFragmentLink(R.string.txt_pregnancy_focused_lifestyle_content_link);
	}
}
