/*
 * Maps each kind of health status, together with a quality rating, to a drawable resource id for
 * the feed. getStateIcon switches on the status type first and then on the quality. Good picks the
 * primary variant, Ok the warning variant and Bad the danger variant.
 */
package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.R;

public enum HealthStatusType {
    MealTime,
    DiaperChange,
    NapTime,
    Temperature,
    GeneralComment,
    NONE;

    /**
     * NONE returns 0 at once and never reads quality. For every other type the quality is switched
     * on directly, so a null quality throws NullPointerException there.
     */
    public int getStateIcon(HealthStatusQualityType quality){
        // Unmatched qualities fall through to the next status type's icons
        switch (this) {
            case MealTime:
                switch (quality){
                    case Good:
                        return R.drawable.dailynote_utensils_primary;
                    case Ok:
                        return R.drawable.dailynote_utensils_warning;
                    case Bad:
                        return R.drawable.dailynote_utensils_danger;
                }
            case DiaperChange:
                switch (quality){
                    case Good:
                        return R.drawable.dailynote_diaper_primary;
                    case Ok:
                        return R.drawable.dailynote_diaper_warning;
                    case Bad:
                        return R.drawable.dailynote_diaper_danger;
                }
            case NapTime:
                switch (quality){
                    case Good:
                        return R.drawable.dailynote_snooze_primary;
                    case Ok:
                        return R.drawable.dailynote_snooze_warning;
                    case Bad:
                        return R.drawable.dailynote_snooze_danger;
                }
            case Temperature:
                switch (quality) {
                    case Good:
                        return R.drawable.dailynote_thermometer_primary;
                    case Ok:
                        return R.drawable.dailynote_thermometer_warning;
                    case Bad:
                        return R.drawable.dailynote_thermometer_danger;
                }
            case GeneralComment:
                switch (quality){
                    case Good:
                        return R.drawable.dailynote_comment_primary;
                    case Ok:
                        return R.drawable.dailynote_comment_warning;
                    case Bad:
                        return R.drawable.dailynote_comment_danger;
                }
            // Reached for NONE, and also by GeneralComment when its quality is not Good, Ok or
            // Bad; either way the result is 0.
            default:
                return 0;
        }
    }
}
