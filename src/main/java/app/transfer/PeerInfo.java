/*
 * Describes a remote device: identity, network address and link metrics, descriptive strings,
 * local trust and visibility switches, a failure counter, the files exchanged with it, and live
 * links to its FileTransfer, a QueueManager.QueueWorker and a TaskQueue.MonitorThread. The full
 * constructor and update fill the 23 descriptive fields together. The local switches, counters,
 * lists and links change only through their own setters or public fields. A fresh instance has
 * role "member" and connection type "wifi"; it is enabled and visible, and it is untrusted,
 * unblocked, unmuted, unpaired and disconnected.
 */
package app.transfer;

import app.filesocket.TaskQueue;
import c.d.e.queue.QueueManager;

import java.io.Serializable;
import java.util.ArrayList;

public class PeerInfo implements Serializable {
  /**
   * This field is public and also has a setter, so the field and setTransfer are two ways to
   * attach the same FileTransfer. The same holds for endpoint, channelOptions, connected and
   * paired.
   */
  public FileTransfer transfer;
  
  public QueueManager.QueueWorker endpoint;
  
  public TaskQueue.MonitorThread channelOptions;
  
  String deviceId = "";
  
  String host = "";
  
  String ip = "";
  
  /**
   * Default role for peers built with the no-argument constructor. The full constructor and update
   * overwrite it with whatever is passed, including null.
   */
  String role = "member";
  
  String ssid = "";
  
  int count = 0;
  
  int timeout = 0;
  
  int interval = 0;
  
  int priority = 0;
  
  int bandwidth = 0;
  
  int latency = 0;
  
  int port = 0;
  
  String key = "";
  
  String connectionType = "wifi";
  
  String model = "";
  
  String platform = "";
  
  String osVersion = "";
  
  String location = "";
  
  String tag = "";
  
  String status = "";
  
  String token = "";
  
  String group = "";
  
  String alias = "";
  
  boolean trusted = false;
  
  boolean enabled = true;
  
  boolean visible = true;
  
  boolean blocked = false;
  
  boolean muted = false;
  
  /**
   * Starts as an empty list. setTags stores the caller's list itself, so later changes to that
   * list show through getTags.
   */
  ArrayList<String> tags = new ArrayList<>();
  
  /**
   * Counts failures for this peer: incrementFailCount adds one and resetFailCount sets it back to
   * 0. There is no setter, so these two methods are the only ways to change it.
   */
  int failCount = 0;
  
  /**
   * Outgoing and incoming FileEntry records kept for this peer. Both lists start empty and are
   * public; no method here adds to them.
   */
  public ArrayList<FileEntry> sentFiles = new ArrayList<>();
  
  public ArrayList<FileEntry> receivedFiles = new ArrayList<>();
  
  public boolean connected = false;
  
  public boolean paired = false;
  
  public boolean isBlocked() {
    return blocked;
  }
  
  public boolean isMuted() {
    return muted;
  }
  
  public void resetFailCount() {
    failCount = 0;
  }
  
  public void setTags(ArrayList<String> tags) {
    this.tags = tags;
  }
  
  public void setTrusted(boolean trusted) {
    this.trusted = trusted;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public void setVisible(boolean visible) {
    this.visible = visible;
  }
  
  public void setPaired(boolean paired) {
    this.paired = paired;
  }
  
  public void setConnected(boolean connected) {
    this.connected = connected;
  }
  
  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }
  
  public void setMuted(boolean muted) {
    this.muted = muted;
  }
  
  public void setPort(int port) {
    this.port = port;
  }
  
  public void setPriority(int priority) {
    this.priority = priority;
  }
  
  public void setBandwidth(int bandwidth) {
    this.bandwidth = bandwidth;
  }
  
  public void setLatency(int latency) {
    this.latency = latency;
  }
  
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
  
  public void setInterval(int interval) {
    this.interval = interval;
  }
  
  public void setChannelOptions(TaskQueue.MonitorThread channelOptions) {
    this.channelOptions = channelOptions;
  }
  
  public void setTransfer(FileTransfer transfer) {
    this.transfer = transfer;
  }
  
  public void setEndpoint(QueueManager.QueueWorker endpoint) {
    this.endpoint = endpoint;
  }
  
  /**
   * Leaves every field at its default, for peers whose details are filled in later through update
   * or the single setters.
   */
  public PeerInfo() {}
  
  /**
   * Sets exactly the 23 descriptive fields, in parameter order. Trust, visibility, blocking,
   * muting, tags, failCount, the file lists, the connection flags and the three links keep their
   * defaults.
   */
  public PeerInfo(String deviceId, String host, String ip, String role, String ssid, int count, int timeout, int interval, int priority, int bandwidth, int latency, int port, String key, String connectionType, String model, String platform, String osVersion, String location, String tag, String status, String token, String group, String alias) {
    this.deviceId = deviceId;
    this.host = host;
    this.ip = ip;
    this.role = role;
    this.ssid = ssid;
    this.count = count;
    this.timeout = timeout;
    this.interval = interval;
    this.priority = priority;
    this.bandwidth = bandwidth;
    this.latency = latency;
    this.port = port;
    this.key = key;
    this.connectionType = connectionType;
    this.model = model;
    this.platform = platform;
    this.osVersion = osVersion;
    this.location = location;
    this.tag = tag;
    this.status = status;
    this.token = token;
    this.group = group;
    this.alias = alias;
  }
  
  /**
   * Overwrites the same 23 fields as the full constructor, in the same order, on an existing
   * object. Links such as transfer and endpoint, the file lists and failCount survive the refresh.
   * Every argument replaces its field outright, so passing an empty string or 0 clears a value
   * instead of keeping the old one.
   */
  public void update(String deviceId, String host, String ip, String role, String ssid, int count, int timeout, int interval, int priority, int bandwidth, int latency, int port, String key, String connectionType, String model, String platform, String osVersion, String location, String tag, String status, String token, String group, String alias) {
    this.deviceId = deviceId;
    this.host = host;
    this.ip = ip;
    this.role = role;
    this.ssid = ssid;
    this.count = count;
    this.timeout = timeout;
    this.interval = interval;
    this.priority = priority;
    this.bandwidth = bandwidth;
    this.latency = latency;
    this.port = port;
    this.key = key;
    this.connectionType = connectionType;
    this.model = model;
    this.platform = platform;
    this.osVersion = osVersion;
    this.location = location;
    this.tag = tag;
    this.status = status;
    this.token = token;
    this.group = group;
    this.alias = alias;
  }
  
  public void setTag(String tag) {
    this.tag = tag;
  }
  
  public void setAlias(String alias) {
    this.alias = alias;
  }
  
  public void setGroup(String group) {
    this.group = group;
  }
  
  public void setPlatform(String platform) {
    this.platform = platform;
  }
  
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
  
  public ArrayList<String> getTags() {
    return tags;
  }
  
  public void setConnectionType(String connectionType) {
    this.connectionType = connectionType;
  }
  
  public int getPort() {
    return port;
  }
  
  public void setSsid(String ssid) {
    this.ssid = ssid;
  }
  
  public int getPriority() {
    return priority;
  }
  
  public void setKey(String key) {
    this.key = key;
  }
  
  public int getCount() {
    return count;
  }
  
  public void setHost(String host) {
    this.host = host;
  }
  
  public int getFailCount() {
    return failCount;
  }
  
  public void setIp(String ip) {
    this.ip = ip;
  }
  
  public int getBandwidth() {
    return bandwidth;
  }
  
  public void setStatus(String status) {
    this.status = status;
  }
  
  public int getLatency() {
    return latency;
  }
  
  public void setModel(String model) {
    this.model = model;
  }
  
  public int getTimeout() {
    return timeout;
  }
  
  public void setToken(String token) {
    this.token = token;
  }
  
  public int getInterval() {
    return interval;
  }
  
  public void setRole(String role) {
    this.role = role;
  }
  
  public FileTransfer getTransfer() {
    return transfer;
  }
  
  public String getPlatform() {
    return platform;
  }
  
  public String getDeviceId() {
    return deviceId;
  }
  
  public String getConnectionType() {
    return connectionType;
  }
  
  public String getSsid() {
    return ssid;
  }
  
  public String getOsVersion() {
    return osVersion;
  }
  
  public String getKey() {
    return key;
  }
  
  public String getHost() {
    return host;
  }
  
  public String getIp() {
    return ip;
  }
  
  public String getStatus() {
    return status;
  }
  
  public String getModel() {
    return model;
  }
  
  public String getToken() {
    return token;
  }
  
  public String getRole() {
    return role;
  }
  
  public void incrementFailCount() {
    failCount++;
  }
  
  public boolean isTrusted() {
    return trusted;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public boolean isVisible() {
    return visible;
  }
}
