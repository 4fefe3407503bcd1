package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's schedule endpoints, written from the schedule code's queries
 * (app.schedule.request.EndpointQuery, the "activity" operations of the upload queue) and the JSON
 * that com.pelvitec.schedule.library.ScheduleService parses. Entries live in memory while the
 * stand-in runs. Paths end in the account the app names or a session token of it: /schedule lists
 * a month, /activity reads one entry or saves a queued add or edit, and /deleteactivity,
 * /completeactivity, /cancelactivity, /approveactivity and /draftactivity change one.
 */
final class ScheduleRoutes {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("d-MMM-yyyy  H:mm", Locale.ENGLISH);

    private final Map<String, JSONObject> entries = new LinkedHashMap<>();
    private int nextId = 1;

    private ScheduleRoutes() {
    }

    static void register(Backend backend) {
        ScheduleRoutes routes = new ScheduleRoutes();
        backend.route("/schedule", routes::list);
        backend.route("/activity", routes::activity);
        backend.route("/newactivity", routes::activity);
        backend.route("/editactivity", routes::activity);
        backend.route("/deleteactivity", routes::delete);
        backend.route("/completeactivity", r -> routes.change(r, "Complete", "Active"));
        backend.route("/cancelactivity", r -> routes.change(r, "Cancelled", "Active", "Draft"));
        backend.route("/approveactivity", r -> routes.change(r, "Active", "Draft"));
        backend.route("/draftactivity", r -> routes.change(r, "Draft", "Active"));
    }

    /** The signed-in account of a session token in the path, else the account the path ends in. */
    private static String account(Backend.Request request) {
        AccountRoutes.Account account = AccountRoutes.accountFor(request);
        return account != null ? account.number : request.path.substring(request.path.lastIndexOf('/') + 1);
    }

    private static JSONObject answer(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    /** my = MMyy, status = the filter; group "none" lists all of the account's entries. */
    private synchronized String list(Backend.Request request) throws Exception {
        String month = request.param("my");
        String filter = request.param("status");
        String group = request.param("group");
        LocalDate today = LocalDate.now();
        int from = today.getYear() - 1;
        int to = today.getYear() + 1;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject entry : entries.values()) {
            if (!entry.getString("account").equals(account(request))) {
                continue;
            }
            LocalDate date = LocalDate.parse(entry.getString("date"), DAY);
            from = Math.min(from, date.getYear());
            to = Math.max(to, date.getYear());
            boolean inGroup = group == null || group.equals("none") || group.equals(entry.optString("group"));
            if (inGroup && date.format(DateTimeFormatter.ofPattern("MMyy")).equals(month)
                    && matches(filter, entry.getString("datastatus"), date, today)) {
                found.add(entry);
            }
        }
        found.sort(Comparator.comparing(e -> e.optString("date") + e.optString("time")));
        return answer(1).put("yearfrom", String.valueOf(from)).put("yearto", String.valueOf(to))
                .put("list", new JSONArray(found)).toString();
    }

    private static boolean matches(String filter, String status, LocalDate date, LocalDate today) {
        if (filter == null || filter.equals("all")) {
            return true;
        } else if (filter.equals("scheduled")) {
            return status.equals("Active") || status.equals("Draft");
        } else if (filter.equals("outstanding")) {
            return status.equals("Active") && date.isBefore(today);
        }
        return status.toLowerCase(Locale.ROOT).equals(filter);
    }

    /** A save carries the entry's fields (an add also its type); a read only its ref. */
    private synchronized String activity(Backend.Request request) throws Exception {
        String ref = request.param("ref");
        if (request.param("name") == null) {
            JSONObject entry = entries.get(ref);
            return entry == null ? answer(0).toString() : new JSONObject(entry.toString()).put("status", 1).toString();
        }
        if (request.param("name").trim().isEmpty()) {
            return answer(0).put("messages", "noname").toString();
        }
        JSONObject entry;
        String now = LocalDateTime.now().format(STAMP);
        if (request.param("type") != null) {
            entry = new JSONObject().put("id", String.valueOf(nextId++)).put("account", account(request))
                    .put("group", request.param("group")).put("datastatus", "Active").put("created", now)
                    .put("author", request.param("ref")).put("pin", "");
            entries.put(entry.getString("id"), entry);
        } else {
            entry = entries.get(ref);
            if (entry == null) {
                return answer(0).put("messages", "notfound").toString();
            }
        }
        String[] day = request.param("date").split("-");
        entry.put("name", request.param("name")).put("description", request.param("description"))
                .put("date", LocalDate.of(Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2])).format(DAY))
                .put("time", clock(request.param("time"))).put("duration", clock(request.param("duration")))
                .put("verify", request.param("verify")).put("updated", now);
        return answer(1).put("id", entry.getString("id")).put("datastatus", entry.getString("datastatus")).toString();
    }

    private static String clock(String text) {
        String[] parts = text.split(":");
        return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])).toString();
    }

    private synchronized String delete(Backend.Request request) throws Exception {
        return answer(entries.remove(request.param("ref")) == null ? 0 : 1).toString();
    }

    /** Moves an entry to status when it stands in one of the statuses it may come from. */
    private synchronized String change(Backend.Request request, String status, String... from) throws Exception {
        JSONObject entry = entries.get(request.param("ref"));
        if (entry == null || !List.of(from).contains(entry.getString("datastatus"))) {
            return answer(0).toString();
        }
        entry.put("datastatus", status).put("updated", LocalDateTime.now().format(STAMP));
        return answer(1).put("datastatus", status).toString();
    }
}
