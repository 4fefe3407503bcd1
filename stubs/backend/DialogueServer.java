package backend;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialogue server of the backend stand-in: a UDP socket on a free loopback port that stands
 * for the code's dialogue port 62. Written from app.dialogue.DialogueClient and app.call's
 * MeetingManager: devices announce themselves with pings (and leave with removeme); a member's
 * devices are listed on request (SendMemberData, or nomember when none is online); a meeting
 * request is passed to the device it names and its answers (ack or decline) go back to the device
 * that called; scheduled meetings and the queue's remove and join requests are acknowledged, and a
 * request to join a scheduled meeting is passed to its host's devices.
 */
final class DialogueServer {

    /** A device that pinged: its member and where its datagrams come from. */
    static final class Device {
        String id, member, name, type, appId, appName;
        SocketAddress address;
    }

    private static int lastPort = Backend.presetPort(62);
    private final DatagramSocket socket;
    final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** A called device's id, and the device that called it. */
    private final Map<String, SocketAddress> calls = new ConcurrentHashMap<>();
    final Map<String, JSONObject> schedules = new ConcurrentHashMap<>();

    private DialogueServer(DatagramSocket socket) {
        this.socket = socket;
    }

    static DialogueServer start(Backend backend) throws Exception {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort));
        } catch (java.net.BindException e) {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        lastPort = socket.getLocalPort();
        DialogueServer server = new DialogueServer(socket);
        backend.mapPort(62, lastPort);
        Thread reader = new Thread(server::receiveLoop, "dialogue-server");
        reader.setDaemon(true);
        reader.start();
        return server;
    }

    void stop() {
        socket.close();
    }

    private void receiveLoop() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (json.has("notifydata")) onRequest(json.getJSONObject("notifydata"), packet.getSocketAddress());
                else if (json.has("ScheduleMeetingData")) onSchedule(json.getJSONObject("ScheduleMeetingData"), packet.getSocketAddress());
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void onRequest(JSONObject request, SocketAddress from) throws Exception {
        String action = request.optString("action");
        switch (action) {
            case "ping":
                Device device = new Device();
                device.id = request.optString("deviceid");
                device.member = request.optString("memberid");
                device.name = request.optString("devicename");
                device.type = request.optString("devicetype");
                device.appId = request.optString("appid");
                device.appName = request.optString("appname");
                device.address = from;
                devices.put(device.id, device);
                send(from, notify(new JSONObject().put("action", "ackping").put("status", "none")));
                break;
            case "removeme":
                devices.remove(request.optString("deviceid"));
                break;
            case "requestmember":
                JSONArray list = new JSONArray();
                for (Device each : devices.values()) {
                    if (each.member.equals(request.optString("memberid"))) {
                        list.put(new JSONObject().put("deviceid", each.id).put("devicename", each.name)
                                .put("type", each.type).put("appid", each.appId).put("appname", each.appName)
                                .put("status", "online"));
                    }
                }
                send(from, list.length() == 0
                        ? notify(new JSONObject().put("action", "nomember").put("memberid", request.optString("memberid")))
                        : new JSONObject().put("SendMemberData", new JSONObject().put("id", request.optString("memberid"))
                        .put("type", "member").put("devices", list)));
                break;
            case "meetingrequest":
                Device callee = devices.get(request.optString("deviceid"));
                if (callee != null) {
                    calls.put(callee.id, from);
                    send(callee.address, notify(request));
                }
                break;
            case "ackmeetingrequest":
            case "declinemeetingrequest":
                // An answer goes back to whoever called the answering device; the caller's own
                // close goes to the device it had called.
                SocketAddress caller = calls.get(request.optString("senderdeviceid"));
                Device called = devices.get(request.optString("deviceid"));
                if (caller != null && !caller.equals(from)) send(caller, notify(request));
                else if (called != null) send(called.address, notify(request));
                break;
            case "removeschedulemeeting":
                schedules.remove(request.optString("data"));
                send(from, notify(new JSONObject().put("action", "ackremoveschedulemeeting").put("data", request.optString("meetingid"))));
                break;
            case "requestjoinschedulemeeting":
                JSONObject scheduled = schedules.get(request.optString("data"));
                send(from, notify(new JSONObject().put("action", "ackrequestjoinschedulemeeting").put("data", request.optString("meetingid"))));
                // The request goes on to the devices of the meeting's host, which open the meeting.
                for (Device host : devices.values()) {
                    if (scheduled != null && host.member.equals(scheduled.optString("memberid"))) {
                        send(host.address, notify(new JSONObject(request.toString()).put("action", "responsejoinschedulemeeting")));
                    }
                }
                send(from, notify(new JSONObject().put("action", "statusrequestjoinschedulemeeting").put("data", request.optString("meetingid"))
                        .put("message", scheduled != null ? "success" : "invalid")));
                break;
            default:
        }
    }

    /** A scheduled meeting is kept and confirmed: acknowledged, then its status. */
    private void onSchedule(JSONObject meeting, SocketAddress from) throws Exception {
        String id = meeting.optString("id");
        MeetingRoutes.Meeting known = MeetingRoutes.meeting(id);
        schedules.put(id, meeting);
        send(from, notify(new JSONObject().put("action", "ackschedulemeeting").put("data", id)));
        send(from, notify(new JSONObject().put("action", "statusschedulemeeting").put("data", id)
                .put("message", known != null && !known.ended ? "success" : "invalid")));
    }

    private static JSONObject notify(JSONObject data) throws Exception {
        return new JSONObject().put("notifydata", data);
    }

    private void send(SocketAddress to, JSONObject json) throws Exception {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
