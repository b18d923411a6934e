/*
 * Creates the generic form fragment for a parent survey. It fills both the child id and the form
 * id into UrlHandler's placeholder map and pairs the parent survey request path with its submit
 * path, with no media source.
 */
package dk.velberel.bnet.area.indexcard

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment

class ParentSurveyFormFragment : GenericFormFragment() {
    companion object {
        @JvmStatic
        fun newInstance(childId : String,
                        formId : String
        ) : GenericFormFragment {
            // Both keys are set before the map is handed to the model, so the model receives the
            // child id and the form id together.
            val placeholderMap = UrlHandler.getPlaceholderMap().also {
                it[UrlHandler.FormatTypes.ChildObjectId] = childId
                it[UrlHandler.FormatTypes.FormId] = formId
            }

            // As with the index card form, the result is a plain GenericFormFragment. Model, being
            // an inner class, needs a GenericFormFragment instance to be created on.
            return GenericFormFragment.newInstance(
                GenericFormFragment().Model(
                    UrlHandler.RequestPath.FORM_PARENT_SURVEY,
                    UrlHandler.RequestPath.FORM_PARENT_SURVEY_SUBMIT,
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
