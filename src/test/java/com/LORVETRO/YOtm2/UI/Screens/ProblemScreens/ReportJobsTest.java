package com.LORVETRO.YOtm2.UI.Screens.ProblemScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import devicestandin.DeviceStandIn;

/** Support → report a problem, sent as a ticket to the ticket server stand-in. */
@RunWith(AppTestRunner.class)
public class ReportJobsTest {
    private Path data;
    private DeviceStandIn standIn;
    private AppHost host;

    @Before
    public void openTheReportScreen() throws Exception {
        data = Files.createTempDirectory("standin");
        standIn = new DeviceStandIn(0, 0, data);
        standIn.start();
        AppHost.app().debug.ticketsServerURL = "http://127.0.0.1:" + standIn.getServerPort();
        AppHost.launchedBefore();
        host = AppHost.start();
        host.skipLogin();
        // Slide menu → Support (row 0).
        host.tap(R.id.imgHamburger);
        ListView menu = host.activity.findViewById(R.id.list_slidermenu);
        // Calls the menu's item click handling for position 0 directly on the first child row.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        host.settle();
        assertEquals("FragReportingAProblem", host.screenName());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private void type(int id, String text) {
        ((EditText) host.find(id)).setText(text);
    }

    private String header() {
        TextView header = (TextView) host.find(R.id.txtNotificationHeader);
        // Null while no header view exists, so send keeps polling.
        return header == null ? null : header.getText().toString();
    }

    private String send(int headerId) throws InterruptedException {
        host.tap(R.id.btnNext);
        String wanted = AppHost.app().getString(headerId);
        // The ticket goes to a real local server, so each round sleeps 50 ms of real time and then
        // advances 100 ms of looper time. After at most 100 rounds, about 5 s of real time,
        // whatever header is current is returned for the caller's assert.
        for (int i = 0; i < 100 && !wanted.equals(header()); i++) {
            Thread.sleep(50);
            host.settle(Duration.ofMillis(100));
        }
        return header();
    }

    private Path ticket(int n) {
        return data.resolve("tickets").resolve(String.valueOf(n));
    }

    @Test
    public void checkedFormGoesOutWithItsZipAndShowsComplete() throws Exception {
        assertFalse(host.find(R.id.btnNext).isEnabled());
        type(R.id.editEmail, "dana@example");
        type(R.id.editUserMessage, "The device does not connect");
        host.tap(R.id.layAgree);
        // The message is filled and the box is ticked, so only the email keeps Send disabled.
        assertFalse("an invalid email keeps Send off", host.find(R.id.btnNext).isEnabled());
        type(R.id.editEmail, "dana@example.com");
        assertTrue(host.find(R.id.btnNext).isEnabled());

        host.tap(R.id.btn_datePicker);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March: shown as 05 Mar 2021 and sent as
        // 05/03/2021.
        picker.updateDate(2021, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("05 Mar 2021", ((TextView) host.find(R.id.btn_datePicker)).getText().toString());

        File videos = new File(AppHost.app().videosPath);
        // Two one-byte videos with names a year apart; only the newer one is expected in the zip.
        Files.write(new File(videos, "20200101_000000_000.mp4").toPath(), new byte[]{1});
        Files.write(new File(videos, "20210101_000000_000.mp4").toPath(), new byte[]{2});

        ConnectivityManager connectivity = AppHost.app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(AppHost.app().getString(R.string.txt_reporting_a_problem_header_no_internet),
                send(R.string.txt_reporting_a_problem_header_no_internet));
        assertFalse(Files.exists(data.resolve("tickets")));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(AppHost.app().getString(R.string.txt_reporting_a_problem_header_complete),
                send(R.string.txt_reporting_a_problem_header_complete));
        assertEquals("dana@example.com", Files.readString(ticket(1).resolve("email")));
        // The requester name is the part of the email before the @.
        assertEquals("dana", Files.readString(ticket(1).resolve("requesterName")));
        assertEquals("The device does not connect", Files.readString(ticket(1).resolve("description")));
        assertEquals("05/03/2021", Files.readString(ticket(1).resolve("MfgDate")));
        assertEquals("Android", Files.readString(ticket(1).resolve("platform")));

        try (ZipFile zip = new ZipFile(ticket(1).resolve("Report.zip").toFile())) {
            List<String> names = new ArrayList<>();
            Collections.list(zip.entries()).forEach(e -> names.add(e.getName()));
            assertTrue(names.toString(), names.contains("Videos/20210101_000000_000.mp4"));
            assertFalse(names.toString(), names.contains("Videos/20200101_000000_000.mp4"));
            // Daily log names go on after this prefix, so only the prefix is matched.
            assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("Logs/DailyLog__")));
            String system = new String(zip.getInputStream(zip.getEntry("Info/system.txt")).readAllBytes());
            // system.txt must match exactly: three lines, each ending in a newline, built from the
            // Build values of the test runtime.
            assertEquals("Android version: " + Build.VERSION.RELEASE + "\nPhone model: " + Build.MANUFACTURER
                    + " " + Build.MODEL + "\nAPI level: " + Build.VERSION.SDK_INT + "\n", system);
        }
    }

    @Test
    public void withoutABoxDateNoDateIsSentAndAServerRefusalShowsProblem() throws Exception {
        type(R.id.editEmail, "dana@example.com");
        type(R.id.editUserMessage, "No box");
        // Ticking the don't-have box disables the date picker, and the sent ticket has no MfgDate
        // file.
        host.tap(R.id.layAgree).tap(R.id.lay_dont_have_yo);
        assertFalse(host.find(R.id.btn_datePicker).isEnabled());

        // An answer without a ticket id (the device port knows no openTicket).
        AppHost.app().debug.ticketsServerURL = "http://127.0.0.1:" + standIn.getDevicePort();
        assertEquals(AppHost.app().getString(R.string.txt_reporting_a_problem_header_problem),
                send(R.string.txt_reporting_a_problem_header_problem));

        // Back on the server port, the same form is sent again and becomes ticket 1, since the
        // refused attempt stored nothing.
        AppHost.app().debug.ticketsServerURL = "http://127.0.0.1:" + standIn.getServerPort();
        assertEquals(AppHost.app().getString(R.string.txt_reporting_a_problem_header_complete),
                send(R.string.txt_reporting_a_problem_header_complete));
        assertTrue(Files.exists(ticket(1).resolve("email")));
        assertFalse(Files.exists(ticket(1).resolve("MfgDate")));
    }
}
