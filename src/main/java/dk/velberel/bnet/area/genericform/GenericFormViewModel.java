/*
 * Turns a list of generic form fields, fetched from a configured URL, into view models for
 * display, keeps that list in live data while the user edits it, and packs the edited values into
 * multipart sections to post back. init must run first: it stores the get, post and post-update
 * URLs, the media type used in image URLs and the fragment manager used by pickers.
 * setupGenericModelFieldList builds the list with getModelForField, which picks a builder for each
 * field type, and updateGenericModelFieldList rebuilds it while keeping the existing models of
 * some types. The picture and signature methods read the currently selected model and append,
 * replace or remove list entries by multipart key. postGenericForm and postGenericFormUpdate walk
 * the list in order and hand the sections to the repository.
 */
package dk.velberel.bnet.area.genericform;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.CacheImageSize;
import dk.velberel.bnet.api.image.MediaSource;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFieldType;
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDropdown;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDropdownValues;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputTabActionMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputTextMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldShowTextBodyMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomMultipleIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.repositories.genericform.GenericFormRepository;
import dk.velberel.bnet.repositories.genericform.IGenericFormRepository;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.SingleLiveEvent;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.utils.translation.TranslationManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each change to the form list sets a new list instance instead of changing the old one, and
 * LiveData requires setValue to be called on the main thread.
 */
public class GenericFormViewModel extends AndroidViewModel {

    /**
     * The application context, used for string resources, field titles and the raw file icon; it
     * outlives any activity.
     */
    private Context context;
    /**
     * URL the form is fetched from; created in init and read by getGenericForm.
     */
    private MutableLiveData<String> getUrlLiveData;
    /**
     * URL that postGenericForm sends new submissions to.
     */
    private MutableLiveData<String> postUrlLiveData;
    /**
     * URL that postGenericFormUpdate sends updates to.
     */
    private MutableLiveData<String> postUpdateUrlLiveData;
    /**
     * The ordered view models currently shown. It is null until setupGenericModelFieldList or
     * updateGenericModelFieldList runs, which is why getForms guards it.
     */
    private SingleLiveEvent<List<BaseViewContainerModel>> genericModelFieldListLiveData;
    /**
     * Media type put into every image URL built by getShowIconValueModel; set by init.
     */
    private String mediaType;
    /**
     * Signature files queued by addSignatureFile and appended after all field sections by
     * postGenericForm; null when nothing is queued.
     */
    private ArrayList<MultiPartFile> additionalMultipartFiles;

    /**
     * Passed to the date and dropdown picker models so they can show their dialogs. It is set by
     * init, so models built before init get null.
     */
    private FragmentManager fragmentManager;

    /**
     * Obtained in init from GenericFormRepository.getInstance; every fetch and post goes through
     * it.
     */
    private IGenericFormRepository genericFormRepository;
    /**
     * The model the user last acted on. addPictureModel, switchPictureModel and
     * switchSignatureModel cast it to a text button model, so it must hold one when they run.
     */
    private MutableLiveData<BaseViewContainerModel> currentSelectedGenericModel;

    /**
     * Extra sections supplied by the caller and placed first in both posts; the holder exists only
     * after setAdditionalMultipartSections runs.
     */
    private MutableLiveData<List<MultipartSection>> additionalMultipartSectionLiveData;

    public GenericFormViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
    }

    /**
     * Adds a model at the end by copying the current list and setting the copy, so observers
     * receive a new list instance. The list must already be set up, because its current value is
     * copied.
     */
    private void appendGenericModelFiledMap(BaseViewContainerModel model) {
        final List<BaseViewContainerModel> updatedList = new ArrayList<>();
        updatedList.addAll(genericModelFieldListLiveData.getValue());
        updatedList.add(model);
        this.genericModelFieldListLiveData.setValue(updatedList);
    }

    /**
     * Reports whether the list holds an icon value model for a field with the given multipart key,
     * meaning a picture is attached for that key. It stops at the first match.
     * isAllRequiredFieldsCompleted uses it for picture and contract fields.
     */
    private boolean doesMultipartKeyHasImage(String multipartKey) {
        Boolean didFulFillMultiPartKeyImage = false;
        for(BaseViewContainerModel model : this.getForms()) {
            GenericFormField field = (GenericFormField) model.getAssociatedDataModel();
            if(model instanceof CustomGenericIconValueModel) {
                if(field.getMultiPartKey() == multipartKey) {
                    didFulFillMultiPartKeyImage = true;
                    break;
                }
            }
        }
        return didFulFillMultiPartKeyImage;
    }

    /**
     * Builds a date or date-time picker from the field's date metadata. With no type in the
     * metadata it is a plain date picker, and DateTime swaps in the date-time placeholder text.
     * Min and max bounds are parsed only when present, so an absent bound stays null. The
     * presentation style comes from the same metadata read as dropdown metadata and defaults to
     * multiple lines.
     */
    private FormViewDatePickerModel<GenericFormField> getDatePicker(GenericFormField answer) {
        String question = answer.getTitle(this.context);
        FormFieldInputDateMeta meta = FormFieldInputDateMeta.Companion.instance(answer.getMetadata());
        Date selectedDate = DateUtil.ParseJSONDate(answer.getDefaultValue());
        Date dateMax = null;
        Date dateMin = null;
        FormFieldInputDateMeta.FormFieldInputDateType type;
        String placeholderText = this.context.getString(R.string.generic_form_date_picker_selcted_value_placeholder_text);

        if(meta.getDateMax() != null) {
            dateMax = DateUtil.ParseJSONDate(meta.getDateMax());
        }

        if(meta.getDateMin() != null) {
            dateMin = DateUtil.ParseJSONDate(meta.getDateMin());
        }

        if(meta.getType() == null) {
            type = FormFieldInputDateMeta.FormFieldInputDateType.Date;
        } else {
            type = meta.getType();
            if (type == FormFieldInputDateMeta.FormFieldInputDateType.DateTime) {
                placeholderText = this.context.getString(R.string.generic_form_datetime_picker_selcted_value_placeholder_text);
            }
        }
        FormViewPresentationStyle presentationStyle = FormViewPresentationStyle.multipleLines;
        if (answer.getMetadata() != null) {
            FormFieldInputDropdown metaDrop = FormFieldInputDropdown.Companion.instance(answer.getMetadata());
            if (metaDrop != null && metaDrop.getPresentationStyle() != null)
                presentationStyle = metaDrop.getPresentationStyle();
        }

        FormViewDatePickerModel<GenericFormField> model = new FormViewDatePickerModel<>(question, selectedDate, dateMax, dateMin, type, placeholderText, presentationStyle, this.fragmentManager, answer, this.context);
        model.setReadOnly(answer.isReadOnly());
        return model;
    }

    /**
     * Builds a button that shows only the field title and no action title. Picture, signature,
     * image set and contract fields use it when there is nothing to show yet.
     */
    private CustomSimpleTextButtonModel<GenericFormField> getInputSimpleTextButton(GenericFormField genericFormField) {
        String title = genericFormField.getTitle(this.context);
        CustomSimpleTextButtonModel<GenericFormField> model =
                new CustomSimpleTextButtonModel<>(title, null);
        model.setAssociatedDataModel(genericFormField);
        model.setReadOnly(genericFormField.isReadOnly());
        return model;
    }

    @NonNull
    private CustomSimpleTextButtonModel<GenericFormField> getInputTabActionModel(GenericFormField genericFormField) {
        FormFieldInputTabActionMeta meta = FormFieldInputTabActionMeta.Companion.instance(genericFormField.getMetadata());
        String label = meta.getActionButtonTitle() == null ? "" : meta.getActionButtonTitle().getText(this.context);
        String buttoncolor = meta.getTextColor() == null ? "" : meta.getTextColor();
        String headline = meta.getTitle() == null ? "" : meta.getTitle().getText(this.context);
        NBStyle.Weight weight = meta.getTitle() == null ? NBStyle.Weight.light : meta.getTitle().getTextWeight(NBStyle.Weight.light);
        CustomSimpleTextButtonView.UIType presentationStyle = meta.getUiType() == null ? CustomSimpleTextButtonView.UIType.action_single_row : CustomSimpleTextButtonView.UIType.mapAPIStringToEnum(meta.getUiType());
        // Colours become hex strings by masking off the alpha byte and printing six upper-case
        // digits, so the colour int 0xFF1A73E8 gives "#1A73E8" and 0xFF00000F gives "#00000F". The
        // link colour is the default when the UI type is missing.
        String colorString = String.format("#%06X", (0xFFFFFF & NBStyle.Color.text_link.intValue()));

        if (meta.getUiType() != null) {
            // Only action_single_row lets a non-empty metadata text colour win. The navigation and
            // title variants always use the light-background text colour, and any other mapped
            // type keeps the link colour.
            switch (CustomSimpleTextButtonView.UIType.mapAPIStringToEnum(meta.getUiType())) {
                case action_single_row: {
                    colorString = buttoncolor.isEmpty() ? String.format("#%06X", (0xFFFFFF & NBStyle.Color.text_link.intValue())) : buttoncolor;
                    break;
                }

                case action_navigation_single_row: {
                    colorString = String.format("#%06X",(0xFFFFFF & NBStyle.Color.text_on_light_background.intValue()));
                    break;
                }
                case title_action_single_row: {
                    colorString = String.format("#%06X",(0xFFFFFF & NBStyle.Color.text_on_light_background.intValue()));
                    break;
                }
            }
        }

        if (label.isEmpty())
            label = genericFormField.getTitle(this.context);

        // The raw metadata colour, which may be empty, is passed along with the resolved colour
        // string.
        CustomSimpleTextButtonModel<GenericFormField> model = new CustomSimpleTextButtonModel<>(genericFormField, label, buttoncolor, headline, weight, presentationStyle, colorString);
        model.setAssociatedDataModel(genericFormField);
        model.setReadOnly(genericFormField.isReadOnly());
        return model;
    }

    /**
     * Builds a text input whose keyboard type comes from the caller and whose validation pattern
     * comes from the field. The metadata's UI type replaces the two-row default only when it is
     * present, and a non-null default value pre-fills the input.
     */
    @NonNull
    private CustomGenericTextInputModel<GenericFormField> getInputTextModel(GenericFormField genericField, int inputType) {
        // Default UI Type
        FormFieldInputTextMeta.FormFieldInputTextType uiType = FormFieldInputTextMeta.FormFieldInputTextType.two_row;

        if (genericField.getMetadata() != null) {
            FormFieldInputTextMeta metaObj = FormFieldInputTextMeta.Companion.instance(genericField.getMetadata());
            if (metaObj != null && metaObj.getUiType() != null) {
                // if there is meta we override the default UI Type
                uiType = metaObj.mapStringToUITypeEnum();
            }
        }

        String title = genericField.getTitle(this.context);
        CustomGenericTextInputModel<GenericFormField> model =
                new CustomGenericTextInputModel<>(title, inputType, genericField.getValidationPattern(), uiType);
        if (genericField.getDefaultValue() != null)
            model.setInputText(genericField.getDefaultValue());
        model.setAssociatedDataModel(genericField);
        model.setReadOnly(genericField.isReadOnly());
        return model;
    }

    /**
     * Builds an on/off toggle. Boolean.parseBoolean returns true only for "true", ignoring case,
     * so a null, empty or any other default value starts the toggle off.
     */
    @NonNull
    private FormViewToggleModel<GenericFormField> getInputTrueFales(GenericFormField genericFormField) {
        String label = genericFormField.getTitle(this.context);
        boolean isOn = Boolean.parseBoolean(genericFormField.getDefaultValue());
        FormViewToggleModel<GenericFormField> model =
                new FormViewToggleModel<>(label, isOn, genericFormField, this.context);
        model.setReadOnly(genericFormField.isReadOnly());
        return model;
    }

    /**
     * Chooses the view model builder for the field's type and returns null when the type is
     * missing or not handled. Image and signature fields show the stored image when they have a
     * default value, and a button to pick one when they do not. ShowImage and ShowFile with no
     * value break out of the switch and also return null. ShowDate is always built read-only.
     */
    private BaseViewContainerModel getModelForField(@NonNull GenericFormField genericFormField) {
        if (genericFormField.getFieldType() == null) {
            return null;
        }
        switch (genericFormField.getFieldType()) {
            case InputText:
                return getInputTextModel(genericFormField, InputType.TYPE_CLASS_TEXT);
            case InputNumeric:
                return getInputTextModel(genericFormField, InputType.TYPE_CLASS_NUMBER);
            case InputMultipleLineText:
                return getInputTextModel(genericFormField, InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            case InputDate:
                return getDatePicker(genericFormField);
            case ShowHeader:
                return getShowHeaderModel(genericFormField);
            case ShowSubHeader:
                return getShowSubHeaderModel(genericFormField);
            case ShowTextBody:
                return getShowTextBodyModel(genericFormField);
            // Single dropdowns pass true for single selection and multiple dropdowns pass false.
            case InputDropDown:
                return getStringPickerModel(genericFormField, true, this.fragmentManager);
            case InputDropDownMultiple:
                return getStringPickerModel(genericFormField, false, this.fragmentManager);
            case ShowAvatar:
                return getShowAvatarModel(genericFormField);
            case InputSignature:
            case InputImage:
                String defaultValue = genericFormField.getDefaultValue();
                if(defaultValue != null && !defaultValue.isEmpty()) {
                    return getShowIconValueModel(genericFormField);
                } else {
                    return getInputSimpleTextButton(genericFormField);
                }
            case InputImages:
                return getInputSimpleTextButton(genericFormField);
            case ShowImage: {
                String defaultvalue = genericFormField.getDefaultValue();
                if (defaultvalue != null && !defaultvalue.isEmpty()) {
                    return getShowIconValueModel(genericFormField);
                }
                break;
            }
            case ShowIconValue:
                return getShowIconValueModel(genericFormField);
            case ShowFile: {
                String defaultvalue = genericFormField.getDefaultValue();
                if (defaultvalue != null && !defaultvalue.isEmpty()) {
                    return getShowFileModel(genericFormField);
                }
                break;
            }
            case ShowDate:
                return getTextHintDateModel(genericFormField, true);
            case InputContract:
                return getInputSimpleTextButton(genericFormField);
            case InputTrueFalse:
                return getInputTrueFales(genericFormField);
            case InputTabAction:
                return getInputTabActionModel(genericFormField);
            default:
                return null;
        }
        return null;
    }

    @NonNull
    private CustomAvatarModel<GenericFormField> getShowAvatarModel(@NonNull GenericFormField genericFormField) {
        // Builds an avatar whose image URL is formed with the field's default value as the object
        // id.
        HashMap<UrlHandler.FormatTypes, String> keyValues = new HashMap<>();
        keyValues.put(UrlHandler.FormatTypes.ObjectId, genericFormField.getDefaultValue());

        String url = UrlHandler.RequestPath.GET_IMAGE_URL_SIMPLE.getFormattedUrl(keyValues);
        String title = genericFormField.getTitle(this.context);
        CustomAvatarModel<GenericFormField> model = new CustomAvatarModel<>(title, url);
        model.setAssociatedDataModel(genericFormField);
        return model;
    }

    @NonNull
    private CustomGenericIconValueModel<GenericFormField> getShowFileModel(GenericFormField genericFormField) {
        // Decodes the bundled download icon into a bitmap rather than using the field's value. The
        // model is marked local and read-only, which makes postGenericForm skip it.
        InputStream iconInputStream = context.getResources().openRawResource(R.drawable.download_file_button);
        Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(iconInputStream));
        CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<>(genericFormField.getTitle(this.context));
        model.setBitmap(bitmap);
        model.setIsLocal(true);
        model.setReadOnly(true);
        model.setAssociatedDataModel(genericFormField);
        return model;
    }

    @NonNull
    private CustomGenericHeaderModel<GenericFormField> getShowHeaderModel(GenericFormField genericField) {
        CustomGenericHeaderModel<GenericFormField> viewContainerModel = new CustomGenericHeaderModel<>(genericField.getTitle(this.context), CustomGenericHeaderModel.HeaderStyle.Header);
        viewContainerModel.setAssociatedDataModel(genericField);
        return viewContainerModel;
    }

    /**
     * Builds a display model for a stored image, with the default value as the object id. One map
     * feeds both URLs, so they differ only in request path, and the small cache size is set as the
     * maximum resolution. When the resulting URIs use http or https, postGenericForm does not
     * upload them.
     */
    private CustomGenericIconValueModel<GenericFormField> getShowIconValueModel(GenericFormField genericField) {
        String defaultValue = genericField.getDefaultValue();
        HashMap<UrlHandler.FormatTypes, String> keyValues = new HashMap<UrlHandler.FormatTypes, String>();
        keyValues.put(UrlHandler.FormatTypes.ObjectId, defaultValue);
        keyValues.put(UrlHandler.FormatTypes.NemBornMediaType, mediaType);
        keyValues.put(UrlHandler.FormatTypes.MaxResolution, CacheImageSize.SMALL.name());
        String url = UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(keyValues);
        String thumbnailUrl = UrlHandler.RequestPath.MEDIA_IMAGE_URL_MAX_REZ.getFormattedUrl(keyValues);

        CustomGenericIconValueModel<GenericFormField> iconModel = new CustomGenericIconValueModel<>(genericField.getTitle(this.context));
        iconModel.setImageUri(Uri.parse(url));
        iconModel.setThumbnailUri(Uri.parse(thumbnailUrl));
        iconModel.setAssociatedDataModel(genericField);
        iconModel.setReadOnly(genericField.isReadOnly());

        return iconModel;
    }

    @NonNull
    private List<CustomGenericIconValueModel<GenericFormField>> getShowIconValueModelList(GenericFormField genericField) {

        List<CustomGenericIconValueModel<GenericFormField>> items = new ArrayList<>();
        return items;
    }

    @NonNull
    private CustomGenericHeaderModel<GenericFormField> getShowSubHeaderModel(GenericFormField genericField) {
        CustomGenericHeaderModel<GenericFormField> viewContainerModel = new CustomGenericHeaderModel<GenericFormField>(genericField.getTitle(this.context), CustomGenericHeaderModel.HeaderStyle.Subheader);
        viewContainerModel.setAssociatedDataModel(genericField);
        viewContainerModel.setShowDivider(false);
        return viewContainerModel;
    }

    @NonNull
    private CustomGenericTextBodyModel<GenericFormField> getShowTextBodyModel(GenericFormField genericField) {
        // Plain text is used unless the field has metadata that names a text type.
        FormFieldShowTextBodyMeta.FormFieldShowTextBodyType bodyType = FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Plain;

        if (genericField.getMetadata() != null) {
            FormFieldShowTextBodyMeta bodyTypeMeta = FormFieldShowTextBodyMeta.Companion.instance(genericField.getMetadata());
            if (bodyTypeMeta.getTextType() != null) {
                bodyType = bodyTypeMeta.getTextType();
            }
        }

        CustomGenericTextBodyModel<GenericFormField> viewContainerModel = new CustomGenericTextBodyModel<>(genericField.getTitle(this.context), bodyType);
        viewContainerModel.setAssociatedDataModel(genericField);
        return viewContainerModel;
    }

    @org.jetbrains.annotations.Nullable
    private FormViewMultiplePickerModel<GenericFormField> getStringPickerModel(GenericFormField genericField, Boolean singleSelection, FragmentManager fragmentManager) {
        List<FormPickerStringDialog.Choice> items = new ArrayList<>();

        if (genericField.getDropDownValues() != null) {
            for (GenericFormPickerValue item : genericField.getDropDownValues()) {
                String text = TranslationManager.Companion.getDisplayNameForDropdownItem(item, this.context);
                Boolean isSelected = false;
                if (genericField.getDefaultValue() != null) {
                    List<String> strings = Arrays.asList(genericField.getDefaultValue().split(","));
                    isSelected = strings.contains(item.getKey());
                }

                String mediaId = null;
                MediaSource mediaSource = null;
                if (item.getMetadata() != null) {
                    FormFieldInputDropdownValues meta = FormFieldInputDropdownValues.Companion.instance(item.getMetadata());
                    mediaId = meta.getMediaId();
                    mediaSource = meta.getMediaSource();
                }

                if (mediaSource == null)
                    mediaSource = MediaSource.Unknown;

                items.add(new FormPickerStringDialog.Choice(text, isSelected, mediaId, mediaSource.name(), item));

            }
        }
        // The presentation style defaults to multiple lines unless dropdown metadata sets one.
        FormViewPresentationStyle presentationStyle = FormViewPresentationStyle.multipleLines;
        if (genericField.getMetadata() != null) {
            FormFieldInputDropdown metaDrop = FormFieldInputDropdown.Companion.instance(genericField.getMetadata());
            if (metaDrop != null && metaDrop.getPresentationStyle() != null)
                presentationStyle = metaDrop.getPresentationStyle();
        }

        FormViewMultiplePickerModel<GenericFormField> viewContainerModel = new FormViewMultiplePickerModel<>(genericField, this.context, items, singleSelection, fragmentManager, genericField.getTitle(this.context), presentationStyle);
        viewContainerModel.setAssociatedDataModel(genericField);
        viewContainerModel.setReadOnly(genericField.isReadOnly());
        return viewContainerModel;
    }

    @NonNull
    private CustomFormSelectableTextHintModel<GenericFormField> getTextHintDateModel(GenericFormField genericField, boolean readonly) {
        FormFieldInputDropdown metaDrop = FormFieldInputDropdown.Companion.instance(genericField.getMetadata());
        FormViewPresentationStyle presentationStyle = FormViewPresentationStyle.multipleLines;
        if(metaDrop != null && metaDrop.getPresentationStyle() != null) {
            presentationStyle = metaDrop.getPresentationStyle();
        }

        CustomFormSelectableTextHintModel<GenericFormField> viewContainerModel = new CustomFormSelectableTextHintModel<GenericFormField>(genericField.getTitle(this.context), presentationStyle);
        viewContainerModel.setAssociatedDataModel(genericField);

        try {
            if(!TextUtils.isEmpty(genericField.getDefaultValue())) {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Config.locale);
                Date date = formatter.parse(genericField.getDefaultValue());
                viewContainerModel.setButtonHint( DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getAppLocale()).format(date));
                viewContainerModel.setValueData(genericField.getDefaultValue()); // sets the api date value
            } else if (!readonly){
                Calendar calendar = Calendar.getInstance();
                DateUtil.getFormattedDateStringFromCalendar("yyyy-MM-dd'T'HH:mm:ss", Config.locale, calendar);
                DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);
                viewContainerModel.setPlaceholderText(this.context.getString(R.string.generic_form_date_picker_selcted_value_placeholder_text));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Read-only is applied after the try block, so it holds on every path, including a failed
        // parse.
        viewContainerModel.setReadOnly(readonly);
        return viewContainerModel;
    }

    /**
     * Removes the first entry equal to the model by copying the list without it. A model that is
     * not in the list still causes a new, unchanged list to be set.
     */
    private void removeFromGenericModelFieldMap(BaseViewContainerModel model) {
        List<BaseViewContainerModel> currentItems = new ArrayList<>(this.genericModelFieldListLiveData.getValue());
        currentItems.remove(model);
        this.genericModelFieldListLiveData.setValue(currentItems);
    }

    /**
     * Creates the holder on first use and then sets the URL, so a later init call reuses the same
     * holder.
     */
    private void setGetUrlLiveData(String getUrl) {
        if (this.getUrlLiveData == null) {
            this.getUrlLiveData = new SingleLiveEvent<>();
        }

        this.getUrlLiveData.setValue(getUrl);

    }

    private void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * True only for http or https URIs, compared without regard to case. A null URI, or one with
     * no scheme such as a plain file path, counts as local.
     */
    private boolean isRemoteUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void setPostUpdateUrlLiveData(String postUpdateUrl) {
        if (this.postUpdateUrlLiveData == null) {
            this.postUpdateUrlLiveData = new SingleLiveEvent<>();
        }

        this.postUpdateUrlLiveData.setValue(postUpdateUrl);
    }

    /**
     * Unlike the other two URL holders, this one is a plain MutableLiveData.
     */
    private void setPostUrlLiveData(String postUrl) {
        if (this.postUrlLiveData == null) {
            this.postUrlLiveData = new MutableLiveData<>();
        }
        this.postUrlLiveData.setValue(postUrl);
    }

    /**
     * Adds a picture for the selected field as a new entry at the end of the list and leaves the
     * field's button in place, so more pictures can be added. The selected model must be a text
     * button model, or the cast fails. The entry's title is the current date in the app locale's
     * medium format.
     */
    public void addPictureModel(Uri uri) {
        CustomSimpleTextButtonModel<GenericFormField> currentModel = (CustomSimpleTextButtonModel<GenericFormField>) this.getCurrentContainerModel();

        Calendar calendar = Calendar.getInstance();
        String dateString = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);

        // append image to FormField Fields map
        CustomGenericIconValueModel<GenericFormField> iconModel = new CustomGenericIconValueModel<>(currentModel.getTitle());
        // The picture shares the button's field, so postGenericForm sends it under that field's
        // multipart key.
        iconModel.setAssociatedDataModel(currentModel.getAssociatedDataModel());
        iconModel.setImageUri(uri);
        iconModel.setTitle(dateString);
        this.appendGenericModelFiledMap(iconModel);
    }

    /**
     * Drops the files queued by an earlier signing, so that a new signing sends only its own.
     */
    public void clearSignatureFiles() {
        additionalMultipartFiles = null;
    }

    public void addSignatureFile(String multipartKey, String localPath, String mimeType) {
        // Files stay queued until the next signing clears them or this view model is discarded,
        // and all of them are sent on every post.
        if (additionalMultipartFiles == null)
            additionalMultipartFiles = new ArrayList<>();

        // The whole file is read into memory at this point, and a file that yields no bytes is not
        // queued.
        File file = new File(localPath);
        byte[] fileBytes = GeneralUtils.ConvertFileToByteArray(file);
        if (fileBytes.length > 0) {
            MultiPartFile fileData = new MultiPartFile(multipartKey, fileBytes, mimeType);
            this.additionalMultipartFiles.add(fileData);
        }
    }

    /**
     * Undoes a picture or signature. For single image and signature fields, the picture is
     * replaced by a fresh button titled with the field title, so the user can pick again. For any
     * other type, such as an image set whose button stays in the list, the picture entry is simply
     * removed. The argument must be an icon value model whose field has a type.
     */
    public void deletePictureModel(BaseViewContainerModel removeModel) {
        CustomGenericIconValueModel model = (CustomGenericIconValueModel) removeModel;
        CustomSimpleTextButtonModel<GenericFormField> buttonModel = new CustomSimpleTextButtonModel<>(model.getTitle(), null);
        GenericFormField genericField = (GenericFormField) model.getAssociatedDataModel();
        buttonModel.setAssociatedDataModel(genericField);
        buttonModel.setTitle(genericField.getTitle(this.context));
        buttonModel.setActionTitle(null);
        if(genericField.getFieldType().equals(GenericFormFieldType.InputImage)) {
          updateGenericModelFieldMap(buttonModel);
        } else if(genericField.getFieldType().equals(GenericFormFieldType.InputSignature)) {
            updateGenericModelFieldMap(buttonModel);
        } else {
            removeFromGenericModelFieldMap(model);
        }
    }

    /**
     * Returns the caller's extra sections; setAdditionalMultipartSections must have run first,
     * because the holder is only created there.
     */
    public List<MultipartSection> getAdditionalMultipartSections() {
        return this.additionalMultipartSectionLiveData.getValue();
    }

    /**
     * Returns the selected model; init or setCurrentContainerModel must have run first to create
     * the holder.
     */
    public BaseViewContainerModel getCurrentContainerModel() {
        return this.currentSelectedGenericModel.getValue();
    }

    /**
     * Returns an empty list before the form list is set up, so callers can loop without a null
     * check.
     */
    public List<BaseViewContainerModel> getForms() {
        if (this.genericModelFieldListLiveData == null) {
            return new ArrayList<>();
        }
        return this.genericModelFieldListLiveData.getValue();
    }

    public LiveData<List<BaseViewContainerModel>> getFormsLiveData() {
        return this.genericModelFieldListLiveData;
    }

    /**
     * Starts a fetch from the URL stored by init. The repository and the URL both come from init,
     * so it must run first.
     */
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm() {
        return this.genericFormRepository.getGenericForm(this.getUrlLiveData.getValue());
    }

    /**
     * Collects, in list order, every model whose field has the given multipart key; several can
     * match, such as the pictures of an image set. A null key matches nothing, and models without
     * a field or with no key are skipped.
     */
    public List<BaseViewContainerModel> getModels(String multiPartKey) {
        List<BaseViewContainerModel> models = this.getForms();
        List<BaseViewContainerModel> matchedModels = new ArrayList<>();

        for (BaseViewContainerModel model : models) {
            if (model.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField genericFormField = (GenericFormField) model.getAssociatedDataModel();
                if (genericFormField.getMultiPartKey() != null) {
                    Boolean isMultikeyValueNotNull = multiPartKey != null;
                    Boolean multiKeyFound = genericFormField.getMultiPartKey().equals(multiPartKey) & isMultikeyValueNotNull;
                    if (multiKeyFound) {
                        matchedModels.add(model);
                    }
                }
            }
        }
        return matchedModels;
    }

    /**
     * Must run before anything fetches or posts: it gets the shared repository and stores the
     * URLs, media type and fragment manager. The selected-model holder is created only when
     * missing, so a second call keeps the current selection.
     */
    public void init(String getUrl, String postUrl, String postUpdateUrl, String mediaType, FragmentManager fragmentManager) {
        this.genericFormRepository = GenericFormRepository.getInstance();

        this.setGetUrlLiveData(getUrl);
        this.setPostUrlLiveData(postUrl);
        this.setPostUpdateUrlLiveData(postUpdateUrl);
        this.setMediaType(mediaType);

        this.fragmentManager = fragmentManager;

        if (this.currentSelectedGenericModel == null)
            this.currentSelectedGenericModel = new MutableLiveData<>();

    }

    /**
     * Returns false when any required field is unmet. Picture, image set and contract fields count
     * as met only when an icon value model for the same multipart key is in the list, and such a
     * field with no key is not checked. Every other required field asks its model. A field whose
     * required flag is null counts as optional.
     */
    public Boolean isAllRequiredFieldsCompleted() {

        Boolean isToDatePreviewEnabled = Boolean.TRUE;

        List<BaseViewContainerModel> forms = this.getForms();
        for (BaseViewContainerModel model : forms) {
            GenericFormField field = (GenericFormField) model.getAssociatedDataModel();
            if (Boolean.TRUE.equals(field.isRequired())) { // key value is required
                if((field.getFieldType() == GenericFormFieldType.InputImages)
                        || (field.getFieldType() == GenericFormFieldType.InputImage)
                        || (field.getFieldType() == GenericFormFieldType.InputContract)
                ) {
                    String oritinalMultipartKey = field.getMultiPartKey();
                    if(oritinalMultipartKey != null) {
                        Boolean hasFoundMultipartKey = doesMultipartKeyHasImage(field.getMultiPartKey());
                        if(!hasFoundMultipartKey) {
                            // The key was not found in the list
                            isToDatePreviewEnabled = Boolean.FALSE;
                        }
                    }

                } else if(model.isRequiredfulfilled() == false) {
                    isToDatePreviewEnabled = Boolean.FALSE;
                }
            }
        }

        return isToDatePreviewEnabled;
    }

    /**
     * Builds the sections for a new submission and posts them. The order is fixed: caller-supplied
     * sections first, then the sections for each model in list order, then queued signature files.
     * Only fields that have a multipart key are sent.
     */
    public LiveData<RequestResponseResource<String>> postGenericForm() {
        List<MultipartSection> multipartSections = new ArrayList<>();
        if (this.getAdditionalMultipartSections() != null) {
            multipartSections.addAll(this.getAdditionalMultipartSections());
        }

        // One counter is shared by every image set field, so the keys run on across fields:
        // uploaded pictures for "a", "a" and then "b" become "a0", "a1" and "b2".
        Integer imageFieldsIndex = 0;
        for (BaseViewContainerModel model : this.genericModelFieldListLiveData.getValue()) {
            if (model.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField field = (GenericFormField) model.getAssociatedDataModel();


                if (field.getMultiPartKey() != null) {

                    if (model instanceof CustomGenericTextInputModel) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }

                    if (model instanceof CustomGenericFormSpinnerModel) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }
                    if(model instanceof FormViewMultiplePickerModel){
                        // Dropdown pickers are sent only when their value is non-empty; the double
                        // negation reduces to a length check.
                        if(!(model.getInputValue().length() > 0) == false) {
                            MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                            multipartSections.add(multipartSection);
                        }
                    }

                    // Date hints are sent only when they are editable. ShowDate builds them
                    // read-only, so stored dates are not sent back.
                    if (model instanceof CustomFormSelectableTextHintModel) {
                        if(!model.isReadOnly()) {
                            MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                            multipartSections.add(multipartSection);
                        }
                    }

                    if (model instanceof CustomGenericIconValueModel) {
                        // Read-only icon models, which show server images or the bundled file
                        // icon, and models still showing a server image are not uploaded. Only
                        // pictures added on the device are read from their local path and sent.
                        if(!model.isReadOnly() && !isRemoteUri(((CustomGenericIconValueModel) model).getImageUri())) {
                            // The URI's path is read as a local file, and its bytes are sent with
                            // the field's mime type.
                            CustomGenericIconValueModel iconValueModel = ((CustomGenericIconValueModel) model);
                            File file = new File(iconValueModel.getImageUri().getPath());
                            String multipartKeyValue = field.getMultiPartKey();
                            // Image set pictures each get the key plus the running index, because
                            // several share one field; single images and signatures keep the plain
                            // key.
                            if (field.getFieldType().equals(GenericFormFieldType.InputImages)) {
                                multipartKeyValue = field.getMultiPartKey() + imageFieldsIndex;
                                imageFieldsIndex++;
                            }
                            byte[] fileBytes = GeneralUtils.ConvertFileToByteArray(file);
                            MultiPartFile data = new MultiPartFile(multipartKeyValue, fileBytes, field.getMimeType());
                            multipartSections.add(data);
                        }
                    }

                    // Grouped icons are each sent under the key plus their position, counting from
                    // zero within this model, so key "k" with two pictures gives "k0" and "k1".
                    if (model instanceof CustomMultipleIconValueModel) {
                        int idx = 0;
                        for (CustomGenericIconValueModel innerModel : ((CustomMultipleIconValueModel<?>) model).getIconValueModels()) {
                            File file = new File(innerModel.getImageUri().getPath());
                            byte[] fileBytes = GeneralUtils.ConvertFileToByteArray(file);
                            MultiPartFile data = new MultiPartFile(field.getMultiPartKey() + idx, fileBytes, field.getMimeType());
                            multipartSections.add(data);
                            idx++;
                        }
                    }

                    if (model instanceof FormViewDatePickerModel) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }

                    if(model instanceof FormViewToggleModel) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }
                }
            }
        }

        // A single queued signature file keeps its own key, while several get their key plus a
        // running index, so two files keyed "sig" go as "sig0" and "sig1".
        int idx = 0;
        if (this.additionalMultipartFiles != null) {
            if (this.additionalMultipartFiles.size() > 0) {
                if (this.additionalMultipartFiles.size() == 1) {
                    multipartSections.add(this.additionalMultipartFiles.get(0));
                } else {
                    for (MultiPartFile file : this.additionalMultipartFiles) {
                        MultiPartFile tempFile = new MultiPartFile(file.getKey() + idx, file.getFileData(), file.getMimeType());
                        multipartSections.add(tempFile);
                        idx++;
                    }
                }
            }
        }
        // Posts to the URL stored by init.
        return this.genericFormRepository.postGenericForm(this.postUrlLiveData.getValue(), multipartSections);

    }

    @NonNull
    public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate() {
        List<MultipartSection> multipartSections = new ArrayList<>();

        if (this.getAdditionalMultipartSections() != null) {
            multipartSections.addAll(this.getAdditionalMultipartSections());
        }
        for (BaseViewContainerModel model : this.genericModelFieldListLiveData.getValue()) {
            if (model.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField field = (GenericFormField) model.getAssociatedDataModel();


                if (model instanceof CustomGenericTextInputModel) {
                    MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                    multipartSections.add(multipartSection);
                }

                if (model instanceof CustomGenericFormSpinnerModel) {
                    if(model.getInputValue().length() > 0) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }
                }
                if(model instanceof FormViewMultiplePickerModel){
                    if(model.getInputValue().length() > 0) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }
                }

                if (model instanceof CustomFormSelectableTextHintModel) {
                    if(!model.isReadOnly()) {
                        MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                        multipartSections.add(multipartSection);
                    }
                }

                if (model instanceof FormViewDatePickerModel) {
                    MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                    multipartSections.add(multipartSection);
                }

                if(model instanceof FormViewToggleModel) {
                    MultipartSection multipartSection = new MultipartSection(field.getMultiPartKey(), model.getInputValue(), field.getMimeType());
                    multipartSections.add(multipartSection);
                }
            }
        }

        return this.genericFormRepository.postGenericFormUpdate(this.postUpdateUrlLiveData.getValue(), multipartSections);
    }

    /**
     * Creates a new holder on each call, so both posts use the latest list.
     */
    public void setAdditionalMultipartSections(List<MultipartSection> multipartSections) {

        this.additionalMultipartSectionLiveData = new MutableLiveData<>();
        this.additionalMultipartSectionLiveData.setValue(multipartSections);
    }

    /**
     * Creates the holder on first use, so a model can be selected even before init runs.
     */
    public void setCurrentContainerModel(BaseViewContainerModel model) {

        if (this.currentSelectedGenericModel == null) {
            this.currentSelectedGenericModel = new MutableLiveData<>();
        }

        this.currentSelectedGenericModel.setValue(model);
    }

    @NonNull
    public LiveData<List<BaseViewContainerModel>> setupGenericModelFieldList(List<GenericFormField> fields) {

        if (this.genericModelFieldListLiveData == null) {
            this.genericModelFieldListLiveData = new SingleLiveEvent<>();
        }

        List<BaseViewContainerModel> models = new ArrayList<>();
        for (GenericFormField field : fields) {
            // getModelForField returns null for a missing or unhandled type, and for ShowImage or
            // ShowFile with no value. Such fields are left out of the list.
            BaseViewContainerModel model = getModelForField(field);
            if (model != null)
                models.add(model);
        }

        this.genericModelFieldListLiveData.setValue(models);
        return this.genericModelFieldListLiveData;
    }

    /**
     * Replaces the selected field's button with the chosen picture, matching by multipart key,
     * whereas addPictureModel appends. The selected model must be a text button model. The entry's
     * title is the current date in the app locale's medium format.
     */
    public void switchPictureModel(Uri uri) {
        CustomSimpleTextButtonModel<GenericFormField> currentModel = (CustomSimpleTextButtonModel<GenericFormField>) this.getCurrentContainerModel();

        Calendar calendar = Calendar.getInstance();
        String dateString = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);

        // replace the field's model with the image
        CustomGenericIconValueModel<GenericFormField> iconModel = new CustomGenericIconValueModel<>(currentModel.getTitle());
        iconModel.setAssociatedDataModel(currentModel.getAssociatedDataModel());
        iconModel.setImageUri(uri);
        iconModel.setTitle(dateString);
        this.updateGenericModelFieldMap(iconModel);
    }

    /**
     * Makes the same swap as switchPictureModel for a signature image, and has the same
     * requirement that the selected model is a text button model.
     */
    public void switchSignatureModel(Uri uri) {
        CustomSimpleTextButtonModel<GenericFormField> currentModel = (CustomSimpleTextButtonModel<GenericFormField>) this.getCurrentContainerModel();
        Calendar calendar = Calendar.getInstance();
        String dateString = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);
        // replace the field's model with the signature image
        CustomGenericIconValueModel<GenericFormField> iconModel = new CustomGenericIconValueModel<>(currentModel.getTitle());
        iconModel.setAssociatedDataModel(currentModel.getAssociatedDataModel());
        iconModel.setImageUri(uri);
        iconModel.setTitle(dateString);
        this.updateGenericModelFieldMap(iconModel);
    }

    @NonNull
    public LiveData<List<BaseViewContainerModel>> updateGenericModelFieldList(List<GenericFormField> fields) {

        this.setCurrentContainerModel(null);
        if (this.genericModelFieldListLiveData == null) {
            this.genericModelFieldListLiveData = new SingleLiveEvent<>();
        }

        List<BaseViewContainerModel> models = new ArrayList<>();
        List<GenericFormFieldType> keepOriginalModelTYpes = Arrays.asList(GenericFormFieldType.Companion.typesToKeepWhenFormRefresh());
        for (GenericFormField field : fields) {
            if (keepOriginalModelTYpes.contains(field.getFieldType())) {
                models.addAll(getModels(field.getMultiPartKey()));
            } else {
                BaseViewContainerModel model = getModelForField(field);
                if (model != null)
                    models.add(model);
            }
        }

        this.genericModelFieldListLiveData.setValue(models);
        return this.genericModelFieldListLiveData;
    }

    /**
     * Puts the given model in place of every entry whose field has the same multipart key, keeping
     * list positions, and an entry with a null key never matches. Entries whose data is not a
     * GenericFormField are not copied into the new list. The list must be set up, and the model
     * must carry a field.
     */
    public void updateGenericModelFieldMap(BaseViewContainerModel model) {
        List<BaseViewContainerModel> models = new ArrayList<>();

        String multipartKey = ((GenericFormField) model.getAssociatedDataModel()).getMultiPartKey();
        for (BaseViewContainerModel iModel : this.genericModelFieldListLiveData.getValue()) {

            if (iModel.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField field = (GenericFormField) iModel.getAssociatedDataModel();
                if(field.getMultiPartKey() != null && field.getMultiPartKey().equals(multipartKey)) {
                    models.add(model);
                } else {
                    models.add(iModel);
                }
            }
        }
        this.genericModelFieldListLiveData.setValue(models);
    }
}
