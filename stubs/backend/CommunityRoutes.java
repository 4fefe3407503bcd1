package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Communities of the backend stand-in, written from what the community screens send
 * (com.synetra.community.api.ApiParams, the upload queue's submissions) and parse: the categories,
 * a user's communities and one community's details, creating, editing, joining, leaving and the
 * status changes; members and their roles; groups, their members and status changes; invitations
 * by email (each also a "newinvitation" member event of the chat stand-in for the invitee, and one
 * when it is accepted, declined or withdrawn) and
 * requests to join. Every route needs a session of AccountRoutes in its path; the account is the
 * acting user. Everything is kept in memory while the stand-in runs.
 */
final class CommunityRoutes {

    static final String[] CATEGORIES = {"School", "Sports", "Interests", "College", "Business", "Diverse",
            "Health & Fitness", "Neighbourhood", "Service", "Spiritual", "Fan", "Club", "Food",
            "Pub Cafe Restaurant", "Class", "Event", "Movie", "Music", "Parties", "Friends", "Coffee Mug",
            "Holidays & Travel", "User Group", "Family", "Gaming", "Work"};
    static final String[] GROUP_TYPES = {"General", "Team", "Project", "Event"};
    static final String MANAGER = "members,groups,invite,invitations,requests,managecommunity,managemembers,managegroups,managegroupmembers";

    /** A community; members maps an account number to its role (founder, administrator or member). */
    static final class Community {
        final String id;
        final String number;
        final String founder;
        final String created = now();
        String name, description, category, status = "Active";
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();

        Community(String id, String number, String founder) {
            this.id = id;
            this.number = number;
            this.founder = founder;
        }
    }

    static final class Group {
        final String id, author;
        final String created = now();
        String name, description, type, updated = created, status = "Active";
        final Map<String, String> members = new LinkedHashMap<>();

        Group(String id, String author) {
            this.id = id;
            this.author = author;
        }
    }

    /**
     * An invitation by email (Active while open) or a request to join (Draft while it waits for a
     * manager); Complete, Cancelled or Inactive once answered or withdrawn.
     */
    static final class Ticket {
        final String id, community, person, author;
        final String date = now();
        String status;

        Ticket(String id, String community, String person, String author, String status) {
            this.id = id;
            this.community = community;
            this.person = person;
            this.author = author;
            this.status = status;
        }

        /** An invitation is open while Active, a request while Draft. */
        boolean open() {
            return status.equals(INVITATIONS.containsKey(id) ? "Active" : "Draft");
        }
    }

    private static final Map<String, Community> COMMUNITIES = new LinkedHashMap<>();
    private static final Map<String, Ticket> INVITATIONS = new LinkedHashMap<>();
    private static final Map<String, Ticket> REQUESTS = new LinkedHashMap<>();
    private static int nextId = 3001;

    private interface Answer {
        JSONObject answer(AccountRoutes.Account me, Backend.Request r) throws Exception;
    }

    private CommunityRoutes() {
    }

    static synchronized void register(Backend backend) {
        COMMUNITIES.clear();
        INVITATIONS.clear();
        REQUESTS.clear();
        route(backend, "/communitycategories", (me, r) -> ok().put("list", categories(CATEGORIES)));
        route(backend, "/communityprofiles", CommunityRoutes::profiles);
        route(backend, "/communities", (me, r) -> {
            ChatRoutes.counted(me.number);
            return chatList(me, "live").put("invitations", invitations(me));
        });
        route(backend, "/archivecommunities", (me, r) -> chatList(me, "complete"));
        route(backend, "/community", (me, r) -> {
            Community c = COMMUNITIES.get(r.param("ref"));
            return c == null || role(c, me) == null ? json(0) : profile(c, me).put("grouptypes", categories(GROUP_TYPES));
        });
        route(backend, "/newcommunity", (me, r) -> {
            Community c = new Community(String.valueOf(nextId++), String.valueOf(100000 + nextId * 7), me.number);
            c.members.put(me.number, "founder");
            fill(c, r);
            COMMUNITIES.put(c.id, c);
            return ok().put("id", c.id).put("datastatus", c.status);
        });
        route(backend, "/editcommunity", (me, r) -> manage(me, r.param("ref"), c -> fill(c, r)));
        route(backend, "/draftcommunity", (me, r) -> manage(me, r.param("ref"), c -> c.status = "Draft"));
        route(backend, "/approvecommunity", (me, r) -> manage(me, r.param("ref"), c -> c.status = "Active"));
        route(backend, "/completecommunity", (me, r) -> manage(me, r.param("ref"), c -> c.status = "Complete"));
        route(backend, "/deletecommunity", (me, r) -> manage(me, r.param("ref"), c -> c.status = "Inactive"));
        route(backend, "/leavecommunity", (me, r) -> {
            Community c = COMMUNITIES.get(r.param("ref"));
            boolean ok = c != null && c.members.containsKey(me.number) && !me.number.equals(c.founder);
            if (ok) {
                c.members.remove(me.number);
            }
            return ok ? ok().put("list", c.id).put("datastatus", c.status) : json(0);
        });
        route(backend, "/joincommunity", (me, r) -> {
            Community c = null;
            for (Community each : COMMUNITIES.values()) {
                c = each.number.equals(r.param("ref")) && each.status.equals("Active") ? each : c;
            }
            if (c == null || c.members.containsKey(me.number) || open(REQUESTS, c.id, me.number) != null) {
                return json(0);
            }
            Ticket t = new Ticket(String.valueOf(nextId++), c.id, me.number, me.number, "Draft");
            REQUESTS.put(t.id, t);
            return ok();
        });
        route(backend, "/newmember", (me, r) -> {
            Community c = COMMUNITIES.get(r.param("ref"));
            AccountRoutes.Account person = AccountRoutes.account(r.param("person"));
            if (c == null || !MANAGER.equals(settings(role(c, me))) || person == null
                    || c.members.containsKey(person.number) || open(INVITATIONS, c.id, person.number) != null) {
                return json(0);
            }
            Ticket t = new Ticket(String.valueOf(nextId++), c.id, person.number, me.number, "Active");
            INVITATIONS.put(t.id, t);
            ChatRoutes.event(person.number, "newinvitation", c.id, c.id, t.id, invitation(t).put("member", person.number));
            return ok().put("datastatus", t.id).put("list", new JSONArray().put(person.number));
        });
        route(backend, "/invitations", (me, r) -> ok().put("list", invitations(me)));
        route(backend, "/acceptinvitation", (me, r) -> answerInvitation(me, r.param("ref"), true));
        route(backend, "/declineinvitation", (me, r) -> answerInvitation(me, r.param("ref"), false));
        route(backend, "/memberinvitations", (me, r) -> tickets(INVITATIONS, me, r));
        route(backend, "/deleteinvitation", (me, r) -> manage(me, r.param("ref"), c -> {
            Ticket t = INVITATIONS.get(r.param("item"));
            if (t == null || !t.community.equals(c.id)) {
                throw new IllegalArgumentException("no invitation");
            }
            close(t, "Inactive", "invitationdeleted");
        }).put("list", r.param("item")));
        route(backend, "/newmemberrequests", (me, r) -> tickets(REQUESTS, me, r));
        route(backend, "/processnewmemberrequest", (me, r) -> {
            Ticket t = REQUESTS.get(r.param("item"));
            if (t == null || !t.community.equals(r.param("ref")) || !t.open()) {
                return json(0);
            }
            return manage(me, t.community, c -> {
                boolean approve = "approve".equals(r.param("type"));
                t.status = approve ? "Active" : "Cancelled";
                if (approve) {
                    c.members.put(t.person, "member");
                }
            }).put("list", t.id).put("datastatus", t.status);
        });
        route(backend, "/members", CommunityRoutes::members);
        route(backend, "/editmember", (me, r) -> manage(me, r.param("ref"), c -> {
            if (!c.members.containsKey(r.param("item")) || r.param("item").equals(c.founder)) {
                throw new IllegalArgumentException("not a member");
            }
            c.members.put(r.param("item"), "manager".equals(r.param("type")) ? "administrator" : "member");
        }).put("list", r.param("item")).put("datastatus", "Active"));
        route(backend, "/deletemember", (me, r) -> manage(me, r.param("ref"), c -> {
            if (c.members.remove(r.param("item")) == null || r.param("item").equals(c.founder)) {
                throw new IllegalArgumentException("not a member");
            }
        }).put("list", r.param("item")).put("datastatus", "Inactive"));
        route(backend, "/groups", CommunityRoutes::groups);
        route(backend, "/newgroup", (me, r) -> {
            Group g = new Group(String.valueOf(nextId++), me.number);
            manage(me, r.param("ref"), c -> c.groups.put(g.id, fill(g, r)));
            g.members.put(me.number, "member");
            return ok().put("id", g.id).put("datastatus", g.status);
        });
        route(backend, "/editgroup", (me, r) -> group(me, r, g -> fill(g, r)));
        route(backend, "/draftgroup", (me, r) -> group(me, r, g -> g.status = "Draft"));
        route(backend, "/approvegroup", (me, r) -> group(me, r, g -> g.status = "Active"));
        route(backend, "/completegroup", (me, r) -> group(me, r, g -> g.status = "Complete"));
        route(backend, "/deletegroup", (me, r) -> group(me, r, g -> g.status = "Inactive"));
        route(backend, "/leavegroup", (me, r) -> {
            Community c = COMMUNITIES.get(r.param("ref"));
            Group g = c == null ? null : c.groups.get(r.param("item"));
            return g != null && g.members.remove(me.number) != null ? ok().put("list", g.id).put("datastatus", g.status) : json(0);
        });
        route(backend, "/groupmembers", (me, r) -> {
            Community c = COMMUNITIES.get(r.param("ref"));
            Group g = c == null || role(c, me) == null ? null : c.groups.get(r.param("item"));
            if (g == null) {
                return json(0);
            }
            JSONArray list = new JSONArray();
            for (String number : g.members.keySet()) {
                list.put(person(number).put("created", g.created));
            }
            return ok().put("list", list);
        });
        route(backend, "/newgroupmember", (me, r) -> group(me, r, g -> {
            for (String number : r.param("person").split(",")) {
                if (!COMMUNITIES.get(r.param("ref")).members.containsKey(number)) {
                    throw new IllegalArgumentException("not in the community");
                }
                g.members.put(number, "member");
            }
        }));
        route(backend, "/deletegroupmember", (me, r) -> group(me, r, g -> {
            if (g.members.remove(r.param("person")) == null) {
                throw new IllegalArgumentException("not in the group");
            }
        }).put("list", r.param("person")));
    }

    private static void route(Backend backend, String path, Answer answer) {
        backend.route(path, r -> {
            synchronized (CommunityRoutes.class) {
                AccountRoutes.Account me = AccountRoutes.accountFor(r);
                try {
                    return (me == null ? json(0).put("messages", "nosession") : answer.answer(me, r)).toString();
                } catch (IllegalArgumentException refused) {
                    return json(0).put("messages", refused.getMessage()).toString();
                }
            }
        });
    }

    private interface Change<T> {
        void apply(T item) throws Exception;
    }

    /** Applies a change that only a founder or administrator of the community may make. */
    private static JSONObject manage(AccountRoutes.Account me, String ref, Change<Community> change) throws Exception {
        Community c = ref == null ? null : COMMUNITIES.get(ref);
        if (c == null || !MANAGER.equals(settings(role(c, me)))) {
            throw new IllegalArgumentException("not allowed");
        }
        change.apply(c);
        return ok().put("list", c.id).put("datastatus", c.status);
    }

    private static JSONObject group(AccountRoutes.Account me, Backend.Request r, Change<Group> change) throws Exception {
        Group[] found = new Group[1];
        manage(me, r.param("ref"), c -> found[0] = c.groups.get(r.param("item")));
        if (found[0] == null) {
            throw new IllegalArgumentException("no group");
        }
        change.apply(found[0]);
        found[0].updated = now();
        return ok().put("list", found[0].id).put("datastatus", found[0].status);
    }

    private static JSONObject answerInvitation(AccountRoutes.Account me, String ref, boolean accept) throws Exception {
        Ticket t = ref == null ? null : INVITATIONS.get(ref);
        if (t == null || !t.person.equals(me.number) || !t.open()) {
            return json(0);
        }
        close(t, accept ? "Complete" : "Cancelled", accept ? "invitationaccepted" : "invitationdeclined");
        if (accept) {
            COMMUNITIES.get(t.community).members.put(me.number, "member");
        }
        return ok();
    }

    /** Ends an invitation; if it was open, a member event of this type tells the invitee's devices. */
    private static void close(Ticket t, String status, String type) throws Exception {
        boolean open = t.open();
        t.status = status;
        if (open) {
            ChatRoutes.event(t.person, type, t.community, t.community, t.id, invitation(t).put("member", t.person));
        }
    }

    private static JSONArray invitations(AccountRoutes.Account me) throws Exception {
        JSONArray list = new JSONArray();
        for (Ticket t : INVITATIONS.values()) {
            if (t.person.equals(me.number) && t.open()) {
                list.put(invitation(t));
            }
        }
        return list;
    }

    /** An invitation as the invitee's list shows it, and as its member event carries it. */
    private static JSONObject invitation(Ticket t) throws Exception {
        Community c = COMMUNITIES.get(t.community);
        return new JSONObject().put("id", t.id).put("date", t.date).put("community", c.id)
                .put("communityname", c.name).put("description", "Join " + c.name)
                .put("author", name(t.author)).put("datastatus", t.status);
    }

    /**
     * The communities of the chat screens' list and of the chat feed: the user's ones in the given
     * status; a people channel while another member is in it, whose messages may go to persons and
     * groups, and to everyone for its founder and administrators.
     */
    private static JSONObject chatList(AccountRoutes.Account me, String status) throws Exception {
        JSONArray list = new JSONArray();
        for (Community c : COMMUNITIES.values()) {
            String role = c.members.get(me.number);
            if (role != null && matches(c.status, status)) {
                list.put(new JSONObject().put("id", c.id).put("name", c.name).put("description", c.description)
                        .put("categoryname", categoryName(c.category)).put("category", c.category)
                        .put("members", String.valueOf(c.members.size())).put("membertype", role)
                        .put("messagesettings", MANAGER.equals(settings(role)) ? "person,group,everyone" : "person,group")
                        .put("listsettings", "").put("logo", "").put("type", c.members.size() > 1 ? "people" : "")
                        .put("created", c.created.substring(0, 10)));
            }
        }
        return ok().put("list", list);
    }

    private static JSONObject profiles(AccountRoutes.Account me, Backend.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (Community c : COMMUNITIES.values()) {
            if (role(c, me) != null && matches(c.status, r.param("status")) && named(c.name, r.param("text"))
                    && (blank(r.param("category")) || r.param("category").equals("none") || r.param("category").equals(c.category))) {
                list.put(profile(c, me).put("id", c.id).put("type", c.status).put("date", c.created));
            }
        }
        return ok().put("list", list);
    }

    private static JSONObject profile(Community c, AccountRoutes.Account me) throws Exception {
        String role = role(c, me);
        return ok().put("number", c.number).put("url", "").put("name", c.name).put("description", c.description)
                .put("category", c.category).put("categoryname", categoryName(c.category)).put("logo", "")
                .put("created", c.created.substring(0, 10)).put("founder", name(c.founder)).put("datastatus", c.status)
                .put("members", String.valueOf(c.members.size())).put("membertype", role).put("settings", settings(role));
    }

    private static JSONObject members(AccountRoutes.Account me, Backend.Request r) throws Exception {
        Community c = COMMUNITIES.get(r.param("ref"));
        if (c == null || role(c, me) == null) {
            return json(0);
        }
        JSONArray list = new JSONArray();
        if (matches("Active", r.param("status"))) {
            for (Map.Entry<String, String> m : c.members.entrySet()) {
                String type = r.param("type");
                if (named(name(m.getKey()), r.param("text")) && (blank(type) || type.equals("none") || type.equals(m.getValue()))) {
                    list.put(person(m.getKey()).put("membertype", m.getValue()));
                }
            }
        }
        return ok().put("list", list);
    }

    private static JSONObject groups(AccountRoutes.Account me, Backend.Request r) throws Exception {
        Community c = COMMUNITIES.get(r.param("ref"));
        if (c == null || role(c, me) == null) {
            return json(0);
        }
        JSONArray list = new JSONArray();
        for (Group g : c.groups.values()) {
            String type = r.param("type");
            if (matches(g.status, r.param("status")) && named(g.name, r.param("text"))
                    && (blank(type) || type.equals("none") || type.equals(g.type))) {
                list.put(new JSONObject().put("id", g.id).put("name", g.name).put("description", g.description)
                        .put("type", g.type).put("date", g.created).put("created", g.created).put("updated", g.updated)
                        .put("author", name(g.author)).put("datastatus", g.status));
            }
        }
        return ok().put("list", list);
    }

    /** The invitations or join requests of a community that the acting user manages. */
    private static JSONObject tickets(Map<String, Ticket> tickets, AccountRoutes.Account me, Backend.Request r) throws Exception {
        Community c = COMMUNITIES.get(r.param("ref"));
        if (c == null || !MANAGER.equals(settings(role(c, me)))) {
            return json(0);
        }
        JSONArray list = new JSONArray();
        for (Ticket t : tickets.values()) {
            if (t.community.equals(c.id) && matches(t.status, r.param("status")) && named(name(t.person), r.param("text"))) {
                list.put(new JSONObject().put("id", t.id).put("name", name(t.person)).put("date", t.date)
                        .put("datastatus", t.status));
            }
        }
        return ok().put("list", list);
    }

    private static Community fill(Community c, Backend.Request r) {
        c.name = required(r.param("name"));
        c.description = value(r.param("description"));
        c.category = value(r.param("category"));
        return c;
    }

    private static Group fill(Group g, Backend.Request r) {
        g.name = required(r.param("name"));
        g.description = value(r.param("description"));
        g.type = value(r.param("type"));
        return g;
    }

    private static JSONObject person(String number) throws Exception {
        AccountRoutes.Account a = AccountRoutes.account(number);
        return new JSONObject().put("id", number).put("name", name(number))
                .put("onlinestatus", a == null ? "" : a.availability).put("datastatus", "Active");
    }

    private static String role(Community c, AccountRoutes.Account me) {
        String role = c.members.get(me.number);
        return role != null ? role : open(REQUESTS, c.id, me.number) != null ? "none" : null;
    }

    private static String settings(String role) {
        return role == null || role.equals("none") ? "" : role.equals("member") ? "members,groups" : MANAGER;
    }

    private static Ticket open(Map<String, Ticket> tickets, String community, String person) {
        for (Ticket t : tickets.values()) {
            if (t.community.equals(community) && t.person.equals(person) && t.open()) {
                return t;
            }
        }
        return null;
    }

    /** "live" (or no status) shows Active and Draft items; any other status shows its own. */
    private static boolean matches(String status, String wanted) {
        String w = blank(wanted) ? "live" : wanted.toLowerCase(Locale.ROOT);
        return w.equalsIgnoreCase(status) || w.equals("live") && (status.equals("Active") || status.equals("Draft"));
    }

    private static boolean named(String name, String text) {
        return blank(text) || name != null && name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    private static JSONArray categories(String[] names) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", names[i]));
        }
        return list;
    }

    private static String categoryName(String id) {
        try {
            return CATEGORIES[Integer.parseInt(id) - 1];
        } catch (RuntimeException e) {
            return "None";
        }
    }

    private static String name(String number) {
        AccountRoutes.Account a = AccountRoutes.account(number);
        return a == null ? number : a.name;
    }

    private static String required(String value) {
        if (blank(value)) {
            throw new IllegalArgumentException("name");
        }
        return value.trim();
    }

    private static String value(String value) {
        return value == null ? "" : value.trim();
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static JSONObject json(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static JSONObject ok() throws Exception {
        return json(1);
    }
}
