package chat.model;

/**
 * One row of the chat panel: "in" or "out", who sent it, its text (outText for an outgoing row),
 * its time and the icon drawn beside it.
 */
public class ChatMessage {
    private final String direction;
    private final String sender;
    private final String text;
    private final String outText;
    private final String time;
    private final int icon;

    public ChatMessage(String direction, String sender, String text, String outText, String time, int icon) {
        this.direction = direction;
        this.sender = sender;
        this.text = text;
        this.outText = outText;
        this.time = time;
        this.icon = icon;
    }

    public String getDirection() {
        return direction;
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public String getOutText() {
        return outText;
    }

    public String getTime() {
        return time;
    }

    public int getIcon() {
        return icon;
    }
}
