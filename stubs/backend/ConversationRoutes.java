package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversation details of the backend stand-in, written from what
 * com.synetra.conversation.details sends (app.meeting.net.QueryBuilder's conversation requests) and
 * parses: a conversation's status, author, dates and members, completing and deleting it, removing and
 * adding members; and a member's account image for com.synetra.messaging.ClsMemberDetailsActivity. The
 * conversations and their members are the chat stand-in's ({@link ChatRoutes#conversation}); a
 * request's session is the last part of its path. Only members of a conversation reach it; its members hear of
 * each change as the chat feed's member events.
 */
final class ConversationRoutes {

    private interface Answer {
        JSONObject answer(AccountRoutes.Account me, ChatRoutes.Conversation c, Backend.Request r) throws Exception;
    }

    /** Status ("Active", "Complete") and last change of the conversations changed here. */
    private static final Map<String, String> STATUS = new ConcurrentHashMap<>();
    private static final Map<String, String> UPDATED = new ConcurrentHashMap<>();

    private ConversationRoutes() {
    }

    static void register(Backend backend) {
        STATUS.clear();
        UPDATED.clear();
        route(backend, "/conversation", "item", (me, c, r) -> {
            JSONArray members = new JSONArray();
            for (String number : c.members) {
                AccountRoutes.Account a = AccountRoutes.account(number);
                members.put(new JSONObject().put("id", number).put("name", a == null ? number : a.name)
                        .put("onlinestatus", a == null ? "" : a.availability).put("datastatus", "Active"));
            }
            AccountRoutes.Account author = AccountRoutes.account(c.author);
            return ok().put("datastatus", STATUS.getOrDefault(c.id, "Active"))
                    .put("author", author == null ? c.author : author.name).put("created", c.created)
                    .put("updated", UPDATED.getOrDefault(c.id, "")).put("members", members);
        });
        route(backend, "/completeconversation", "item", (me, c, r) -> {
            STATUS.put(c.id, "Complete");
            tell(c, "conversationcomplete", null);
            return changed(c);
        });
        route(backend, "/deleteconversation", "item", (me, c, r) -> {
            if (!c.author.equals(me.number)) {
                return new JSONObject().put("status", 0).put("messages", "notallowed");
            }
            tell(c, "conversationdeleted", null);
            c.members.clear();
            return changed(c);
        });
        route(backend, "/deleteconversationmember", "conversation", (me, c, r) -> {
            List<String> removed = new ArrayList<>();
            for (String number : split(r.param("person"))) {
                if (!number.equals(c.author) && c.members.remove(number)) {
                    removed.add(number);
                    ChatRoutes.event(number, "conversationmemberleft", c.community, c.id, number, null);
                }
            }
            return removed.isEmpty() ? new JSONObject().put("status", 0) : changed(c).put("list", String.join(",", removed));
        });
        route(backend, "/newconversationmember", "conversation", (me, c, r) -> {
            boolean added = false;
            for (String person : split(r.param("person"))) {
                AccountRoutes.Account a = AccountRoutes.account(person);
                if (a != null && c.members.add(a.number)) {
                    added = true;
                    ChatRoutes.event(a.number, "newconversationmember", c.community, c.id, a.number, new JSONObject()
                            .put("conversationname", c.name).put("set", c.set).put("author", c.author));
                }
            }
            return added ? changed(c) : new JSONObject().put("status", 0).put("messages", "nomember");
        });
        backend.routeBytes("/accountimage", r -> {
            AccountRoutes.Account a = AccountRoutes.accountFor(r) == null ? null : AccountRoutes.account(r.param("ref"));
            if (a == null || a.image.isEmpty()) {
                return null;
            }
            try (InputStream in = new URL(a.image.startsWith("http") ? a.image
                    : "http://127.0.0.1:" + Backend.current().port() + "/images/" + a.image).openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toByteArray();
            }
        });
    }

    /** A conversation request: the signed-in member's conversation, named by the given parameter. */
    private static void route(Backend backend, String path, String key, Answer answer) {
        backend.route(path, r -> {
            AccountRoutes.Account me = AccountRoutes.accountFor(r);
            synchronized (ChatRoutes.class) {
                ChatRoutes.Conversation c = ChatRoutes.conversation(r.param(key));
                if (me == null || c == null || !c.members.contains(me.number)) {
                    return new JSONObject().put("status", 0).put("messages", me == null ? "nosession" : "noconversation")
                            .toString();
                }
                return answer.answer(me, c, r).toString();
            }
        });
    }

    /** Tells each member of the conversation, through the chat stand-in's member events. */
    private static void tell(ChatRoutes.Conversation c, String type, JSONObject data) {
        for (String number : c.members) {
            ChatRoutes.event(number, type, c.community, c.id, number, data);
        }
    }

    private static JSONObject changed(ChatRoutes.Conversation c) throws Exception {
        UPDATED.put(c.id, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return ok();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1);
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        for (String item : list == null ? new String[0] : list.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
