/*
 * Holds the fields of one scheduled meeting as strings that default to "", so it can be
 * serialized. The @SerializedName annotations fix the JSON keys Gson writes, which become the
 * contents of DialogueClient.buildScheduleJson's "ScheduleMeetingData" object. Values are set only
 * through the constructor or the public fields, and the getters return them unchanged.
 */
package app.dialogue.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MeetingData implements Serializable
{

  /**
   * Gson writes this field as "id", so renaming the Java field leaves the JSON unchanged, while
   * editing the annotation changes it.
   */
  @SerializedName("id")
  public String meetingId = "";

  @SerializedName("name")
  public String meetingName = "";

  @SerializedName("password")
  public String password = "";

  /**
   * Date, time and duration are free-form strings; nothing here checks their format.
   */
  @SerializedName("date")
  public String  date = "";

  @SerializedName("time")
  public String time = "";

  @SerializedName("duration")
  public String duration = "";

  @SerializedName("key")
  public String key = "";

  @SerializedName("number")
  public String number = "";



  @SerializedName("connectionid")
  public String connectionId = "";

  @SerializedName("membername")
  public String memberName = "";

  @SerializedName("memberid")
  public String  memberId = "";

  @SerializedName("connectip")
  public String connectIp = "";

  /**
   * Kept as a string, so Gson emits it as a JSON string, for example "5000", not a number.
   */
  @SerializedName("connectport")
  public String connectPort = "";

  @SerializedName("deviceid")
  public String deviceId = "";



  /**
   * Takes fourteen strings by position, with no null checks. A null argument replaces the ""
   * default, and Gson by default leaves null fields out of its output.
   */
  public MeetingData(String meetingId,String meetingName,String password,String date,String time,
                     String duration,String key, String number,String connectionId,String memberName, String memberId,
                     String connectIp, String connectPort,String deviceId)
  {
    this.meetingId = meetingId;
    this.meetingName = meetingName;
    this.password = password;
    this.date = date;
    this.time = time;
    this.duration = duration;
    this.key = key;
    this.number = number;

    this.connectionId = connectionId;
    this.memberName = memberName;
    this.memberId = memberId;
    this.connectIp = connectIp;
    this.connectPort = connectPort;
    this.deviceId = deviceId;

  }




  public String getConnectionId()
  {
    return connectionId;
  }

  public String getConnectIp()
  {
    return connectIp;
  }


  public String getConnectPort()
  {
    return connectPort;
  }



  public String getDate()
  {
    return date;
  }



  public String getDeviceId()
  {
    return deviceId;
  }


  public String getDuration()
  {
    return duration;
  }



  public String getMeetingId()
  {
    return meetingId;
  }


  public String getKey()
  {
    return key;
  }




  public String getMemberId()
  {
    return memberId;
  }




  public String getMemberName()
  {
    return memberName;
  }


  public String getMeetingName()
  {
    return meetingName;
  }


  public String getNumber()
  {
    return number;
  }


  public String getPassword()
  {
    return password;
  }


  public String getTime()
  {
    return time;
  }


}
