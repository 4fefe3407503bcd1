package app.call.model;

/** One member's state in a community snapshot: its id and its status. */
public class MemberStatus {

    String id;
    String status;

    public MemberStatus(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
