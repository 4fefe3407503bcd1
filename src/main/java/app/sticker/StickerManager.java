/*
 * Keeps one replaceable StickerQueue for the whole process and sends a sticker to a single
 * receiver through it. init must run first, because getQueue returns null until then, including
 * after resetInstance.
 */
package app.sticker;

import java.util.Collections;

public class StickerManager {

	private static StickerManager instance = new StickerManager();

	public StickerQueue queue;

	public static StickerManager getInstance() {
		return instance;
	}

	public static void resetInstance() {
		instance = new StickerManager();
	}

	public StickerQueue getQueue() {
		return queue;
	}

	public void init(String device, String userId, String name, StickerQueue.StickerListener listener) {

		queue = new StickerQueue(device, userId, name, listener);
	}

	public void sendSticker(String receiverId, String stickerId, String accountId, String accountName,
			String callerId, String callerName, String receiverType) {

		// The one-element list yields a single queued sticker whose receiverId is the given
		// receiverId.
		getQueue().enqueueAll(Collections.singletonList(receiverId), stickerId, accountId, accountName, callerId,
				callerName, receiverType);
	}

}
