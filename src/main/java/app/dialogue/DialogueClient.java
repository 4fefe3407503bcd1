/*
 * Keeps a UDP session with a backend and exchanges JSON messages through a UdpClient transport.
 * connect stores the member identity, builds one ping packet wrapped as {"notifydata":{...}}, and
 * starts a PingThread that resends it every 3 seconds. Replies come back through onDataReceived:
 * an "ackping" action marks transport activity and resets the missed-ack count, and other payloads
 * go to the DialogueListener. The ping thread restarts the session after 15 seconds without
 * recorded activity. The flags stopped, reconnectPending and missedAckCount, and the pingThread
 * reference, are shared between callers' threads and the PingThread.
 */
package app.dialogue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.dialogue.message.MeetingData;
import app.dialogue.message.MeetingRequest;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DialogueClient implements UdpClient.DataListener
{
  /**
   * Action value that handleNotify treats as a server acknowledgment of a ping.
   */
  final private String ackPingAction = "ackping";
  final private int timeoutSeconds = 15;
  /**
   * Action written into the ping packet built by sendPing.
   */
  final private String pingAction = "ping";
  final private int retryLimit = 3;
  /**
   * Action written into the packet built by sendRemoveMe.
   */
  final private String removeMeAction = "removeme";

  // #######  Instance Members ##############
  UdpClient transport;
  /**
   * Default destination for every send; setServer replaces it, and the ping loop rereads both
   * fields on each pass.
   */
  public String serverAddress = api.request.BackendSetting.host("203.0.113.10");
  public int serverPort = api.request.BackendSetting.port(62);
  String type = "dialogue";
  String deviceId = "";
  PingThread pingThread;



  /**
   * Set by restart and cleared by startPingThread or stop; enableNetwork reconnects only while it
   * is set.
   */
  boolean reconnectPending;
  /**
   * Refreshed by init from isNetworkConnected and toggled by enable/disableNetwork; only
   * enableNetwork reads it.
   */
  boolean networkEnabled = true;
  boolean stopped = false;
  /**
   * Pings sent since the last ackping, incremented and checked by PingThread.run.
   */
  int missedAckCount = 0;

  public Context context;
  String action = "dialoguephonemember";
  String memberId = "";

  /**
   * Prebuilt ping JSON that the ping loop resends unchanged; it stays "" until sendPing runs and
   * goes back to "" after stop.
   */
  String lastPingData = "";

  /**
   * May be null; each callback below is null-checked before use.
   */
  DialogueListener listener;



  public void setServer(String serverAddress,int serverPort){
    this.serverAddress = serverAddress;
    this.serverPort = serverPort;
  }

  @Override
  public void onDataReceived(String text,byte[] buffer){
    try{
      JSONObject object = new JSONObject(text);
      JSONObject notifyData = object.optJSONObject("notifydata");


      if(notifyData != null){
        handleNotify(notifyData);
      }else if(listener != null){
        listener.onPlainData(object);
      }
    }catch (Exception e){e.printStackTrace();}
  }

  /**
   * Only creates the transport and registers this client as its data listener; nothing is sent
   * until connect.
   */
  public DialogueClient(DialogueListener listener){
    this.listener = listener;
    transport = new UdpClient(this);
  }



/**
 * Unlike pause, this also clears memberId, deviceId, type and the cached ping. A later reconnect
 * alone would resend an empty ping, so connect, or init followed by sendPing, has to run again
 * first.
 */
public void stop(){
  try {
    stopped = true;
    stopPingThread();
    disconnectTransport();
    reconnectPending = false;

    memberId = "";
    deviceId = "";
    type = "";

    lastPingData = "";
  }catch (Exception e)
    {e.printStackTrace();}
}


/**
 * reconnectPending is set before pause so that, if the network check fails, a later enableNetwork
 * can finish the reconnect. isNetworkConnected needs the context stored by init, so before init
 * this only pauses.
 */
public void restart(){
  try{
    reconnectPending = true;
    pause();
    if(isNetworkConnected())reconnect();
    }catch (Exception e){e.printStackTrace();}
}


   public void disconnectTransport(){
    try{
      if(transport != null)transport.stop();
    }catch (Exception e)
      {e.printStackTrace();}
   }


  // Stops the ping thread and the transport but leaves the member data intact
   public void pause(){
    try{
      stopped = true;
      stopPingThread();
      disconnectTransport();
    }catch (Exception e){e.printStackTrace();}
   }

  /**
   * Returns null for null input or when parsing throws. Missing keys become "" through optString.
   * Example: {"action":"ackping","status":"busy"} gives action "ackping", status "busy", empty
   * strings everywhere else, and an empty otherData map.
   */
  public MeetingRequest parseRequest(JSONObject requestJson){
      MeetingRequest req = null;

      if(requestJson != null)
      try{
        HashMap<String,String> optionalData = new HashMap<>();
        JSONObject otherDatas = requestJson.optJSONObject("otherdata");
        if(otherDatas != null){
          // Each otherdata value is read with optString, so numbers or nested objects arrive as
          // their string form.
          Iterator<String> iter = otherDatas.keys();
          while(iter.hasNext()){
            String otherDataKey = iter.next();
            String otherDataValue = otherDatas.optString(otherDataKey);
            optionalData.put(otherDataKey,otherDataValue);
          }
        }




        // The arguments are positional. sendPing and sendRemoveMe call this constructor in the
        // same order, so a reordering here must be matched there.
        req = new MeetingRequest(
                requestJson.optString("action"),
                requestJson.optString("memberid"),
                requestJson.optString("memberjiveid"),
                requestJson.optString("type"),
                requestJson.optString("data"),
                optionalData,
                requestJson.optString("message"),
                requestJson.optString("wait"),
                requestJson.optString("deviceid"),
                requestJson.optString("senderdeviceid"),
                requestJson.optString("devicename"),
                requestJson.optString("devicetype"),
                requestJson.optString("appid"),
                requestJson.optString("appname"),
                requestJson.optString("appstatus"),
                requestJson.optString("status"),
                requestJson.optString("sendermemberid"),
                requestJson.optString("meetingid")

        );



      }catch (Exception e)
        {e.printStackTrace();}

      return req;
  }

  /**
   * Produces {"notifydata":{...}}, the shape onDataReceived routes to handleNotify. Returns "" if
   * any step throws, for example on a null request.
   */
  public String buildJson(MeetingRequest request){
      String jsonStr ="";
      try{
        JSONObject requestJson = new JSONObject();
        requestJson.put("action",request.getAction());
        requestJson.put("memberid",request.getMemberId());
        requestJson.put("memberjiveid",request.getMemberServiceId());
        requestJson.put("type",request.getType());
        requestJson.put("data",request.getData());

        HashMap<String,String> optionalData = request.getOtherData();

        // otherdata is always written, as {} when the request's map is null or empty.
        JSONObject otherDataMap = new JSONObject();
        if(optionalData != null){
          Iterator<String> iter = optionalData.keySet().iterator();
          while(iter.hasNext()){
            String otherDataKey = iter.next();
            String otherDataValue = optionalData.get(otherDataKey);
            otherDataMap.put(otherDataKey,otherDataValue);

          }
        }



        requestJson.put("otherdata",otherDataMap);
        requestJson.put("message",request.getMessage());
        requestJson.put("wait",request.getWait());
        requestJson.put("deviceid",request.getDeviceId());
        requestJson.put("senderdeviceid",request.getSenderDeviceId());
        requestJson.put("devicename",request.getDeviceName());
        requestJson.put("devicetype",request.getDeviceType());
        requestJson.put("appid",request.getAppId());
        requestJson.put("appname",request.getAppName());
        requestJson.put("appstatus",request.getAppStatus());
        requestJson.put("status",request.getStatus());

        requestJson.put("sendermemberid",request.getSenderMemberId());
        requestJson.put("meetingid",request.getMeetingId());


        JSONObject json = new JSONObject();
        json.put("notifydata",requestJson);
        jsonStr = json.toString();
      }catch (Exception e){e.printStackTrace();}
    return jsonStr;
  }


  public String buildScheduleJson(MeetingData meetingData){
    String jsonStr = "";
    try{
         Log.v("MeetingTestSch1","generateScheduleMeetingDataJson "+"id="+meetingData.getMeetingId());
      Gson util = new Gson();
      String scheduleMeetingDataJson = util.toJson(meetingData);
      JSONObject meetingDataJson = new JSONObject(scheduleMeetingDataJson);

      JSONObject requestJson = new JSONObject();
      requestJson.put("ScheduleMeetingData",meetingDataJson);
      jsonStr = requestJson.toString();
    }catch (Exception e){e.printStackTrace();}
    return jsonStr;
  }







/**
 * An ackping is forwarded to onDialogueMessage only when its status is non-empty and not "none".
 * Example: status "busy" is forwarded, while "" or "none" only refreshes activity and the counter.
 * Any other action reaches onNotifyData as the raw object.
 */
public void handleNotify(JSONObject notifyData){
  try {
    String actionName = notifyData.optString("action");

    if (actionName.equals(ackPingAction)) {

      // Refreshing activity here is what keeps the ping loop's 15-second idle check from
      // restarting the session.
      if (transport != null) transport.markActivity();

      MeetingRequest request = parseRequest(notifyData);
      if (request != null) {

        if (request.getStatus() != null && request.getStatus().length() > 0 && !request.getStatus().equals("none")) {
          if (listener != null) listener.onDialogueMessage(request);
        }
      }

      // An ackping clears the count of pings sent without an ack. stopPingLoop and each new
      // PingThread reset it too.
      missedAckCount = 0;
    } else {
      if (listener != null) listener.onNotifyData(notifyData);
    }
  }catch (Exception e){e.printStackTrace();}
  }

/**
 * Reuses the cached lastPingData; it does not rebuild the ping, so identity changes need sendPing
 * first.
 */
public void reconnect(){
      try {

        stopped = false;

        if(transport != null) transport.reset();
        startPingThread();
      }catch (Exception e){e.printStackTrace();}
}

/**
 * Sends the string as given, without the notifydata wrapper that sendRequest adds.
 */
public void send(String jsonData){
  try {
    transport.sendMessage(jsonData, serverAddress, serverPort);
  }catch (Exception e){e.printStackTrace();}
}

public void sendRequest(MeetingRequest request){
  try{

   String packet = buildJson(request);
   transport.sendMessage(packet, serverAddress, serverPort);
 }catch (Exception e){e.printStackTrace();}
}


  public void sendSchedule(MeetingData meetingData){
    try{

      String packet = buildScheduleJson(meetingData);
      transport.sendMessage(packet, serverAddress, serverPort);



    }catch (Exception e){e.printStackTrace();}
  }



  /**
   * The previous loop is cancelled first, so only one thread at a time starts a new pass.
   * reconnectPending is cleared only after start returns without throwing.
   */
  public void startPingThread(){
    try {
      stopPingLoop();
      pingThread = new PingThread();
      pingThread.start();
      reconnectPending = false;
    }catch (Exception e){e.printStackTrace();}
}







  /**
   * Order matters: init stores the identity and context, the transport is stopped and reset, and
   * sendPing only builds the packet. The first ping actually leaves from the PingThread started
   * last. deviceName, deviceType and appName are used only in that ping.
   */
  public void connect(String memberId,String deviceId,String type,Context context,String deviceName,String deviceType,String appName,String action){
      try {
        init(memberId, deviceId, type, action, context);
        stopped = false;
        if(transport != null){
          transport.stop();
          transport.reset();
        }
        sendPing(deviceName, deviceType,appName);
        startPingThread();
      }catch (Exception e)
        {e.printStackTrace();}
  }






    public void stopPingThread(){
      try {
          stopPingLoop();
      }catch (Exception e){e.printStackTrace();}
    }



    /**
     * cancel only clears a flag, so the old thread ends after its current sleep, up to 3 seconds
     * later, and may send one more ping.
     */
    public void stopPingLoop(){
      try {
        missedAckCount = 0;
        if (pingThread != null) {
          pingThread.cancel();
          pingThread = null;
        }
      }catch (Exception e){e.printStackTrace();}

    }







  class PingThread extends Thread{
    boolean running = true;
    public PingThread(){

    }


    public void cancel(){
      running = false;
    }

    @Override
    public void run(){
      try {
        // Marking activity at start makes the idle timer count from the loop's start rather than
        // from an old timestamp.
        missedAckCount = 0;
        if(transport != null) transport.markActivity();
      while(running){

        // Restart the connection when nothing was received for 15 seconds
        if(transport != null){
          long now = System.currentTimeMillis();
          long lastActivity = transport.lastActivity;
          // A lastActivity of 0 means no activity has been recorded, so the idle check is skipped.
          if(lastActivity != 0){
            // Example: activity 20000 ms ago gives 20.0 seconds, which is at least 15, so restart
            // runs.
            double elapsed = (double)(now - lastActivity) / 1000.0;

            if(elapsed >= 15.0){
              // restart cancels this thread and, when the network is up, starts a replacement from
              // here. This loop still sends and sleeps once more before it ends.
              restart();
            }
          }
        }


          // Counts pings sent since the last ackping; the listener fires when a fifth is due with the
          // four before it unanswered.
          missedAckCount++;
          // With a 3-second sleep, this fires about 12 seconds after the last ackping. The counter
          // goes back to 0 and counting starts again.
          if (missedAckCount >= 5){
            missedAckCount = 0;
            if (listener != null) listener.onTooManyMissedAcks();
          }
          // This line comes after the counter check, so the ping that triggers the listener is
          // still sent.
          transport.sendMessage(lastPingData, serverAddress, serverPort);
          // Sets the 3-second ping interval. An interrupt or any other exception leaves the loop
          // through the outer catch and ends the thread.
          sleep(3000);

      }
                      }catch (Exception e){e.printStackTrace();}
    }
  }




public void init(String memberId,String deviceId,String type,String action,Context context){
  try {
  this.memberId = memberId;
  this.deviceId = deviceId;
  this.type = type;
  this.action = action;
  // context is assigned before the network check on the next line, which needs it.
  this.context = context;

  networkEnabled = isNetworkConnected();
  }catch (Exception e){e.printStackTrace();}
}


/**
 * Only builds and caches the packet; the PingThread does the sending.
 */
public void sendPing(String deviceName,String deviceType,String appName){
  try{
    MeetingRequest ping = new MeetingRequest(pingAction,memberId,"",action,"",new HashMap<String, String>(),"","",deviceId,"",deviceName,deviceType,type,appName,"","","","");
    lastPingData = buildJson(ping);
  }catch (Exception e){e.printStackTrace();}
}



   /**
    * sendRemoveMe has to run before stop, because stop clears the memberId and deviceId it reads.
    * The 300 ms sleep puts that gap between the send and the transport shutdown.
    */
   class RemoveMeTask extends Thread{
    public RemoveMeTask(){

    }

    @Override
    public void run(){
      try {
        sendRemoveMe();
        sleep(300);
        DialogueClient.this.stop();
      }catch (Exception e){e.printStackTrace();}
    }
  }

public boolean isStopped(){
  return stopped;
}

/** Connected (connect or reconnect ran) and not stopped or paused since. */
public boolean isReady(){
  return !stopped;
}

   private void sendRemoveMe(){
    try {
      // As in sendPing, the client's type fills the slot that parseRequest reads from "appid".
      MeetingRequest request = new MeetingRequest(removeMeAction, memberId, "", "", "", new HashMap<String, String>(), "", "", deviceId, "", "", "", type, "", "", "", "","");
      String requestJson = buildJson(request);
      transport.sendMessage(requestJson, serverAddress, serverPort);
    }catch (Exception e){e.printStackTrace();}
  }


/**
 * Returns at once; the send and the stop happen later on the task's own thread.
 */
public void startRemoveMeTask(){
    try {
      RemoveMeTask task = new RemoveMeTask();
      task.start();
    }catch (Exception e){e.printStackTrace();}
}



/**
 * Returns false when the context is still null (the exception is caught), when no
 * ConnectivityManager is available, or when there is no connected active network.
 */
public boolean isNetworkConnected(){
  boolean result = false;
  try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
      if(cm != null){
        NetworkInfo info = cm.getActiveNetworkInfo();

        if(info != null && info.isConnected()){
          result = true;
        }
      }
    }catch (Exception e){e.printStackTrace();}
    return result;
}





/**
 * Acts only on a false-to-true change, and reconnects only if a restart was left pending.
 */
public void enableNetwork(){
  try{
    if(!networkEnabled){
      networkEnabled = true;
      if(reconnectPending){
        reconnect();
      }
    }
  }catch (Exception e){e.printStackTrace();}
}





/**
 * Only clears the flag; the transport and the ping loop keep running.
 */
public void disableNetwork(){
    try{
      if(networkEnabled) {
        networkEnabled = false;
      }
    }catch (Exception e){e.printStackTrace();}
}






  /**
   * onTooManyMissedAcks is called on the PingThread. The other callbacks come through
   * onDataReceived, on whatever thread UdpClient uses to call it.
   */
  public interface DialogueListener {
  public void onDialogueMessage(MeetingRequest request);
  public void onTooManyMissedAcks();
  public void onNotifyData(JSONObject notifyData);
  public void onPlainData(JSONObject plaintData);
}



}
