/*
 * Queues each message on the event thread as a StatusUpdateTask, so callers on any thread can
 * report progress.
 */
package za.co.zendevel.vp.client.index.boot;

import java.awt.EventQueue;

class StatusListener implements StatusSink {
    final StartTask task;

    StatusListener(StartTask task) {
        this.task = task;
    }

    @Override
    public void showStatus(String status) {
        EventQueue.invokeLater(new StatusUpdateTask(this, status));
    }
}
