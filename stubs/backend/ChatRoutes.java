package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat feed of the backend stand-in, written from what app.chat.feed.ChatManager, its request
 * queue, the upload queue and the contact store send and parse: the poll check, the messages since
 * the last one seen or of one day, sending (to persons, groups, everyone of a community or a
 * conversation, which a send can also start; a file sent along is kept for them to fetch), deleting, the member events that tell the other side,
 * the conversations, and the people and groups that the feed offers as recipients (its community
 * list is the community stand-in's /communities). A request's session is the last part of its path. Communities, their members and
 * groups are the community stand-in's, asked through its own routes.
 */
final class ChatRoutes {

    /** One message as one recipient target holds it: a person, a group, everyone, or a conversation. */
    static final class Message {
        final String id;
        final String author;
        final Date date = new Date();
        String community, communityName, type, person = "none", personName = "", group = "none", groupName = "";
        String conversation = "none", conversationName = "", text, url, set, fileName = "", fileType = "";
        byte[] file;
        boolean deleted;
        final Set<String> viewers = new LinkedHashSet<>();

        Message(String id, String author) {
            this.id = id;
            this.author = author;
        }
    }

    /** A conversation: its members see its messages. */
    static final class Conversation {
        final String id, author, community;
        final String created = day(new Date());
        String name, description = "", set = "";
        final Set<String> members = new LinkedHashSet<>();

        Conversation(String id, String author, String community) {
            this.id = id;
            this.author = author;
            this.community = community;
        }
    }

    /** An event for one member: a message deleted, or a conversation started with them. */
    private static final class Event {
        final String id, member, type, community, ref, item;
        final JSONObject data;
        final Date date = new Date();

        Event(String id, String member, String type, String community, String ref, String item, JSONObject data) {
            this.id = id;
            this.member = member;
            this.type = type;
            this.community = community;
            this.ref = ref;
            this.item = item;
            this.data = data;
        }
    }

    private static final Map<String, Message> MESSAGES = new LinkedHashMap<>();
    private static final Map<String, Conversation> CONVERSATIONS = new LinkedHashMap<>();
    /**
     * Events come from the community stand-in too, under its lock; this class's lock waits on that stand-in's
     * routes, so events and ids take no lock of this class.
     */
    private static final List<Event> EVENTS = new CopyOnWriteArrayList<>();
    private static final AtomicLong nextId = new AtomicLong(5001);
    /** Per member, the last id given when the community stand-in last counted its open invitations (/communities). */
    private static final Map<String, Long> COUNTED = new ConcurrentHashMap<>();

    private interface Answer {
        JSONObject answer(AccountRoutes.Account me, String token, Backend.Request r) throws Exception;
    }

    private ChatRoutes() {
    }

    static synchronized void register(Backend backend) {
        MESSAGES.clear();
        CONVERSATIONS.clear();
        EVENTS.clear();
        COUNTED.clear();
        route(backend, "/check", ChatRoutes::counters);
        route(backend, "/messages", ChatRoutes::messages);
        route(backend, "/newmessage", ChatRoutes::send);
        route(backend, "/deletemessage", ChatRoutes::delete);
        backend.routeBytes("/messagefile", r -> {
            AccountRoutes.Account me = AccountRoutes.accountFor(r);
            synchronized (ChatRoutes.class) {
                Message m = MESSAGES.get(r.param("ref"));
                return me == null || m == null || m.deleted || !m.viewers.contains(me.number) ? null : m.file;
            }
        });
        route(backend, "/memberevents", ChatRoutes::events);
        route(backend, "/conversations", (me, token, r) -> {
            JSONArray list = new JSONArray();
            for (Conversation c : CONVERSATIONS.values()) {
                if (c.members.contains(me.number) && (isNone(r.param("ref")) || c.community.equals(r.param("ref")))) {
                    list.put(new JSONObject().put("id", c.id).put("name", c.name).put("description", c.description)
                            .put("created", c.created).put("author", c.author).put("community", c.community)
                            .put("datastatus", "Active").put("set", c.set));
                }
            }
            return ok().put("list", list);
        });
        route(backend, "/messagepeoplegroups", (me, token, r) -> {
            JSONArray members = new JSONArray();
            for (String number : members(token, r.param("ref"))) {
                if (!number.equals(me.number)) {
                    members.put(new JSONObject().put("id", number).put("name", name(number)).put("image", number)
                            .put("thumbnail", "").put("imagedatetime", ""));
                }
            }
            JSONArray groups = new JSONArray();
            JSONArray all = community("/groups", token, Map.of("ref", r.param("ref"), "status", "Active")).optJSONArray("list");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject g = all.getJSONObject(i);
                if (groupMembers(token, r.param("ref"), g.getString("id")).contains(me.number)) {
                    groups.put(new JSONObject().put("id", g.getString("id")).put("name", g.optString("name")));
                }
            }
            return ok().put("members", members).put("groups", groups);
        });
    }

    /** The conversation with this id, or null; for the conversation screens' routes. */
    static synchronized Conversation conversation(String id) {
        return id == null ? null : CONVERSATIONS.get(id);
    }

    private static JSONObject counters(AccountRoutes.Account me, String token, Backend.Request r) throws Exception {
        int all = 0, sent = 0, received = 0, events = 0;
        for (Message m : MESSAGES.values()) {
            if (!m.deleted && m.viewers.contains(me.number)) {
                all++;
                if (m.author.equals(me.number)) {
                    sent++;
                } else {
                    received++;
                }
            }
        }
        for (Event e : EVENTS) {
            if (e.member.equals(me.number)) {
                events++;
            }
        }
        return ok().put("check", 5000).put("timeout", 30000).put("messagesall", all).put("messagessent", sent)
                .put("messagesreceived", received).put("invitations", community("/invitations", token, Map.of()).getJSONArray("list").length())
                .put("memberevents", events);
    }

    /**
     * The messages after the one given as "message", newest first; with a "date" (yyyy-MM-dd or the
     * app's dd-MMM-yy), that day's messages instead.
     */
    private static JSONObject messages(AccountRoutes.Account me, String token, Backend.Request r) throws Exception {
        String last = r.param("message");
        String date = r.param("date");
        boolean twelveHour = "d-M-y12".equals(r.param("dt"));
        JSONArray list = new JSONArray();
        List<Message> all = new ArrayList<>(MESSAGES.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Message m = all.get(i);
            boolean wanted = isNone(date) ? isNone(last) || Long.parseLong(m.id) > Long.parseLong(last)
                    : day(m.date).equals(date) || stamp(m.date, false).startsWith(date);
            if (!m.deleted && m.viewers.contains(me.number) && wanted) {
                list.put(json(m, me.number, twelveHour));
            }
        }
        return ok().put("list", list);
    }

    /**
     * A send from the upload queue: one message per person, per group, for everyone or for the
     * conversation; "conversation" "new" starts a conversation with the persons named.
     */
    private static JSONObject send(AccountRoutes.Account me, String token, Backend.Request r) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        FileRoutes.multipart(r, r.params, files, names);
        String text = r.param("text");
        if (isNone(r.param("ref")) || text == null || text.trim().isEmpty()) {
            return json(0).put("messages", "nomessage");
        }
        JSONObject answer = ok();
        JSONArray list = new JSONArray();
        String person = r.param("person"), group = r.param("group"), conversation = r.param("conversation");
        Conversation c = null;
        if ("new".equals(conversation)) {
            c = new Conversation(String.valueOf(nextId.getAndIncrement()), me.number, r.param("ref"));
            c.name = r.param("name");
            c.set = value(r.param("set"));
            c.members.add(me.number);
            for (String number : split(person)) {
                c.members.add(number);
            }
            CONVERSATIONS.put(c.id, c);
            for (String number : c.members) {
                if (!number.equals(me.number)) {
                    event(number, "newconversation", c.community, c.id, number, new JSONObject().put("conversationname", c.name)
                            .put("set", c.set).put("author", me.number).put("communityname", communityName(token, c.community)));
                }
            }
            answer.put("conversation", c.id);
        } else if (!isNone(conversation)) {
            c = CONVERSATIONS.get(conversation);
            if (c == null || !c.members.contains(me.number)) {
                return json(0).put("messages", "noconversation");
            }
        }
        String communityName = communityName(token, r.param("ref"));
        if (c != null) {
            Message m = message(me, r, "Conversation", communityName);
            m.conversation = c.id;
            m.conversationName = c.name;
            m.viewers.addAll(c.members);
            list.put(new JSONObject().put("id", m.id).put("type", "conversation"));
        } else if ("yes".equals(r.param("everyone"))) {
            Message m = message(me, r, "Everyone", communityName);
            m.viewers.addAll(members(token, r.param("ref")));
            list.put(new JSONObject().put("id", m.id).put("type", "everyone"));
        } else {
            for (String number : split(person)) {
                Message m = message(me, r, "Personal", communityName);
                m.person = number;
                m.personName = name(number);
                m.viewers.add(number);
                list.put(new JSONObject().put("id", m.id).put("type", "person").put("person", number));
            }
            for (String id : split(group)) {
                Message m = message(me, r, "Group", communityName);
                m.group = id;
                m.groupName = groupName(token, r.param("ref"), id);
                m.viewers.addAll(groupMembers(token, r.param("ref"), id));
                list.put(new JSONObject().put("id", m.id).put("type", "group").put("group", id));
            }
        }
        if (list.length() == 0) {
            return json(0).put("messages", "norecipient");
        }
        for (int i = 0; i < list.length() && !files.isEmpty(); i++) {
            Message m = MESSAGES.get(list.getJSONObject(i).getString("id"));
            String name = names.values().iterator().next();
            m.file = files.values().iterator().next();
            m.fileName = m.id + name.substring(Math.max(0, name.lastIndexOf('.')));
            m.fileType = category(java.net.URLConnection.guessContentTypeFromName(name));
        }
        return answer.put("list", list).put("datetime", stamp(new Date(), false));
    }

    /** Deletes the sender's own messages; everyone else who saw one gets a "messagedeleted" event. */
    private static JSONObject delete(AccountRoutes.Account me, String token, Backend.Request r) throws Exception {
        for (String id : split(r.param("message"))) {
            Message m = MESSAGES.get(id);
            if (m == null || m.deleted || !m.author.equals(me.number)) {
                return json(0).put("messages", "notallowed");
            }
            m.deleted = true;
            for (String number : m.viewers) {
                if (!number.equals(me.number)) {
                    event(number, "messagedeleted", m.community, m.id, number, null);
                }
            }
        }
        return ok();
    }

    /**
     * The member's events after the one given as "ref", newest first. A device with no ref of its own ("none")
     * holds what /communities last counted, so it gets the events after that, or else where the stream stands.
     */
    private static JSONObject events(AccountRoutes.Account me, String token, Backend.Request r) throws Exception {
        String last = isNone(r.param("ref")) ? String.valueOf(COUNTED.getOrDefault(me.number, 0L)) : r.param("ref");
        JSONArray list = new JSONArray();
        for (int i = EVENTS.size() - 1; i >= 0; i--) {
            Event e = EVENTS.get(i);
            if (e.member.equals(me.number) && Long.parseLong(e.id) > Long.parseLong(last)) {
                list.put(new JSONObject().put("id", e.id).put("date", stamp(e.date, false)).put("type", e.type)
                        .put("community", e.community).put("ref", e.ref).put("item", e.item)
                        .put("data", e.data != null ? e.data : new JSONObject()));
            }
        }
        if (list.length() == 0 && isNone(r.param("ref"))) {
            list.put(new JSONObject().put("id", last));
        }
        return ok().put("messages", "").put("list", list);
    }

    /** The member's open invitations were counted: events until now are held in that count. */
    static void counted(String member) {
        synchronized (EVENTS) {
            COUNTED.put(member, nextId.get() - 1);
        }
    }

    private static Message message(AccountRoutes.Account me, Backend.Request r, String type, String communityName) {
        Message m = new Message(String.valueOf(nextId.getAndIncrement()), me.number);
        m.type = type;
        m.community = r.param("ref");
        m.communityName = communityName;
        m.text = r.param("text");
        m.url = value(r.param("url"));
        m.set = value(r.param("set"));
        m.viewers.add(me.number);
        MESSAGES.put(m.id, m);
        return m;
    }

    static void event(String member, String type, String community, String ref, String item, JSONObject data) {
        synchronized (EVENTS) {
            EVENTS.add(new Event(String.valueOf(nextId.getAndIncrement()), member, type, community, ref, item, data));
        }
    }

    private static JSONObject json(Message m, String viewer, boolean twelveHour) throws Exception {
        return new JSONObject().put("id", m.id).put("dt", stamp(m.date, twelveHour)).put("tx", m.text).put("ul", m.url)
                .put("fl", m.file != null ? "Yes" : "No").put("fn", m.fileName).put("ft", m.fileType)
                .put("fs", String.valueOf(m.file != null ? m.file.length : 0)).put("ty", m.type).put("ps", m.person)
                .put("pn", m.personName).put("gr", m.group).put("gn", m.groupName).put("au", m.author)
                .put("an", name(m.author)).put("co", m.community).put("cn", m.communityName)
                .put("io", m.author.equals(viewer) ? "out" : "in").put("st", m.set).put("cv", m.conversation)
                .put("vn", m.conversationName);
    }

    /** The app's kind of a file by its type: the categories its message views tell apart. */
    private static String category(String mime) {
        String type = mime == null ? "" : mime;
        return type.equals("image/gif") ? "Animage" : type.startsWith("image/") ? "Image" : type.startsWith("video/") ? "Video"
                : type.startsWith("audio/") ? "Audio" : type.equals("text/html") ? "HTML" : type.startsWith("text/") ? "Text" : "Documents";
    }

    /** Asks the community stand-in's route as the same user. */
    private static JSONObject community(String path, String token, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(p.getKey()).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.current().port() + path + "/" + token)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
        }
    }

    private static List<String> members(String token, String community) throws Exception {
        return ids(community("/members", token, Map.of("ref", value(community), "status", "Active")));
    }

    private static List<String> groupMembers(String token, String community, String group) throws Exception {
        return ids(community("/groupmembers", token, Map.of("ref", value(community), "item", group)));
    }

    private static String groupName(String token, String community, String group) throws Exception {
        JSONArray all = community("/groups", token, Map.of("ref", value(community))).optJSONArray("list");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(group)) {
                return all.getJSONObject(i).optString("name");
            }
        }
        return "";
    }

    private static String communityName(String token, String community) throws Exception {
        JSONArray mine = community("/communityprofiles", token, Map.of()).optJSONArray("list");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            if (mine.getJSONObject(i).optString("id").equals(community)) {
                return mine.getJSONObject(i).optString("name");
            }
        }
        return "";
    }

    private static List<String> ids(JSONObject answer) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray list = answer.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static void route(Backend backend, String path, Answer answer) {
        backend.route(path, r -> {
            String[] parts = r.path.split("/");
            String token = parts.length > 0 ? parts[parts.length - 1] : "";
            AccountRoutes.Account me = AccountRoutes.accountFor(r);
            synchronized (ChatRoutes.class) {
                return (me == null ? json(0).put("messages", "nosession") : answer.answer(me, token, r)).toString();
            }
        });
    }

    private static String name(String number) {
        AccountRoutes.Account a = AccountRoutes.account(number);
        return a == null ? number : a.name;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        if (!isNone(ids)) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty() && !isNone(id.trim())) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private static boolean isNone(String value) {
        return value == null || value.isEmpty() || value.equals("none");
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The app's date and time: dd-MMM-yy with a 24-hour or a 12-hour clock. */
    private static String stamp(Date date, boolean twelveHour) {
        return new SimpleDateFormat(twelveHour ? "dd-MMM-yy hh:mm aa" : "dd-MMM-yy HH:mm", Locale.US).format(date);
    }

    private static JSONObject json(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static JSONObject ok() throws Exception {
        return json(1);
    }
}
