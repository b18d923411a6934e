/*
 * Pickup option holding only the inherited name and id.
 */
package dk.velberel.bnet.models;

public class PickupBus extends GenericPickup {

	public PickupBus (String name, int id) {
		super(name, id);
	}
}
