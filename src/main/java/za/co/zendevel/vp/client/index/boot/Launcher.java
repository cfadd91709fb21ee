/*
 * Builds an AppStarter for the command-line arguments, then on the event thread creates the splash
 * dialog and hands it that starter.
 */
package za.co.zendevel.vp.client.index.boot;

import java.awt.EventQueue;

/**
 * Starts the application behind a splash dialog.
 *
 */
public final class Launcher {

    private Launcher() {
    }

    public static void launch(final String[] args) {
        final AppStarter appStarter=new AppStarter(args);
        EventQueue.invokeLater(() -> new SplashDialog().start(appStarter));
    }

}
