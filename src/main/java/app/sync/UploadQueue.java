package app.sync;

import app.transfer.PeerInfo;
import app.transfer.RequestEntry;
import app.transfer.TransferRequest;

import java.util.ArrayList;

/** Queues pending requests, hands them to the listener and re-sends them
 *  every few seconds while no connection is reported.
 */

public class UploadQueue {

    /**
     * Names of requests currently being sent; RetryWaiter keeps re-sending only while a name stays
     * here.
     */
    ArrayList<String> sent = new ArrayList<>();
    SyncListener listener;
    public ArrayList<RequestEntry> pending = new ArrayList<RequestEntry>();
    /**
     * Set by QueueDrainer before sending; cleared only in removePending.
     */
    public boolean busy = false;


    public UploadQueue(SyncListener listener){
        this.listener = listener;
    }

    /**
     * Ignores duplicates, so one removeSent clears a name.
     */
    public void addSent(String req_name){
        try{
            if(!isSent(req_name))
                sent.add(req_name);
        }catch(Exception e){e.printStackTrace();}
    }

    public boolean isSent(String req_name){
        return sent.contains(req_name);
    }

    public void sendAsync(RequestEntry request){
        try{
            SendTask task = new SendTask(request);
            task.start();
        }catch(Exception e){e.printStackTrace();}
    }

    public boolean hasConnection(){
        return listener != null && listener.isConnected();
    }

    public void drainQueue(){
        try{
            QueueDrainer q_d = new QueueDrainer();
            q_d.start();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Matches by name and removes only the first match. It then clears busy and drains again, so
     * each removal starts the next pending entry.
     */
    public void removePending(RequestEntry request){
        try{
            int index = -1;
            for(int q=0; q < pending.size(); q++){
                if(pending.get(q).getName().equals(request.getName())){
                    index = q;
                    break;
                }
            }
            if(index != -1) {
                pending.remove(index);
            }
            busy = false;
            drainQueue();
        }catch(Exception e){e.printStackTrace();}
    }

    public interface SyncListener{
        public void onResult(TransferRequest tr,PeerInfo info);
        public boolean isConnected();

    }

    public class SendTask extends Thread{

        RequestEntry task;
        public SendTask(RequestEntry task){
            this.task = task;
        }

        @Override
        public void run() {
            try{
                // Marking the name as sent must come before startRetry, or the waiter's loop would
                // exit at once.
                addSent(task.getName());
                startRetry(task);
                // First delivery happens immediately; RetryWaiter handles the repeats.
                notifyResult(task.getRequest(),task.getPeer());
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /** Sends the first pending entry when nothing is in progress.
     * */
    class QueueDrainer extends Thread{
        public QueueDrainer(){}
        public void run(){
            try {
                // Sends at most one entry, pending.get(0), and leaves it in the list until
                // removePending.
                if(!busy && pending.size() > 0) {
                    if(!hasConnection()) {
                        busy = true;
                        RequestEntry entry = pending.get(0);
                        sendAsync(entry);
                    }
                }
            }catch(Exception e){e.printStackTrace();}
        }
    }

    public class RetryWaiter extends Thread{
        RequestEntry task;
        public RetryWaiter(RequestEntry task){
            this.task = task;
        }
        /**
         * The loop stops once the name leaves sent, a connection is reported, or 25 seconds pass.
         */
        public void run(){
            double elapsed = 0.0;
            try{
                // polls every half second for up to 25 seconds, re-sending every 5 seconds
                while(isSent(task.getName())&&
                        !hasConnection()&&
                        elapsed < 25){
                    Thread.sleep(500);
                    // Half-second steps are exact in a double, so elapsed%5 hits 0 at 5, 10, 15
                    // and 20 for four re-sends.
                    elapsed += 0.5;
                    if(!isSent(task.getName()))
                        removePending(task);
                    if(elapsed%5 == 0 && elapsed < 25
                            && isSent(task.getName())
                            &&!hasConnection()){
                        notifyResult(task.getRequest(),task.getPeer());
                    }
                }
                // On timeout the entry is dropped from both sent and pending.
                if(isSent(task.getName())&&
                        !hasConnection()&&
                        elapsed>=25){
                    removeSent(task.getName());
                    removePending(task);
                }
            }catch(Exception e){e.printStackTrace();}
        }
    }

    public void removeSent(String name){
        try{
            sent.remove(name);
        }catch(Exception e){e.printStackTrace();}
    }

    public void notifyResult(TransferRequest request,PeerInfo peer){
        try{
            if(listener!=null){
                listener.onResult(request,peer);
            }
        }catch(Exception e){e.printStackTrace();}
    }

    public void startRetry(RequestEntry task){
        try{
            RetryWaiter waiter = new RetryWaiter(task);
            waiter.start();
        }catch (Exception e){e.printStackTrace();}
    }




















}
