/*
 * Illness variant tagged as VACATION that sorts by FirstAbsentDay instead of LastAbsentDay.
 */
package dk.velberel.bnet.models;

public class Vacation extends Illness {

	public int compareTo(Object another) {
		Vacation vacation = (Vacation) another;
		return FirstAbsentDay.before(vacation.FirstAbsentDay) ? -1 : FirstAbsentDay.after(vacation.FirstAbsentDay) ? 1 : 0;
	}

    public type getType() {
        return type.VACATION;
    }

}
