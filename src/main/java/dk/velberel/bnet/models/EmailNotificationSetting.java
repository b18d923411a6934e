package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * Which news the user gets by email, and the address they go to.
 */
public class EmailNotificationSetting implements Serializable {
	public String NotificationEmail;
	/**
	 * Each flag switches one kind of notification, and all are false by default.
	 */
	public boolean ReceiveNewsNotifications;
	public boolean ReceiveDairiesNotifications;
	public boolean ReceiveBulletinNotifications;
	public boolean ReceiveMediaNotifications;
}
