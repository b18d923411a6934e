package dk.velberel.bnet.models.invoice;

import java.util.ArrayList;

/**
 * The invoicing basis of one child for a date range: the contract product, the overtime in total
 * and the check-in times per day.
 */
public class CheckInContractOverviewTimeItem {
	/**
	 * This counts whole hours only, so it cannot hold fractions of an hour.
	 */
	public int TotalOvertimeHours;
	public ArrayList<InvoiceAttendanceTime> CheckInTimes;
	public String Product;
}
