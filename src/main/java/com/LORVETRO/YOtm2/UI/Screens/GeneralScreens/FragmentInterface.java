package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.view.View;

/**
 * The fragment lifecycle calls that a FragmentDecorator receives from its screen.
 */
public interface FragmentInterface {

    View onCreateView(View rootView);

    void onViewCreated();

    void onStart();

    void onPause();

    void onStop();

    void onResume();

    void onDestroyView();
}
