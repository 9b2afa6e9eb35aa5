/*
 * Lists the supplies for the test. Each view creation clears the three communication-issue flags
 * in GVC. Next leads to the connection explanation, or straight to the connection-issues screen
 * when the debug jump is on.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragConnectionIssues;

public class FragYoTestSupplies extends FragGeneralScreen {


    /*=================================================================
            Lifecycle
    ==================================================================*/

    /**
     * Default constructor
     */
    public FragYoTestSupplies() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutID(R.layout.fragment_yo_test_supplies);

        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getResString(R.string.scrn_yo_test_supplies));
        setNextButton(getResString(R.string.btn_supplies_ready));
        // All three flags are reset on every view creation, so each pass through this screen
        // starts with no communication issue set.
        GVC.setCommunicationIssue(false);
        GVC.setCommunicationIssue2(false);
        GVC.setCommunicationIssue3(false);

        TextView tvFooterText = rootView.findViewById(R.id.footer_text);
        optimizeOversizeText(tvFooterText);
        return rootView;
    }

    /*=================================================================
            Control Events
    ==================================================================*/

    @Override
    public void onNextClicked() {
        // With the debug flag set, FragConnectionIssues gets a new FragRecord as its next
        // fragment, matching how FragStep1 passes its nextFragment, and the explanation and steps
        // are skipped.
        if (!GVC.debug.connectionIssuesJump)
            callFragmentWithBack(new FragUnderstandTheConnection());
        else
            callFragmentWithBack(new FragConnectionIssues(new FragRecord()));
    }

}
