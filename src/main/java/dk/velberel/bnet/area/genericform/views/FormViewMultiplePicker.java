/*
 * Shows a form row listing the titles of the selected choices and opens FormPickerStringDialog to
 * change them, in single or multiple selection as the model says. It is bound either through the
 * constructor or later through setupView, and both paths snapshot the choices, inflate the layout
 * for the model's style and render header and selection. Opening the picker takes a fresh snapshot
 * and hands the dialog the model's choice list; Cancel puts the snapshot back with setChoices, so
 * edits remain only after Done. Done also notifies the model's input-change listener with a USER
 * change.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog.Choice;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;
import java.util.List;

import static dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType.AUTO;
import static dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType.USER;

public class FormViewMultiplePicker extends FormElementView {

	private FormViewMultiplePickerModel containerModel;

	private TextView mTvHeader;
	private TextView mTvPlaceholder;
	/**
	 * Copy of the choices taken at binding and again each time the picker opens; OnCancel restores
	 * it into the model.
	 */
	private List<Choice> choicesInitState;

	private FormViewInputChangeType inputType = AUTO;

	public FormViewMultiplePicker(Context context, FormViewMultiplePickerModel containerModel) {
		super(context);
		this.containerModel = containerModel;
		saveInitStateOfChoices();
		initViews();
		setHeaderText(containerModel.getHeaderTitle());
		setPlaceholder(containerModel.getSelectedChoices());
	}

	private void initViews() {
		// Lets setupView rebind the view without leaving the previous layout in place.
		removeAllViews();
		switch (containerModel.getStyle()) {
			case singleLine:
				inflate(getContext(), R.layout.form_spinner_view_compact, this);
				break;
			case multipleLines:
				inflate(getContext(), R.layout.form_spinner_view, this);
				break;
		}

		mTvHeader = (TextView) findViewById(R.id.textview_header_form_spinner_view);
		mTvPlaceholder = (TextView) findViewById(R.id.textview_picker_placeholder);

		NBStyle.textView(mTvHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
		NBStyle.textView(mTvPlaceholder, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);

		// Read-only is checked per click, matching the touch interception further down.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!containerModel.isReadOnly())
					setupPicker();
			}
		});
	}

	/**
	 * Keeps a copy of the choices so a cancelled picker can restore them
	 */
	private void saveInitStateOfChoices() {
		// Each Choice is rebuilt from its getters, so changes later made to the original objects
		// do not reach the snapshot; a null list leaves the previous snapshot as it was.
		List<Choice> choices = containerModel.getChoices();
		if (choices != null) {
			choicesInitState = new ArrayList<>();
			for (Choice choice : choices) {
				Choice choiceState = new Choice(choice.getTitle(), choice.getSelected(), choice.getMediaId(), choice.getMediaSource(), choice.getAdditionalObject());
				choicesInitState.add(choiceState);
			}
		}
	}

	private void setHeaderText(String header) {
		mTvHeader.setText(header);
	}

	/**
	 * A non-empty list is shown as its titles joined by ", ", e.g. choices titled Red, Green and
	 * Blue give "Red, Green, Blue"; an empty list shows the placeholder string resource in the
	 * placeholder colour.
	 */
	private void setPlaceholder(List<Choice> choices) {
		if (choices.size() > 0) {
			mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
			List<String> selectedChoicesTitles = new ArrayList<>();
			for (Choice choice : choices) {
				selectedChoicesTitles.add(choice.getTitle());
			}
			String title = "";
			for (String choiceTitle : selectedChoicesTitles) {
				if(title.length() > 0) {
					title += ", " + choiceTitle;
				}else{
					title += choiceTitle;
				}
			}
			mTvPlaceholder.setVisibility(VISIBLE);
			mTvPlaceholder.setText(title);

		} else {
			mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
			mTvPlaceholder.setVisibility(VISIBLE);
			mTvPlaceholder.setText(R.string.generic_form_string_picker_selcted_value_placeholder_text);
		}
	}

	private void setupPicker() {
		inputType = USER;
		// Refreshing the snapshot here makes Cancel return to the state at opening rather than the
		// state from when the view was bound.
		saveInitStateOfChoices();
		FormPickerStringDialog.Model pickerModel = new FormPickerStringDialog.Model(containerModel.getSingleSelection(), containerModel.getChoices(), containerModel);
		FormPickerStringDialog dialog = new FormPickerStringDialog(getContext(), pickerModel, new FormPickerStringDialog.OnStringPickerEvent() {
			@Override
			public void onChange(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
			}

			@Override
			public void OnCancel(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
				// Restores the snapshot taken when this picker opened and redraws the text from
				// it.
				containerModel.setChoices(choicesInitState);
				setPlaceholder(containerModel.getSelectedChoices());
				dialog.dismiss();
			}

			@Override
			public void OnDone(@NonNull FormPickerStringDialog.Model model, @NonNull FormPickerStringDialog dialog) {
				// Nothing is written back here; the text is drawn from the model's selected
				// choices, whose list the dialog received through getChoices.
				setPlaceholder(containerModel.getSelectedChoices());
				dialog.dismiss();
				if (containerModel.getOnInputChanged() != null)
					containerModel.getOnInputChanged().onUserInputChanged(containerModel, "", USER);
			}
		});
		dialog.show(containerModel.getFragmentManager(), "form_view_multiple_picker");
	}

	//region public


	@Override
	public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
		// A model of another type is ignored and the view keeps its current binding.
		if (containerModel instanceof FormViewMultiplePickerModel) {
			this.containerModel = (FormViewMultiplePickerModel) containerModel;
			saveInitStateOfChoices();
			initViews();
			setHeaderText(this.containerModel.getHeaderTitle());
			setPlaceholder(this.containerModel.getSelectedChoices());
		}
	}

	@NonNull
	@Override
	public BaseViewContainerModel<?> getModel() {
		return containerModel;
	}

	/**
	 * Returning true while read-only keeps touches from reaching child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//Intercept all events for read only
		return containerModel.isReadOnly();
	}

//endregion public

}
