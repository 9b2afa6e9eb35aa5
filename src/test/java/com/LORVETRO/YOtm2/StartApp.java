package com.LORVETRO.YOtm2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command (see README): runs the app in Robolectric from its launcher activity, prints
 * the screen it settles on and its texts, and saves a PNG of the window under target/.
 * Optional steps, comma-separated in -Dsteps: id:<view id>, text:<shown text>, back, wait:<ms>.
 * Named so that a plain `mvn test` does not pick it up.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        show(host, 0);
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                host.back();
            } else if (step.startsWith("id:")) {
                host.tap(host.activity.getResources().getIdentifier(step.substring(3), "id", host.activity.getPackageName()));
            } else if (step.startsWith("text:")) {
                host.tap(step.substring(5));
            } else if (step.startsWith("wait:")) {
                host.settle(Duration.ofMillis(Long.parseLong(step.substring(5))));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(host, ++n);
        }
    }

    private static void show(AppHost host, int n) throws Exception {
        System.out.println("=== screen " + n + ": " + (host.screen() == null ? "none" : host.screen().getClass().getSimpleName()));
        for (String text : host.texts()) {
            System.out.println("    " + text.replace('\n', ' '));
        }
        File png = host.savePng(new File("target/start/screen-" + n + ".png"));
        System.out.println("    (window saved to " + png.getPath() + ")");
    }
}
