package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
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

/**
 * Stand-in routes of the time screens, written from the queries they build and the JSON they read: a
 * community's time accounts (listed by status, type and text; added and edited through the upload queue;
 * approved, drafted, completed and deleted), time entries (listed by reference, person, days, text and
 * account; one entry's details; added and edited through the queue, a start after its end refused;
 * approved, drafted, completed and deleted) and the reports over the entries (totals by person or by
 * account, and the entries of a period). Every route needs a session of AccountRoutes in its path; that
 * account is the one who books the time. Everything is kept in memory while the stand-in runs.
 */
final class TimeRoutes {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MMM-yy HH:mm", Locale.ENGLISH);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /** A time account, or a time entry with its day, times, account and member. */
    private static final class Item {
        final String id, ref, author;
        final String created = LocalDateTime.now().format(STAMP);
        final Map<String, String> fields = new LinkedHashMap<>();
        String updated = created, status = "Active";
        LocalDate date;
        LocalTime from, to;

        Item(String id, String ref, String author) {
            this.id = id;
            this.ref = ref;
            this.author = author;
        }

        String get(String key) {
            return fields.getOrDefault(key, "");
        }
    }

    private interface Answer {
        JSONObject answer(AccountRoutes.Account me, Backend.Request r) throws Exception;
    }

    private final Map<String, Item> accounts = new LinkedHashMap<>();
    private final Map<String, Item> entries = new LinkedHashMap<>();
    private int nextId = 5001;

    private TimeRoutes() {
    }

    static void register(Backend backend) {
        TimeRoutes t = new TimeRoutes();
        t.route(backend, "/timeaccounts", (me, r) -> t.accounts(r));
        t.route(backend, "/timeaccount", t::saveAccount);
        t.route(backend, "/newtimeaccount", t::saveAccount);
        t.route(backend, "/edittimeaccount", t::saveAccount);
        t.route(backend, "/times", (me, r) -> t.times(r));
        t.route(backend, "/time", t::entryOrSave);
        t.route(backend, "/newtime", t::entryOrSave);
        t.route(backend, "/edittime", t::entryOrSave);
        t.route(backend, "/timereport", (me, r) -> t.report(r));
        t.route(backend, "/timesummary", (me, r) -> t.summary(r));
        String[][] changes = {{"approve", "Active", "Draft"}, {"draft", "Draft", "Active"}, {"complete", "Complete", "Active"}};
        for (String[] change : changes) {
            t.route(backend, "/" + change[0] + "timeaccount", (me, r) -> change(t.accounts.get(param(r, "item")), change[1], change[2]));
            t.route(backend, "/" + change[0] + "time", (me, r) -> change(t.entries.get(param(r, "ref")), change[1], change[2]));
        }
        t.route(backend, "/deletetimeaccount", (me, r) -> change(t.accounts.get(param(r, "item")), "Inactive", null));
        t.route(backend, "/deletetime", (me, r) -> {
            Item entry = t.entries.remove(param(r, "ref"));
            return entry == null ? json(0) : json(1).put("list", entry.id).put("datastatus", "Inactive");
        });
    }

    private void route(Backend backend, String path, Answer answer) {
        backend.route(path, r -> {
            synchronized (this) {
                AccountRoutes.Account me = AccountRoutes.accountFor(r);
                return (me == null ? json(0).put("messages", "nosession") : answer.answer(me, r)).toString();
            }
        });
    }

    private static JSONObject json(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static String param(Backend.Request r, String key) {
        String value = r.param(key);
        return value == null ? "" : value.trim();
    }

    /** A filter value that filters: not empty, "none" or "all". */
    private static boolean given(String value) {
        return !value.isEmpty() && !value.equalsIgnoreCase("none") && !value.equalsIgnoreCase("all");
    }

    /** The statuses a list's status word shows: "live" the open ones, "complete" the archived ones. */
    private static boolean inStatus(String word, String status) {
        if (!given(word) || word.equalsIgnoreCase("live")) {
            return status.equals("Active") || status.equals("Draft");
        }
        return status.equalsIgnoreCase(word);
    }

    private static boolean matches(String text, String... values) {
        return text.isEmpty() || String.join(" ", values).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** Moves an item from the status it must stand in (any, when null) to another. */
    private static JSONObject change(Item item, String status, String from) throws Exception {
        if (item == null || item.status.equals("Inactive") || (from != null && !item.status.equals(from))) {
            return json(0);
        }
        item.status = status;
        item.updated = LocalDateTime.now().format(STAMP);
        return json(1).put("list", item.id).put("datastatus", status);
    }

    private JSONObject accounts(Backend.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (Item a : accounts.values()) {
            if ((!given(param(r, "ref")) || a.ref.equals(param(r, "ref"))) && inStatus(param(r, "status"), a.status)
                    && (!given(param(r, "group")) || a.get("group").equals(param(r, "group")))
                    && matches(param(r, "text"), a.get("name"), a.get("description"))) {
                list.put(new JSONObject(a.fields).put("id", a.id).put("date", a.created).put("created", a.created)
                        .put("updated", a.updated).put("author", a.author).put("datastatus", a.status));
            }
        }
        return json(1).put("list", list);
    }

    /** An add, or an edit of the account named by "item"; the reference "ref" is the community. */
    private JSONObject saveAccount(AccountRoutes.Account me, Backend.Request r) throws Exception {
        if (param(r, "name").isEmpty()) {
            return json(0).put("messages", "noname");
        }
        Item account = accounts.get(param(r, "item"));
        if (account == null) {
            account = new Item(String.valueOf(nextId++), param(r, "ref"), me.name);
            accounts.put(account.id, account);
        }
        for (String key : new String[]{"name", "description", "group"}) {
            account.fields.put(key, param(r, key));
        }
        account.updated = LocalDateTime.now().format(STAMP);
        return json(1).put("id", account.id).put("datastatus", account.status).put("list", account.id);
    }

    private static String hours(Item entry) {
        return String.format(Locale.ROOT, "%.2f", Duration.between(entry.from, entry.to).toMinutes() / 60.0);
    }

    private JSONObject entryJson(Item e) throws Exception {
        Item account = accounts.get(e.get("account"));
        return new JSONObject(e.fields).put("id", e.id).put("from", e.from.toString()).put("to", e.to.toString())
                .put("duration", hours(e)).put("accountname", account == null ? "" : account.get("name"))
                .put("created", e.created).put("updated", e.updated).put("datastatus", e.status)
                .put("date", e.date.atTime(e.from).format(STAMP)).put("member", e.author)
                .put("membername", e.get("membername"));
    }

    /** The entries of a reference in a period, oldest first; person and account narrow them. */
    private List<Item> select(Backend.Request r) {
        List<Item> list = new ArrayList<>();
        String from = param(r, "from"), to = param(r, "to");
        for (Item e : entries.values()) {
            if ((!given(param(r, "ref")) || e.ref.equals(param(r, "ref")))
                    && (from.isEmpty() || !e.date.isBefore(LocalDate.parse(from)))
                    && (to.isEmpty() || !e.date.isAfter(LocalDate.parse(to)))
                    && (AccountRoutes.account(param(r, "person")) == null || e.author.equals(param(r, "person")))
                    && (!given(param(r, "account")) || e.get("account").equals(param(r, "account")))
                    && matches(param(r, "text"), e.get("name"), e.get("description"))) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((Item e) -> e.date).thenComparing(e -> e.from));
        return list;
    }

    private JSONObject times(Backend.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (Item e : select(r)) {
            list.put(entryJson(e));
        }
        return json(1).put("list", list);
    }

    /**
     * A post that carries "verify" adds an entry to the reference "ref", or edits the entry that "ref"
     * names; "ref" alone asks for one entry's details.
     */
    private JSONObject entryOrSave(AccountRoutes.Account me, Backend.Request r) throws Exception {
        Item entry = entries.get(param(r, "ref"));
        if (r.param("verify") == null) {
            return entry == null ? json(0) : entryJson(entry).put("status", 1);
        }
        LocalTime from = LocalTime.parse(param(r, "from")), to = LocalTime.parse(param(r, "to"));
        if (from.isAfter(to)) {
            return json(0).put("messages", "time");
        }
        if (entry == null) {
            entry = new Item(String.valueOf(nextId++), param(r, "ref"), me.number);
            entry.fields.put("membername", me.name);
            entries.put(entry.id, entry);
        }
        for (String key : new String[]{"name", "description", "account"}) {
            entry.fields.put(key, param(r, key));
        }
        entry.date = LocalDate.parse(param(r, "date"));
        entry.from = from;
        entry.to = to;
        entry.updated = LocalDateTime.now().format(STAMP);
        return json(1).put("id", entry.id).put("datastatus", entry.status).put("list", entry.id);
    }

    private JSONObject report(Backend.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (Item e : select(r)) {
            list.put(entryJson(e).put("date", e.date.format(DAY)));
        }
        return json(1).put("list", list);
    }

    /** Total hours of the period per person ("people") or per account ("accounts"). */
    private JSONObject summary(Backend.Request r) throws Exception {
        boolean people = !param(r, "type").equals("accounts");
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Long> minutes = new LinkedHashMap<>();
        for (Item e : select(r)) {
            String key = people ? e.author : e.get("account");
            Item account = accounts.get(key);
            names.put(key, people ? e.get("membername") : account == null ? "" : account.get("name"));
            minutes.merge(key, Duration.between(e.from, e.to).toMinutes(), Long::sum);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Long> total : minutes.entrySet()) {
            list.put(new JSONObject().put("id", total.getKey()).put("name", names.get(total.getKey()))
                    .put("value", String.format(Locale.ROOT, "%.2f", total.getValue() / 60.0)));
        }
        return json(1).put("list", list);
    }
}
