/*
 * Serializable set of four independent on/off notification preferences, each with a plain getter
 * and setter.
 */
package app.camera;

import java.io.Serializable;

/**
 * All flags start false on a fresh instance, since nothing in the class sets them.
 */
public class NotificationSettings implements Serializable {
	boolean notifications;
	boolean autoSync;
	boolean vibrate;
	boolean sound;

	public boolean isVibrate() {
		return vibrate;
	}

	public boolean isSound() {
		return sound;
	}

	public boolean isNotifications() {
		return notifications;
	}

	public boolean isAutoSync() {
		return autoSync;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public void setNotifications(boolean notifications) {
		this.notifications = notifications;
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}
}
