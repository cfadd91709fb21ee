/*
 * These tests run SplashDialog and AppStarter together on the event thread: the splash's start
 * passes a sink to the task, and the task wraps AppStarter's status callback so each status is
 * recorded and then forwarded to the sink. The first test checks the order of statuses, that the
 * splash closes, and the arguments shown by the started window. The second throws from the
 * callback partway through, expects an error dialog titled "Error starting up", disposes it, and
 * then expects the splash to close.
 */
package za.co.zendevel.vp.client.index.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Starts the application from the built app.dat behind the splash.
 */
public class LaunchTest {

    @Test
    public void startsAppBehindSplash() throws Exception {
        // The callback fills the list and the test thread reads it, and the callback need not run
        // on the test thread, so the list is synchronized.
        List statuses = Collections.synchronizedList(new ArrayList());
        AppStarter appStarter = new AppStarter(new String[] {"first", "second arg"});
        // A one-element array lets the lambda on the event thread hand the dialog it creates back
        // to the test thread.
        SplashDialog[] splash = new SplashDialog[1];
        EventQueue.invokeAndWait(() -> {
            splash[0] = new SplashDialog();
            splash[0].start(sink -> appStarter.start(status -> {
                statuses.add(status);
                sink.showStatus(status);
            }));
        });
        await(() -> !splash[0].isDisplayable());
        assertFalse("splash still open after " + statuses, splash[0].isDisplayable());
        assertEquals(Arrays.asList("Clearing security manager", "Locating application data", "Loading application data",
                "Opening index client", "LOAD"), statuses);
        // The label shows each status with "..." appended, and the final "LOAD" status does not
        // replace the previous text.
        assertEquals("Opening index client...", splash[0].statusLabel.getText());

        JFrame app = null;
        // Takes the last showing frame as the application window. The cast fails if that frame is
        // not a JFrame.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) app = (JFrame) frame;
        }
        assertNotNull(app);
        try {
            assertTrue(app.getTitle(), app.getTitle().matches("Docuflow Scan Index Client \\d.*"));
            // The arguments appear joined by newlines, so "second arg" stays a single argument
            // with its space intact.
            assertEquals("first\nsecond arg", ((JTextArea) app.getContentPane().getComponent(0)).getText());
        } finally {
            app.dispose();
        }
    }

    @Test
    public void failedStartShowsErrorThenClosesSplash() throws Exception {
        AppStarter appStarter = new AppStarter(new String[0]);
        SplashDialog[] splash = new SplashDialog[1];
        EventQueue.invokeAndWait(() -> {
            splash[0] = new SplashDialog();
            splash[0].start(sink -> appStarter.start(status -> {
                // Throwing when "Loading application data" is reported makes the start fail after
                // two statuses.
                if (status.startsWith("Loading")) throw new IllegalStateException("application data unreadable");
                sink.showStatus(status);
            }));
        });
        Dialog[] error = new Dialog[1];
        await(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof Dialog && "Error starting up".equals(((Dialog) window).getTitle())) error[0] = (Dialog) window;
            }
            return error[0] != null;
        });
        assertNotNull("no error dialog", error[0]);
        // Disposes the dialog on the event thread rather than the test thread.
        EventQueue.invokeLater(error[0]::dispose);
        await(() -> !splash[0].isDisplayable());
        assertFalse("splash still open", splash[0].isDisplayable());
    }

    /**
     * Polls every 100 ms for up to 20 seconds. On timeout it returns without error, and the
     * caller's assertion reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
    }

}
