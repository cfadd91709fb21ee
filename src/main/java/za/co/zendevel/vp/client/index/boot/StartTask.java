package za.co.zendevel.vp.client.index.boot;

import java.awt.EventQueue;

/**
 * Shows the splash and runs the starter; used on a separate thread.
 *
 */
class StartTask implements Runnable {
    final Starter starter;
    final SplashDialog splash;
    
    StartTask(SplashDialog splash,Starter starter) {
        this.splash=splash;
        this.starter=starter;
    }

    @Override
    public void run() {
        EventQueue.invokeLater(new ShowSplashTask(this));
        // Status updates queue behind ShowSplashTask and are dispatched inside the splash's modal
        // loop.
        starter.start(new StatusListener(this));
    }
}
