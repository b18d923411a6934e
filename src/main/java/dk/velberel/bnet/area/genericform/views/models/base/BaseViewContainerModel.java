/*
 * Abstract base for form field containers that pair a data model of type T with an Android view
 * and report the current input as a string and whether its required state is met. It also holds an
 * input-change listener, a read-only flag that starts false and a divider flag that starts true,
 * which callers read and set through the plain accessors.
 */
package dk.velberel.bnet.area.genericform.views.models.base;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged;

public abstract class BaseViewContainerModel<T> {
	public Context context;

	private OnFormViewInputChanged onInputChanged;
	private boolean isReadOnly = false;
	private boolean showDivider = true;

	public abstract T getAssociatedDataModel();

	public abstract View getAssociatedView();

	public abstract String getInputValue();

	public abstract boolean isRequiredfulfilled();

	public OnFormViewInputChanged getOnInputChanged() {
		return onInputChanged;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setOnInputChanged(final OnFormViewInputChanged onInputChanged) {
		this.onInputChanged = onInputChanged;
	}

	public void setReadOnly(boolean readOnly) {
		this.isReadOnly = readOnly;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public boolean showDivider() {
		return showDivider;
	}
}
