/*
 * Holds a signed-in user's session string, profile details, server endpoints and ports, and
 * encrypted password in a serializable form. The session code fills it from a login reply, then
 * saves it and reads it back. Every field is set through a plain setter. email, title and date
 * have no getter here, but as non-transient fields they are still written when the object is
 * serialized.
 */
package app.session2;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class members.
 * Adding, removing or changing members can stop serialized copies written earlier from loading.
 */
public class UserSession implements Serializable {
    private String email;
    private String number;
    private String date;
    /**
     * The session code stores PasswordCipher's Base64 output here.
     */
    private String password;
    private String session;
    private String name;
    private String id;
    /**
     * This default applies until setVersion is called. A login reply overwrites it, with an empty
     * string when the reply has no version.
     */
    private String version = "1.0.0.0";
    private String image, imageDateTime, thumbnail;
    private String notify, update, title;
    private String connect;
    /**
     * The session code reads both ports with optInt, so a reply without them stores 0.
     */
    private int notifyPort, connectPort;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageDateTime(String imageDateTime) {
        this.imageDateTime = imageDateTime;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Has the same effect as setThumbnail.
     */
    public void setThumbnailValue(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getPassword() {
        return password;
    }

    public String getUpdate() {
        return update;
    }

    public String getSession() {
        return session;
    }

    public String getVersion() {
        return version;
    }

    public String getImage() {
        return image;
    }

    public String getImageDateTime() {
        return imageDateTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getConnect() {
        return connect;
    }

    public void setConnect(String connect) {
        this.connect = connect;
    }

    public int getNotifyPort() {
        return notifyPort;
    }

    public void setNotifyPort(int notifyPort) {
        this.notifyPort = notifyPort;
    }

    public int getConnectPort() {
        return connectPort;
    }

    public void setConnectPort(int connectPort) {
        this.connectPort = connectPort;
    }
}
