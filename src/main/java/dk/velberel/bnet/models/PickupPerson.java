/*
 * Pickup option with no fields beyond the inherited name and id.
 */
package dk.velberel.bnet.models;

public class PickupPerson extends GenericPickup {

	public PickupPerson (String name, int id) {
		super(name, id);
	}

}
