/*
 * Content screen for the "fertility_focused_diet" content in the fertility-tools color with the
 * next button hidden. It overrides initVariables to drop two fragment links, each named by a
 * string resource; the rest of the screen comes from FragGeneralContentScreen.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralContentScreen;

public class FragFertilityFocusedDiet  extends FragGeneralContentScreen {
		
	public FragFertilityFocusedDiet(){};
	public FragFertilityFocusedDiet(String parentFragmentName) {
		super(parentFragmentName);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setFileName("fertility_focused_diet");
		setDominantColor(R.color.content_fertility_tools);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setNextButton(View.GONE);
		
		return 	 rootView;
	}

	
	/**
	 * This override only removes links; it sets no replacement strings.
	 */
	@Override
	protected void initVariables() {
		removeFragmentLink(R.string.txt_fertility_focused_diet_content_link_1);
		removeFragmentLink(R.string.txt_fertility_focused_diet_content_link_2);
	}
}
