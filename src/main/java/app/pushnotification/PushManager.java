/*
 * Keeps one replaceable PushQueue for the whole process and sends single-recipient pushes through
 * it. init must run first, because the queue is null until then, including after resetInstance.
 */
package app.pushnotification;

import java.util.Collections;

public class PushManager {
	private static PushManager instance = new PushManager();

	public PushQueue queue;

	public static PushManager getInstance() {
		return instance;
	}

	public static void resetInstance() {
		instance = new PushManager();
	}

	public PushQueue getQueue() {
		return queue;
	}

	public void init(String device, String userId, String name, PushQueue.PushListener listener) {

		queue = new PushQueue(device, userId, name, listener);
	}

	public void sendPush(String member, String item, String name, String to, String type, String scope,
			String senderContactMobile) {

		// The scope argument becomes the push type, while type is stored only in the data map.
		getQueue().enqueueAll(Collections.singletonList(member), item, name, to, "", "", scope, senderContactMobile, "", type, "");

	}

}
