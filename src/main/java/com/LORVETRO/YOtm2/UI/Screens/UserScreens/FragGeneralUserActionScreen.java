/*
 * Base for user-account screens: it disables a chosen set of widgets and shows a progress bar
 * while an action runs, shows at most one no-connection dialog at a time, and offers input checks
 * for names, email addresses and passwords. Subclasses register their widgets with
 * setWidgetsToDisableOnAction and may assign progressBar, which enableInterface skips when null.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.google.android.material.textfield.TextInputEditText;

public class FragGeneralUserActionScreen extends FragGeneralScreen {

    private static final String TAG = FragGeneralUserActionScreen.class.getSimpleName();

    /**
     * Empty by default, so enableInterface only toggles the progress bar until a subclass
     * registers widgets.
     */
    private View[] widgetsToDisableOnAction = new View[0];
    protected ProgressBar progressBar;
    private boolean isNoConnetionDialogShowen = false;

    static {
        FBLog.addTagsToFile(TAG);
    }

    public FragGeneralUserActionScreen() {
        isNoConnetionDialogShowen = false;
    }

    protected void setWidgetsToDisableOnAction(View... widgets) {
        widgetsToDisableOnAction = widgets;
    }

    protected void enableInterface(boolean enable) {
        FBLog.d(TAG, "enableInterface(" + enable + ")");
        for (View widget : widgetsToDisableOnAction) {
            widget.setEnabled(enable);
            widget.setClickable(enable);
        }
        // The bar is visible exactly while the interface is disabled.
        if (progressBar != null)
            progressBar.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    protected void showDialogNoConnection() {
        // The flag keeps repeated failures from stacking dialogs; onDismiss clears it so a later
        // failure can show one again.
        if (isNoConnetionDialogShowen)
            return;
        isNoConnetionDialogShowen = true;
        new CustomBlurDialog().
                setMessageLayout(R.layout.layout_dialog_login_no_connection, new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub stub, View inflated) {
                        optimizeOversizeText((TextView) inflated.findViewById(R.id.dialg_no_net_txt_ttl));
                        optimizeOversizeText((TextView) inflated.findViewById(R.id.dialg_no_net_txt_body));
                    }
                }).
                setButtonsText(getResString(R.string.stay_offline_upper), getResString(R.string.try_again_upper)).
                setOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button acts here: it signs up an anonymous user with
                        // null arguments and opens FragHome.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            CopilotManager.signUpAnonymousUser(null, null);
                            callFragment(new FragHome());
                        }
                    }
                }).
                setOnDismissListener1(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isNoConnetionDialogShowen = false;
                    }
                }).show();
    }

    protected void closeKeyboard() {
        // Any exception from the main activity is caught and ignored, so callers need no guard.
        try {
            GVC.getMainActivity().closeKeyboard();
        } catch (Exception e) {

        }
    }

    protected void setupPassEyeIconFocusApearance(final ImageButton eye, TextInputEditText pass) {
        // The eye starts hidden and is shown only while the password field has focus.
        eye.setVisibility(View.INVISIBLE);
        pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                eye.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    protected boolean isNameValid(String name) {
        return name.length() >= 3;
    }

    protected boolean isEmailValid(String email) {
        // Uses Android's built-in email address pattern, and the whole string must match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    protected boolean isPassValid(String pass) {
        // The length check also guarantees that indices 1 to 3 read below exist.
        if ((pass.length() < 8) || (pass.length() > 30))
            return false;

        boolean containsUpper = false;
        boolean containsLower = false;

        char previous1, previous2, previous3;
        // Seeded with characters 1 to 3 so the first four iterations all test whether characters 0
        // to 3 are equal; afterwards the slots hold the three preceding characters, so any run of
        // four identical characters fails, e.g. "Paaaa123" fails but "Paaa1234" passes.
        previous1 = pass.charAt(1);
        previous2 = pass.charAt(2);
        previous3 = pass.charAt(3);

        for (char c : pass.toCharArray()) {
            if ((c == previous3) && (c == previous2) && (c == previous1)) {
                return false;
            }
            if (!containsUpper && Character.isUpperCase(c))
                containsUpper = true;
            if (!containsLower && Character.isLowerCase(c))
                containsLower = true;
            previous1 = previous2;
            previous2 = previous3;
            previous3 = c;
        }
        // Both cases are required: "Passw0rd" passes, while "passw0rd" fails for lack of an
        // uppercase letter.
        return containsUpper && containsLower;
    }
}
