/*
 * Builds the outgoing form of one day's care requirement from a CareRequirements item. Both times
 * are fitted to the institution's business hours for the item's date through
 * getLegalHoursWithinBusinessHours. A NoReply day is sent as Require, with its own From/To or,
 * when those are null, DefaultFrom/DefaultTo; Gson writes date and holidayType under the names
 * "Date" and "Type".
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.InstitutionOpeningHours;

import java.util.Date;

public class AddCareRequirements {
    @SerializedName("Date")
    public Date date;
    public Date To;
    public Date From;

    @SerializedName("Type")
    public CareRequirements.PeriodType holidayType;
    public int Id;

    public AddCareRequirements(CareRequirements req, InstitutionOpeningHours openingHours) {
        this.date = req.date;
        this.From =
                req.holidayType == CareRequirements.PeriodType.NoReply ? getNoReplyAnswer(req, openingHours, true) : openingHours.getLegalHoursWithinBusinessHours(req.From, this.date);
        this.To =
                req.holidayType == CareRequirements.PeriodType.NoReply ? getNoReplyAnswer(req, openingHours, false) : openingHours.getLegalHoursWithinBusinessHours(req.To, req.date);
        // NoReply never leaves this class as NoReply: the times were already filled from defaults,
        // so the day counts as care required.
        this.holidayType = req.holidayType == CareRequirements.PeriodType.NoReply ? CareRequirements.PeriodType.Require : req.holidayType;
        this.Id = req.Id;
    }

    /**
     * isFrom picks the field: true reads From or DefaultFrom, false reads To or DefaultTo.
     */
    private Date getNoReplyAnswer(CareRequirements req, InstitutionOpeningHours openingHours, boolean isFrom) {
        if (isFrom) {
            return req.From != null ? openingHours.getLegalHoursWithinBusinessHours(req.From, req.date) : openingHours.getLegalHoursWithinBusinessHours(req.DefaultFrom, req.date);
        } else {
            return req.To != null ? openingHours.getLegalHoursWithinBusinessHours(req.To, req.date) : openingHours.getLegalHoursWithinBusinessHours(req.DefaultTo, req.date);
        }
    }
}
