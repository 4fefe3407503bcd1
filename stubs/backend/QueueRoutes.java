package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The upload queue's side of the backend stand-in: an operation that the queue sent before is
 * checked at /verify before it is sent again. Each accepted post that carried a "verify" value is
 * kept with its answer while the stand-in runs, and /verify gives that answer back.
 */
final class QueueRoutes {

    private static final Map<String, String> SENT = new ConcurrentHashMap<>();

    private QueueRoutes() {
    }

    static void register(Backend backend) {
        SENT.clear();
        backend.route("/verify", r -> {
            String answer = r.param("verify") == null ? null : SENT.get(r.param("verify"));
            if (AccountRoutes.accountFor(r) == null) {
                return new JSONObject().put("status", 0).put("messages", "nosession").toString();
            }
            return answer != null ? answer : new JSONObject().put("status", 0).toString();
        });
    }

    /** Keeps the answer to a post with a verify value, when the post was accepted. */
    static void sent(String verify, String answer) {
        try {
            if (verify != null && answer != null && new JSONObject(answer).optInt("status") == 1) {
                SENT.put(verify, answer);
            }
        } catch (Exception e) {
            // not JSON: nothing to keep
        }
    }
}
