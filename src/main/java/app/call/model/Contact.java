/*
 * A serializable pairing of a display name with a MeetingRequest; the name can change later, while
 * the request is set only at construction.
 */
package app.call.model;

import app.dialogue.message.MeetingRequest;

import java.io.Serializable;

public class Contact implements Serializable {

    String name;

    /**
     * Serializing a Contact also serializes this request, which throws NotSerializableException
     * unless MeetingRequest is serializable.
     */
    MeetingRequest event;

    public Contact(String name, MeetingRequest event){
        this.name = name;
        this.event = event;
    }

    public MeetingRequest getEvent() {
        return event;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
