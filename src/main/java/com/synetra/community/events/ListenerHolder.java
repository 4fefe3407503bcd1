/*
 * Holds one app-wide UploadQueue in a single eagerly created instance; dispatch passes a
 * QueueListener on to that queue, so setListener must run first or the listener is silently
 * dropped.
 */
package com.synetra.community.events;

import app.file.UploadQueue;

public class ListenerHolder {
    private ListenerHolder(){}
    private static final ListenerHolder instance = new ListenerHolder();
    public static ListenerHolder getInstance(){
        return instance;
    }

    public void dispatch(UploadQueue.QueueListener listener){
        try {
            if (this.listener != null)
                this.listener.setListener(listener);
        }catch (Exception nm){
            nm.printStackTrace();
        }
    }

    public UploadQueue listener;

    public void setListener(UploadQueue listener) {
        this.listener = listener;
    }
}
