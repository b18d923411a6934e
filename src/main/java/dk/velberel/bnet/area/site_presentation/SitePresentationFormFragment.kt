/*
 * Builds a generic form fragment for a site's presentation form. It adds the institution's id to
 * the URL placeholder map and wraps the site-presentation request path in a Model with no submit
 * path, no update path and no media source.
 */
package dk.velberel.bnet.area.site_presentation

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.models.profile.Institution

class SitePresentationFormFragment : GenericFormFragment() {
    companion object {

        @JvmStatic
        fun newInstance(site: Institution): GenericFormFragment {
            val map = UrlHandler.getPlaceholderMap().also {
                // The institution id is stored as a string because the placeholder map holds only
                // string values.
                it[UrlHandler.FormatTypes.InstitutionObjectId] = site.InstitutionId.toString()
            }

            val model = GenericFormFragment().Model(
                UrlHandler.RequestPath.SITE_PRESENTATION_FORM,
                null,
                null,
                map,
                MediaSource.None.name,
                null,
                true,
                null
            )

            return GenericFormFragment.newInstance(model)
        }
    }
}
