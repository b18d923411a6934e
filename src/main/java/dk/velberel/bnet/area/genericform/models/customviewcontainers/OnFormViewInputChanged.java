package dk.velberel.bnet.area.genericform.models.customviewcontainers;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Told when the value of a form field changes.
 */
public interface OnFormViewInputChanged {
    /**
     * changedInput is untyped; what it holds depends on the kind of field model in source.
     */
    void onUserInputChanged(BaseViewContainerModel<?> source, Object changedInput, FormViewInputChangeType changeType);
}
