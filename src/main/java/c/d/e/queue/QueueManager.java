/*
 * Runs the FileEntry queue of each peer one entry at a time. enqueue appends to the peer's
 * sentFiles and starts a QueueRunner. Under the peer's lock, the runner starts a QueueWorker for
 * the head entry only if the peer is not already marked connected, so that flag acts as a busy
 * marker. The worker polls once per step and re-announces the entry through the callback until the
 * entry is marked sent. It then removes the entry, clears the busy flag and dispatches the next
 * one.
 */
package c.d.e.queue;

import app.chat.MeetingSession;
import app.transfer.FileEntry;
import app.transfer.PeerInfo;

public class QueueManager {
    /**
     * stepSeconds must divide reportInterval, or now skips past it and no announcement is ever
     * sent: with 2 and 5, now runs 0, 2, 4, 6.
     */
    int stepSeconds = 1;
    int reportInterval = 5;
    MeetingSession callback;


    public void startTask(FileEntry task, PeerInfo queue) {
        QueueWorker objTask = null;
        try {
            objTask = new QueueWorker(task, queue);
            // The worker is handed to the peer before it starts.
            queue.setEndpoint(objTask);
            objTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enqueue(FileEntry task, PeerInfo queue) {
        try {
            queue.sentFiles.add(task);
            dispatchNext(queue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread, so a worker calling it from its own loop does not recurse, and the
     * runner waits on the peer's lock.
     */
    public void dispatchNext(PeerInfo queue) {
        try {
            QueueRunner objRunner = new QueueRunner(queue);
            objRunner.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(MeetingSession callback) {
        this.callback = callback;
    }

    class QueueRunner extends Thread {

        PeerInfo queue;
        public QueueRunner(PeerInfo queue) {
            this.queue = queue;
        }
        public void run() {
            try {
                synchronized (queue) {
                    // Checking and setting the flag inside one lock keeps two runners from
                    // starting workers for the same peer.
                    if (!queue.connected && queue.sentFiles.size() > 0) {
                        queue.setConnected(true);
                        FileEntry objNextTask = queue.sentFiles.get(0);
                        startTask(objNextTask, queue);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class QueueWorker extends Thread {

        FileEntry task;
        PeerInfo queue;
        boolean running = true;

        public QueueWorker(FileEntry task, PeerInfo queue) {
            this.task = task;
            this.queue = queue;
        }

        /**
         * Cancelling only stops the loop after the current sleep; the peer stays marked connected
         * and no next entry is dispatched.
         */
        public void cancel() {
            running = false;
        }

        public void run() {
            try {
                int now = 0;
                while(running) {
                    if (task.sent) {
                        int ixMatch = -1;
                        for (int i = 0; i < queue.sentFiles.size(); i++) {
                            // Only the first entry whose name matches is removed, so duplicates
                            // with the same name stay queued.
                            if (queue.sentFiles.get(i).libInfo.getName().equals(task.libInfo.getName())) {
                                ixMatch = i;
                                break;
                            }
                        }
                        if (ixMatch != -1) {
                            queue.sentFiles.remove(ixMatch);
                        }
                        queue.setConnected(false);
                        running = false;
                        dispatchNext(queue);
                    }
                    if (!running) break;
                    // re-announce the pending entry every reportInterval seconds
                    if (now == reportInterval) {
                        now = 0;
                        if (!task.sent) {
                            task.libInfo.increment();
                            if (callback != null) {
                                callback.sendTextMessage(task.libInfo, queue);
                            }
                        }
                    }
                    Thread.sleep(stepSeconds * 1000);
                    now += stepSeconds;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
