/*
 * Chooses the screen fragment that matches a CloudMessageType, the same value the notification
 * handlers store in the "followUpClass" extra. Most feed-style types share FeedFragment, and both
 * playdate types open PlaydateFragment. NewNemPost opens the post box on its archive slide.
 */
package dk.velberel.bnet.fcm;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.utils.SlideType;

public class NotificationFragmentHandler
{
    public NotificationFragmentHandler()
    {

    }

    public Fragment getFragmentFromType(CloudMessageType cloudMessageType)
    {
        // Switching on a null enum throws NullPointerException. Types with no case, such as the
        // three bus types and Permission, return null, so callers must handle a missing fragment.
        switch (cloudMessageType)
        {
            case PlaydateInvitation:
                return PlaydateFragment.newInstance();
            case PlaydateReply:
                return PlaydateFragment.newInstance();
            case Bulletin:
                return FeedFragment.newInstance();
            case Activity:
                return FeedFragment.newInstance();
            case NewNemPost:
                return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
            case Diary:
                return FeedFragment.newInstance();
            case News:
                return FeedFragment.newInstance();
            case PhotosUploaded:
                return FeedFragment.newInstance();
            case SleepRegistrationSleeping:
                return FeedFragment.newInstance();
            case SleepRegistrationAwake:
                return FeedFragment.newInstance();
            case ContactBook:
                return ContactBookChildListFragment.newInstance();
            case HolidayPeriod:
                return HolidayPeriodFragment.newInstance();
            case Invitation:
                return FeedFragment.newInstance();
            default:
                return null;
        }
    }
}
