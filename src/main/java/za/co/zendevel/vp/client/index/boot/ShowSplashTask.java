/*
 * Makes the task's splash dialog visible; StartTask queues it on the event thread.
 */
package za.co.zendevel.vp.client.index.boot;

class ShowSplashTask implements Runnable {
    final StartTask task;

    ShowSplashTask(StartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.splash.setVisible(true);
    }
    
}
