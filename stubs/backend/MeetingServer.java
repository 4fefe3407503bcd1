package backend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The meeting server of the backend stand-in, on a free loopback port that stands for the code's
 * meeting port 50. Written from app.chat.MeetingSession, the client: each frame is a type byte
 * ('T' JSON text, 'B' binary), a 4-byte length and the payload. A member joins a meeting of
 * MeetingRoutes with its key; the server keeps who is in which meeting with their status, passes
 * messages and binary data (file and screen blocks) to the members they are addressed to (a
 * 4-digit count and 15-byte connection ids; none means all the others, and on the way out the
 * sender's id stands there), tells the others who joins, leaves and mutes, and ends the meeting
 * for everyone when its host does.
 */
final class MeetingServer {

    /** One connected member. */
    final class Member {
        final Socket socket;
        final DataOutputStream out;
        String connectionId = "", meetingId = "", ref = "", name = "", role = "", status = "";

        Member(Socket socket) throws Exception {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(char type, byte[] payload) {
            try {
                out.write(type);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (Exception e) {
                close();
            }
        }

        void send(JSONObject json) {
            send('T', json.toString().getBytes(StandardCharsets.UTF_8));
        }

        JSONObject describe() throws Exception {
            return new JSONObject().put("connectionid", connectionId).put("member", ref).put("name", name)
                    .put("role", role).put("status", status);
        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static int lastPort = Backend.presetPort(50);
    private final ServerSocket serverSocket;
    private final List<Member> members = new CopyOnWriteArrayList<>();
    private int nextConnection = 1;

    private MeetingServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    static MeetingServer start(Backend backend) throws Exception {
        ServerSocket socket;
        try {
            socket = new ServerSocket(lastPort, 50, InetAddress.getLoopbackAddress());
        } catch (java.net.BindException e) {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }
        lastPort = socket.getLocalPort();
        MeetingServer server = new MeetingServer(socket);
        backend.mapPort(50, server.port());
        Thread accept = new Thread(server::acceptLoop, "meeting-server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (Exception ignored) {
        }
        for (Member member : members) member.close();
        members.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Member member = new Member(serverSocket.accept());
                Thread reader = new Thread(() -> serve(member), "meeting-member");
                reader.setDaemon(true);
                reader.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Member member) {
        try {
            DataInputStream in = new DataInputStream(member.socket.getInputStream());
            while (true) {
                int type = in.read();
                if (type < 0) break;
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == 'T') onText(member, new JSONObject(new String(payload, StandardCharsets.UTF_8)));
                else if (members.contains(member)) onBinary(member, payload);
            }
        } catch (Exception ignored) {
        }
        leave(member);
    }

    private void onText(Member member, JSONObject json) throws Exception {
        String action = json.optString("action");
        if (action.equals("join")) {
            join(member, json);
            return;
        }
        if (!members.contains(member)) return;
        switch (action) {
            case "serverdata":
                JSONArray to = json.optJSONArray("to");
                byte[] data = json.optString("data").getBytes(StandardCharsets.UTF_8);
                for (Member other : others(member)) {
                    if (to == null || to.length() == 0 || contains(to, other.connectionId)) other.send('T', data);
                }
                break;
            case "status":
                member.status = json.optString("data");
                for (Member other : others(member)) {
                    other.send(new JSONObject().put("action", "memberstatus").put("connectionid", member.connectionId)
                            .put("data", member.status));
                }
                break;
            case "leave":
                leave(member);
                member.close();
                break;
            case "endmeeting":
                if ("host".equals(member.role)) {
                    MeetingRoutes.Meeting meeting = MeetingRoutes.meeting(member.meetingId);
                    if (meeting != null) meeting.ended = true;
                    members.remove(member);
                    endMeeting(member.meetingId, "The host has ended the meeting.");
                    member.close();
                }
                break;
            default:
                json.put("connectionid", member.connectionId);
                for (Member other : others(member)) other.send(json);
        }
    }

    private void join(Member member, JSONObject json) throws Exception {
        MeetingRoutes.Meeting meeting = MeetingRoutes.meeting(json.optString("meeting"));
        if (meeting == null || meeting.ended || !meeting.key.equals(json.optString("key"))) {
            member.send(new JSONObject().put("action", "joinrefused").put("message", "This meeting can't be joined."));
            member.close();
            return;
        }
        synchronized (this) {
            member.connectionId = String.format(Locale.ROOT, "c%014d", nextConnection++);
        }
        member.meetingId = meeting.id;
        member.ref = json.optString("member");
        member.name = json.optString("name");
        member.role = json.optString("role");
        JSONArray list = new JSONArray();
        for (Member other : others(member)) list.put(other.describe());
        members.add(member);
        member.send(new JSONObject().put("action", "joined").put("connectionid", member.connectionId)
                .put("name", meeting.name).put("number", meeting.number).put("members", list));
        JSONObject joined = member.describe().put("action", "memberjoined");
        for (Member other : others(member)) other.send(joined);
    }

    /** Binary data: the addressees' ids are replaced by the sender's before it is passed on. */
    private void onBinary(Member member, byte[] frame) {
        int count = Integer.parseInt(new String(frame, 0, 4, StandardCharsets.UTF_8));
        List<String> to = new ArrayList<>();
        for (int i = 0; i < count; i++) to.add(new String(frame, 4 + i * 15, 15, StandardCharsets.UTF_8).trim());
        int start = 4 + count * 15;
        byte[] out = new byte[4 + 15 + frame.length - start];
        System.arraycopy("0001".getBytes(StandardCharsets.UTF_8), 0, out, 0, 4);
        System.arraycopy(member.connectionId.getBytes(StandardCharsets.UTF_8), 0, out, 4, 15);
        System.arraycopy(frame, start, out, 19, frame.length - start);
        for (Member other : others(member)) {
            if (to.isEmpty() || to.contains(other.connectionId)) other.send('B', out);
        }
    }

    private void leave(Member member) {
        if (!members.remove(member)) return;
        for (Member other : others(member)) {
            try {
                other.send(new JSONObject().put("action", "memberleft").put("connectionid", member.connectionId));
            } catch (Exception ignored) {
            }
        }
    }

    /** Everyone still in the meeting hears that it ended and is let go. */
    void endMeeting(String meetingId, String message) {
        for (Member member : members) {
            if (!member.meetingId.equals(meetingId)) continue;
            members.remove(member);
            try {
                member.send(new JSONObject().put("action", "meetingended").put("message", message));
            } catch (Exception ignored) {
            }
            member.close();
        }
    }

    private List<Member> others(Member member) {
        List<Member> list = new ArrayList<>();
        for (Member other : members) {
            if (other != member && other.meetingId.equals(member.meetingId)) list.add(other);
        }
        return list;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }
}
