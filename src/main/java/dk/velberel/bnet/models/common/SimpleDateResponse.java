/*
 * Wraps a single Date in a mutable holder, set through the constructor or setData.
 */
package dk.velberel.bnet.models.common;

import java.util.Date;

public class SimpleDateResponse {

	private Date Data;

	public SimpleDateResponse(Date time) {
		this.Data = time;
	}

	public Date getData() {
		return Data;
	}

	public void setData(Date data) {
		this.Data = data;
	}

}
