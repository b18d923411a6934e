/*
 * Creates the generic form fragment used for an index card. It sets the child id in UrlHandler's
 * placeholder map and pairs the index card request path with its submit path, with no media
 * source.
 */
package dk.velberel.bnet.area.indexcard

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment

class IndexcardFormFragment : GenericFormFragment() {
    companion object {
        @JvmStatic
        fun newInstance(childId : String) : GenericFormFragment {
            // The childId is stored under the ChildObjectId key, which the fragment receives along
            // with the request paths.
            val placeholderMap = UrlHandler.getPlaceholderMap().also {
                it[UrlHandler.FormatTypes.ChildObjectId] = childId
            }

            // Returns a plain GenericFormFragment, not an IndexcardFormFragment. Model is an inner
            // class, so it needs a GenericFormFragment instance to be constructed on.
            return GenericFormFragment.newInstance(
                GenericFormFragment().Model(
                    UrlHandler.RequestPath.FORM_INDEXCARD,
                    UrlHandler.RequestPath.FORM_INDEXCARD_SUBMIT,
                    null,
                    placeholderMap,
                    MediaSource.None.name,
                    null,
                    false,
                    null
                )
            )
        }
    }
}
