/*
 * Drives the settings screen through three states (logged in, logged out, usage-data consent),
 * each a different mix of visible button frames chosen in setState. onCreateView binds the views,
 * wires the click handlers and the language spinner, then calls updateMainScreen to pick the state
 * from the login flag. Logout and consent changes go through CopilotManager with asynchronous
 * RequestListener callbacks, which either redraw the screen or show the shared error text. The
 * next button acts as back: it leaves the usage-data view first, and only then leaves the
 * fragment.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.LangSpinnerAdopter;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.authentication.model.enums.UpdateUserConsentError;
import com.cyvotia.core.network.interfaces.RequestListener;

public class FragSettings extends FragGeneralUserActionScreen {
    private static final String TAG = FragSettings.class.getSimpleName();

    static {
        // Runs once when the class is loaded, before any instance logs with TAG.
        FBLog.addTagsToFile(TAG);
    }

    /**
     * Null until updateMainScreen runs at the end of view setup; onNextClicked compares it to
     * decide between leaving usageData and popping the fragment.
     */
    private State currentState;
    private LinearLayout frameHeaderBtns, frameFooterBtns, frameUsageData;
    private Button btnLogin, btnLogout, btnSignup;
    private AppCompatSpinner spnrLanguage;
    private TextView txtChooseLang;
    private AppCompatTextView txtUsageDataErr;
    private Button btnUsageData, btnPrivacyPolicy;
    private ImageView imgCheckUsageData;
private Button btnDeleteAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.d(TAG, "onCreateView");
        // The layout id must be set before super.onCreateView, which returns the root view
        // searched below.
        setLayoutID(R.layout.fragment_settings);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getResString(R.string.settings));
        enableMenu(false);

        setBackButton(View.GONE);
        setNextButton(getResString(R.string.btn_back));

        frameHeaderBtns = rootView.findViewById(R.id.settingslayout_frame_header_btns);
        btnLogin = rootView.findViewById(R.id.settingslayout_btn_login);
        btnSignup = rootView.findViewById(R.id.settingslayout_btn_signup);

        frameFooterBtns = rootView.findViewById(R.id.settingslayout_frame_footer_btns);
        txtChooseLang = rootView.findViewById(R.id.settingslayout_txt_choose_lang);
        spnrLanguage = rootView.findViewById(R.id.settingslayout_spnr_language);
        btnUsageData = rootView.findViewById(R.id.settingslayout_btn_usage_data);
        txtUsageDataErr = rootView.findViewById(R.id.settingslayout_txt_usage_data_err);
        btnLogout = rootView.findViewById(R.id.settingslayout_btn_logout);

        frameUsageData = rootView.findViewById(R.id.settingslayout_frame_usage_data);
        imgCheckUsageData = rootView.findViewById(R.id.settingslayout_img_check_usage_data);

        btnPrivacyPolicy = rootView.findViewById(R.id.settingslayout_btn_privacy_policy);

        // progressBar is inherited, not declared here; only its binding happens in this class.
        progressBar = rootView.findViewById(R.id.settingslayout_progressbar);

        btnDeleteAccount = rootView.findViewById(R.id.btn_delete_account);

        setupText();
        setupButtons();

        //Spinner Language
        new LangSpinnerAdopter(spnrLanguage, R.layout.lang_spinner_item, LangSpinnerAdopter.LanguageSpinnerThemes.DARK).setupSpinner().adjustDropdownListSizeAsSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position indexes into the value order of Langs.langMap, so the
                // adapter must list languages in that same order. For example, position 2 picks
                // the third LangCode of langMap.values().
                Langs.LangCode nlc = Langs.langMap.values().toArray(new Langs.LangCode[0])[position];
                Langs.setLang(nlc, new Runnable() {
                    @Override
                    public void run() {
                        // Passed as a callback so the screen is rebuilt in the new language once
                        // setLang runs it.
                        FragGeneralScreen.refreshFragment();
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The first state is chosen here, so currentState is set before the user can press next.
        updateMainScreen();

        showErrorMsg(false);
        setWidgetsToDisableOnAction(btnLogin, btnSignup, spnrLanguage, btnLogout, btnUsageData, btnPrivacyPolicy, btnNext);
        enableInterface(true);
        return rootView;
    }

    private void setupText() {
        optimizeOversizeText(txtChooseLang);
        optimizeOversizeText(txtUsageDataErr);
        optimizeOversizeText(btnUsageData);
        optimizeOversizeText(btnPrivacyPolicy);
    }

    private void setupButtons() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopilotManager.Event.navigateToLogin();
                callFragmentWithBack(new FragLogin());
            }
        });
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopilotManager.Event.navigateToSignup();
                callFragmentWithBack(new FragSignUp());
            }
        });
        btnUsageData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setState(State.usageData);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // txtUsageDataErr is shared by logout and consent errors, so any old message is
                // hidden before a new request.
                showErrorMsg(false);
                CopilotManager.logoutUser(new RequestListener<Void, LogoutError>() {
                    @Override
                    public void success(Void aVoid) {
                        // The state is re-read from GVC.copilotData.isLoggedIn rather than forced
                        // to loggedOut.
                        updateMainScreen();
                    }

                    @Override
                    public void error(LogoutError logoutError) {
                        FBLog.d(TAG, "logout error: " + logoutError);
                        // The screen is left in its current state; only the error text appears.
                        showErrorMsg(true);
                    }
                });
            }
        });
        imgCheckUsageData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interface is disabled so a second tap cannot start another request; both
                // callbacks below re-enable it.
                enableInterface(false);
                showErrorMsg(false);
                // The requested value is the inverse of the stored flag: a stored true sends
                // false, which turns event sending off.
                final boolean eventsEnabled = !GVC.copilotData.getLocalUsageDataEnabled();
                CopilotManager.enableEventsSending(eventsEnabled, new RequestListener<Void, UpdateUserConsentError>() {
                    @Override
                    public void success(Void aVoid) {
                        // The check image changes only after the server confirms, so on error it
                        // still shows the old value.
                        setUsageDataChecked(eventsEnabled);
                        enableInterface(true);
                    }

                    @Override
                    public void error(UpdateUserConsentError updateUserConsentError) {
                        // Only connectivity errors show the message; other error values just
                        // re-enable the interface.
                        if (updateUserConsentError == UpdateUserConsentError.ConnectivityError) {
                            showErrorMsg(true);
                        }
                        enableInterface(true);
                    }
                });
            }
        });
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GVC.openLinkInBrowser(GVC.getLinkDataPrivacyPolicy());
            }
        });

        btnDeleteAccount.setOnClickListener(view -> {
            // On dismiss, updateMainScreen re-reads the login flag. If the dialog left the user
            // logged out, the screen switches to the loggedOut layout.
            showCustomDialogRound(new AlertStyle1(AlertStyle1.DELETE_ACCOUNT))
                    .setOnDismissListener(dialog -> updateMainScreen());
        });
    }

    private void setUsageDataChecked(final boolean checked) {
        final int imgResID;
        // true shows img_checked_red, false shows img_done_not_selected.
        imgResID = checked ? R.drawable.img_checked_red : R.drawable.img_done_not_selected;
        imgCheckUsageData.setImageDrawable(getResDrawable(imgResID));
    }

    @Override
    public void onNextClicked() {
        // From the usage-data view, next returns to the main layout instead of leaving the screen.
        // In either main state it calls callBackFragment.
        if (currentState == State.usageData) {
            updateMainScreen();
        } else {
            callBackFragment();
        }
    }

    private void updateMainScreen() {
        setState(GVC.copilotData.isLoggedIn ? State.loggedIn : State.loggedOut);
    }

    private void showErrorMsg(boolean show) {
        // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift when the
        // error appears.
        txtUsageDataErr.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    //HELPERS
    private void setState(State state) {
        FBLog.d(TAG, "setState: " + state);

        // Stored before the visibility changes so onNextClicked sees the new state.
        currentState = state;
        switch (state) {
            case loggedIn:
                frameHeaderBtns.setVisibility(View.GONE);
                frameFooterBtns.setVisibility(View.VISIBLE);
                btnLogout.setVisibility(View.VISIBLE);
                frameUsageData.setVisibility(View.GONE);

                // Deleting the account is offered only while logged in.
                btnDeleteAccount.setVisibility(View.VISIBLE);
                break;
            case loggedOut:
                frameHeaderBtns.setVisibility(View.VISIBLE);
                frameFooterBtns.setVisibility(View.VISIBLE);
                btnLogout.setVisibility(View.GONE);
                frameUsageData.setVisibility(View.GONE);

                btnDeleteAccount.setVisibility(View.GONE);
                break;
            case usageData:
                frameHeaderBtns.setVisibility(View.GONE);
                frameFooterBtns.setVisibility(View.GONE);
                // Clears any earlier error when the consent view opens.
                showErrorMsg(false);
                frameUsageData.setVisibility(View.VISIBLE);
                // The check image is refreshed from stored data each time this view opens.
                setUsageDataChecked(CopilotManager.DATA.getLocalUsageDataEnabled());
                btnDeleteAccount.setVisibility(View.GONE);
                break;
        }
    }

    public enum State {loggedIn, loggedOut, usageData}
}
