/*
 * Holds three first-in-first-out lists of outgoing meeting messages (joins, removes and join
 * requests) and, for each list, runs one background worker that hands the head item to the
 * Listener, waits, and hands it over again every 8 seconds until a caller removes it. Adding to a
 * pending list triggers the matching process*Queue method. That method starts a short-lived thread
 * which, under a per-queue thread lock, launches a worker only when none is running and the list
 * is not empty. The worker only reads the lists and never takes items off them, so removeJoin,
 * removeRemove or removeRequest must be called to move a queue forward. The uniqueJoins and
 * uniqueRequests lists keep one entry per id through their add, find and remove methods, and none
 * of the workers reads them.
 */
package app.meeting.queue;

import android.util.Log;

import app.dialogue.message.MeetingData;
import app.dialogue.message.MeetingRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingQueue {
    /**
     * Callbacks run on worker threads, not on the caller's thread; onRequest receives items from
     * both the remove queue and the join-request queue, so implementations must tell them apart by
     * the request's type string.
     */
    public interface Listener {
        void onJoin(MeetingData meetingData);
        void onRequest(MeetingRequest meetingRequest);
    }

    /**
     * May be null; every worker checks it before each call, so with no listener the workers still
     * loop and wait but deliver nothing.
     */
    Listener listener;

    /**
     * Index 0 is the item currently being delivered by the join worker; guarded by joinLock in
     * every method here, though the field is public and direct access skips that lock.
     */
    public ArrayList<MeetingData> pendingJoins;
    /**
     * Filled through addUniqueJoin, which keeps at most one entry per non-null meetingId; guarded
     * by uniqueJoinLock.
     */
    public ArrayList<MeetingData> uniqueJoins;
    public ArrayList<MeetingRequest> pendingRemoves;
    public ArrayList<MeetingRequest> pendingRequests;
    public ArrayList<MeetingRequest> uniqueRequests;

    /**
     * Each list has its own data lock, while each *ThreadLock only serializes the check-and-start
     * step in process*Queue, so two triggers arriving together cannot both launch a worker for the
     * same queue.
     */
    final Object joinLock = new Object();
    final Object uniqueJoinLock = new Object();
    final Object joinThreadLock = new Object();
    final Object removeThreadLock = new Object();
    final Object removeLock = new Object();
    final Object requestLock = new Object();
    final Object uniqueRequestLock = new Object();
    final Object requestThreadLock = new Object();

    /**
     * True while a worker for that queue is alive; set under the queue's thread lock by the
     * starter thread and cleared under the same lock in the worker's finally block.
     */
    boolean joinRunning = false;
    boolean removeRunning = false;
    boolean requestRunning = false;

    /**
     * Used as the first constructor argument of the MeetingRequest objects built by
     * addRemoveMeeting and addJoinRequest.
     */
    private final String removeType = "removeschedulemeeting";
    private final String requestType = "requestjoinschedulemeeting";

    public MeetingQueue(Listener listener){
        this.listener = listener;

        this.pendingJoins = new ArrayList<>();
        this.uniqueJoins = new ArrayList<>();
        this.pendingRemoves = new ArrayList<>();
        this.pendingRequests = new ArrayList<>();
        this.uniqueRequests = new ArrayList<>();
    }

    /**
     * Scans by getId and keeps the first entry for an id, silently dropping later ones with the
     * same id. A null request, or an existing entry whose id is null, throws inside the try; the
     * exception is printed and nothing is added. The worker is not started.
     */
    public void addUniqueRequest(MeetingRequest request){
        synchronized (uniqueRequestLock) {
            MeetingRequest foundRequest = null;

            try {

                for(MeetingRequest r: this.uniqueRequests){
                    if(r.getId().equals(request.getId())){
                        foundRequest = r;
                        break;
                    }
                }

                if(foundRequest == null) {
                    this.uniqueRequests.add(request);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries with a null meetingId are skipped during the scan, and a new item whose meetingId is
     * null never matches, so two adds with null ids are both stored.
     */
    public void addUniqueJoin(MeetingData meetingData){
        synchronized (uniqueJoinLock) {
            MeetingData foundData = null;

            try {

                for(MeetingData r: this.uniqueJoins){
                    if (r.getMeetingId() != null) {
                        if (r.getMeetingId().equals(meetingData.getMeetingId())) {
                            foundData = r;
                            break;
                        }
                    }
                }

                if(foundData == null) {
                    this.uniqueJoins.add(meetingData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No duplicate check: adding the same request twice queues it twice, and it is delivered again
     * once the first copy is removed. The lock is released before the worker trigger so the
     * starter thread's requestCount call is not held up.
     */
    public void addRequest(MeetingRequest request){
        synchronized (requestLock) {
            try {

                this.pendingRequests.add(request);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.processRequestQueue();
    }

    /**
     * Same pattern as addRequest, for the remove queue guarded by removeLock.
     */
    public void addRemove(MeetingRequest remove){
        synchronized (removeLock) {
            try {

                this.pendingRemoves.add(remove);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.processRemoveQueue();
    }

    /**
     * Builds a remove message carrying the device, meeting and member ids, with an empty map and
     * blank strings in the other positions, then queues it; any exception is printed and the call
     * returns normally.
     */
    public void addRemoveMeeting(String meetingId, String memberId, String deviceId){
        try {
            Log.v ("MeetTestSch1", "addNewRemoveScheduleMeeting id=" + meetingId);
            this.addRemove(new MeetingRequest(removeType, deviceId, "", "", meetingId, new HashMap<String, String>(), memberId, "", "", "",  "", "", "", "", "", "", "", ""));
        } catch (Exception err){
            err.printStackTrace();
        }
    }

    /**
     * Builds a join-request message like addRemoveMeeting does, but with requestType and with the
     * caller's type in the position where the remove message has an empty string.
     */
    public void addJoinRequest(String meetingId, String memberId, String deviceName, String type){
        try {

            this.addRequest(new MeetingRequest(requestType, deviceName, "", "", meetingId, new HashMap<String, String>(), memberId, "", type, "", "", "", "", "", "", "", "", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as addRequest, for the join queue guarded by joinLock.
     */
    public void addJoin(MeetingData joinData){
        synchronized (joinLock) {
            try {

                this.pendingJoins.add(joinData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.processJoinQueue();
    }

    /**
     * Wraps the schedule fields into one MeetingData and queues it; a failure while building or
     * queuing is printed and not passed to the caller.
     */
    public void addJoinMeeting(String meetingId, String name, String scheduleType, String start, String weekStart, String weekEnd,
                               String stkey, String stnumber, String stvBridgePin, String address, String stname, String sgateway, String sdescription, String driver){
        try {

            MeetingData join = new MeetingData(meetingId, name, scheduleType, start, weekStart, weekEnd,
                    stkey, stnumber, stvBridgePin, stname, address, sgateway, sdescription, driver);

            this.addJoin(join);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Peeks without removing; returns null when pos is at or past the end, and a negative pos
     * throws inside the try and also yields null. Workers call it with 0 to read the head.
     */
    public MeetingRequest getRemove(int pos){
        synchronized (removeLock) {
            MeetingRequest meetingRequest = null;

            try {
                if (this.pendingRemoves.size() > pos) {
                    meetingRequest = this.pendingRemoves.get(pos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingRequest;
        }
    }

    /**
     * Returns the first pending remove whose getId equals id, or null. An entry with a null id
     * throws during the scan, and the method then returns null even if a matching entry comes
     * later.
     */
    public MeetingRequest findRemoveById(String id){
        synchronized (removeLock) {
            MeetingRequest meetingRequest = null;

            try {
                for (MeetingRequest v : this.pendingRemoves) {
                    if (v.getId().equals(id)) {
                        meetingRequest = v;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingRequest;
        }
    }

    /**
     * Returns a snapshot; another thread may change the list as soon as the lock is released.
     */
    public int removeCount(){
        synchronized (removeLock) {
            int count = 0;
            try {
                count = this.pendingRemoves.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return count;
        }
    }

    /**
     * Same bounds handling as getRemove, for pending requests.
     */
    public MeetingRequest getRequest(int pos){
        synchronized (requestLock) {
            MeetingRequest meetingRequest = null;

            try {
                if (this.pendingRequests.size() > pos) {
                    meetingRequest = this.pendingRequests.get(pos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingRequest;
        }
    }

    /**
     * Same first-match-by-getId scan as findRemoveById, over pendingRequests.
     */
    public MeetingRequest findRequestById(String id){
        synchronized (requestLock) {
            MeetingRequest meetingRequest = null;

            try {
                for (MeetingRequest v : this.pendingRequests) {
                    if (v.getId().equals(id)) {
                        meetingRequest = v;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingRequest;
        }
    }

    /**
     * Same scan over uniqueRequests under uniqueRequestLock.
     */
    public MeetingRequest findUniqueRequestById(String id){
        synchronized (uniqueRequestLock) {
            MeetingRequest meetingRequest = null;

            try {
                for (MeetingRequest v : this.uniqueRequests) {
                    if (v.getId().equals(id)) {
                        meetingRequest = v;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingRequest;
        }
    }


    /**
     * Snapshot size of pendingRequests, used by the request worker for each loop check.
     */
    public int requestCount(){
        synchronized (requestLock) {
            int count = 0;
            try {
                count = this.pendingRequests.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return count;
        }
    }

    /**
     * Same bounds handling as getRemove, for pending joins.
     */
    public MeetingData getJoin(int pos){
        synchronized (joinLock) {
            MeetingData meetingData = null;

            try {
                if (this.pendingJoins.size() > pos) {
                    meetingData = this.pendingJoins.get(pos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingData;
        }
    }

    /**
     * Skips entries whose meetingId is null; a null id never matches anything, so the result is
     * then always null.
     */
    public MeetingData findJoinById(String id){
        synchronized (joinLock) {
            MeetingData meetingData = null;

            try {
                for (MeetingData v : this.pendingJoins) {
                    if (v.getMeetingId() != null) {
                        if (v.getMeetingId().equals(id)) {
                            meetingData = v;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingData;
        }
    }

    /**
     * Same null-skipping scan as findJoinById, over uniqueJoins.
     */
    public MeetingData findUniqueJoinById(String id){
        synchronized (uniqueJoinLock) {
            MeetingData meetingData = null;

            try {
                for (MeetingData v : this.uniqueJoins) {
                    if (v.getMeetingId() != null) {
                        if (v.getMeetingId().equals(id)) {
                            meetingData = v;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return meetingData;
        }
    }

    /**
     * Snapshot size of pendingJoins, used by the join worker for each loop check.
     */
    public int joinCount(){
        synchronized (joinLock) {
            int count = 0;
            try {
                count = this.pendingJoins.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return count;
        }
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to remove; removing the head is what
     * ends the worker's resend wait and lets it move to the next item.
     */
    public void removeRemove(MeetingRequest remove){
        synchronized (removeLock) {
            try {
                this.pendingRemoves.remove(remove);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the head request ends the request worker's wait for it; removing any other entry
     * only shortens the queue.
     */
    public void removeRequest(MeetingRequest request){
        synchronized (requestLock) {
            try {
                this.pendingRequests.remove(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only affects uniqueRequests; the pending request queue is untouched.
     */
    public void removeUniqueRequest(MeetingRequest request){
        synchronized (uniqueRequestLock) {
            try {
                this.uniqueRequests.remove(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the head join ends the join worker's wait for it.
     */
    public void removeJoin(MeetingData join){
        synchronized (joinLock) {
            try {
                this.pendingJoins.remove(join);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only affects uniqueJoins; the pending join queue is untouched.
     */
    public void removeUniqueJoin(MeetingData uniqueJoin){
        synchronized (uniqueJoinLock) {
            try {
                this.uniqueJoins.remove(uniqueJoin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called any number of times; at most one remove worker runs at once, and extra calls
     * end without doing anything.
     */
    public void processRemoveQueue(){
        try {

            // The starter runs on its own thread so callers never block on removeThreadLock.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (removeThreadLock) {
                        try {

                            // The check and the flag set happen together under removeThreadLock,
                            // so a second starter that gets the lock next sees removeRunning true
                            // and leaves.
                            if (!removeRunning && removeCount() > 0) {
                                removeRunning = true;

                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        boolean drained = false;
                                        try {
                                            int tick = 0;
                                            // Each item is sent at once, then after 1 second the
                                            // head is checked each second; tick counts those
                                            // seconds and triggers a resend at 8, so with an
                                            // unchanged head the sends happen at about 0, 9 and 17
                                            // seconds.
                                            while (removeCount() > 0) {
                                                MeetingRequest remove = getRemove(0);
                                                if (remove != null) {

                                                    if (listener != null) {
                                                        listener.onRequest(remove);
                                                    }

                                                    Thread.sleep(1000L);

                                                    // Resend every 8 seconds while the same item stays at the head of the queue
                                                    MeetingRequest f = getRemove(0);
                                                    // The head is compared by id, not by reference, so a
                                                    // different request object with the same id at the
                                                    // head still counts as the same item and the wait
                                                    // continues.
                                                    while (removeCount() > 0 && f != null && f.getId().equals(remove.getId())) {
                                                        tick++;
                                                        Thread.sleep(1000L);
                                                        if (tick == 8) {
                                                            if (listener != null) {
                                                                listener.onRequest(remove);
                                                            }
                                                            tick = 0;
                                                        }
                                                        f = getRemove(0);

                                                    }
                                                }
                                            }
                                            // Only set when the loop ends because the list is
                                            // empty; an interrupt or an exception from the
                                            // listener leaves it false.
                                            drained = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Clears the flag under the same lock the starter
                                            // checks, so the next starter sees the updated value.
                                            synchronized (removeThreadLock) {
                                                removeRunning = false;
                                            }
                                            // An addRemove that arrives after the loop's last
                                            // empty check but before the flag is cleared finds
                                            // removeRunning still true and starts nothing; this
                                            // recheck picks up that item. After a failure no
                                            // restart happens here, so the next add starts the
                                            // worker again.
                                            if (drained && removeCount() > 0) {
                                                processRemoveQueue();
                                            }
                                        }
                                    }
                                };
                                t.start();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-thread scheme as processRemoveQueue, using requestThreadLock, requestRunning and
     * the pending request list.
     */
    public void processRequestQueue(){
        try {

            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (requestThreadLock) {
                        try {

                            // The check and the flag set are atomic under requestThreadLock, so
                            // only one request worker can start.
                            if (!requestRunning && requestCount() > 0) {
                                requestRunning = true;

                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        boolean drained = false;
                                        try {
                                            int tick = 0;
                                            while (requestCount() > 0) {
                                                MeetingRequest request = getRequest(0);
                                                if (request != null) {

                                                    if (listener != null) {
                                                        listener.onRequest(request);
                                                    }

                                                    Thread.sleep(1000L);

                                                    // Resend every 8 seconds while the same item stays at the head of the queue
                                                    MeetingRequest f = getRequest(0);
                                                    // The wait continues while the head keeps the same
                                                    // getId, with a resend on every eighth one-second
                                                    // tick.
                                                    while (requestCount() > 0 && f != null && f.getId().equals(request.getId())) {
                                                        tick++;
                                                        Thread.sleep(1000L);
                                                        if (tick == 8) {
                                                            if (listener != null) {
                                                                listener.onRequest(request);
                                                            }
                                                            tick = 0;
                                                        }
                                                        f = getRequest(0);

                                                    }
                                                }
                                            }
                                            drained = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            synchronized (requestThreadLock) {
                                                requestRunning = false;
                                            }
                                            // Picks up requests added between the loop's final
                                            // empty check and the clearing of requestRunning.
                                            if (drained && requestCount() > 0) {
                                                processRequestQueue();
                                            }
                                        }
                                    }
                                };
                                t.start();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-thread scheme, using joinThreadLock, joinRunning and pendingJoins, delivering
     * through onJoin.
     */
    public void processJoinQueue(){
        try {

            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (joinThreadLock) {
                        try {

                            if (!joinRunning && joinCount() > 0) {
                                joinRunning = true;

                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        boolean drained = false;
                                        try {
                                            int tick = 0;
                                            while (joinCount() > 0) {
                                                MeetingData join = getJoin(0);
                                                if (join != null) {

                                                    if (listener != null) {
                                                        listener.onJoin(join);
                                                    }

                                                    Thread.sleep(1000L);

                                                    // Resend every 8 seconds while the same item stays at the head of the queue
                                                    MeetingData f = getJoin(0);
                                                    // Matches on meetingId; if the head's meetingId is
                                                    // null this wait ends at once, so that join is
                                                    // handed to onJoin about once per second until it is
                                                    // removed.
                                                    while (joinCount() > 0 && f != null && f.getMeetingId() != null && f.getMeetingId().equals(join.getMeetingId())) {
                                                        tick++;
                                                        Thread.sleep(1000L);
                                                        if (tick == 8) {
                                                            if (listener != null) {
                                                                listener.onJoin(join);
                                                            }
                                                            tick = 0;
                                                        }
                                                        f = getJoin(0);

                                                    }
                                                }
                                            }
                                            drained = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            synchronized (joinThreadLock) {
                                                joinRunning = false;
                                            }
                                            // Picks up joins added between the loop's final empty
                                            // check and the clearing of joinRunning.
                                            if (drained && joinCount() > 0) {
                                                processJoinQueue();
                                            }
                                        }
                                    }
                                };
                                t.start();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
