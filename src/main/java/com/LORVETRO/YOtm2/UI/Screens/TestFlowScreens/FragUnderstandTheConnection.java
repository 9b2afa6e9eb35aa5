/*
 * Explains the camera connection before the connection test. It builds the screen from its own
 * layout, shrinks oversized texts, and on Next opens FragStep1 with back navigation.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

/**
 * Understand the connection screen
 */
public class FragUnderstandTheConnection extends FragGeneralScreen {

    /*=================================================================
            Lifecycle
    ==================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before super.onCreateView, which builds rootView; the ids looked up below
        // belong to this layout.
        setLayoutID(R.layout.fragment_understand_the_connection);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The title is set with an explicit 18f text size, unlike the plain setTitle used on the
        // supplies screen.
        setTitleSupportAPI(getResString(R.string.scrn_understand_the_connection), 18f);
        setBackButton(getResString(R.string.btn_back));
        setNextButton(getResString(R.string.btn_continue));

        AppCompatTextView warningView = rootView.findViewById(R.id.warning_2);
        warningView.setMaxLines(3);
        optimizeOversizeText(warningView);

        final AppCompatTextView[] txtInfos = new AppCompatTextView[] {
            rootView.findViewById(R.id.txt_connection_info_1),
            rootView.findViewById(R.id.txt_connection_info_2),
            rootView.findViewById(R.id.txt_connection_info_3)
        };

        optimizeOversizeText(txtInfos);
        // Each info text is first fitted on its own. After layout, the posted step sets all three
        // to the smallest resulting size so they match. The array is final because the Runnable
        // captures it.
        addPostViewEvent(new Runnable() {
            @Override
            public void run() {
                FragGeneralScreen.adjustAllToSmallestTextSize(txtInfos);
            }
        });

        return rootView;
    }

    /*=================================================================
        Events Handlers
    ==================================================================*/

    /**
     * Callback for when the Next button has been clicked.
     */
    @Override
    public void onNextClicked() {
        callFragmentWithBack(new FragStep1());
    }


}
