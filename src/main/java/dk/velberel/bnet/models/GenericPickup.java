/*
 * Serializable name and id pair that the pickup subclasses extend; the constructor takes the name
 * before the id.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class GenericPickup implements Serializable {
	public int Id;
	public String Name;


	public GenericPickup (String name, int id) {
		this.Id = id;
		this.Name = name;
	}

	public int getId() {
		return Id;
	}
}
