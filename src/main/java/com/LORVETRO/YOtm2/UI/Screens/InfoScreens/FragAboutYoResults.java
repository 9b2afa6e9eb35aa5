/*
 * Shows the explanatory paragraphs of a results-information screen, choosing which of four text
 * views get which string resource based on the stored test result type. onCreateView builds the
 * view through the base screen class, sets the title, menu and next-button state, reads the result
 * type and looks up the four paragraphs before setScreenDesign fills them. Each text is parsed
 * with Html.fromHtml, so markup inside the resources renders as styled text. Back navigation goes
 * through the base class's callBackFragment.
 */
package com.LORVETRO.YOtm2.UI.Screens.InfoScreens;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragWatchVideo;

public class FragAboutYoResults extends FragGeneralScreen {

    private TextView txtP1, txtP2, txtP3, txtP4;
    /**
     * Result category, read once per view creation; -1, 0 and 1 each select a text set in
     * setScreenDesign, and any other value leaves the paragraphs exactly as the layout defines
     * them.
     */
    private int TestType;

    public FragAboutYoResults() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setLayoutID(R.layout.fragment_about_yo_results);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getResString(R.string.scrn_what_is_motile));
        // The side menu is enabled only when this screen is not being shown right after a test.
        enableMenu(!GVC.getIsAfterTest());
        setNextButton(View.GONE);

        TestType = GVC.getTestResultType(getMainActivity());

        txtP1 = (TextView) rootView.findViewById(R.id.txtParagraph1);
        txtP2 = (TextView) rootView.findViewById(R.id.txtParagraph2);
        txtP3 = (TextView) rootView.findViewById(R.id.txtParagraph3);
        txtP4 = (TextView) rootView.findViewById(R.id.txtParagraph4);

        setScreenDesign();
        return rootView;
    }

    /**
     * Case -1 fills three paragraphs and hides the fourth; case 0 rewrites only the first and
     * fourth, hides the third and leaves the second with its layout text; case 1 fills all four
     * and sets the fourth visible explicitly.
     */
    private void setScreenDesign() {
        switch (TestType) {
            case -1:
                txtP1.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message1)));
                txtP2.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message2)));
                txtP3.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message3)));
                txtP4.setVisibility(View.GONE);
                break;
            case 0:
                txtP1.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message1_moderate)));
                txtP3.setVisibility(View.GONE);
                txtP4.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message2_moderate)));
                break;
            case 1:
                txtP1.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message1_low)));
                txtP2.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message2_low)));
                txtP3.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message3_low)));
                txtP4.setVisibility(View.VISIBLE);
                txtP4.setText(Html.fromHtml(getResString(R.string.txt_what_is_motile_message4_low)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClicked() {

        Fragment f = new FragWatchVideo(1);
        if (GVC.getfromMyTestResult()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackClean", false);
            f.setArguments(bundle);
        } else {
            Fragment fragment = new FragWatchVideo(1);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAfterTest", true);
            bundle.putBoolean("isBackClean", true);
            fragment.setArguments(bundle);
        }
        // Returns to the previous screen through the base class.
        callBackFragment();
    }

}
