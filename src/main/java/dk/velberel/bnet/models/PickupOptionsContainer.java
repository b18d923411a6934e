package dk.velberel.bnet.models;

/**
 * The pickup choices of a child: the persons who may pick up, the buses and the afternoon
 * activities.
 */
public class PickupOptionsContainer {
	/**
	 * None of these arrays is initialized here, so each may be null.
	 */
	public PickupPerson[] PickupPersonList;
	public PickupBus[] BusList;
	public PickupAfternoonActivities[] AfternoonActivities;
}
