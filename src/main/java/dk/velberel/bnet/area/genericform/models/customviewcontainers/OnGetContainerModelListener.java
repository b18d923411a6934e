package dk.velberel.bnet.area.genericform.models.customviewcontainers;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Receives the model of the form field the user tapped.
 */
public interface OnGetContainerModelListener {
    /**
     * The model comes with a wildcard type, so check its concrete class before using
     * field-specific data.
     */
    void onContainerModelGet(BaseViewContainerModel<?> containerModel);
}
