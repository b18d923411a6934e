/*
 * Shows a tappable form row for picking a date, a time or both, backed by a
 * FormViewDatePickerModel that setupView supplies. setupView inflates a layout for the model's
 * style, sets the title and renders the current selection. A click on an editable row opens
 * FormPickerDateDialog seeded with the model's selected, maximum and minimum dates. Confirming
 * writes the chosen date back into the model, notifies the model's input-change listener and
 * re-renders the text; cancelling leaves the model untouched.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.dialogs.datepicker.FormPickerDateDialog;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta.FormFieldInputDateType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormViewDatePicker extends FormElementView {
	private TextView mTvPlaceholder;
	private TextView txtTitle;

	private Calendar date;

	private FormViewDatePickerModel containerModel;

	public FormViewDatePicker(@NonNull Context context) {
		super(context);
	}

	private void initViews() {
		// Clears any earlier inflation so a second setupView swaps the layout instead of adding
		// another copy.
		removeAllViews();
		switch (containerModel.getStyle()) {
			case singleLine:
				inflate(getContext(), R.layout.form_spinner_view_compact, this);
				break;
			case multipleLines:
				inflate(getContext(), R.layout.form_spinner_view, this);
				break;
		}

		mTvPlaceholder = (TextView) findViewById(R.id.textview_picker_placeholder);
		txtTitle = (TextView) findViewById(R.id.textview_header_form_spinner_view);

		NBStyle.textView(mTvPlaceholder, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
		NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

		// Read-only is checked on each click, so a model made read-only later stops the picker
		// from opening.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!containerModel.isReadOnly())
					setupPicker();
			}
		});
	}

	private void saveInitStateOfChoices() {
	}

	/**
	 * A null date shows the model's placeholder text in the placeholder colour, otherwise the
	 * formatted date in the selected-text colour; the text view is made visible in both cases.
	 */
	private void setPlaceholder(Date date) {
		if (date != null) {

			String dateFormatP;

			// Patterns follow the device locale and 24-hour setting; DateTime joins the date and
			// time patterns with one space, and any other type falls back to the fixed pattern
			// below.
			if (containerModel.getPickerType() == FormFieldInputDateType.Date) {
				String dateFormat = ((SimpleDateFormat) DateFormat.getDateFormat(containerModel.getContext())).toLocalizedPattern();
				dateFormatP = dateFormat;
			} else if (containerModel.getPickerType() == FormFieldInputDateType.DateTime) {
				String timeFormat = ((SimpleDateFormat) DateFormat.getTimeFormat(containerModel.getContext())).toLocalizedPattern();
				dateFormatP = ((SimpleDateFormat) DateFormat.getDateFormat(containerModel.getContext())).toLocalizedPattern() + " " + timeFormat;
			} else if (containerModel.getPickerType() == FormFieldInputDateType.Time) {
				String timeFormat = ((SimpleDateFormat) DateFormat.getTimeFormat(containerModel.getContext())).toLocalizedPattern();
				dateFormatP = timeFormat;
			} else {
				dateFormatP = "yyyy-MM-dd HH:mm";
			}

			String dateString = DateUtil.datePickerDateString(date, dateFormatP, false);
			mTvPlaceholder.setVisibility(VISIBLE);
			mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));

			mTvPlaceholder.setText(dateString);
		} else {
			mTvPlaceholder.setVisibility(VISIBLE);
			mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));

			mTvPlaceholder.setText(containerModel.getPlaceholderText());
		}
	}

	private void setTitle(String title) {
		txtTitle.setText(title);
	}

	/**
	 * A fresh dialog is built on every click from the model's current values, so it opens on the
	 * last confirmed date within the model's bounds.
	 */
	private void setupPicker() {
		FormPickerDateDialog.Model pickerModel = new FormPickerDateDialog.Model(containerModel.getPickerType(), containerModel.getDateSelected(), containerModel.getDateMax(), containerModel.getDateMin(), containerModel);
		FormPickerDateDialog dialog = new FormPickerDateDialog(getContext(), pickerModel, new FormPickerDateDialog.OnPickerDateEvent() {
			@Override
			public void onChange(@NonNull FormPickerDateDialog.Model model, @NonNull DialogFragment dialog) {
			}

			@Override
			public void OnCancel(@NonNull FormPickerDateDialog.Model model, @NonNull DialogFragment dialog) {
				dialog.dismiss();
			}

			@Override
			public void OnDone(@NonNull FormPickerDateDialog.Model model, @NonNull DialogFragment dialog) {
				// The date is stored before the listener runs so the listener reads the new value
				// from the model, and the text is then redrawn from the model.
				containerModel.setDateSelected(model.getSelectedDate());
				dialog.dismiss();

				if (containerModel.getOnInputChanged() != null)
					containerModel.getOnInputChanged().onUserInputChanged(containerModel, "", FormViewInputChangeType.USER);
				setPlaceholder(containerModel.getDateSelected());
			}
		});
		dialog.show(containerModel.getFragmentManager(), "FormViewDatePicker");
	}

	//region public

	//region override FormElementView
	/**
	 * Here all elements is attached to layout.
	 *
	 * @param containerModel to use
	 */
	@Override
	public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
		// Models of any other type are ignored and the view keeps its current state.
		if (containerModel instanceof FormViewDatePickerModel) {
			this.containerModel = (FormViewDatePickerModel) containerModel;
			saveInitStateOfChoices();
			initViews();
			setTitle(this.containerModel.getTitle());
			setPlaceholder(this.containerModel.getDateSelected());
		}
	}

	@NonNull
	@Override
	public BaseViewContainerModel<?> getModel() {
		return containerModel;
	}

	/**
	 * Returning true while read-only keeps touches from reaching child views; editable rows pass
	 * them through.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//Intercept all events for read only
		return containerModel.isReadOnly();
	}

	//endregion public

}
