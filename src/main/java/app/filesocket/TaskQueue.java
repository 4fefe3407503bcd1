/*
 * Handles each peer session's received file entries one at a time. submit appends an entry to the
 * session's receivedFiles list and starts a StartThread. StartThread works under the session lock
 * and uses the session's paired flag so that only one MonitorThread runs per session, always on
 * the list's first entry. The monitor polls once per second and, while the entry is unsent, bumps
 * its version and notifies the QueueListener again. Once the entry is sent, the monitor removes
 * it, clears paired and starts the next. The separate queue list of FileInfo items is managed only
 * by enqueue and removeByKey.
 */
package app.filesocket;

import app.transfer.FileEntry;
import app.transfer.FileInfo;
import app.transfer.PeerInfo;

import java.util.ArrayList;

public class TaskQueue {
    public ArrayList<FileInfo> queue = new ArrayList<>();
    int stepSeconds = 1;
    int refreshCycles = 5;
    QueueListener listener;

    public TaskQueue(QueueListener listener){
        try {
            this.listener = listener;
            queue = new ArrayList<>();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the added item is now the sole entry. For example, adding to an empty
     * queue gives size 1 and true, while a second add gives false.
     */
    public boolean enqueue(FileInfo item) {
        try {
            queue.add(item);
        }catch (Exception e){
            e.printStackTrace();
        }
        return queue != null && queue.size()==1;
    }

    public void startMonitor(FileEntry data, PeerInfo session){
        try {
            MonitorThread monitor = new MonitorThread(data, session);
            // The monitor is handed to the session before it starts running.
            session.setChannelOptions(monitor);
            monitor.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Waits until the entry is sent; re-notifies the listener every refreshCycles seconds meanwhile.
    public class MonitorThread extends Thread {
        PeerInfo session;
        boolean running = true;
        FileEntry task;
        public MonitorThread(FileEntry task, PeerInfo session){
            this.task = task;
            this.session = session;
        }

        public void halt(){
            running = false;
        }

        @Override
        public void run(){
            try {
                // Counts seconds since the last notify. With stepSeconds 1 and refreshCycles 5 it
                // climbs 0, 1, up to 5, so the listener is called about every five seconds, the
                // first time after five sleeps.
                int x = 0;
                while (running) {
                    if(task.sent){
                        FileInfo data = task.info;
                        // Takes the same session lock as submit and StartThread, so removing the
                        // matched entry and resetting paired happen together.
                        synchronized (session) {
                        int k = -1;
                        for(int i=0; i<session.receivedFiles.size();i++){
                            FileEntry entry = session.receivedFiles.get(i);
                            if(entry.info.getHash().equals(data.getHash())){
                                k = i;
                                break;
                            }
                        }
                        if(k!=-1){
                            session.receivedFiles.remove(k);
                        }
                        session.setPaired(false);
                        }
                        running = false;
                        // The new StartThread sees paired as false and monitors whatever entry is
                        // now first.
                        startNext(session);
                    }
                    if(running){
                        if(x==refreshCycles){
                            if(!task.sent){
                                task.info.incrementVersion();
                                if(listener!=null){
                                    listener.onReady(task.info, session);
                                }
                            }
                            x=0;
                        }
                        Thread.sleep(stepSeconds * 1000);
                        x+=stepSeconds;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Starts monitoring the session's first pending entry unless one is already in progress.
    class StartThread extends Thread{
        PeerInfo session;
        public StartThread(PeerInfo session){
            this.session = session;
        }

        @Override
        public void run(){
            try{
                synchronized (session) {
                    // paired is set here and cleared only by a finished monitor, which stops a
                    // second StartThread from monitoring the same session.
                    if(!session.paired && session.receivedFiles.size()>0){
                        session.setPaired(true);
                        FileEntry entry = session.receivedFiles.get(0);
                        startMonitor(entry, session);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void submit(FileEntry entry, PeerInfo session){
        try {
            synchronized (session) {
                session.receivedFiles.add(entry);
            }
            startNext(session);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startNext(PeerInfo session){
        try{
            StartThread startThread = new StartThread(session);
            startThread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the removed item and the hash of the item that moved into its index. With hashes [A,
     * B, C], key B gives B and "C", key C gives C and null, and an absent key gives two nulls.
     */
    public Object[] removeByKey(String key){
        Object [] data = new Object[]{null, null};
        try {
            int k = -1;
            for(int i=0; i<this.queue.size(); i++){
                FileInfo item = this.queue.get(i);
                if(item.getHash().equals(key)){
                    k = i;
                    break;
                }
            }
            if(k!=-1){
                data[0] = this.queue.remove(k);

                if(k<this.queue.size()){
                    FileInfo newkey = this.queue.get(k);
                    data[1] = newkey.getHash();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    public interface QueueListener{
        public void onReady(FileInfo task, PeerInfo session);
    }
}
