package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Documents of the backend stand-in, written from what the files screens send (app.request.FileEndpoint
 * and FileQuery, FileDownloadTask, the upload queue's multipart posts) and parse: the files of a
 * conversation or community, one file's details, its download, delete, approve, complete, draft and
 * rename, and the uploads that add a file or edit one. Every route needs a session of AccountRoutes in its
 * path. The files live in memory while the stand-in runs.
 */
final class FileRoutes {

    /** One stored document. container is the conversation or community it belongs to. */
    static final class Doc {
        final String id;
        final String container;
        final String owner;
        String group;
        String name;
        String description;
        String keywords = "";
        String filename;
        byte[] content;
        String status = "Active";
        final Date created = new Date();
        Date updated;

        Doc(String id, String container, String owner) {
            this.id = id;
            this.container = container;
            this.owner = owner;
        }
    }

    private static final Map<String, Doc> DOCS = new ConcurrentHashMap<>();
    private static int nextId = 5001;

    private FileRoutes() {
    }

    static void register(Backend backend) {
        DOCS.clear();
        backend.route("/files", r -> withSession(r, () -> list(r)));
        backend.route("/file", r -> withSession(r, () -> {
            Doc doc = DOCS.get(String.valueOf(r.param("ref")));
            return doc == null ? json(0) : details(doc);
        }));
        backend.route("/deletefile", r -> withSession(r, () -> json(DOCS.remove(String.valueOf(r.param("item"))) != null ? 1 : 0)));
        backend.route("/approvefile", r -> withSession(r, () -> move(r, "Draft", "Active")));
        backend.route("/completefile", r -> withSession(r, () -> move(r, "Active", "Complete")));
        backend.route("/draftfile", r -> withSession(r, () -> move(r, "Active", "Draft")));
        backend.route("/renamefile", r -> withSession(r, () -> {
            Doc doc = DOCS.get(String.valueOf(r.param("ref")));
            String filename = r.param("filename");
            if (doc == null || filename == null || filename.trim().isEmpty()) {
                return json(0);
            }
            doc.filename = filename.trim();
            doc.updated = new Date();
            return json(1);
        }));
        backend.routeBytes("/viewfile", r -> {
            Doc doc = AccountRoutes.accountFor(r) == null ? null : DOCS.get(String.valueOf(r.param("ref")));
            return doc == null ? null : doc.content;
        });
        backend.route("/newfile", r -> withSession(r, () -> upload(r)));
        backend.route("/editfile", r -> withSession(r, () -> upload(r)));
    }

    private interface Answer {
        JSONObject answer() throws Exception;
    }

    private static String withSession(Backend.Request r, Answer answer) throws Exception {
        return (AccountRoutes.accountFor(r) == null ? json(0).put("messages", "nosession") : answer.answer()).toString();
    }

    /** The container's files, newest first; a status other than "live" and a text narrow them. */
    private static JSONObject list(Backend.Request r) throws Exception {
        String status = r.param("status");
        String text = r.param("text") == null ? "" : r.param("text").trim().toLowerCase(Locale.ROOT);
        List<Doc> docs = new ArrayList<>(DOCS.values());
        docs.sort((a, b) -> b.created.compareTo(a.created) != 0 ? b.created.compareTo(a.created) : b.id.compareTo(a.id));
        JSONArray array = new JSONArray();
        for (Doc doc : docs) {
            boolean statusMatches = status == null || status.isEmpty() || status.equals("live") || status.equalsIgnoreCase(doc.status);
            boolean textMatches = text.isEmpty() || (doc.name + " " + doc.description + " " + doc.filename).toLowerCase(Locale.ROOT).contains(text);
            if (doc.container.equals(r.param("ref")) && statusMatches && textMatches) {
                array.put(details(doc).put("id", doc.id).put("date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(doc.created)));
            }
        }
        return json(1).put("list", array);
    }

    private static JSONObject details(Doc doc) throws Exception {
        return json(1).put("name", doc.name).put("description", doc.description).put("keywords", doc.keywords)
                .put("group", doc.group).put("groupname", doc.group).put("filename", doc.filename)
                .put("filetype", fileType(doc.filename)).put("filesize", String.valueOf(doc.content.length))
                .put("created", shown(doc.created)).put("updated", doc.updated == null ? "" : shown(doc.updated))
                .put("datastatus", doc.status).put("pin", "");
    }

    /** Moves a file from one status to the next; a file in any other status is refused. */
    private static JSONObject move(Backend.Request r, String from, String to) throws Exception {
        Doc doc = DOCS.get(String.valueOf(r.param("item")));
        if (doc == null || !doc.status.equals(from)) {
            return json(0);
        }
        doc.status = to;
        doc.updated = new Date();
        return json(1).put("datastatus", to);
    }

    /**
     * A multipart post of the upload queue. Without a "ref" of a stored file it adds a file to the
     * container "ref" names, and needs the file part; with one it edits that file's details and
     * replaces its content when a file part comes along.
     */
    private static JSONObject upload(Backend.Request r) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>(r.params);
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        multipart(r, fields, files, names);
        Doc doc = DOCS.get(String.valueOf(fields.get("ref")));
        if (doc == null) {
            if (files.isEmpty() || fields.get("ref") == null) {
                return json(0).put("messages", "nofile");
            }
            synchronized (FileRoutes.class) {
                doc = new Doc(String.valueOf(nextId++), fields.get("ref"), AccountRoutes.accountFor(r).number);
            }
            DOCS.put(doc.id, doc);
        } else {
            doc.updated = new Date();
        }
        if (!files.isEmpty()) {
            String part = files.keySet().iterator().next();
            doc.content = files.get(part);
            doc.filename = names.get(part);
        }
        doc.name = or(fields.get("name"), or(doc.name, doc.filename));
        doc.description = or(fields.get("description"), or(doc.description, ""));
        doc.keywords = or(fields.get("keywords"), doc.keywords);
        doc.group = or(fields.get("group"), or(doc.group, "none"));
        JSONObject answer = json(1).put("list", doc.id).put("datastatus", doc.status);
        QueueRoutes.sent(fields.get("verify"), fields.values(), answer.toString());
        return answer;
    }

    /** Reads the form fields and file parts of a multipart/form-data body. */
    static void multipart(Backend.Request r, Map<String, String> fields, Map<String, byte[]> files, Map<String, String> names) {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (name != null && filename != null) {
                files.put(name, value);
                names.put(name, filename);
            } else if (name != null) {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        String marker = key + "=\"";
        int at = head.indexOf("; " + marker);
        if (at < 0) {
            return null;
        }
        at += marker.length() + 2;
        return head.substring(at, head.indexOf('"', at));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The kind the file screens open a file by, from its extension. */
    static String fileType(String filename) {
        String name = filename == null ? "" : filename.toLowerCase(Locale.ROOT);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        switch (extension) {
            case ".gif":
                return "Animage";
            case ".jpeg": case ".jpg": case ".bmp": case ".png":
                return "Image";
            case ".mov": case ".mp4": case ".avi":
                return "Video";
            case ".mp3": case ".wav": case ".wma":
                return "Audio";
            case ".html": case ".xml": case ".htm":
                return "HTML";
            case ".doc": case ".docx": case ".ppt": case ".pptx": case ".xls": case ".xlsx": case ".ods": case ".pdf":
                return "Documents";
            case ".txt": case ".text":
                return "Text";
            default:
                return "Other";
        }
    }

    /** A date as the file screens show it, such as "7-Mar-2024  9:05". */
    private static String shown(Date date) {
        return new SimpleDateFormat("d-MMM-yyyy  H:mm", Locale.US).format(date);
    }

    private static String or(String value, String other) {
        return value == null || value.isEmpty() || value.equals("null") ? other : value;
    }

    private static JSONObject json(int status) throws Exception {
        return new JSONObject().put("status", status);
    }
}
