/*
 * Queues outgoing push notifications for one user and device and delivers them one at a time.
 * enqueueMessage and enqueueBatches build PushMessage items, and enqueue appends each one under
 * queueLock and triggers startWorker on a new thread. processQueue sends the head of the list as
 * JSON through CallManager.setCallId and resends it until removeById takes it off the list. The
 * running flag, guarded by workerLock, lets only one processQueue loop start at a time. handleAck
 * answers an incoming acknowledgement with a server-ack MeetingRequest and informs the listener,
 * but removes nothing itself.
 */
package app.pushnotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import app.call.CallManager;
import app.call.model.PushMessage;
import app.dialogue.message.MeetingRequest;

public class PushQueue {

	/**
	 * Pending messages in send order, where index 0 is the one being sent. The helpers here touch
	 * the list only while holding queueLock.
	 */
	public List<PushMessage> messages;

	private PushListener listener;
	/**
	 * True while a processQueue thread is active. It is read and written only under workerLock.
	 */
	private boolean running = false;

	private String userId = "";
	private String deviceId = "";
	private String userName = "";

	/**
	 * Root key of the JSON built by toJson. serverAckType is the request type that handleAck
	 * sends.
	 */
	private final String pushType = "pushnotification";
	private final String ackType = "ackpushnotification";
	private final String serverAckType = "ackforserverpushnotification";
	private ReentrantLock queueLock;
	private ReentrantLock workerLock;
	/**
	 * Last stamp handed out by nextStamp, kept so that the next id differs from it.
	 */
	private String lastStamp = null;

	// ================= Constructor =================
    public PushQueue(String device, String userId, String name, PushListener pushListener) {

		this.deviceId = device;
		this.userId = userId;
		this.userName = name;

		messages = new ArrayList<>();
		queueLock = new ReentrantLock();
		workerLock = new ReentrantLock();
		this.setListener(pushListener);
	}

	// ================= Create Unique ID =================
	public static String createTimestamp() {

		// Formats the current local time as 17 digits, from year down to milliseconds. A new
		// SimpleDateFormat is made per call because that class is not thread-safe.
		String item = "";

		try {

			SimpleDateFormat sdf =

					new SimpleDateFormat(
							"yyyyMMddHHmmssSSS"
					);

			item = sdf.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Re-reads the clock until the stamp changes, so two messages made in the same millisecond
	 * still get different ids. It is synchronized so concurrent callers cannot take the same
	 * stamp.
	 */
	private synchronized String nextStamp() {
		String stamp = createTimestamp();
		while (stamp.equals(lastStamp))
			stamp = createTimestamp();
		lastStamp = stamp;
		return stamp;
	}

	// ================= ENQUEUE =================
	public void enqueue(PushMessage push) {

		queueLock.lock();

		try {

			messages.add(push);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();

			// Runs from finally after the unlock, so the worker is triggered even if the add
			// fails. startWorker ignores the call while a worker is already running.
			startWorkerAsync();
		}
	}

	// ================= ASYNC WRAPPER =================
	public void startWorkerAsync() {

		try {

			// The short-lived thread exists only to run startWorker, so the caller never waits on
			// workerLock.
			new Thread(() -> {

				startWorker();

			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================= WORKER INTERNAL =================
	private void processQueue() {

		try {

			// Counts one-second waits toward a resend and is reset only when a resend happens.
			int attempt = 0;

			while (size() > 0) {

				// The head is read but not removed. It stays in the list until a caller removes it
				// by id, and that removal is what ends the wait below.
				PushMessage current = getAt(0);

				if (current != null) {

					String json = toJson(current);

					// Sending means handing the JSON string to CallManager.setCallId; an empty
					// string from a failed toJson is passed along unchanged.
					CallManager.getInstance().setCallId(json);

					Thread.sleep(1000);

					// wait until the head is acknowledged and removed, resending every 8 seconds
					while (true) {

						PushMessage head = getAt(0);

						// For example, removing A from [A, B] makes B the head, so this wait ends
						// and the outer loop sends B next.
						if (size() <= 0 ||
								head == null ||
								!head.id.equals(current.id))
							break;

						attempt++;

						Thread.sleep(1000);

						if (attempt == 8) {

							CallManager.getInstance().setCallId(json);

							attempt = 0;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			// This finally runs both when the list drains and after an exception or interrupt in
			// the loop, and it clears the flag under the same lock startWorker uses.
			workerLock.lock();
			try {
				running = false;
			} finally {
				workerLock.unlock();
			}

			// A message added after the loop saw an empty list, but before the flag was cleared,
			// found running still true and started nothing. This check starts a worker for it on
			// the current thread.
			if (size() > 0)
				startWorker();
		}
	}

	// ================= START WORKER =================
	private void startWorker() {

		workerLock.lock();

		try {

			// Repeated calls from enqueue therefore start at most one worker, and nothing starts
			// while the list is empty.
			if (running || size() <= 0)
				return;

			running = true;

			Thread thread = new Thread(() -> {
				processQueue();
			});

			thread.start();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			workerLock.unlock();
		}
	}

	// ================= SEND =================
	public void enqueueMessage(String ref, String item, String name, String text, String type,
			HashMap<String, String> data, String members, String senderContactMobile) {

		// Any exception, such as a null type failing at contentEquals, is printed and nothing is
		// queued.
		try {
			String newMembers = members;
			// For "message" and "memberevent" pushes whose data type is "Group", the member list
			// moves into data["group"] and members is sent empty. This writes into a copy of the
			// passed map, and an existing "group" key is left as it is.
			if((type.contentEquals("message") || type.contentEquals("memberevent")) && data != null && data.containsKey("type") && Objects.equals(data.get("type"), "Group") && !data.containsKey("group")){
				// The copy matters because enqueueBatches hands the same map to every batch.
				// Writing group into the shared map would make later batches see the key and keep
				// their members.
				data = new HashMap<>(data);
				data.put("group", members);
				newMembers = "";
			}
			// The id is the user id followed by a stamp from nextStamp. The device slot is left
			// empty, and the sender contact fills the last slot, which toJson writes as
			// sendermember.
			PushMessage push =
					new PushMessage(
							userId + nextStamp(),
							ref,
							item,
							name,
							text,
							type,
							data,
							newMembers,
							"",
                            senderContactMobile
					);

			enqueue(push);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================= BATCHING & SENDING =================
	public void enqueueBatches(List<String> ids, String item, String name, String to, String group, String createdBy, String scope, String senderContactMobile, String message, String type, String key) {
		// A null ids list throws at size(), which the catch prints, and nothing is queued.
		try {

			// base only holds the data map shared by every batch message. type and key enter it
			// only when they are non-empty.
			PushMessage base = new PushMessage();


			base.data = new HashMap<>();

			if(type != null && type.length() > 0) {
				base.data.put("type", type);
			}

			if(key != null && key.length() > 0) {
				base.data.put("key", key);
			}

			StringBuilder batch = new StringBuilder();

			// Ids go out in batches of five joined by commas. For example, seven ids a to g give
			// members "a,b,c,d,e" and then "f,g".
			if (ids.size() > 0) {

				int count = 0;

				for (String id : ids) {

					batch.append(id).append(",");
					count++;

					if (count == 5) {
						if (batch.length() > 0)
							batch = new StringBuilder(batch.substring(0, batch.length() - 1));

						// The arguments shift here: to becomes ref, group becomes text, scope
						// becomes the message type, and the batch becomes members.
						enqueueMessage(to, item, name, group, scope, base.data, batch.toString(), senderContactMobile);
						batch = new StringBuilder();
						count = 0;
						continue;
					}

				}

				// Holds the ids left after the last full batch. With exactly five or ten ids
				// nothing is left, and no extra message is sent.
				if (batch.length() > 0) {

					StringBuilder dataWithoutLastCharge = new StringBuilder(
							batch.substring(0, batch.length() - 1));

					enqueueMessage(to, item, name, group, scope, base.data, dataWithoutLastCharge.toString(), senderContactMobile);
				}

			} else {

				// An empty id list still queues one message, with members set to the empty string.
				enqueueMessage(to, item, name, group, scope, base.data, batch.toString(), senderContactMobile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================= JSON Conversion =================
	public String toJson(PushMessage p) {

		// Builds {"pushnotification":{"id":...,"data":{...},...}}, and returns the empty string if
		// building fails.
		String data = "";

		try {

			JSONObject o = new JSONObject();

			o.put("id", p.getId());

			o.put("ref", p.getRef());
			o.put("item", p.getItem());
			o.put("name", p.getName());
			o.put("text", p.getText());
			o.put("type", p.getType());

			HashMap<String, String> payloadMap = p.getData();

			JSONObject dataObj =
					new JSONObject();

			// A null data map still yields an empty data object, so the data key is present
			// whenever the call succeeds.
			if (payloadMap != null) {

				for (Map.Entry<String, String> entry :
						payloadMap.entrySet()) {

					dataObj.put(entry.getKey(), entry.getValue());
				}
			}

			o.put("data", dataObj);

			o.put("members", p.getMembers());

			o.put("device", p.getDevice());

			o.put("sendermember", p.getSenderMember());

			JSONObject root = new JSONObject();

			root.put(getPushType(), o);

			data = root.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Reads the fields from the top level of json, meaning the inner object toJson builds rather
	 * than its wrapper. Missing keys become empty strings, and null input returns null.
	 */
	public PushMessage fromJson(JSONObject json) {

		PushMessage push = null;

		if (json == null)
			return null;

		try {

			HashMap<String, String> payloadMap =
					new HashMap<>();

			JSONObject dataObj =
					json.optJSONObject("data");

			if (dataObj != null) {

				Iterator<String> keys =
						dataObj.keys();

				while (keys.hasNext()) {

					String key = keys.next();

					// Each data value is read back as a string, so non-string JSON values arrive
					// in text form.
					String value = dataObj.optString(key);

					payloadMap.put(key, value);
				}
			}

			push = new PushMessage(
					json.optString("id"),
					json.optString("ref"),
					json.optString("item"),
					json.optString("name"),
					json.optString("text"),
					json.optString("type"),
					payloadMap,
					json.optString("members"),
					json.optString("device"),
					json.optString("sendermember")
			);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return push;
	}

	// ================= Queue Helpers =================
	public PushMessage getAt(int index) {

		queueLock.lock();

		PushMessage push = null;

		try {

			// An index past the end gives null instead of an exception, which processQueue checks
			// when the list empties between its reads.
			if (messages.size() > index) {

				push = messages.get(index);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();
		}

		return push;
	}

	public PushMessage findById(String id) {

		queueLock.lock();

		try {

			for (int i = 0; i < messages.size(); i++) {

				// A linear scan that returns the first id match. A null id throws; the catch
				// prints it and the method returns null.
				if (messages.get(i).getId()
						.contentEquals(id)) {

					return messages.get(i);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();
		}

		return null;
	}

	public int size() {

		queueLock.lock();

		try {

			return messages.size();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();
		}

		return 0;
	}

	// ================= ACK =================

	public String getAckServerType() {
		return serverAckType;
	}

	public String getAckType() {
		return ackType;
	}

	public String getPushType() {
		return pushType;
	}

	public void handleAck(JSONObject body) {

		try {

			// A null body gives a null message, so getId below throws. The catch prints it, no
			// server ack is sent, and the listener is not called.
			PushMessage p = fromJson(body);

			// The server ack carries this queue's device id, user id and user name plus the
			// acknowledged message id. The remaining fields are left empty.
			MeetingRequest req = new MeetingRequest(getAckServerType(),
					deviceId,
					"",
					"",
					p.getId(),
					new HashMap<>(),
					"",
					"",
					userId,
					userId,
					"",
					"",
					userName,
					"",
					"",
					"",
					deviceId,
					"");

			CallManager.getInstance().sendCallEvent(req);

			if (listener != null) {

				listener.onPushAck(p);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================= ASYNC REMOVE =================
	public void removeByIdAsync(String id) {

		try {

			// Removal runs on its own thread, so the message may still be in the list, and may be
			// resent, when this returns.
			new Thread(() -> {

				removeByIdSync(id);

			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================= REMOVE INTERNAL =================
	private void removeByIdSync(String id) {

		removeById(id);
	}

	// ================= Queue Modifiers =================
	public void remove(PushMessage p) {

		queueLock.lock();

		try {

			messages.remove(p);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();
		}
	}

	public void removeById(String id) {

		try {

			// Lookup and removal each take queueLock separately. remove then drops the first
			// element equal to the message that was found.
			PushMessage message =
					findById(id);

			if (message != null) {

				this.remove(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void enqueueAll(List<String> ids, String item, String name, String to, String group, String createdBy, String scope, String senderContactMobile, String message, String type, String key) {
		// The entry point PushManager calls; it only forwards to enqueueBatches.
		enqueueBatches(ids, item, name, to, group, createdBy, scope, senderContactMobile, message, type, key);
	}


	// ================= Listener =================
	public void setListener(PushListener l) {
		this.listener = l;
	}


	// ================= Listener =================
	public interface PushListener {

		/**
		 * Called by handleAck with the parsed message, after the server ack has been passed to
		 * CallManager.
		 */
		void onPushAck(PushMessage p);
	}
}
