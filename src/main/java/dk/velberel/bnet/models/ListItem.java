package dk.velberel.bnet.models;

import java.util.Date;

/**
 * A row of the history lists (HistoryAdapter). The type picks the row layout and view, by its
 * ordinal.
 */
public interface ListItem extends Comparable {

    /**
     * Rows pick their layout by ordinal, so reordering or inserting constants changes which layout
     * each type gets.
     */
    enum type {
        CONTACT, DAILYMESSAGE, FILTERFIELD, HOLIDAYPERIOD, ILLNESS, PAGER, PLAYDATE, QUESTIONAIRE, RELAYLOG, TEXT, VACATION, VACATIONPERIOD
    }

    int getId();

    Date getFrom();

    Date getUntil();

    type getType();
}
