/*
 * Applies one message to the splash on the event thread: "LOAD" disposes the dialog, and any other
 * text gets "..." appended, so "Loading application data" shows as "Loading application data...".
 */
package za.co.zendevel.vp.client.index.boot;

class StatusUpdateTask implements Runnable {
    final String status;
    final StatusListener listener;

    StatusUpdateTask(StatusListener listener, String status) {
        this.listener = listener;
        this.status = status;
    }

    @Override
    public void run() {
        if (status.equals("LOAD")) {
            listener.task.splash.dispose();
        } else {
            listener.task.splash.statusLabel.setText(status + "...");
        }
    }

}
