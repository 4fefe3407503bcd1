package app.dialogue.message;

import c.f.b.x.c_2;

import java.io.Serializable;

/**
 * Plain value holder. Every field is a string, including port, date and duration, so nothing here
 * checks format. No serialVersionUID is declared, so adding, removing or retyping a field changes
 * the default one, and stored instances no longer deserialize.
 */
public class MeetingData implements Serializable
{

  @c_2("id")
  public String meetingId = "";

  @c_2("name")
  public String meetingName = "";

  @c_2("password")
  public String password = "";

  @c_2("date")
  public String  date = "";

  @c_2("time")
  public String time = "";

  @c_2("duration")
  public String duration = "";

  @c_2("key")
  public String key = "";

  @c_2("number")
  public String number = "";



  @c_2("connectionid")
  public String connectionId = "";

  @c_2("membername")
  public String memberName = "";

  @c_2("memberid")
  public String  memberId = "";

  @c_2("connectip")
  public String connectIp = "";

  @c_2("connectport")
  public String connectPort = "";

  @c_2("deviceid")
  public String deviceId = "";



  /**
   * All fourteen parameters are strings, so a swapped argument still compiles. Null arguments
   * replace the "" defaults.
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
