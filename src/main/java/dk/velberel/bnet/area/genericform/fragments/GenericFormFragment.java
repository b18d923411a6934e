/*
 * Renders a form described by the server inside a fragment: it loads the form through
 * GenericFormViewModel, turns its field models into views with GenericFormBuilderEngine, and posts
 * the user's answers back. Control starts in getRealView, which creates the observers before the
 * view model so the form LiveData has a listener; handleFormData then wires up the field list, the
 * title and the topbar buttons. Taps on fields arrive in onContainerModelGet, which opens pickers,
 * dialogs, signature screens or downloads depending on the field type. Fields flagged for
 * resubmission send a partial update, and the fields that come back replace the current list.
 * Server statuses 631 and 251 lead to a form refresh or a modal dialog, and all configuration
 * comes from the Model passed to newInstance.
 */
package dk.velberel.bnet.area.genericform.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.NetworkResponse;
import com.ckdroid.dynamicpermissions.PermissionResult;
import com.ckdroid.dynamicpermissions.PermissionUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.MultiDialogClickListener;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.GenericFormBuilderEngine;
import dk.velberel.bnet.area.genericform.GenericFormViewModel;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.area.genericform.helpers.FileManager;
import dk.velberel.bnet.area.genericform.interfaces.OnFormSuccess;
import dk.velberel.bnet.area.genericform.models.GenericCustomAction;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFile;
import dk.velberel.bnet.area.genericform.models.GenericModal;
import dk.velberel.bnet.area.genericform.models.GenericSubmitAction;
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputTabActionMeta;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.reuseable.GenericText;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ImageIntentHandler;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.SimpleDialogBuildUtils;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Implements OnGetContainerModelListener so the builder engine can hand back the model of a
 * touched field. Implements OnDateSetListener so the date picker opened for InputDate fields
 * reports to onDateSet.
 */
public class GenericFormFragment extends BaseFragment implements OnGetContainerModelListener, DatePickerDialog.OnDateSetListener {

    /**
     * Request code passed to ImagePicker for single-picture fields; in onActivityResult this code,
     * like any code other than the multiple-media one, replaces the field's current picture.
     */
    private static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;
    /**
     * Request code for multi-picture fields; onActivityResult adds the picked picture instead of
     * replacing one.
     */
    private static final int INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA = 2;
    private static final String TAG = "generic_form";

    private View mMainView;
    private GenericFormViewModel mViewModel;
    /**
     * Parent that receives every generated field view and custom action button; it is emptied
     * before each rebuild because views are only ever appended to it.
     */
    private LinearLayout mLayoutFormContainer;
    /**
     * The observers are created once in initObservers and reused; each observe call in this class
     * attaches one of them to a LiveData returned by the view model.
     */
    private Observer<RequestResponseResource<GenericForm>> getFormObserver;
    private Observer<List<BaseViewContainerModel>> mFieldListObserver;
    private Observer<RequestResponseResource<String>> mPostFormObserver;
    private Observer<RequestResponseResource<GenericForm>> mPostFormUpdateObserver;
    private ImageIntentHandler imageIntentHandler;
    /**
     * Configuration set by newInstance; most methods read it, so the fragment has to be created
     * through newInstance and not through the bare constructor.
     */
    private Model formModel;

    /**
     * Configuration for one form screen. As a non-static inner class it can only be created with
     * an existing GenericFormFragment as its enclosing instance. Neither constructor sets
     * onFormSuccess, customActions, onlyDigitallySignature or contractFeedbackModel, so the caller
     * assigns those afterwards when they are needed.
     */
    public class Model {
        /**
         * When true, the fragment pops itself after a successful post; handleContract forces it to
         * true before submitting a signed contract.
         */
        public boolean closeWhenSubmitted;
        public String successMessage;
        public OnFormSuccess onFormSuccess;
        public String formPath;
        public String formPathSubmit;
        public String formPathUpdate;
        /**
         * Handed to the view model and used as the NemBornMediaType value when building download
         * URLs for ShowFile fields; it is also forwarded to the contract preview.
         */
        public String formRequestMediaSource;
        /**
         * Null means the server's isSubmittable decides whether the accept button is visible; a
         * non-null value is applied after the server value in handleFormData.
         */
        public Boolean overrideIsSubmittable;
        public List<GenericCustomAction> customActions;
        /**
         * Forwarded to DigitalSignaturePreview for InputContract fields, together with
         * contractFeedbackModel.
         */
        public Boolean onlyDigitallySignature = false;
        public Model contractFeedbackModel;
        /**
         * Takes paths that are already formatted and stores them unchanged.
         */
        public Model(String paramFormPath, String paramFormPathSubmit,
                     String paramFormPathUpdate, String formRequestMediaSource,
                     Boolean overrideIsSubmittable,
                     boolean closeWhenSubmitted,
                     String successMessage) {
            this.formPath = paramFormPath;
            this.formPathSubmit = paramFormPathSubmit;
            this.formPathUpdate = paramFormPathUpdate;
            this.formRequestMediaSource = formRequestMediaSource;
            this.overrideIsSubmittable = overrideIsSubmittable;
            this.closeWhenSubmitted = closeWhenSubmitted;
            this.successMessage = successMessage;
        }

        /**
         * Builds each path by formatting its RequestPath with paramMap. A null RequestPath leaves
         * its field null; for example, a form passed with no update path keeps formPathUpdate
         * null.
         */
        public Model(UrlHandler.RequestPath formPath,
                     UrlHandler.RequestPath formPathSubmit,
                     UrlHandler.RequestPath formPathUpdate,
                     Map<UrlHandler.FormatTypes, String> paramMap,
                     String formRequestMediaSource,
                     Boolean overrideIsSubmittable,
                     boolean closeWhenSubmitted,
                     String successMessage) {
            if (formPath != null) this.formPath = formPath.getFormattedUrl(paramMap);
            if (formPathSubmit != null) this.formPathSubmit = formPathSubmit.getFormattedUrl(paramMap);
            if (formPathUpdate != null) this.formPathUpdate = formPathUpdate.getFormattedUrl(paramMap);
            this.formRequestMediaSource = formRequestMediaSource;
            this.overrideIsSubmittable = overrideIsSubmittable;
            this.closeWhenSubmitted = closeWhenSubmitted;
            this.successMessage = successMessage;
        }
    }

    private void init(Model model) {
        // The configuration is stored only in this field and not in the fragment arguments.
        formModel = model;
    }

    private void initViews() {
        mLayoutFormContainer = mMainView.findViewById(R.id.form_container);
    }

    /**
     * The order matters: initViews must run before any observer touches mLayoutFormContainer, and
     * initObservers must run before initViewModels, which registers getFormObserver and would
     * otherwise pass null.
     */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup group, Bundle savedInstance) {
        mMainView = inflater.inflate(R.layout.fragment_generic_form, group, false);
        initViews();
        initObservers();
        initViewModels();
        initTopbar();
        return mMainView;
    }

    public String getSuccessMessage() {
        return formModel.successMessage;
    }

    /**
     * Returns the closeWhenSubmitted flag, not whether a success message exists.
     */
    public boolean hasResponseText(){
        return formModel.closeWhenSubmitted;
    }

    @Override
    public void normalResume() {
    }

    /**
     * Only creates the observer objects and attaches none of them; they are attached in
     * initViewModels, handleFormData, postForm and postFormUpdate.
     */
    private void initObservers() {
        initObserverGetForm();
        initObserverPostForm();
        initObserverUpdateForm();
        initObserverFieldList();
    }

    private void initViewModels(){
        // The view model is scoped to this fragment and receives all three paths, the media source
        // and the parent fragment manager.
        this.mViewModel = ViewModelProviders.of(this).get(GenericFormViewModel.class);
        this.mViewModel.init(formModel.formPath, formModel.formPathSubmit, formModel.formPathUpdate, formModel.formRequestMediaSource, getParentFragmentManager());
        // Registering the form observer starts the flow that ends in handleFormData on the first
        // successful load.
        this.mViewModel.getGenericForm().observe(this, getFormObserver);
    }

    /**
     * Registers a default accept button that posts the whole form; setupSubmitAction may replace
     * it once the form's submit action is known.
     */
    private void initTopbar() {
        this.topbar = (MenuTopbar) mMainView.findViewById(R.id.form_topbar);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                postForm();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
    }

    private void initObserverPostForm() {
        mPostFormObserver = new Observer<RequestResponseResource<String>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<String> requestResponseResource) {
                if (requestResponseResource != null) {
                    switch (requestResponseResource.getStatus()) {
                        case SUCCESS: {
                            // On success both indicators are cleared: the one on the accept button
                            // here and the activity-wide one just below.
                            topbar.setProgressVisibleOnlyAccept(false);
                            if (imageIntentHandler != null) {
                                imageIntentHandler.cleanPhotoImageFile();
                            }
                            activityCallback.setProgressVisibility(false);

                            // The pop is requested before the toast and the onFormSuccess
                            // callback, so when closeWhenSubmitted is true the callback runs after
                            // removeLastFragment has already been called.
                            if(formModel.closeWhenSubmitted) {
                                activityCallback.removeLastFragment();
                            }

                            // A null or empty success message shows nothing.
                            if(formModel.successMessage != null && !formModel.successMessage.isEmpty()) {
                                Toast.makeText(context, formModel.successMessage, Toast.LENGTH_SHORT).show();
                            }

                            if (formModel.onFormSuccess != null) {
                                formModel.onFormSuccess.onFormSuccess();
                            }
                            break;
                        }
                        case ERROR: {
                            activityCallback.setProgressVisibility(false);
                            handleError(requestResponseResource);
                            break;
                        }
                        case LOADING: {
                            activityCallback.setProgressVisibility(true);
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Status 251 carries a modal description in the body, which showGenericModal displays; 914 is
     * the code shown if that body can't be parsed. Without a body nothing is shown, and the accept
     * button's progress is left as it is. Any other status shows the server message, or
     * general_error when that message is null or empty, and clears the accept progress.
     */
    private void handleError(RequestResponseResource<String> requestResponseResource) {
        if (requestResponseResource.getStatusCode() == 251) {
            if (requestResponseResource.getData() != null) {
                showGenericModal(requestResponseResource.getData(), "914");
            }
        } else {
            String message = requestResponseResource.getMessage();
            if (message == null || message.isEmpty()) {
                message = getString(R.string.general_error);
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            topbar.setProgressVisibleOnlyAccept(false);
        }
    }

    /**
     * Handles replies to postFormUpdate. A returned form only replaces the field list in the view
     * model; the layout itself is rebuilt only by the field-list and get-form observers, never
     * here.
     */
    private void initObserverUpdateForm() {
        mPostFormUpdateObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(RequestResponseResource<GenericForm> resource) {
                if(resource != null) {
                    switch (resource.getStatus()) {
                        case SUCCESS: {
                            activityCallback.setProgressVisibility(false);
                            if (resource.getData() != null) {
                                mViewModel.updateGenericModelFieldList(resource.getData().getFields());
                            } else {
                                // A successful update with no form body shows
                                // NO_FORM_RETURNED_ON_UPDATE, and the current fields stay
                                // unchanged.
                                AlertManager.showErrorCode(context, AlertManager.ErrorCode.NO_FORM_RETURNED_ON_UPDATE);
                            }
                            break;
                        }
                        case ERROR: {
                            // The progress indicator shown on LOADING is hidden on error here.
                            activityCallback.setProgressVisibility(false);
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case LOADING: {
                            activityCallback.setProgressVisibility(true);
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Rebuilds the whole form on every new list. While the current field is a text input the
     * rebuild is skipped, so the view being edited stays in place.
     */
    private void initObserverFieldList() {
        mFieldListObserver = new Observer<List<BaseViewContainerModel>>() {
            @Override
            public void onChanged(@Nullable List<BaseViewContainerModel> baseViewContainerModels) {
                if (baseViewContainerModels != null) {
                    if (mViewModel.getCurrentContainerModel() instanceof CustomGenericTextInputModel) {
                        return;
                    }
                    mLayoutFormContainer.removeAllViews();
                    buildFormFromDataFields(baseViewContainerModels);
                }
            }
        };
    }

    /**
     * Hides the activity progress at the start of every emission and shows it again only for
     * LOADING. The first successful load goes through handleFormData; later loads redraw from the
     * view model's stored forms without rewiring the topbar.
     */
    private void initObserverGetForm() {
        this.getFormObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<GenericForm> genericFormRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (genericFormRequestResponseResource != null) {
                    switch (genericFormRequestResponseResource.getStatus()) {
                        case SUCCESS: {
                            if (genericFormRequestResponseResource.getData() != null) {
                                // An empty or null form list in the view model marks the first
                                // load; after that the stored forms are drawn instead of the fresh
                                // data.
                                if (mViewModel.getForms() == null || mViewModel.getForms().isEmpty()) {
                                    handleFormData(genericFormRequestResponseResource.getData());
                                } else {
                                    // Rebuilding while a text input is active would drop its focus
                                    if (!(mViewModel.getCurrentContainerModel() instanceof CustomGenericTextInputModel)) {
                                        mLayoutFormContainer.removeAllViews();
                                        buildFormFromDataFields(mViewModel.getForms());
                                    }
                                }
                            }
                            break;
                        }
                        case ERROR:
                            // Status 631 returns a form whose fields replace the current list; if
                            // the data is missing, NO_FORM_RETURN_WITH_RESPONSE_REFRESH_CODE is
                            // shown. Any other error status is shown as UNKNOWN_FORM_ERROR
                            // together with its status code.
                            if (genericFormRequestResponseResource.getStatusCode() == 631) {
                                if (genericFormRequestResponseResource.getData() != null) {
                                    mViewModel.updateGenericModelFieldList(genericFormRequestResponseResource.getData().getFields());
                                } else {
                                    AlertManager.showErrorCode(context, AlertManager.ErrorCode.NO_FORM_RETURN_WITH_RESPONSE_REFRESH_CODE);
                                }
                            } else {
                                AlertManager.showErrorCode(context, AlertManager.ErrorCode.UNKNOWN_FORM_ERROR, genericFormRequestResponseResource.getStatusCode());
                            }

                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }

            }
        };
    }


    /**
     * Entry point for a freshly received form; it is also reused when an action request returns
     * status 631. Each call observes a new field-list LiveData with mFieldListObserver, stores the
     * extra multipart sections and sets the title. It then queues the setup of the submit and back
     * buttons on the main looper.
     */
    private void handleFormData(GenericForm genericForm) {
        this.mViewModel.setAdditionalMultipartSections(genericForm.getAdditionalMultiPartSectionValues());
        this.mViewModel.setupGenericModelFieldList(genericForm.getFields()).observe(this, mFieldListObserver);
        setupFormTitle(genericForm.getFormTitle());
        setupSubmitAction(genericForm.getSubmitAction(), genericForm.isSubmittable());
        setupBackAction(genericForm.getBackAction());
        toggleSubmittable(genericForm.isSubmittable());
        // A non-null override is applied after the server value within this method.
        if(formModel.overrideIsSubmittable != null) {
            toggleSubmittable(formModel.overrideIsSubmittable);
        }
    }

    /**
     * Posted to the main looper, so the button is set up after the current message has finished.
     * With a submit action, the right button sends that action's decoded path through
     * handleRequestAction instead of posting the form, and its title falls back to the approve
     * string when the action has none. Without an action, the default accept button that posts the
     * form is registered again. The runnable ends by setting the right button's visibility from
     * the isSubmittable value it was given.
     */
    private void setupSubmitAction(final GenericSubmitAction action, final Boolean isSubmittable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (action != null) {
                    MenuTopbar.MenuButtonType btnType = MenuTopbar.MenuButtonType.CUSTOM_TITLE;
                    btnType.title = action.getActionTitle() != null ? action.getActionTitle().getText(context) : context.getString(R.string.generic_form_controller_approve_button);
                    topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
                        @Override
                        public void onMenuRightClick() {
                            handleRequestAction(action.getDecodedActionPath());
                        }
                    }, btnType);
                } else {
                    topbar = (MenuTopbar) mMainView.findViewById(R.id.form_topbar);
                    topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
                        @Override
                        public void onMenuRightClick() {
                            postForm();
                        }
                    }, MenuTopbar.MenuButtonType.ACCEPT);
                }
                toggleSubmittable(isSubmittable);

            }
        });
    }

    /**
     * Acts only on the main thread; when called from any other thread it changes nothing. The
     * runnable that setupSubmitAction posts calls it again on the main looper.
     */
    private void toggleSubmittable(boolean isSubmittable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            topbar.setRightVisibility(isSubmittable);
        }
    }

    /**
     * Also posted to the main looper. With a back action, the left button runs the action's
     * decoded path through handleRequestAction, with the back string as fallback title; without
     * one, the left button is hidden.
     */
    private void setupBackAction(final GenericSubmitAction action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (action != null) {
                    MenuTopbar.MenuButtonType btnType = MenuTopbar.MenuButtonType.CUSTOM_TITLE;
                    btnType.title = action.getActionTitle() != null ? action.getActionTitle().getText(context) : context.getString(R.string.generic_form_controller_back_button);
                    topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
                        @Override
                        public void onMenuLeftClick() {
                            handleRequestAction(action.getDecodedActionPath());
                        }
                    }, btnType);
                } else {
                    topbar.setLeftVisibility(false);
                }
            }
        });
    }

    /**
     * A missing title clears the topbar title instead of keeping the one from a previous form.
     */
    private void setupFormTitle(GenericText genericText) {
        if (genericText != null) {
            topbar.setTitle(genericText.getText(context));
        } else {
            topbar.setTitle("");
        }
    }

    /**
     * Sends an action path and handles the reply. Only status 200 closes the fragment; other
     * success codes just hide the progress. Errors go to handleActionErrorCodes with 917 as the
     * fallback code. Callers pass a path that is already URL-decoded.
     */
    private void handleRequestAction(String actionPath) {
        activityCallback.setProgressVisibility(true);
        new VolleyFeedHandles(context).genericTabActionRequest(actionPath, new NetworkListener<NetworkResponse>() {
            @Override
            public void onError(String error, int statusCode, byte[] data) {
                activityCallback.setProgressVisibility(false);
                handleActionErrorCodes(statusCode, data, "917");
            }

            @Override
            public void acceptResponse(NetworkResponse networkResponse) {
                activityCallback.setProgressVisibility(false);
                switch (networkResponse.statusCode) {
                    case 200: {
                        activityCallback.removeLastFragment();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shared error routing for action and modal requests. With 631 the body is a full form and
     * goes through handleFormData, so the title, buttons and field list are all set up again. With
     * 251 the body is shown as a modal. Any other status shows the caller's code; for example, a
     * failed tab action returning 500 shows 917.
     */
    private void handleActionErrorCodes(int statusCode, byte[] data, String errorCode) {
        switch (statusCode) {
            case 631: {
                // The body is read as UTF-8 JSON before Gson maps it onto GenericForm.
                String jsonData = new String(data, StandardCharsets.UTF_8);
                GenericForm genericForm = new Gson().fromJson(jsonData, GenericForm.class);
                handleFormData(genericForm);
                break;
            }
            case 251: {
                if (data != null) {
                    showGenericModal(new String(data, StandardCharsets.UTF_8), errorCode);
                }
                break;
            }
            default: {
                AlertManager.showErrorCode(context, errorCode);
            }
        }
    }

    /**
     * Parses the JSON into a GenericModal and shows it as a choice picker. A null JSON string
     * shows nothing. If parsing throws, the caller's code is shown, and because genericModal then
     * stays null, code 915 is shown as well.
     */
    private void showGenericModal(String json, String errorCode) {
        if (json != null) {
            GenericModal genericModal = null;
            Gson gson = new GsonBuilder().create();
            try {
                genericModal = gson.fromJson(json, GenericModal.class);
            } catch (Exception e) {
                AlertManager.showErrorCode(context, errorCode);
            }
            if (genericModal != null) {
                AlertManager.showGenericModalPicker(context, genericModal, new AlertManager.OnAlertSelectedChoice() {
                    @Override
                    public void onChoice(@Nullable Object choice) {
                        // Choices of any other type are ignored.
                        if (choice instanceof GenericModal.ModalAnswer) {
                            GenericModal.ModalAnswer modalAnswer = (GenericModal.ModalAnswer) choice;
                            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);
                            switch (modalAnswer.getType()) {
                                // NavigateBack only pops this fragment; no request is sent.
                                case NavigateBack: {
                                    activityCallback.removeLastFragment();
                                    break;
                                }
                                // The answer's metadata is JSON for a ModalAnswerRequestMeta. Its
                                // URL is URL-decoded and sent with the given request method. A
                                // successful reply does nothing, errors are routed with 910, and
                                // any exception while parsing, decoding or starting the request
                                // shows 912.
                                case Request: {
                                    try {
                                        Gson gson = new GsonBuilder().create();
                                        GenericModal.ModalAnswerRequestMeta modalAnswerRequestMeta = gson.fromJson(modalAnswer.getMetadata(), GenericModal.ModalAnswerRequestMeta.class);
                                        String decodedAction = URLDecoder.decode(modalAnswerRequestMeta.getUrl(), StandardCharsets.UTF_8.name());

                                        new VolleyFeedHandles(context).genericModalRequest(decodedAction, modalAnswerRequestMeta.getRequestMethod(), new NetworkListener<String>() {
                                            @Override
                                            public void onError(String error, int statusCode, byte[] data) {
                                                handleActionErrorCodes(statusCode, data, "910");
                                            }

                                            @Override
                                            public void acceptResponse(String response) {

                                            }
                                        });
                                    } catch (Exception e) {
                                        AlertManager.showErrorCode(context, "912");
                                    }
                                    break;
                                }
                                // Works the same as Request, but a successful reply pops this
                                // fragment; errors are routed with 911 and exceptions show 913.
                                case RequestWithBackNavigation: {
                                    Gson gson = new GsonBuilder().create();
                                    try {
                                        GenericModal.ModalAnswerRequestMeta modalAnswerRequestMeta = gson.fromJson(modalAnswer.getMetadata(), GenericModal.ModalAnswerRequestMeta.class);
                                        String decodedAction = URLDecoder.decode(modalAnswerRequestMeta.getUrl(), StandardCharsets.UTF_8.name());
                                        volleyFeedHandles.genericModalRequest(decodedAction, modalAnswerRequestMeta.getRequestMethod(), new NetworkListener<String>() {
                                            @Override
                                            public void onError(String error, int statusCode, byte[] data) {
                                                handleActionErrorCodes(statusCode, data, "911");
                                            }

                                            @Override
                                            public void acceptResponse(String response) {
                                                activityCallback.removeLastFragment();
                                            }
                                        });
                                    } catch (Exception e) {
                                        AlertManager.showErrorCode(context, "913");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
            } else {
                AlertManager.showErrorCode(context, "915");
            }
        }
    }

    /**
     * Callbacks are attached before the views are built, so each view the engine creates already
     * has its model's listener. The engine gets this fragment as its OnGetContainerModelListener.
     * Callers must empty mLayoutFormContainer first, since views are only appended.
     */
    private void buildFormFromDataFields(List<BaseViewContainerModel> fieldList) {
        registerUserInputCallback(fieldList);
        GenericFormBuilderEngine genericFormBuilderEngine = new GenericFormBuilderEngine(context, GenericFormFragment.this);
        List<View> views = genericFormBuilderEngine.getViewForModels(fieldList);
        for (View view : views) {
            mLayoutFormContainer.addView(view);
        }
        // Custom actions from the Model are appended after the fields as text buttons. Each is
        // built by an engine bound to the action's own listener instead of this fragment, and the
        // action is stored as the button's associated data.
        if(formModel.customActions != null) {
            for(GenericCustomAction customAction : formModel.customActions){
                GenericFormBuilderEngine tabActionEngine = new GenericFormBuilderEngine(context, customAction.getListener());
                CustomSimpleTextButtonModel buttonModel = new CustomSimpleTextButtonModel(customAction.getActionTitle(), null);
                buttonModel.setAssociatedDataModel(customAction);
                View customActionView = tabActionEngine.getConvertedView(buttonModel);
                mLayoutFormContainer.addView(customActionView);
            }
        }
    }

    /**
     * Attaches input-change callbacks by model type; models of other types are left untouched.
     * Only fields whose GenericFormField has shouldResubmit set trigger postFormUpdate.
     */
    private void registerUserInputCallback(List<BaseViewContainerModel> modelList) {
        for (final BaseViewContainerModel model : modelList) {
            if (model instanceof CustomGenericFormSpinnerModel) {
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object data, FormViewInputChangeType inputChangeType) {
                        // Spinners react only to USER changes, so a value set with any other
                        // change type doesn't send an update.
                        if (inputChangeType == FormViewInputChangeType.USER) {
                            if (containerModel.getAssociatedDataModel() instanceof GenericFormField && ((GenericFormField) containerModel.getAssociatedDataModel()).getShouldResubmit()) {
                                postFormUpdate();
                            }
                        }
                    }
                });
            } else if (model instanceof CustomFormSelectableTextHintModel) {
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object data, FormViewInputChangeType inputChangeType) {
                        // Input changes on this field type need no reaction
                    }
                });
            } else if (model instanceof FormViewMultiplePickerModel) {
                // Multiple pickers, and date pickers below, resubmit on any change type, not only
                // USER ones.
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object data, FormViewInputChangeType inputChangeType) {
                        if (containerModel.getAssociatedDataModel() instanceof GenericFormField && ((GenericFormField) containerModel.getAssociatedDataModel()).getShouldResubmit()) {
                            postFormUpdate();
                        }
                    }
                });
            } else if (model instanceof FormViewDatePickerModel) {
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object data, FormViewInputChangeType inputChangeType) {
                        if (containerModel.getAssociatedDataModel() instanceof GenericFormField && ((GenericFormField) containerModel.getAssociatedDataModel()).getShouldResubmit()) {
                            postFormUpdate();
                        }
                    }
                });
            }
        }
    }


    private List<BaseViewContainerModel> getFormMetaData() {
        List<BaseViewContainerModel> testReturn = new ArrayList<>();
        return testReturn;
    }


    /**
     * Receives ImagePicker results; resultCode -1 is Activity.RESULT_OK, so cancelled picks are
     * ignored. The picked content Uri is resolved to a file path, and a null path aborts with no
     * message. The path is parsed back into a Uri and added or switched in the view model
     * depending on the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            String path = MediaUtil.Companion.getPathFromImagePicker(context, data.getData());
            if (path == null) {
                return;
            }
            Uri uri = Uri.parse(path);
            if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) {
                mViewModel.addPictureModel(uri);
            } else {
                mViewModel.switchPictureModel(uri);
            }
        }
    }


    /**
     * Reads the action path from the field's JSON metadata, URL-decodes it and sends it through
     * handleRequestAction, which hides the progress when the request answers.
     */
    private void handleInputTabAction(GenericFormField genericFormField){
        activityCallback.setProgressVisibility(true);
        Gson gson = new Gson();
        FormFieldInputTabActionMeta actionTabMeta = gson.fromJson(genericFormField.getMetadata(), FormFieldInputTabActionMeta.class);
        if(actionTabMeta.getActionPath() != null){
            try {
                String decodedAction = URLDecoder.decode(actionTabMeta.getActionPath(), StandardCharsets.UTF_8.name());
                handleRequestAction(decodedAction);
            }catch (Exception e){

            }
        }
    }

    /**
     * Called when a field view is used. The model is stored as current first: the observers read
     * it to skip rebuilds during text input, and onDateSet reads it to know which field receives
     * the picked date. Only models backed by a GenericFormField are dispatched by field type, and
     * unmatched types do nothing.
     */
    @Override
    public void onContainerModelGet(BaseViewContainerModel viewContainerModel) {
        this.mViewModel.setCurrentContainerModel(viewContainerModel);
        if(viewContainerModel.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField genericFormField = (GenericFormField) viewContainerModel.getAssociatedDataModel();
            switch (genericFormField.getFieldType()) {
                // For image fields, the add button opens the picker, and the request code decides
                // between replacing and adding. Tapping an existing image offers view and delete.
                case InputImage: {
                    if (viewContainerModel instanceof CustomSimpleTextButtonModel) {
                        handleImageIntent((CustomSimpleTextButtonModel) viewContainerModel, genericFormField, INTENT_REQUEST_CHOOSE_MEDIA, false);
                    } else {
                        handleImageClicked(viewContainerModel, genericFormField);
                    }
                    break;
                }
                case InputImages: {
                    if (viewContainerModel instanceof CustomSimpleTextButtonModel) {
                        handleImageIntent((CustomSimpleTextButtonModel) viewContainerModel, genericFormField, INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA, true);
                    } else {
                        handleImageClicked(viewContainerModel, genericFormField);
                    }
                    break;
                }
                // For signatures, the button opens a drawing screen. On acceptance the bitmap is
                // written to disk, its Uri replaces the field's signature model, and the drawing
                // screen is popped. Tapping an existing signature offers view and delete.
                case InputSignature: {
                    if (viewContainerModel instanceof CustomSimpleTextButtonModel) {
                        DigitalSignatureFragment.OnSignatureDone onSignatureDone = new DigitalSignatureFragment.OnSignatureDone() {
                            @Override
                            public void onSignatureAccepted(@org.jetbrains.annotations.Nullable Bitmap signatureBitmap) {
                                // The view model keeps the Uri of the saved file, not the bitmap
                                // itself.
                                Uri savedBitmap = FileManager.Companion.writeBitmapToDisc(signatureBitmap, context);
                                mViewModel.switchSignatureModel(savedBitmap);
                                activityCallback.removeLastFragment();
                            }
                        };
                        DigitalSignatureFragment digitalSignatureFragment = DigitalSignatureFragment.newInstance(onSignatureDone);
                        activityCallback.switchFragment(digitalSignatureFragment);
                    } else {
                        handleImageClicked(viewContainerModel, genericFormField);
                    }
                    break;
                }
                // ShowImage fields are read-only, so only the view option is offered.
                case ShowImage: {
                    DialogItemModel viewItem = getViewItemDialogItem();

                    ArrayList<DialogItemModel> choices = new ArrayList<>();
                    choices.add(viewItem);

                    buildInputImageAttachmentChoiceDialog(viewContainerModel, choices);
                    break;
                }
                // The field's default value holds GenericFormFile JSON. The download name joins
                // file name and extension directly, so "report" and ".pdf" give "report.pdf". The
                // URL is GET_FILE_URL formatted with the file id and formRequestMediaSource.
                case ShowFile: {
                    String formFileJson = genericFormField.getDefaultValue();
                    Gson gson = new Gson();
                    GenericFormFile genericFormFile = gson.fromJson(formFileJson, GenericFormFile.class);
                    BaseAttachment baseAttachment = new FeedAttachment();

                    baseAttachment.FileName = genericFormFile.getFileName() + genericFormFile.getExtension();
                    FileAttachmentDownloadManager fileAttachmentDownloadManager = new FileAttachmentDownloadManager(context);
                    HashMap<UrlHandler.FormatTypes, String> mapUrlData = new HashMap<>();
                    mapUrlData.put(UrlHandler.FormatTypes.ObjectId, genericFormFile.getId());
                    mapUrlData.put(UrlHandler.FormatTypes.NemBornMediaType, formModel.formRequestMediaSource);
                    String url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(mapUrlData);

                    fileAttachmentDownloadManager.downloadFileAndLaunch(baseAttachment, url);
                    break;
                }
                // The date limits come from the field metadata, and this fragment is the dialog's
                // listener, so a pick ends in onDateSet.
                case InputDate: {
                    FormFieldInputDateMeta meta = new Gson().fromJson(genericFormField.getMetadata(), FormFieldInputDateMeta.class);
                    SimpleDialogBuildUtils.buildDatePickerDialog(context, this, meta);
                    break;
                }
                // Text and numeric values are copied into the view model's field map on each
                // callback.
                case InputText:
                case InputNumeric: {
                    mViewModel.updateGenericModelFieldMap(viewContainerModel);
                    break;
                }
                // Toggles send a partial update only when the field asks for resubmission.
                case InputTrueFalse: {
                    if (genericFormField.getShouldResubmit()) {
                        postFormUpdate();
                    }
                    break;
                }
                case InputTabAction: {
                    if(viewContainerModel instanceof CustomSimpleTextButtonModel){
                        if(viewContainerModel.getAssociatedDataModel() instanceof GenericFormField) {
                            handleInputTabAction((GenericFormField) viewContainerModel.getAssociatedDataModel());
                        }
                    }
                    break;
                }
                // The default value holds the generated contract file. Code 100 is shown only when
                // both the extension and the file name are empty; either one being set is enough
                // to open the preview.
                case InputContract: {
                    String formFileJson = genericFormField.getDefaultValue();
                    Gson gson = new Gson();
                    GenericFormFile generatedContractFormFile = gson.fromJson(formFileJson, GenericFormFile.class);
                    if(TextUtils.isEmpty(generatedContractFormFile.getExtension()) && TextUtils.isEmpty(generatedContractFormFile.getFileName())){
                        AlertManager.showErrorCode(context, "100");
                    }else {
                        DigitalSignaturePreview.Model model = new DigitalSignaturePreview.Model(generatedContractFormFile, new DigitalSignaturePreview.OnContractSigningComplete() {
                            @Override
                            public void onSignatureAccepted(@NotNull DigitalSignaturePreview.SignType signType, @NotNull List<String> filePaths, @NotNull Object data) {
                                // The field is passed to the preview as its data and comes back
                                // here. An empty path list shows the general error instead of
                                // submitting.
                                if(filePaths.size() > 0) {
                                    handleContract(signType, filePaths, data);
                                }else{
                                    Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, genericFormField, formModel.formRequestMediaSource, formModel.onlyDigitallySignature, formModel.contractFeedbackModel);
                        DigitalSignaturePreview signatureFragment = DigitalSignaturePreview.Companion.newInstance(model);
                        activityCallback.switchFragment(signatureFragment);
                    }
                    break;
                }
                default: {
                }
            }
        }
    }

    /**
     * Turns a signed contract into multipart files and submits the form. Earlier signature files
     * are cleared first, so signing again doesn't pile up entries. Photo signing stores each path
     * under the metadata's images key, digital signing under its signature key, both with the
     * field's MIME type; three contract photos, for example, give three entries under the images
     * key. Null or unparsable metadata hides the progress and shows the general error.
     */
    private void handleContract(DigitalSignaturePreview.SignType signType, List<String> filePath, Object data) {
        activityCallback.setProgressVisibility(true);
        GenericFormField genericFormField = (GenericFormField) data;
        String metaData = genericFormField.getMetadata();
        if(metaData != null) {
            GenericformInputContractMetadata meta = new Gson().fromJson(metaData, GenericformInputContractMetadata.class);
            if(meta != null) {
                mViewModel.clearSignatureFiles();
                for (String imagePath : filePath) {
                    switch (signType) {
                        case photo_of_contract: {
                            mViewModel.addSignatureFile(meta.getInputImagesMultipartKey(), imagePath, genericFormField.getMimeType());
                            break;
                        }
                        case digitally: {
                            mViewModel.addSignatureFile(meta.getInputSignatureMultipartKey(), imagePath, genericFormField.getMimeType());
                            break;
                        }
                    }
                }
                // The form is forced to close after a successful post, the preview screen is
                // popped, and only then is the form posted; postForm still checks the required
                // fields.
                formModel.closeWhenSubmitted = true;
                activityCallback.removeLastFragment();
                postForm();
            }else{
                activityCallback.setProgressVisibility(false);
                Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        }else{
            activityCallback.setProgressVisibility(false);
            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests media permissions before opening the picker, with 123 as the permission request
     * code. Below TIRAMISU it asks for write access to external storage; from TIRAMISU on it asks
     * for read access to images and video. Only ALLOWED opens the picker, whose result comes back
     * to onActivityResult with the given requestCode. A permanent denial shows advice, and any
     * other status returns without opening the picker.
     */
    private void handleImageIntent(CustomSimpleTextButtonModel simpleTextButtonModel, GenericFormField genericFormField, int requestCode, boolean allowMultiple) {
        PermissionResult permissionResult;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionResult = PermissionUtils.Companion.checkAndRequestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, false);
        } else {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionResult = PermissionUtils.Companion.checkAndRequestPermissions(getActivity(), permissions, 123, false);
        }
        switch (permissionResult.getFinalStatus()) {
            case ALLOWED: {
                ImagePicker.with(GenericFormFragment.this).start(requestCode);
                break;
            }
            case DENIED_PERMANENTLY: {
                AlertManager.showPermissionAdviceMediaAndFiles(context);
                break;
            }
            default:
                break;
        }
    }

    /**
     * View is listed before delete in the dialog.
     */
    private void handleImageClicked(final BaseViewContainerModel viewModel,  GenericFormField genericFormField) {
        DialogItemModel deleteItem = getDeleteDialogItem();
        DialogItemModel viewItem = getViewItemDialogItem();

        ArrayList<DialogItemModel> choices = new ArrayList<>();
        choices.add(viewItem);
        choices.add(deleteItem);

        buildInputImageAttachmentChoiceDialog(viewModel, choices);
    }

    /**
     * The identifier is the localized show label, and handleAttachmentChoice matches on that same
     * string.
     */
    private DialogItemModel getViewItemDialogItem() {
        DialogItemModel viewItem = new DialogItemModel();
        viewItem.setColorResource(context.getResources().getColor(R.color.azure_blue));
        viewItem.setIdentifier(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        viewItem.setName(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        return viewItem;
    }

    /**
     * Builds the action sheet for an attachment; item clicks go to an ItemClickRouter created with
     * this fragment, the model and the dialog.
     */
    private void buildInputImageAttachmentChoiceDialog(final BaseViewContainerModel viewModel, ArrayList<DialogItemModel> choices) {
        final CustomMultipleChoiceDialog choiceDialog = new CustomMultipleChoiceDialog(context);
        choiceDialog.init(choices, getString(R.string.more_menu_user_administration_action_sheet_role_actions));

        AdapterView.OnItemClickListener choiceListener = new ItemClickRouter(this, viewModel, choiceDialog, 0);
        choiceDialog.setListViewListener(choiceListener);
        choiceDialog.show();

    }

    /**
     * Opens a single local image in MiniGalleryActivity. The model must be a
     * CustomGenericIconValueModel, because its image Uri is read through a cast. A random .jpg
     * name serves as both file name and title. The one-item list is saved to preferences under
     * miniGalleryWrite instead of travelling in the intent, which carries only index 0 and
     * showDots false.
     */
    private void startViewImageIntent(BaseViewContainerModel viewModel) {
        MediaItem mediaItemForManager = new MediaItem();
        String fileName = UUID.randomUUID().toString() + ".jpg";
        mediaItemForManager.setDescription("");
        mediaItemForManager.setFileName(fileName);
        mediaItemForManager.setFileSize(1L);
        mediaItemForManager.setLocal(true);
        mediaItemForManager.setImageUrl(((CustomGenericIconValueModel) viewModel).getImageUri().toString());
        mediaItemForManager.setUploadDate(new Date());
        mediaItemForManager.setType(MediaItem.MediaType.Image);
        mediaItemForManager.setTitle(fileName);
        ArrayList<MediaItem> mediaItemArrayList = new ArrayList<>();

        mediaItemArrayList.add(mediaItemForManager);
        Intent intent = new Intent(context, MiniGalleryActivity.class);
        PrefUtils.saveSerializeable(context, "miniGalleryWrite", mediaItemArrayList);
        intent.putExtra("index", mediaItemArrayList.indexOf(mediaItemForManager));
        intent.putExtra("showDots", false);
        context.startActivity(intent);
    }

    /**
     * Identified by the localized delete label, which handleAttachmentChoice matches.
     */
    private DialogItemModel getDeleteDialogItem() {
        DialogItemModel deleteAction = new DialogItemModel();
        deleteAction.setColorResource(context.getResources().getColor(R.color.closedRed));
        deleteAction.setIdentifier(getString(R.string.Slet));
        deleteAction.setName(getString(R.string.Slet));
        return deleteAction;
    }

    /**
     * The picture is removed only through the confirm button, which deletes the model's picture in
     * the view model.
     */
    private void buildConfirmDeleteDialog(final BaseViewContainerModel viewModel) {
        String title = getString(R.string.generic_form_controller_alert_delete_image_title);
        String messageResource = context.getString(R.string.generic_form_controller_alert_delete_image_message);
        String yesAction = getString(R.string.generic_form_controller_alert_delete_image_action_yes);
        String noAction = getString(R.string.generic_form_controller_alert_delete_image_action_no);

        CustomMessageDialog customMessageDialog = new CustomMessageDialog(context, title, messageResource);
        customMessageDialog.setPositiveButton(yesAction, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mViewModel.deletePictureModel(viewModel);
            }
        });
        customMessageDialog.setNegativeButton(noAction, new MultiDialogClickListener(2));
        customMessageDialog.show();
    }


    public static void onDeleteConfirmClick(DialogInterface dialogInterface, int choice) {
        confirmDeleteDialogAction(dialogInterface, choice);
    }

    private static void confirmDeleteDialogAction(DialogInterface dialogInterface, int choice) {
    }

    /**
     * Static entry point that forwards a choice-list click to handleAttachmentChoice on the given
     * fragment.
     */
    public static void onAttachmentChoiceItemClick(GenericFormFragment genericFormFragment, BaseViewContainerModel viewModel, CustomMultipleChoiceDialog dialog, AdapterView adapterView, View view, int index, long l) {
        genericFormFragment.handleAttachmentChoice(viewModel, dialog, adapterView, view, index, l);
    }

    /**
     * The selected item is matched by identifier against the delete and show labels; any other
     * identifier only dismisses. The dialog is dismissed in every case, after the follow-up dialog
     * or activity has been started.
     */
    private void handleAttachmentChoice(BaseViewContainerModel viewModel, CustomMultipleChoiceDialog dialog, AdapterView adapterView, View view, int index, long l) {
        DialogItemModel dialogChoiceSelected = (DialogItemModel) adapterView.getItemAtPosition(index);
        if (dialogChoiceSelected.getIdentifier().equals(getString(R.string.Slet))) {
            buildConfirmDeleteDialog(viewModel);
        } else if (dialogChoiceSelected.getIdentifier().equals(getString(R.string.generic_form_controller_image_actionsheet_action_show))) {
            startViewImageIntent(viewModel);
        }
        dialogChoiceSelected.getName();
        dialog.dismiss();
    }

    /**
     * Fills the current field with the picked day; the month keeps DatePicker's zero-based
     * numbering and is passed to DateUtil as received. It makes a server value in the pattern
     * below using Config.locale, and a display value in the app locale. The current container
     * model must be the CustomFormSelectableTextHintModel that was opened for InputDate: its hint
     * shows the display date, its value data holds the server date, and the field map is then
     * updated.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = DateUtil.getSetCalendar(year, month, dayOfMonth);
        String dateFormatFromApi = "yyyy-MM-dd'T'HH:mm:ss";
        String serverDate = DateUtil.getFormattedDateStringFromCalendar(dateFormatFromApi, Config.locale, calendar);
        String visualDate = DateUtil.getDeviceLocaleFormattedDateString(2, LocaleUtils.getAppLocale(), calendar);

        CustomFormSelectableTextHintModel viewModel = (CustomFormSelectableTextHintModel) mViewModel.getCurrentContainerModel();
        viewModel.setButtonHint(visualDate);
        viewModel.setValueData(serverDate);
        mViewModel.updateGenericModelFieldMap(viewModel);
    }

    private void handleBackAction() {

    }

    /**
     * Posts only when every required field is complete; otherwise the accept button's progress is
     * cleared and an alert asks for the missing fields. Replies go to mPostFormObserver.
     */
    private void postForm() {
        if (mViewModel.isAllRequiredFieldsCompleted()) {
            mViewModel.postGenericForm().observe(this, mPostFormObserver);
        } else {
            topbar.setProgressVisibleOnlyAccept(false);
            AlertManager.showGenericFormPleaseCompleteAllRequiredFields(context);
        }
    }

    /**
     * Sends the current values as a partial update without the required-field check; replies go to
     * mPostFormUpdateObserver.
     */
    private void postFormUpdate() {
        mViewModel.postGenericFormUpdate().observe(this, mPostFormUpdateObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when a photo handler exists.
        if (imageIntentHandler != null) {
            imageIntentHandler.cleanPhotoImageFile();
        }
    }

    /**
     * The way to create this fragment: the Model is stored before any view is built, and
     * getRealView and the observers read it.
     */
    public static GenericFormFragment newInstance(Model model) {
        GenericFormFragment fragment = new GenericFormFragment();
        fragment.init(model);
        return fragment;
    }
}
