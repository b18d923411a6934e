package dk.velberel.bnet.termsofagreement;

import java.util.Date;

/**
 * The terms of use the user has accepted (users/{id}/AcceptedConditionsOfUse): their HTML text and
 * when they were accepted. Field names match the JSON keys.
 */
public class TermsOfAgreementModel {
    /**
     * Holds the whole HTML text of the terms, not a yes/no flag.
     */
    public String AcceptedConditionsOfUse;
    public Date AcceptedDate;
}
