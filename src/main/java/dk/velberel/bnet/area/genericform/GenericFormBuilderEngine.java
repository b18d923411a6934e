package dk.velberel.bnet.area.genericform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormNetworkImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextBodyView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextInputView;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewModelSubheader;
import dk.velberel.bnet.area.genericform.views.models.FormViewModelTitleValue;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.views.CustomAvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The generic form builder is engine tasked with converting multiple form
 * elements into
 * view format
 *
 * this operation requires a context, the context is used when creating views
 * within the form
 * view that is to be constructed, this is required since views within android
 * cannot be constructed outside the
 * use of a context. Thus the constructor of this engine will required a
 * context to be passed as it's first
 * parameter.
 *
 */
public class GenericFormBuilderEngine {

	// instance of the container model listener in order to on click event calls to
	// downstream views with a
	// constructed engine
	private OnGetContainerModelListener containerModelListener;
	// the context object
	private Context context;

	/**
	 * Constructor of the engine requires the current context and the container
	 * model listener
	 * in order to construct a new form builder engine
	 *
	 * @param context the context used to create the views
	 * @param containerModelListener the listener handed to the created views
	 */
	public GenericFormBuilderEngine(

			Context context,
			OnGetContainerModelListener containerModelListener) {
		this.containerModelListener = containerModelListener;
		this.context = context;
	}

	/**
	 * Adds a simple divider to the view passed as a parameter, in case the view is
	 * a layout that is supported
	 * it will construct a new divider based on the viewgroup layout type and append
	 * at the bottom
	 * of
	 * the view
	 *
	 * @param view the view to append the divider to
	 */
	private void addDivider(View view) {

		// Only RelativeLayout and LinearLayout views get a divider. Other views are left unchanged
		// with no error.
		if (view instanceof RelativeLayout) {
			ImageView imageView = new ImageView(context);
			// A 1dp line in pixels, cut off toward zero. For example, a density of 2.75 gives 2 px
			// and a density below 1 gives 0 px, so the line disappears.
			int heightPixels = (int) (1.0f
					* context.getResources().getDisplayMetrics().density);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					heightPixels
			);
			// Pins the line to the bottom edge so it overlaps the last row rather than pushing it
			// down.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundColor(context.getResources().getColor(
					R.color.light_gray));
			((RelativeLayout) view).addView(imageView);

		} else if (view instanceof LinearLayout) {

			ImageView imageView = new ImageView(context);

			int heightPixels = (int) (1.0f
					* context.getResources().getDisplayMetrics().density);

			// a new view has no layout params yet
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					heightPixels));
			// Sets the height a second time to the same value given in the constructor.
			imageView.getLayoutParams().height = heightPixels;
			((LinearLayout) view).addView(imageView);

		}
	}

	/**
	 * Converts a form model containing: date selection or dropdown control to a
	 * view in order to
	 * output
	 *
	 * @param formSelectableTextHintModel the model containing date selection or
	 *                                    dropdown contract
	 *                                    constructor. Containing the date or
	 *                                    selection as well as the on click
	 *                                    listener to invoke
	 *                                    upon interaction with the view.
	 * @return the converted view of the model
	 */
	private View getInputDate(
			CustomFormSelectableTextHintModel formSelectableTextHintModel) {

		// The listener is set before the view is built so the view can use it when it binds.
		formSelectableTextHintModel.setListener(
				this.containerModelListener);

		CustomFormSelectableTextHintView
				customFormSelectableTextHintView =
				new CustomFormSelectableTextHintView(
						context,
						formSelectableTextHintModel);

		if (formSelectableTextHintModel.showDivider()) {
			addDivider(customFormSelectableTextHintView);
		}

		return customFormSelectableTextHintView;
	}

	/**
	 * Converts the given spinner model to a view
	 * including the supplied values for inputs
	 * names and input values.
	 *
	 * @param formSpinner form controls for the engine to convert
	 *                    into an view
	 * @return the converted spinner view.
	 */
	private View getInputDropDown(
			CustomGenericFormSpinnerModel formSpinner) {

		CustomGenericFormSpinnerView customGenericFormSpinnerView =
				new CustomGenericFormSpinnerView(context, formSpinner);

		if (formSpinner.showDivider()) {
			addDivider(
					customGenericFormSpinnerView
			);
		}

		return customGenericFormSpinnerView;
	}

	/**
	 * Converts a single model into an input view, the input model is a text based
	 * view
	 *
	 * @param customGenericFormInputModel the text input view
	 * @return the converted input view
	 */
	private View getInputText(
			CustomGenericTextInputModel customGenericFormInputModel) {

		CustomGenericTextInputView customGenericFormInputView =
				new CustomGenericTextInputView(
						context,
						customGenericFormInputModel,
						this.containerModelListener);

		if (customGenericFormInputModel.showDivider()) {
			addDivider(
					customGenericFormInputView
			);
		}

		return customGenericFormInputView;
	}

	/**
	 * Converts a single form model into a header view
	 *
	 * @param customGenericHeaderModel header model definition
	 * @return the converted view
	 */
	private View getShowHeader(
			CustomGenericHeaderModel customGenericHeaderModel) {
		return new CustomGenericHeaderView(context, customGenericHeaderModel);
	}

	/**
	 * Converts a custom avatar model element to
	 * an avatar view.
	 *
	 * @param customAvatarModel the avatar model
	 * @return the output view
	 */
	private View showAvatar(CustomAvatarModel customAvatarModel) {
		return new CustomAvatarView(context, customAvatarModel);

	}

	/**
	 * Converts a custom generic value model into view format
	 *
	 * @param mCustomGenericIconValueModel the model specifying a value
	 *                                     and icon
	 * @return the converted view
	 */
	private View showIconValue(
			CustomGenericIconValueModel mCustomGenericIconValueModel) {

		// A model with no bitmap gets the network-loading view, which presumably loads the image
		// from the network. One with a bitmap gets the plain image view.
		FormElementView customGenericFormElementView;

		if (mCustomGenericIconValueModel.getBitmap() == null) {
			mCustomGenericIconValueModel.setContainerModelListener(this.containerModelListener);
			customGenericFormElementView =
					new CustomGenericFormNetworkImageTitleView(
							context,
							mCustomGenericIconValueModel);
		} else {
			mCustomGenericIconValueModel.setContainerModelListener(this.containerModelListener);
			customGenericFormElementView =
					new CustomGenericFormImageTitleView(
							context,
							mCustomGenericIconValueModel);
		}

		if (mCustomGenericIconValueModel.showDivider()) {
			addDivider(customGenericFormElementView);
		}

		return customGenericFormElementView;

	}

	/**
	 * shows a button as a view, takes in a button model in order to convert the
	 * model into a view
	 *
	 * @param customSimpleTextButtonModel the model to convert
	 * @return the converted view containing the passed model
	 */
	private View showSimpleTextButtonModel(
			CustomSimpleTextButtonModel customSimpleTextButtonModel) {

		customSimpleTextButtonModel.setListener(
				this.containerModelListener);

		CustomSimpleTextButtonView customGenericTextBodyView =
				new CustomSimpleTextButtonView(context,
						customSimpleTextButtonModel);

		if (customSimpleTextButtonModel.showDivider()) {
			addDivider(customGenericTextBodyView);
		}

		return customGenericTextBodyView;
	}

	/**
	 * Shows a text body element as a view
	 *
	 * @param customGenericTextBodyModel the model to convert into a view
	 * @return the converted output view
	 */
	private View showTextBody(
			CustomGenericTextBodyModel
					customGenericTextBodyModel) {

		CustomGenericTextBodyView customGenericTextBodyView =
				new CustomGenericTextBodyView(context,
						customGenericTextBodyModel);

		if (customGenericTextBodyModel.showDivider()) {
			addDivider(customGenericTextBodyView);
		}

		return customGenericTextBodyView;
	}

	/**
	 * Produces a single form element as a view,
	 * based on the supplied form model,
	 * the views are converted based on
	 * model type, only valid form models will convert into a view.
	 *
	 * @param mBaseViewContainerModel the model specifying the view type
	 * @return the converted view or null if no view was constructed from the
	 * given model
	 */
	public View getConvertedView(
			BaseViewContainerModel mBaseViewContainerModel) {

		// form fields decide themselves whether a divider is shown
		if (mBaseViewContainerModel.getAssociatedDataModel()
				instanceof GenericFormField) {

			// if associated data element is a generic form field
			// show a divider only if removeSeperator attribute is set to false
			GenericFormField element =
					((GenericFormField) mBaseViewContainerModel
							.getAssociatedDataModel());

			// This overrides any divider flag set on the model earlier, so for form fields
			// removeSeperator decides.
			mBaseViewContainerModel.setShowDivider(
					!element.getRemoveSeperator()
			);
		}

		// determine the model to convert
		if (mBaseViewContainerModel instanceof CustomGenericTextInputModel) {
			return getInputText(
					(CustomGenericTextInputModel)
							mBaseViewContainerModel);

		} else if (mBaseViewContainerModel instanceof CustomGenericHeaderModel) {
			return getShowHeader(
					(CustomGenericHeaderModel)
							mBaseViewContainerModel);

		} else if (mBaseViewContainerModel instanceof CustomGenericTextBodyModel) {
			return showTextBody(
					(CustomGenericTextBodyModel)
							mBaseViewContainerModel);

		} else if (mBaseViewContainerModel instanceof CustomFormSelectableTextHintModel) {
			return getInputDate(
					(CustomFormSelectableTextHintModel)
							mBaseViewContainerModel);

		} else if (mBaseViewContainerModel instanceof CustomGenericFormSpinnerModel) {
			return getInputDropDown(
					(CustomGenericFormSpinnerModel)
							mBaseViewContainerModel);

		} else if (mBaseViewContainerModel instanceof CustomGenericIconValueModel) {
			return showIconValue(
					(CustomGenericIconValueModel) mBaseViewContainerModel
			);

		} else if (mBaseViewContainerModel instanceof CustomAvatarModel) {
			return showAvatar((CustomAvatarModel) mBaseViewContainerModel);

		} else if (mBaseViewContainerModel instanceof CustomSimpleTextButtonModel) {
			return showSimpleTextButtonModel(
					(CustomSimpleTextButtonModel) mBaseViewContainerModel
			);
		} else if (mBaseViewContainerModel instanceof FormViewMultiplePickerModel) {
			// add divider if needed, the view has already been provided.
			// thus adding the divider is the last step
			RelativeLayout layout =
					(RelativeLayout)
							mBaseViewContainerModel.getAssociatedView();

			if (mBaseViewContainerModel.showDivider()) {
				addDivider(layout);
			}

			return layout;

		} else if (mBaseViewContainerModel instanceof FormViewDatePickerModel) {
			// add divider if needed, the view has already been provided.
			// thus adding the divider is the last step
			RelativeLayout layout =
					(RelativeLayout)
							mBaseViewContainerModel.getAssociatedView();

			if (mBaseViewContainerModel.showDivider()) {
				addDivider(layout);
			}

			return layout;

		} else if (mBaseViewContainerModel instanceof FormViewToggleModel ||
				mBaseViewContainerModel instanceof FormViewIconTitleSubtitleModel ||
				mBaseViewContainerModel instanceof FormViewModelSubheader ||
				mBaseViewContainerModel instanceof FormViewModelTitleValue) {
			// add divider if needed, the view has already been provided.
			// thus adding the divider is the last step
			RelativeLayout layout =
					(RelativeLayout)
							mBaseViewContainerModel.getAssociatedView();

			if (mBaseViewContainerModel.showDivider()) {
				addDivider(layout);
			}

			return layout;

		} else {
			// Unknown model types give null. getViewForModels adds that null to its result.
			return null;
		}
	}

	/**
	 * this method fetches a list of views as in contrast
	 * to a single element, the models provided as a list
	 * is converted into an list of views.
	 * @param baseViewContainerModels the list of models to process
	 * @return the converted list of views, each models has been translated into a view.
	 */
	public List<View> getViewForModels(
			List<BaseViewContainerModel>
					baseViewContainerModels) {

		List<View> views = new ArrayList<>();

		// This mutates the caller's list by removing null models. An immutable list would throw
		// here, even if it holds no nulls.
		if (baseViewContainerModels.size() > 0) {
			// clean list of all null entries
			baseViewContainerModels.removeAll
					(Collections.singleton(null));
			// loop through models
			for (BaseViewContainerModel
					baseViewContainerModel : baseViewContainerModels) {
				// convert model to an view
				View view =
						getConvertedView(baseViewContainerModel);

				// Null views from unsupported models are kept, so the result always matches the
				// cleaned model list in size and order.
				views.add(view);
			}
		}

		return views;
	}
}
