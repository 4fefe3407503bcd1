package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in routes of the tasks, cases and notes screens, written from the queries they build and
 * the JSON they read: lists filtered by reference, group, mode and text; one item's details; status
 * changes and deletes; adds and edits that the upload queue posts (they carry "verify"); the
 * members and groups of a case. Everything is kept in memory while the stand-in runs.
 */
final class TaskRoutes {

    /** One task, case or note: its fields under the names the screens read. */
    private static final class Item {
        final String id;
        final Map<String, String> fields = new LinkedHashMap<>();
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        final LinkedHashSet<String> groups = new LinkedHashSet<>();

        Item(String id) {
            this.id = id;
        }
    }

    private final Map<String, Map<String, Item>> kinds = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private TaskRoutes() {
        for (String kind : Arrays.asList("task", "case", "note")) {
            kinds.put(kind, new LinkedHashMap<>());
        }
    }

    static void register(Backend backend) {
        TaskRoutes routes = new TaskRoutes();
        for (String kind : Arrays.asList("task", "case", "note")) {
            backend.route("/" + kind + "s", request -> routes.list(kind, request));
            backend.route("/" + kind, request -> routes.itemOrSave(kind, request));
            backend.route("/new" + kind, request -> routes.itemOrSave(kind, request));
            backend.route("/edit" + kind, request -> routes.itemOrSave(kind, request));
            for (String action : Arrays.asList("approve", "draft", "complete", "delete")) {
                backend.route("/" + action + kind, request -> routes.change(kind, action, request));
            }
        }
        backend.route("/cancelcase", request -> routes.change("case", "cancel", request));
        backend.route("/newcasemember", request -> routes.members(request, true));
        backend.route("/deletecasemember", request -> routes.members(request, false));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A stored "yyyy-MM-dd[ HH:mm]" date in the form the screens read back, "dd-MMM-yy HH:mm". */
    private static String display(String date) {
        for (String pattern : Arrays.asList("yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                return new SimpleDateFormat("dd-MMM-yy HH:mm").format(new SimpleDateFormat(pattern).parse(date));
            } catch (Exception e) {
                // not this pattern
            }
        }
        return date;
    }

    /** The item as the screens read it: its fields, its id and its dates in display form. */
    private static JSONObject json(Item item) throws Exception {
        JSONObject row = new JSONObject(item.fields).put("id", item.id);
        for (String key : Arrays.asList("scheduled", "date")) {
            if (item.fields.get(key) != null) {
                row.put(key, display(item.fields.get(key)));
            }
        }
        return row;
    }

    private static String param(Backend.Request request, String key) {
        String value = request.param(key);
        return value == null ? "" : value.trim();
    }

    private static boolean given(String value) {
        return value.length() > 0 && !value.contentEquals("none");
    }

    private synchronized Item find(String kind, String id) {
        return kinds.get(kind).get(id);
    }

    /** The status a list mode shows: "live" the open ones, another mode its own status. */
    private static boolean inMode(String mode, String status) {
        if (!given(mode) || mode.contentEquals("all")) {
            return true;
        }
        if (mode.contentEquals("live")) {
            return status.contentEquals("Active") || status.contentEquals("Draft");
        }
        return status.equalsIgnoreCase(mode) || (mode.contentEquals("active") && status.contentEquals("Active"));
    }

    private synchronized String list(String kind, Backend.Request request) throws Exception {
        String ref = param(request, "ref");
        String group = param(request, "group");
        String text = param(request, "text").toLowerCase();
        JSONArray list = new JSONArray();
        for (Item item : kinds.get(kind).values()) {
            Map<String, String> f = item.fields;
            boolean matches = (!given(ref) || ref.contentEquals(f.get("ref")))
                    && (!given(group) || kind.contentEquals("case") || group.contentEquals(f.get("group")))
                    && inMode(param(request, "status"), f.get("datastatus"))
                    && (text.isEmpty() || (f.get("name") + " " + f.get("description") + " " + f.get("text")).toLowerCase().contains(text));
            if (matches) {
                list.put(json(item));
            }
        }
        return new JSONObject().put("status", 1).put("list", list).toString();
    }

    /** "ref" alone asks for one item's details; a post with "verify" adds or edits one. */
    private String itemOrSave(String kind, Backend.Request request) throws Exception {
        if (request.param("verify") != null) {
            return save(kind, request);
        }
        Item item = find(kind, param(request, "ref"));
        if (item == null) {
            return new JSONObject().put("status", 0).toString();
        }
        JSONObject answer = json(item).put("status", 1);
        answer.put("members", ids(item.members)).put("groups", ids(item.groups));
        return answer.toString();
    }

    private static JSONArray ids(LinkedHashSet<String> values) throws Exception {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(new JSONObject().put("id", value));
        }
        return array;
    }

    /**
     * An edit names an existing item ("item", or "ref" for a case); anything else is a new item
     * under the reference "ref". A new task or note without a name takes the start of its text.
     */
    private synchronized String save(String kind, Backend.Request request) throws Exception {
        Map<String, Item> items = kinds.get(kind);
        Item item = items.get(param(request, "item"));
        if (item == null && !kind.contentEquals("note")) {
            item = items.get(param(request, "ref"));
        }
        String time = now();
        if (item == null) {
            item = new Item(kind + nextId.getAndIncrement());
            items.put(item.id, item);
            item.fields.put("ref", param(request, "ref"));
            item.fields.put("group", param(request, "group"));
            item.fields.put("datastatus", "Active");
            item.fields.put("created", time);
            item.fields.put("author", param(request, "type"));
        }
        Map<String, String> f = item.fields;
        String text = param(request, "text");
        String name = given(param(request, "name")) ? param(request, "name") : f.containsKey("name") ? f.get("name")
                : text.length() > 100 ? text.substring(0, 100) : text;
        f.put("name", name);
        if (request.param("description") != null || !f.containsKey("description")) {
            f.put("description", request.param("description") != null ? param(request, "description") : text);
        }
        if (request.param("text") != null) {
            f.put("text", text);
        }
        for (String key : Arrays.asList("scheduled", "actions")) {
            if (request.param(key) != null) {
                f.put(key, param(request, key));
            }
        }
        f.put("date", f.getOrDefault("scheduled", ""));
        f.put("updated", time);
        JSONObject row = new JSONObject(f).put("id", item.id);
        return new JSONObject().put("status", 1).put("id", item.id).put("datastatus", f.get("datastatus"))
                .put("list", new JSONArray().put(row)).toString();
    }

    /** A status change or delete of the item named by "item" (or "ref" for a case). */
    private synchronized String change(String kind, String action, Backend.Request request) throws Exception {
        Map<String, Item> items = kinds.get(kind);
        String id = items.containsKey(param(request, "item")) ? param(request, "item") : param(request, "ref");
        Item item = items.get(id);
        if (item == null) {
            return new JSONObject().put("status", 0).toString();
        }
        String status = action.contentEquals("approve") ? "Active" : action.contentEquals("draft") ? "Draft"
                : action.contentEquals("complete") ? "Complete" : action.contentEquals("cancel") ? "Cancelled" : "Deleted";
        if (action.contentEquals("delete")) {
            items.remove(id);
        } else {
            item.fields.put("datastatus", status);
            item.fields.put("updated", now());
        }
        return new JSONObject().put("status", 1).put("datastatus", status).put("list", "").toString();
    }

    /** Adds or removes the comma-separated "person" or "group" ids of the case "ref". */
    private synchronized String members(Backend.Request request, boolean add) throws Exception {
        Item item = find("case", param(request, "ref"));
        if (item == null) {
            return new JSONObject().put("status", 0).toString();
        }
        List<String> persons = split(param(request, "person"));
        List<String> groups = split(param(request, "group"));
        if (add) {
            item.members.addAll(persons);
            item.groups.addAll(groups);
        } else {
            item.members.removeAll(persons);
            item.groups.removeAll(groups);
        }
        return new JSONObject().put("status", 1).put("person", String.join(",", persons))
                .put("group", String.join(",", groups)).toString();
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                list.add(id.trim());
            }
        }
        return list;
    }
}
