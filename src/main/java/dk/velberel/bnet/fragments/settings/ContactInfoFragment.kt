/*
 * Creates a contact info form fragment that fetches its form from one contact info path and sends
 * it to another. The current profile id fills the ProxyObjectId slot, and no media source is used.
 */
package dk.velberel.bnet.fragments.settings

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.models.profile.Profile

class ContactInfoFragment : GenericFormFragment() {
    companion object {
        @JvmStatic
        fun newInstance(successMessage: String): GenericFormFragment {
            val map: MutableMap<UrlHandler.FormatTypes, String> = HashMap()
            // The profile id is read once, when the fragment is created, and stored as text.
            map[UrlHandler.FormatTypes.ProxyObjectId] = Profile.getInstance().id.toString()
            return GenericFormFragment.newInstance(
                GenericFormFragment().Model(
                    UrlHandler.RequestPath.GET_CONTACT_INFO_FORM,
                    UrlHandler.RequestPath.SEND_CONTACT_INFO_FORM,
                    null,
                    map,
                    MediaSource.None.name,
                    null,
                    false,
                    successMessage
                )
            )
        }
    }
}
