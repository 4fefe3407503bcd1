package app.call.model;

import java.io.Serializable;

/**
 * One online device of a member, as the dialogue server lists it in SendMemberData. The device
 * list marks the row the user picks through selected.
 */
public class DeviceInfo implements Serializable {

    String deviceId, name, kind, appId, appName, ip;
    int port;
    String status;
    boolean developerDevice;
    boolean selected = false;

    public DeviceInfo(String deviceId, String name, String kind, String appId, String appName, String ip, int port,
                      String status, boolean developerDevice) {
        this.deviceId = deviceId;
        this.name = name;
        this.kind = kind;
        this.appId = appId;
        this.appName = appName;
        this.ip = ip;
        this.port = port;
        this.status = status;
        this.developerDevice = developerDevice;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
