/*
 * Queues sticker messages for one user and device and delivers them one at a time. enqueueMessage
 * builds a StickerMessage carrying a local-time id and a UTC minute timestamp. enqueue appends it
 * under queueLock and triggers startWorker on a new thread. processQueue sends the head as JSON
 * through CallManager.setCallId, resending it until removeById drops it. handleAck answers an
 * incoming sticker ack with a server-ack MeetingRequest and informs the listener, without touching
 * the list.
 */
package app.sticker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import app.call.CallManager;
import app.call.model.StickerMessage;
import app.dialogue.message.MeetingRequest;

public class StickerQueue {

	/**
	 * Pending stickers, where index 0 is the one being sent. The helpers here change the list only
	 * under queueLock.
	 */
	public List<StickerMessage> messages;

	private StickerListener listener;
	/**
	 * Set under workerLock in startWorker and cleared in the finally block of processQueue. While
	 * it is true, startWorker starts nothing.
	 */
	private boolean running = false;

	private String userId = "";
	private String deviceId = "";
	private String userName = "";

	/**
	 * Root key of the JSON built by toJson. serverAckType is the request type that handleAck
	 * sends.
	 */
	private final String stickerType = "sticker";
	private final String ackType = "acksticker";
	private final String serverAckType = "ackforserversticker";
	private ReentrantLock queueLock;
	private ReentrantLock workerLock;

	// ================= Constructor =================
	public StickerQueue(String device, String userId, String name, StickerListener stickerListener) {

		this.deviceId = device;
		this.userId = userId;
		this.userName = name;

		messages = new ArrayList<>();
		queueLock = new ReentrantLock();
		workerLock = new ReentrantLock();

		setListener(stickerListener);
	}

	// ================= Create Unique ID =================
	private String createTimestamp() {

		// Formats local time to the second (14 digits), used as the suffix of each sticker id.
		String sticker = "";

		try {

			SimpleDateFormat sdf =

					new SimpleDateFormat("yyyyMMddHHmmss");

			sticker = sdf.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sticker;
	}

	// ========== ENQUEUE ==========
	public void enqueue(StickerMessage push) {

		queueLock.lock();

		try {
			messages.add(push);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();

			// Runs after the unlock and from finally, so the worker is triggered even if the add
			// fails.
			startWorkerAsync();
		}
	}

	// ========== ASYNC WRAPPER ==========
	public void startWorkerAsync() {

		try {

			new Thread(() -> {

				startWorker();

			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ========== WORKER INTERNAL ==========
	private void processQueue() {

		// Becomes true only when the loop ends on an empty list. After an exception or interrupt
		// it stays false, and finally starts no new worker.
		boolean drained = false;

		try {

			// Counts one-second waits toward a resend and is reset only when a resend happens.
			int attempt = 0;

			while (size() > 0) {

				// The head is read but not removed; only a removal by id ends the wait on it.
				StickerMessage current = getAt(0);

				if (current != null) {

					String payload = toJson(current);

					CallManager.getInstance().setCallId(payload);

					Thread.sleep(1000);

					// wait until the head is acknowledged and removed, resending every 8 seconds
					while (true) {

						StickerMessage head = getAt(0);

						// For example, removing A from [A, B] makes B the head, ending this wait
						// so that B is sent next.
						if (size() <= 0 || head == null || !head.getId().equals(current.getId()))
							break;

						attempt++;

						Thread.sleep(1000);

						if (attempt == 8) {

							CallManager.getInstance().setCallId(payload);

							attempt = 0;
						}
					}
				}
			}

			drained = true;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			// The flag is cleared even after an exception, so a later enqueue can start a worker
			// again.
			running = false;

			// An item added after the empty check but before the flag was cleared starts a new
			// worker here.
			if (drained && size() > 0)
				startWorker();
		}
	}

	// ========== START WORKER ==========
	private void startWorker() {

		workerLock.lock();

		try {

			// Repeated triggers start at most one worker, and nothing starts while the list is
			// empty.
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

	// ========== SEND ==========
	public void enqueueMessage(String stickerId, String accountId, String accountName, String callerId,
			String callerName, String receiverId, String receiverType) {

		// The id is the user id plus a second-resolution stamp, and the sender slot gets this
		// queue's user id. dt is the UTC minute, and receiverId is the comma-joined batch.
		StickerMessage sticker = new StickerMessage(userId + createTimestamp(), stickerId, accountId, accountName,
				userId, callerId, callerName, receiverId, receiverType, utcTimestamp());

		// This method has no catch of its own. When called from enqueueBatches, an exception here
		// skips the remaining batches through that method's catch.
		enqueue(sticker);
	}

	public void enqueueBatches(List<String> ids, String stickerId, String accountId, String accountName,
			String callerId, String callerName, String receiverType) {
		// A null ids list throws at size(), which the catch prints, and nothing is queued.
		try {

			StringBuilder batch = new StringBuilder();

			// Receivers go out in batches of five joined by commas. For example, seven ids a to g
			// give receiverId "a,b,c,d,e" and then "f,g".
			if (ids.size() > 0) {

				int count = 0;

				for (String id : ids) {

					batch.append(id).append(",");
					count++;

					if (count == 5) {
						// Drops the trailing comma, so a full batch reads "a,b,c,d,e".
						if (batch.length() > 0)
							batch = new StringBuilder(batch.substring(0, batch.length() - 1));

						enqueueMessage(stickerId, accountId, accountName, callerId, callerName, batch.toString(),
								receiverType);
						batch = new StringBuilder();
						count = 0;
						continue;
					}

				}

				// Holds the ids left after the last full batch. With exactly five ids nothing is
				// left, and no extra sticker is sent.
				if (batch.length() > 0) {

					StringBuilder dataWithoutLastCharge = new StringBuilder(
							batch.substring(0, batch.length() - 1));

					enqueueMessage(stickerId, accountId, accountName, callerId, callerName,
							dataWithoutLastCharge.toString(), receiverType);
				}

			} else {

				// An empty list still queues one sticker, with receiverId set to the empty string.
				enqueueMessage(stickerId, accountId, accountName, callerId, callerName, batch.toString(),
						receiverType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================= JSON Conversion =================
	public String toJson(StickerMessage p) {

		// Builds {"sticker":{"id":...,"si":...,...,"dt":...}}, and returns the empty string if
		// building fails.
		String data = "";

		try {

			JSONObject o = new JSONObject();

			o.put("id", p.getId());

			o.put("si", p.getStickerId());
			o.put("ai", p.getAccountId());
			o.put("an", p.getAccountName());
			o.put("ad", p.getUserId());
			o.put("ci", p.getCallerId());
			o.put("cn", p.getCallerName());
			o.put("ri", p.getReceiverId());
			o.put("rt", p.getReceiverType());
			o.put("dt", p.getTimestamp());

			JSONObject root = new JSONObject();

			root.put(getStickerType(), o);

			data = root.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Expects the inner object, with the same keys toJson writes, and passes them to the
	 * constructor in that order. Missing keys become empty strings, and null input returns null.
	 */
	public StickerMessage fromJson(JSONObject json) {

		StickerMessage sticker = null;

		if (json == null)
			return null;

		try {

			sticker = new StickerMessage(json.optString("id"), json.optString("si"), json.optString("ai"),
					json.optString("an"), json.optString("ad"), json.optString("ci"), json.optString("cn"),
					json.optString("ri"), json.optString("rt"), json.optString("dt"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sticker;
	}

	/**
	 * Formats the current instant in UTC to the minute (12 digits), so stickers made in the same
	 * minute share this value.
	 */
	public String utcTimestamp() {

		Calendar calendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Date nao = calendar.getTime();

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		df.setTimeZone(tz);
		return df.format(nao);

	}

	// ================= Queue Helpers =================
	public StickerMessage getAt(int index) {

		queueLock.lock();

		StickerMessage sticker = null;

		try {

			// An index past the end gives null, which processQueue checks when the list empties
			// between reads.
			if (messages.size() > index) {

				sticker = messages.get(index);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			queueLock.unlock();
		}

		return sticker;
	}

	public StickerMessage findById(String id) {

		queueLock.lock();

		try {

			for (int i = 0; i < messages.size(); i++) {

				// A linear scan that returns the first id match. A null id throws, and the catch
				// leads to a null result.
				if (messages.get(i).getId().contentEquals(id)) {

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
	public String getServerAckType() {
		return serverAckType;
	}

	public String getAckType() {
		return ackType;
	}

	public String getStickerType() {
		return stickerType;
	}

	public void handleAck(JSONObject body) {

		try {

			// A null body gives a null sticker, so getId below throws. The catch prints it, no
			// server ack is sent, and the listener is not called.
			StickerMessage p = fromJson(body);

			// The server ack carries this queue's device id, user id and user name plus the
			// acknowledged sticker id. The other fields are left empty.
			MeetingRequest req = new MeetingRequest(getServerAckType(), deviceId, "", "", p.getId(),
					new HashMap<>(), "", "", userId, userId, "", "", userName, "", "", "", deviceId, "");

			CallManager.getInstance().sendCallEvent(req);

			if (listener != null) {

				listener.onStickerAck(p);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ========== ASYNC WRAPPER ==========
	public void removeByIdAsync(String id) {

		try {

			// Removal runs on its own thread, so the sticker may still be queued, and may be
			// resent, when this returns.
			new Thread(() -> {

				removeByIdSync(id);

			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ========== REMOVE INTERNAL ==========
	private void removeByIdSync(String id) {

		removeById(id);
	}

	// ================= Queue Modifiers =================
	public void remove(StickerMessage p) {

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

			// Lookup and removal each take queueLock separately. remove drops the first element
			// equal to the sticker that was found.
			StickerMessage message = findById(id);

			if (message != null) {

				remove(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ================= BATCHING & SENDING =================
	public final void enqueueAll(List<String> ids, String stickerId, String accountId, String accountName,
			String callerId, String callerName, String receiverType) {
		// The entry point StickerManager calls; it only forwards to enqueueBatches.
		enqueueBatches(ids, stickerId, accountId, accountName, callerId, callerName, receiverType);
	}


	// ================= Listener =================
	public void setListener(StickerListener l) {
		this.listener = l;
	}


	public interface StickerListener {

		/**
		 * Called by handleAck with the parsed sticker, after the server ack has been passed to
		 * CallManager.
		 */
		void onStickerAck(StickerMessage p);
	}
}
