package dk.velberel.bnet.models.cloudmessaging;

/**
 * What a push message is about; it picks the notification handler and the screen a tap opens.
 */
public enum CloudMessageType {
	/**
	 * Constants are matched by name, so renaming one breaks the messages of that type.
	 */
	Activity,
	Bulletin,
	BusCheckin,
	BusCheckout,
	BusRegretCheckIn,
	ContactBook,
	Diary,
	HolidayPeriod,
	Invitation,
	NewNemPost,
	News,
	Permission,
	PhotosUploaded,
	PlaydateInvitation,
	PlaydateReply,
	SleepRegistrationAwake,
	SleepRegistrationSleeping
}
