package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The upload queue's side of the backend stand-in: an operation that the queue sent before is
 * checked at /verify before it is sent again (app.net.util.UploadQueue.verifyOperation sends its
 * type, action, verify value and ref). Each accepted post that carried a "verify" value is kept
 * with the values it carried and its answer while the stand-in runs; /verify gives that answer
 * back only for the operation asked about: a post with its verify value, and for an action other
 * than "add", one about the item that ref names. Otherwise the operation did not reach it.
 */
final class QueueRoutes {

    /** The accepted posts: verify value, the values they carried, answer. */
    private static final List<Object[]> SENT = new CopyOnWriteArrayList<>();

    private QueueRoutes() {
    }

    static void register(Backend backend) {
        SENT.clear();
        backend.route("/verify", r -> {
            if (AccountRoutes.accountFor(r) == null) {
                return new JSONObject().put("status", 0).put("messages", "nosession").toString();
            }
            for (Object[] sent : SENT) {
                if (sent[0].equals(r.param("verify"))
                        && ("add".equals(r.param("action")) || ((Collection<?>) sent[1]).contains(r.param("ref")))) {
                    return (String) sent[2];
                }
            }
            return new JSONObject().put("status", 0).toString();
        });
    }

    /** Keeps an accepted post that carried a verify value, with the values it carried and its answer. */
    static void sent(String verify, Collection<String> values, String answer) {
        try {
            if (verify != null && answer != null && new JSONObject(answer).optInt("status") == 1) {
                SENT.add(new Object[]{verify, new ArrayList<>(values), answer});
            }
        } catch (Exception e) {
            // not JSON: nothing to keep
        }
    }
}
