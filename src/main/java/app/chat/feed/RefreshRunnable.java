/*
 * Runnable that hands a finished JsonTask's items to its chat manager for archiving.
 */
package app.chat.feed;

class RefreshRunnable implements Runnable {
    final JsonTask jsonTask;

    RefreshRunnable(JsonTask jsonTask) {
        this.jsonTask = jsonTask;
    }

    @Override
    public void run() {
        jsonTask.chatManager.archiveLiveMessages(jsonTask.items);
    }
}
