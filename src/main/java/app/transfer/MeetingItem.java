package app.transfer;

/** One tool of a meeting's panel, by its feature name ("file", "screen", "audio"...). */
public class MeetingItem {

    String name;

    public MeetingItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
