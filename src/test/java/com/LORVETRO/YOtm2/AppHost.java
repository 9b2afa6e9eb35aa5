package com.LORVETRO.YOtm2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric, shared by the start command (StartApp) and the tests:
 * starts the manifest's launcher activity, runs the main looper, answers permission requests as a
 * user tapping Allow, gives played media a duration, and reads what the screen shows.
 */
public class AppHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private ShadowActivity.PermissionsRequest answered;
    /** The status the app gave System.exit, once it has ended itself. */
    public Integer exitStatus;
    private final java.util.Set<Dialog> focused = new java.util.HashSet<>();

    private AppHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Plays every data source as a short clip, so the splash and exit videos end. */
    public static void givePlaybackADuration() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Starts MainActivity as the launcher would and lets the screens settle. */
    public static AppHost start() {
        givePlaybackADuration();
        trapExit();
        AppHost host = new AppHost(Robolectric.buildActivity(MainActivity.class).setup());
        host.settle(Duration.ofSeconds(5));
        return host;
    }

    /** Grants every permission the manifest asks for, as after an earlier launch. */
    public static void allowAllPermissions() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Thrown in place of ending the process, so a run can see the app exit. */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Turns the app's System.exit into an ExitCalled, so it ends the run and not the JVM. */
    @SuppressWarnings("removal")
    private static void trapExit() {
        // Set again for each start: each test runs in a sandbox of its own, with its own Looper.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Only the app's main thread is stopped; the test JVM itself may still exit.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new ExitCalled(status);
                }
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
    }

    public static GlobalVarClass app() {
        return (GlobalVarClass) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for the given simulated time, answering permission requests on the way. */
    public AppHost settle(Duration time) {
        long steps = Math.max(1, time.toMillis() / 100);
        for (long i = 0; i < steps && exitStatus == null; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (ExitCalled exit) {
                exitStatus = exit.status;
                return this;
            }
            allowRequestedPermissions();
            giveTextureViewsASurface();
            focusNewDialogs();
        }
        return this;
    }

    /** The window manager's part: a newly shown dialog window gets the input focus. */
    private void focusNewDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && focused.add(dialog)) {
                dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
            }
        }
    }

    /**
     * The renderer's part: a shown TextureView gets its SurfaceTexture and tells its listener, as
     * on a device once the view is drawn.
     */
    private void giveTextureViewsASurface() {
        for (View view : shownViews(root())) {
            if (view instanceof TextureView) {
                TextureView textureView = (TextureView) view;
                if (textureView.getSurfaceTexture() == null && textureView.getSurfaceTextureListener() != null) {
                    SurfaceTexture surface = new SurfaceTexture(false);
                    textureView.setSurfaceTexture(surface);
                    textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface,
                            Math.max(1, textureView.getWidth()), Math.max(1, textureView.getHeight()));
                }
            }
        }
    }

    public AppHost settle() {
        return settle(Duration.ofSeconds(2));
    }

    private void allowRequestedPermissions() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        // The system's permission dialog covers the activity while the user reads it and taps Allow.
        controller.pause();
        // The app measures that time with System.currentTimeMillis, which is the real clock here.
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }

    public FragGeneralScreen screen() {
        return app().getCurrentFragment();
    }

    public String screenName() {
        return screen() == null ? "none" : screen().getClass().getSimpleName();
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    /** Clicks the first shown view with this id, in the activity or in a dialog window. */
    public AppHost tap(int id) {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id)
                    + " on " + screen());
        }
        view.performClick();
        return settle();
    }

    /** Clicks the first shown view whose text is this one. */
    public AppHost tap(String text) {
        View view = findText(text);
        if (view == null) {
            throw new AssertionError("no shown text '" + text + "' on " + screen() + ": " + texts());
        }
        view.performClick();
        return settle();
    }

    public AppHost back() {
        activity.onBackPressed();
        return settle();
    }

    public View find(int id) {
        for (View view : shown()) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    public View findText(String text) {
        for (TextView view : shownTexts()) {
            if (view.getText().toString().trim().equalsIgnoreCase(text)) {
                return view;
            }
        }
        return null;
    }

    /** The texts shown in the activity and in any dialog window on top of it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : shownTexts()) {
            texts.add(view.getText().toString().trim());
        }
        return texts;
    }

    private List<TextView> shownTexts() {
        List<TextView> texts = new ArrayList<>();
        for (View view : shown()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                texts.add((TextView) view);
            }
        }
        return texts;
    }

    /** The shown views of every window, top window first, each tree in pre-order. */
    private List<View> shown() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            views.addAll(shownViews(root));
        }
        return views;
    }

    private static List<View> shownViews(View view) {
        List<View> views = new ArrayList<>();
        if (view.isShown()) {
            views.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    views.addAll(shownViews(group.getChildAt(i)));
                }
            }
        }
        return views;
    }

    /** Showing dialog windows first, the latest on top, then the activity's window. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(root());
        return roots;
    }

    /** Draws the window (with any dialog on top) into a PNG. */
    public File savePng(File file) throws IOException {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> roots = roots();
        for (int i = roots.size() - 2; i >= 0; i--) {
            View view = roots.get(i);
            if (view.getWidth() > 0) {
                // A dialog window is drawn centred, as the window manager places it by default.
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * From home: Start testing, then every step as a user takes it (each box ticked, Next; Go on
     * the wait dialog, Skip on the trivia, Got it on hands-off) until the named screen shows.
     */
    public AppHost walkTo(String screen) {
        tap(R.id.btnStartTesting).tap(R.id.btnNext).tap(R.id.btnNext);
        int[] boxes = {R.id.llAgree1, R.id.llAgree2, R.id.llAgree3, R.id.llAgree4};
        for (int i = 0; i < 20 && !screenName().equals(screen); i++) {
            for (int box : boxes) {
                if (find(box) != null) {
                    find(box).performClick();
                }
            }
            settle(Duration.ofMillis(500));
            String go = activity.getString(R.string.btn_go);
            String skip = activity.getString(R.string.btn_start_trivia_skip);
            if (findText(go) != null) {
                tap(go);
            } else if (findText(skip) != null) {
                tap(skip);
            } else {
                tap(R.id.btnNext);
            }
        }
        return this;
    }

    /** Types into the first shown EditText of the top window, as the keyboard does. */
    public AppHost type(String text) {
        for (View view : shown()) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return this;
            }
        }
        throw new AssertionError("no shown text field on " + screen());
    }

    /** The system's part when an activity the app started for a result ends: hands back its result. */
    public AppHost deliverResult(int requestCode, int resultCode, Intent data) {
        activity.onActivityResult(requestCode, resultCode, data);
        return settle();
    }

    /** The device's battery level, as its sticky ACTION_BATTERY_CHANGED broadcast tells it. */
    public static void setBatteryLevel(int percent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The free space of the storage holding the app's files, in MB (4 KB blocks). */
    public static void setFreeSpaceMB(long mb) {
        int blocks = (int) (mb * 256);
        ShadowStatFs.registerStats(app().getFilesDir(), blocks, blocks, blocks);
    }

    /**
     * The renderer's part for animations driven by drawing (the drawer sliding in or out): runs the
     * main looper frame by frame, drawing the window each frame as the display would.
     */
    public AppHost animate(Duration time) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long i = 0; i < time.toMillis() / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root().draw(canvas);
        }
        return settle(Duration.ofMillis(100));
    }

    /** Taps the hamburger and lets the slide menu slide in. */
    public AppHost openMenu() {
        return tap(R.id.imgHamburger).animate(Duration.ofMillis(400));
    }

    /** Taps a row of the open slide menu (position as the list counts it) and lets it close. */
    public AppHost tapMenuRow(int position) {
        ListView list = (ListView) find(R.id.list_slidermenu);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return animate(Duration.ofMillis(400));
    }

    /** The BSSID the device's access point has in the host's Wi-Fi state. */
    public static final String DEVICE_BSSID = "02:00:00:0a:11:02";

    /**
     * The phone joined to the device's open Wi-Fi network: Wi-Fi and location on, every permission
     * granted, the connection info and a scan result with the device's SSID and BSSID, and the
     * Wi-Fi network connected. A Wi-Fi network the app then requests is answered with onAvailable
     * when the run has {@link DeviceWifiRequests} among its shadows.
     */
    public static void joinDeviceWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        allowAllPermissions();
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(DEVICE_BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, DEVICE_BSSID, "[ESS]", -40, 2437)));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, joined);
        // Robolectric lists the Wi-Fi network under net id 1 (TYPE_WIFI).
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), joined);
    }

    /**
     * The system's answer to a Wi-Fi network request while the phone is on Wi-Fi: onAvailable with
     * that network, from the main looper. Given to a run with {@code @Config(shadows = ...)}.
     */
    @Implements(ConnectivityManager.class)
    public static class DeviceWifiRequests extends ShadowConnectivityManager {
        @Implementation
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            NetworkInfo wifi = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && wifi != null && wifi.isConnected()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getNetworkCallbacks().contains(callback)) {
                        callback.onAvailable(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI));
                    }
                });
            }
        }
    }

    /**
     * Runs the main looper in step with real time until the condition holds, as on a device, where
     * answers from other threads (e.g. a device on the network) and the wall clock the app reads
     * keep pace with the looper's clock; fails after the real-time limit.
     */
    public AppHost settleUntil(BooleanSupplier condition, Duration limit) {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end || exitStatus != null) {
                throw new AssertionError("still on " + screenName() + " after " + limit + ": " + texts());
            }
            settle(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** A phone with its battery at 80% and 1 GB free in the app's storage, as a test run needs. */
    public static void chargeAndFreeSpace() {
        setBatteryLevel(80);
        setFreeSpaceMB(1024);
    }

    /** The state an earlier launch leaves: permissions granted and onboarding done. */
    public static void launchedBefore() {
        allowAllPermissions();
        app().putPref("isFirstTime", false);
    }

    /**
     * A user who signed up in an earlier launch (Dana Lee, dana@example.com, Secret123): the
     * account and its session are kept by the SDK stand-in, as across a restart.
     */
    public static void signedUpBefore() {
        com.cyvotia.core.Copilot.getInstance().Manage.CopilotConnect.Auth.signup().withCopilotAnalysisConsent(true)
                .withEmailPassword("dana@example.com", "Secret123", "Dana", "Lee").build()
                .execute(new com.cyvotia.core.network.interfaces.RequestListener<Void, com.cyvotia.authentication.model.enums.SignupError>() {
                    @Override
                    public void success(Void ignored) {
                    }

                    @Override
                    public void error(com.cyvotia.authentication.model.enums.SignupError error) {
                        throw new AssertionError("signup: " + error);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Skips the login screen (Skip for now, then confirm) on the way home. */
    public AppHost skipLogin() {
        return tap(R.id.btn_login_skip_for_now).tap(app().getString(R.string.skip_for_now));
    }
}
