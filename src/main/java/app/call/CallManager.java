/*
 * Acts as one shared facade between app code and a MeetingManager engine. Outgoing calls go to an
 * engine method when an engine exists, and the engine's MeetingListener callbacks are passed on to
 * one CallListener. initialize must run first, because it stores the listener and creates the
 * engine. Before that, every forwarding method does nothing, getCallerId and getCallerName return
 * "" and getCallEvent returns null. Many methods reach an engine method with a different name, so
 * the engine call named in each comment is what actually runs.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import app.call.model.CallGroup;
import app.call.model.CallRecord;
import app.call.model.Contact;
import app.call.model.DeviceInfo;
import app.dialogue.message.MeetingData;
import app.dialogue.message.MeetingRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallManager implements MeetingManager.MeetingListener{
    /**
     * Created eagerly when the class loads, so getInstance never returns null; resetInstance is
     * the only thing that replaces it.
     */
    private static CallManager instance = new CallManager();

    /**
     * The single receiver for relayed engine events; each relay checks it for null, so events that
     * arrive before setListener or initialize are dropped.
     */
    private CallListener listener = null;
    /**
     * Public and reassignable from outside; it stays null until initialize, and each forwarding
     * method checks it before use.
     */
    public MeetingManager engine = null;

    /**
     * Fixed texts handed out by the getters below; they are package-private, so code in the same
     * package can change them.
     */
    String missedCallMessage = "You missed my call.";
    String failedCallMessage = "I failed to connect call with you.";
    String offlineCallMessage = "I tried to call you but you were not online.";

    public static CallManager getInstance(){
        return instance;
    }

    /** Replaces the shared instance with a new one */
    public static void resetInstance(){
        // The fresh instance has a null engine and a null listener; code that cached the old
        // reference from getInstance keeps using the old instance.
        instance = new CallManager();
    }

    /** Sends a meeting request */
    public void sendCallEvent(MeetingRequest request){
        if(engine!=null){
            // Hands the request to the engine's onRequest; with no engine, the request is silently
            // dropped.
            engine.onRequest(request);
        }
    }

    /**
     * Receives events relayed from the engine; each MeetingListener callback below maps to one
     * method here, often under a different name (for example onLoading becomes onMuteChanged).
     * isInCall is queried by setAudioMode rather than notified.
     */
    public interface CallListener{
        void onCallConnected(MeetingRequest request);
        void onCallDetails(JSONObject json);
        void onCallResult(JSONObject json);
        void onCallEnded();
        void onCallMessage(String message, MeetingRequest request);
        void onCallError(String message);
        void onMessage(String message);
        void onCallRecordSaved(CallRecord record, String fromId, String toId);
        void onCallGroupLoaded(CallGroup group);
        void onContactsLoaded(ArrayList<Contact> events);
        void onCallRequested(String message, String callId, String callName, String source);
        void onCallStatusChanged(boolean added, JSONObject json, String token, int connectionType, int bandType, String message, String callId, String callName, String source);
        void onCallIdAssigned(String callId);
        void onCallStatus(MeetingData data);
        void onCallToggled(boolean enabled, String message);
        void onMuteChanged(boolean enabled);
        void onCallUpdated(MeetingRequest request);
        boolean isInCall();
    }

    public void setListener(CallListener listener){
        this.listener = listener;
    }

    public void sendCallRecord(String messageType, DeviceInfo info){
        if(engine!=null){
            // Forwards both arguments unchanged to the engine's retryConnect.
            engine.retryConnect(messageType, info);
        }
    }

    /** Getters */
    public String getCallerId(){
        String id = "";
        if(engine!=null){
            // The caller id is the engine's community id.
            id = engine.getCommunityId();
        }
        return id;
    }

    public String getFailedCallMessage(){
        return this.failedCallMessage;
    }

    public String getCallerName(){
        String name = "";
        if(engine!=null){
            // The caller name is taken from the engine's local id, not from a display name.
            name = engine.getLocalId();
        }
        return name;
    }

    public String getMissedCallMessage(){
        return this.missedCallMessage;
    }

    public String getOfflineCallMessage(){
        return this.offlineCallMessage;
    }

    public MeetingManager getEngine(){
        return this.engine;
    }

    public CallListener getListener(){
        return this.listener;
    }

    public void setMuted(boolean enabled){
        try{
            if(engine!=null){
                // Forwards the flag to the engine's setOnline; any exception is printed and
                // swallowed, so the caller gets no failure signal.
                engine.setOnline(enabled);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public void hangUp(){
        if(engine!=null){
            // Delegates to the engine's disconnect.
            engine.disconnect();
        }
    }

    /** Initialize This Manager instance */
    public void initialize(Context context, Activity activity, String host, String communityId, String localId, String apiToken, String remoteConn, String displayName, String remoteIn, String remoteAudio, String remotePic, String remoteVideo, String logdir, String overwrite, int timeoutDuration, CallListener listener){
        try{
            // The listener is stored before the engine is built, so any callback the engine makes
            // into this manager during its own initialize already finds it set.
            setListener(listener);

            // Every call builds a new engine and overwrites the field; this manager is passed to
            // it as its MeetingListener.
            engine  = new MeetingManager();
            engine.initialize(context, activity, this, host, communityId, localId, apiToken, remoteConn, displayName, remoteIn, remoteAudio, remotePic, remoteVideo, logdir, overwrite, timeoutDuration);
        }catch (Exception ex){
            // If the constructor throws, the previous engine stays; if engine.initialize throws,
            // the field holds the new but partly initialized engine, and the exception is only
            // printed.
            ex.printStackTrace();
        }
    }

    public void rejectCall(String message){
        if(engine!=null){
            // Passes the message to the engine's retryPendingRequest.
            engine.retryPendingRequest(message);
        }
    }

    /**
     * Each engine callback from here on passes its arguments unchanged to one listener method;
     * while the listener is null the event is lost.
     */
    @Override
    public void onMeetingRequestChanged(MeetingRequest request){
        if(getListener()!=null){
            getListener().onCallConnected(request);
        }
    }

    @Override
    public void onUnhandledMessage(JSONObject json) {
        if(getListener()!=null) {
            getListener().onCallDetails(json);
        }
    }

    @Override
    public void onMessageAction(JSONObject json) {
        if(getListener()!=null){
            getListener().onCallResult(json);
        }
    }

    @Override
    public void onDisconnected() {
        if(getListener()!=null){
            getListener().onCallEnded();
        }
    }

    @Override
    public void onMeetingStatus(String message, MeetingRequest request) {
        if(getListener()!=null){
            getListener().onCallMessage(message, request);
        }
    }

    @Override
    public void onMeetingDeclined(String reason) {
        if(getListener()!=null){
            getListener().onCallError(reason);
        }
    }

    @Override
    public void onPendingCallRemoved(String message) {
        if(getListener()!=null){
            getListener().onMessage(message);
        }
    }

    @Override
    public void onDevicesList(CallRecord record, String fromId, String toId) {
        if(getListener()!=null){
            getListener().onCallRecordSaved(record, fromId, toId);
        }
    }

    @Override
    public void onMemberSnapshot(CallGroup group) {
        if(getListener()!=null){
            getListener().onCallGroupLoaded(group);
        }
    }

    @Override
    public void onPendingCallsChanged(ArrayList<Contact> events) {
        if(getListener()!=null){
            getListener().onContactsLoaded(events);
        }
    }

    @Override
    public void onCallStatus(String message, String from, String name, String note) {
        if(getListener()!=null){
            getListener().onCallRequested(message, from, name, note);
        }
    }

    @Override
    public void onCallStarted(boolean connected, JSONObject json, String token, int attempts, int connectionType, String message, String from, String name, String note) {
        if(getListener()!=null){
            // Arguments go through by position: attempts lands in the listener's connectionType
            // and connectionType in its bandType.
            getListener().onCallStatusChanged(connected, json, token, attempts, connectionType, message, from, name, note);
        }
    }

    @Override
    public void onScheduleUpdate(String scheduleId) {
        if(getListener()!=null){
            getListener().onCallIdAssigned(scheduleId);
        }
    }

    @Override
    public void onScheduleStatus(MeetingData data) {
        if(getListener()!=null){
            getListener().onCallStatus(data);
        }
    }

    @Override
    public void onProgress(boolean undo, String result) {
        if(getListener()!=null){
            // The undo flag becomes onCallToggled's enabled argument.
            getListener().onCallToggled(undo, result);
        }
    }

    @Override
    public void onLoading(boolean show) {
        if(getListener()!=null){
            // The loading-visibility flag is delivered as onMuteChanged.
            getListener().onMuteChanged(show);
        }
    }

    @Override
    public void onJoinRequest(MeetingRequest request) {
        if(getListener()!=null){
            getListener().onCallUpdated(request);
        }
    }

    public void notifyContact(Contact c){
        if(getEngine()!=null){
            // Hands the contact to the engine's acceptCall.
            getEngine().acceptCall(c);
        }
    }

    public void startCall(String callId, String type){
        try{
            if(engine!=null){
                // Calls the engine's sendMessage; exceptions are printed and swallowed.
                engine.sendMessage(callId, type);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void requestCall(String callId, String callerId, String note, String type){
        if(engine!=null){
            // Forwards to the engine's sendUpdate with the arguments in the same order.
            engine.sendUpdate(callId, callerId, note, type);
        }
    }

    public void updateCall(String callId, String callerId, String type){
        if(engine!=null){
            // Forwards to the engine's startCallRequest.
            engine.startCallRequest(callId, callerId, type);
        }
    }

    public void updateStatus(MeetingRequest request){
        if(engine!=null){
            // Forwards to the engine's sendCloseDecline.
            engine.sendCloseDecline(request);
        }
    }

    public void setCallId(String callId){
        if(engine!=null){
            // Passes the id to the engine's cancelCall.
            engine.cancelCall(callId);
        }
    }

    public void cancelCall(String note){
        if(engine!=null){
            // Passes the note to the engine's setAuthToken.
            engine.setAuthToken(note);
        }
    }

    public void updateCallRecord(String callId, String callerId, String type, String text, String token){
        if(engine!=null){
            // Forwards all five arguments to the engine's sendPing.
            engine.sendPing(callId, callerId, type, text, token);
        }
    }

    public void endCall(String localId){
        if(engine!=null){
            // Passes the value to the engine's setLocalName.
            engine.setLocalName(localId);
        }
    }

    public void startCallWithDetails(String callId, String callerId, String localId, String deviceId, String deviceKey, String iv, String token, String connectionName, String displayName, String note, String remoteAudio, String remotePic, String scheduleDate, String scheduleTime){
        if(engine!=null){
            // All fourteen arguments reach sendMeetingUpdate in their declared order.
            engine.sendMeetingUpdate(callId, callerId, localId, deviceId, deviceKey, iv, token, connectionName, displayName, note, remoteAudio, remotePic, scheduleDate, scheduleTime);
        }
    }

    /**
     * Schedules a meeting: the engine's queue sends it to the dialogue server, and the meeting that
     * the server confirms comes back through onCallStatus.
     */
    public void scheduleMeeting(String meetingId, String topic, String password, String hostName, String date, String time, String key, String number, String connectionId, String userId, String duration, String host, String port, String deviceId){
        if(engine!=null){
            // Uses the same engine method as startCallWithDetails, but reorders the arguments:
            // date, time and duration move to fourth through sixth place, and hostName moves to
            // eleventh.
            engine.sendMeetingUpdate(meetingId, topic, password, date, time, duration, key, number, connectionId, userId, hostName, host, port, deviceId);
        }
    }

    public void notifyCallTimeout(){
        if(getEngine()!=null){
            // Calls the engine's clearPendingCalls.
            getEngine().clearPendingCalls();
        }
    }

    public void notifyContactStatus(Contact c, boolean status, String message){
        if(getEngine()!=null){
            // Forwards the contact, flag and message to the engine's declineCall.
            getEngine().declineCall(c, status, message);
        }
    }

    /** Retrieve event */
    public MeetingRequest getCallEvent(String token){
        if(engine!=null){
            // Removes and returns whatever the engine holds for the token; with no engine it
            // returns null.
            return engine.removeRequest(token);
        }
        return null;
    }

    /** Sets threads audio to a mode that works for VOIP. */
    public void setAudioMode(Context context){
        try{
            // The audio mode changes only when a listener exists and reports an active call; any
            // exception, such as from a null context, is printed and ignored.
            if(getListener()!=null&&getListener().isInCall()){
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // MODE_IN_COMMUNICATION is Android's audio mode for two-way audio and video calls.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
