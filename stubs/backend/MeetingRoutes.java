package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Meetings of the backend stand-in, written from what the meeting screens send (app.meeting's
 * RequestBody and app.meeting.net's QueryBuilder) and parse: creating a meeting (a room with its
 * id, key and number, or a one-to-one call to a member), joining it as a member by its number and
 * password, and completing it. The meeting server that the joined members talk to (MeetingServer)
 * and the dialogue server of calls and schedules (DialogueServer) share this state. Everything is
 * kept in memory while the stand-in runs.
 */
final class MeetingRoutes {

    /** A meeting; members maps each joined member's reference to its name. */
    static final class Meeting {
        final String id, key, number;
        String name, description, date, time, duration, password, owner;
        volatile boolean ended;
        final Map<String, String> members = new LinkedHashMap<>();

        Meeting(String id, String key, String number) {
            this.id = id;
            this.key = key;
            this.number = number;
        }
    }

    static final Map<String, Meeting> MEETINGS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextId = 1;
    static MeetingServer server;
    static DialogueServer dialogue;

    private MeetingRoutes() {
    }

    static void register(Backend backend) {
        try {
            server = MeetingServer.start(backend);
            dialogue = DialogueServer.start(backend);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        backend.route("/newmeeting", MeetingRoutes::newMeeting);
        backend.route("/newmeetingmember", MeetingRoutes::newMember);
        backend.route("/completemeeting", MeetingRoutes::complete);
    }

    static void stop() {
        if (server != null) server.stop();
        if (dialogue != null) dialogue.stop();
    }

    /** A room (name, description, date, time, duration, to, password) or a call (ref, person, name). */
    static synchronized String newMeeting(Backend.Request request) throws Exception {
        Meeting meeting = new Meeting("m" + nextId++, hex(8), String.valueOf(100000000 + RANDOM.nextInt(900000000)));
        if (request.param("person") != null) {
            meeting.name = request.param("name");
            meeting.owner = request.param("ref");
            meeting.password = "";
        } else {
            meeting.name = typed(request, "name");
            meeting.description = typed(request, "description");
            meeting.date = typed(request, "date");
            meeting.time = typed(request, "time");
            meeting.duration = typed(request, "duration");
            meeting.owner = typed(request, "to");
            meeting.password = request.param("password") == null ? "" : typed(request, "password");
            if (meeting.name == null || meeting.name.isEmpty()) return new JSONObject().put("status", 0).toString();
        }
        MEETINGS.put(meeting.id, meeting);
        return new JSONObject().put("status", 1).put("id", meeting.id).put("key", meeting.key)
                .put("number", meeting.number).put("meetingname", meeting.name).put("connect", "127.0.0.1")
                .put("connectport", String.valueOf(server.port())).put("host", "127.0.0.1")
                .put("port", String.valueOf(server.port())).toString();
    }

    /**
     * A member for the meeting of number ref: the password must match and the meeting must not be
     * over. A call's callee names the meeting by its number alone.
     */
    static synchronized String newMember(Backend.Request request) throws Exception {
        boolean form = request.param("meeting") == null;
        String number = form ? typed(request, "ref") : request.param("meeting");
        Meeting meeting = byNumber(number);
        String password = typed(request, "password");
        if (meeting == null || meeting.ended || (form && !meeting.password.equals(password == null ? "" : password))) {
            return new JSONObject().put("status", 0).put("message", "Meeting Id or Password is not correct.").toString();
        }
        String ref = "r" + nextId++;
        meeting.members.put(ref, request.param("name") == null ? "" : form ? typed(request, "name") : request.param("name"));
        return new JSONObject().put("status", 1).put("id", ref).put("meeting", meeting.id).put("key", meeting.key)
                .put("meetingname", meeting.name).put("number", meeting.number).toString();
    }

    /** The meeting is over: no one joins it again, and those still in it are told. */
    static synchronized String complete(Backend.Request request) throws Exception {
        Meeting meeting = MEETINGS.get(request.param("meeting"));
        if (meeting == null) meeting = byNumber(request.param("meeting"));
        if (meeting == null) return new JSONObject().put("status", 0).toString();
        meeting.ended = true;
        server.endMeeting(meeting.id, "The meeting is over.");
        return new JSONObject().put("status", 1).toString();
    }

    /**
     * A value of the meeting forms as typed: their launcher encodes each value and the request body
     * encodes it again (calls send theirs as they are).
     */
    static String typed(Backend.Request request, String key) {
        String value = request.param(key);
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static synchronized Meeting meeting(String id) {
        return MEETINGS.get(id);
    }

    static Meeting byNumber(String number) {
        for (Meeting meeting : MEETINGS.values()) {
            if (meeting.number.equals(number)) return meeting;
        }
        return null;
    }

    static String hex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) text.append(String.format("%02x", b));
        return text.toString();
    }
}
