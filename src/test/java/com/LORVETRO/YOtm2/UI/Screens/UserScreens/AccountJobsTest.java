/*
 * Walks account tasks through the app's screens and checks the logged-in flag kept in copilotData.
 * settings opens the side menu's second row, type fills text fields, and logIn submits the test
 * account's email with a given password. The first test signs up, logs out, recovers the password
 * and logs back in. The second launches already signed up while on the device network, flips
 * usage-data consent and deletes the account.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Account jobs: sign up, log in, recover password and settings,
 * through the screens and CopilotManager to the SDK stand-in.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {
    /**
     * Each test sets this when it starts the app, and the helpers read it.
     */
    private AppHost host;

    private void settings() {
        host.tap(R.id.imgHamburger);
        ListView menu = host.activity.findViewById(R.id.list_slidermenu);
        // Position 1 is the Settings row; the assertion below fails if the menu order changes.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        host.settle();
        assertEquals("FragSettings", host.screenName());
    }

    private void type(int id, String text) {
        ((EditText) host.find(id)).setText(text);
    }

    private String text(int id) {
        // Resolves a string resource so buttons can be tapped by their shown label.
        return AppHost.app().getString(id);
    }

    private void logIn(String password) {
        type(R.id.input_login_email, "dana@example.com");
        type(R.id.input_login_password, password);
        host.tap(R.id.btn_login);
    }

    @Test
    public void signUpThenLogOutRecoverPasswordAndLogInAgain() {
        AppHost.launchedBefore();
        host = AppHost.start();
        // Without a login the app opens on the login screen first.
        assertEquals("FragLogin", host.screenName());
        host.skipLogin();
        settings();
        host.tap(R.id.settingslayout_btn_signup);
        type(R.id.signuplayout_input_name, "Al");
        // The name, email and password are each invalid, so all three error views must show after
        // Next.
        type(R.id.signuplayout_input_email, "dana@");
        // Long enough, both cases, but one character four times in a row.
        type(R.id.signuplayout_input_password, "Abcdddd1");
        host.tap(R.id.btnNext);
        assertTrue(host.find(R.id.signuplayout_layout_name_error).isShown());
        assertTrue(host.find(R.id.signuplayout_layout_email_error).isShown());
        assertTrue(host.find(R.id.signuplayout_layout_password_error).isShown());

        type(R.id.signuplayout_input_name, "Dana Lee");
        type(R.id.signuplayout_input_email, "dana@example.com");
        // The same pattern with no character four times in a row passes.
        type(R.id.signuplayout_input_password, "Abcddd12");
        host.tap(R.id.btnNext);
        // The confirmation screen shows the email the account was made with.
        assertTrue(host.texts().toString(), host.texts().contains("dana@example.com"));
        host.tap(text(R.string.send_again)).tap(text(R.string.login_now));
        assertEquals("FragHome", host.screenName());
        // The home greeting includes the new user's name.
        assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.contains("Dana Lee")));

        settings();
        host.tap(R.id.settingslayout_btn_logout);
        assertFalse(AppHost.app().copilotData.isLoggedIn);
        host.tap(R.id.settingslayout_btn_login).tap(R.id.btn_login_forgot_password);
        // An email with no dot in its domain is rejected.
        type(R.id.recoverpass_input_email, "dana@example");
        host.tap(R.id.btnNext);
        assertTrue(host.find(R.id.recoverpass_layout_email_error).isShown());
        type(R.id.recoverpass_input_email, "dana@example.com");
        host.tap(R.id.btnNext).tap(text(R.string.login_now));
        assertEquals("FragLogin", host.screenName());
        // A password one character off shows the incorrect email-or-password message.
        logIn("Abcddd13");
        assertTrue(host.find(R.id.loginlayout_txt_incorrect_email_or_pass).isShown());
        logIn("Abcddd12");
        assertEquals("FragHome", host.screenName());
        assertTrue(AppHost.app().copilotData.isLoggedIn);
    }

    /** The login screen, opened while the user is logged in, hands on to home (it used to hang). */
    @Test
    public void loggedInLaunchOnTheDeviceNetworkThenConsentAndDeleteAccount() {
        AppHost.launchedBefore();
        // Signing up before start makes the app launch logged in; idling the main looper lets the
        // sign-up finish.
        CopilotManager.signUpUser("dana@example.com", "Abcddd12", "Dana", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Still joined to the device's Wi-Fi: the splash opens the login screen.
        WifiManager wifi = AppHost.app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID goes on the connection info so the app sees the phone on the device's network.
        shadowOf(info).setSSID("Yo2");
        shadowOf(wifi).setConnectionInfo(info);
        host = AppHost.start();
        assertEquals("FragHome", host.screenName());

        settings();
        host.tap(R.id.settingslayout_btn_usage_data);
        // Consent is read first, so the check holds whichever way it starts: one tap must flip it.
        boolean consent = AppHost.app().copilotData.getLocalUsageDataEnabled();
        host.tap(R.id.settingslayout_img_check_usage_data);
        assertEquals(!consent, AppHost.app().copilotData.getLocalUsageDataEnabled());
        host.tap(R.id.btnNext);

        host.tap(R.id.btn_delete_account);
        assertTrue(host.texts().contains(text(R.string.delete_account_msg)));
        // On the delete prompt Next keeps the account and Back deletes it, as the assertions that
        // follow show.
        host.tap(R.id.btnNext);
        assertTrue("No keeps the account", AppHost.app().copilotData.isLoggedIn);
        host.tap(R.id.btn_delete_account).tap(R.id.btnBack);
        assertFalse(AppHost.app().copilotData.isLoggedIn);
        // Once the account is deleted, the settings screen no longer offers delete.
        assertNull(host.find(R.id.btn_delete_account));
        host.tap(R.id.settingslayout_btn_login);
        logIn("Abcddd12");
        assertTrue("the deleted account is gone", host.find(R.id.loginlayout_txt_incorrect_email_or_pass).isShown());
    }
}
