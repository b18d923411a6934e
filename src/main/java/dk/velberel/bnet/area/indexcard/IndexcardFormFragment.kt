package dk.velberel.bnet.area.indexcard

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment

class IndexcardFormFragment : GenericFormFragment() {
    companion object {
        @JvmStatic
        fun newInstance(childId : String) : GenericFormFragment {
            // Writes the child id into the map returned by UrlHandler.placeholderMap itself,
            // because also does not make a copy.
            val placeholderMap = UrlHandler.placeholderMap.also {
                it[UrlHandler.FormatTypes.ChildObjectId] = childId
            }

            // Loads and submits through the index card paths, with no header image. Every field is
            // sent on submit.
            return newInstance(
                Model(
                    UrlHandler.RequestPath.FORM_INDEXCARD,
                    UrlHandler.RequestPath.FORM_INDEXCARD_SUBMIT,
                    formatTypeArgs = placeholderMap,
                    headerImageSource = MediaSource.None.name,
                    submitAllFields = true
                )
            )
        }
    }
}
