/*
 * Lists a child's vouchers and opens the generic form to view an existing voucher or create a new
 * one. newInstance or setChild stores the child through init, and onViewCreated then sets up the
 * toolbar, builds the list observer and binds the view model, in that order. Tapping a row opens
 * that voucher's form by its id. The toolbar add button asks the view model for voucher types: one
 * type opens a new form straight away, and several are offered in a chooser dialog first. Each
 * observer hides the progress indicator on every emission and shows it again only while the status
 * is LOADING.
 */
package dk.velberel.bnet.fragments.voucher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.MediaSource;
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.translation.TranslationManager;
import dk.velberel.bnet.viewmodels.voucher.VoucherViewModel;
import dk.velberel.bnet.views.CustomIconValueView;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VoucherListFragment extends BaseGenericFormListFragment implements ChildConsumer
{
    private Observer<CustomEmptyListModel> mEmptyModelObserver;
    private VoucherViewModel mViewModel;
    /**
     * The child whose vouchers are shown. It is set by init, or rebuilt from the arguments in
     * initViewModels, and both of its ids are read whenever a form is opened.
     */
    private UserObjectModel selectedUserObjectModel;
    private Observer<RequestResponseResource<List<FormListItemModel>>> mVoucherListItemObserver;
    private Observer<RequestResponseResource<List<FormListItemModel>>> mVoucherTypesObserver;

    /**
     * A null model clears the selected child but leaves any earlier arguments untouched.
     */
    private void init(UserObjectModel model)
    {
        selectedUserObjectModel = model;
        // Only the ids go into the arguments, as the child behind the model is not serializable;
        // the list and the forms need nothing else.
        if(model != null)
        {
            Bundle args = new Bundle();
            args.putInt("userObjectId", model.getUserObjectId());
            args.putInt("institutionObjectId", model.getInstitutionObjectId());
            setArguments(args);
        }
    }

    /**
     * Must run before initViewModels, which registers mVoucherListItemObserver on the view model's
     * list.
     */
    private void initObservers()
    {
        mVoucherListItemObserver = new Observer<RequestResponseResource<List<FormListItemModel>>>()
        {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<FormListItemModel>> requestResponseResource)
            {
                activityCallback.setProgressVisibility(false);
                if(requestResponseResource != null)
                {
                    switch (requestResponseResource.getStatus())
                    {
                        case SUCCESS:
                        {
                            // A null list and an empty list both show the empty view; only a
                            // non-empty list replaces the adapter.
                            if(requestResponseResource.getData() != null && !requestResponseResource.getData().isEmpty())
                            {
                                initAdapter(requestResponseResource.getData());
                                emptyListView.setModel(new CustomEmptyListModel<>(false));
                            }
                            else
                            {
                                emptyListView.setModel(new CustomEmptyListModel<>(true));
                            }
                            break;
                        }
                        case ERROR:
                        {
                            // On error the current list and empty view stay as they were, and only
                            // a toast is shown.
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case LOADING:
                        {
                            activityCallback.setProgressVisibility(true);
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Nothing is reloaded on resume; the list arrives through the observer registered in
     * initViewModels.
     */
    @Override
    public void normalResume()
    {
    }

    /**
     * The model's ids are kept in the arguments, so a fragment the system recreates gets them back
     * in initViewModels.
     */
    public static VoucherListFragment newInstance(UserObjectModel model)
    {
        VoucherListFragment fragment = new VoucherListFragment();
        fragment.init(model);
        return fragment;
    }

    /**
     * Observes the voucher types against the view's lifecycle. A list of exactly one type opens a
     * new form with that type's id, more than one opens the chooser, and an empty list does
     * nothing.
     */
    private void requestVoucherTypes()
    {
        //observer setup
        mVoucherTypesObserver = new Observer<RequestResponseResource<List<FormListItemModel>>>()
        {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<FormListItemModel>> requestResponseResource)
            {
                activityCallback.setProgressVisibility(false);
                if(requestResponseResource != null)
                {
                    switch (requestResponseResource.getStatus())
                    {
                        case SUCCESS:
                        {
                            if(requestResponseResource.getData().size() == 1)
                            {
                                //fire the voucher normally.
                                navigationToForm(requestResponseResource.getData().get(0).getId(), null);
                            }
                            else
                            {
                                if(requestResponseResource.getData().size() > 1)
                                {
                                    //show all types in a dialog to choose from
                                    showChooseVoucherTypeDialog(requestResponseResource.getData());
                                }
                            }
                            break;
                        }
                        case ERROR:
                        {
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case LOADING:
                        {
                            activityCallback.setProgressVisibility(true);
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        };
        mViewModel.getVoucherTypes().observe(getViewLifecycleOwner(), mVoucherTypesObserver);
    }

    @Override
    public void initViewModels()
    {
        // A fragment the system recreated has only the ids from its arguments.
        if(selectedUserObjectModel == null && getArguments() != null)
        {
            // Bundle.getInt gives 0 for a missing key, and no child object is available here, so
            // only the two ids are restored.
            selectedUserObjectModel = new UserObjectModel(getArguments().getInt("userObjectId"), null);
            selectedUserObjectModel.setInstitutionObjectId(getArguments().getInt("institutionObjectId"));
        }
        // ViewModelProviders.of(this) scopes the view model to this fragment, and init hands it
        // the selected child before the voucher list is observed.
        mViewModel = ViewModelProviders.of(VoucherListFragment.this).get(VoucherViewModel.class);
        mViewModel.init(selectedUserObjectModel);
        mViewModel.getVoucherItems().observe(getViewLifecycleOwner(), mVoucherListItemObserver);
    }

    /**
     * Builds the URL parameters from the selected child's two ids, so selectedUserObjectModel must
     * be set first. A null formId means a new form of the given voucherType, fetched through
     * GET_VOUCHER_FORM_WITH_TYPE. Otherwise the existing form is fetched by id through
     * GET_VOUCHER_FORM_WITH_ID, and voucherType is not used.
     */
    public void navigationToForm(String voucherType, String formId)
    {
        HashMap<UrlHandler.FormatTypes, String> params = new HashMap<>();
        params.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(selectedUserObjectModel.getUserObjectId()));
        params.put(UrlHandler.FormatTypes.InstitutionObjectId, String.valueOf(selectedUserObjectModel.getInstitutionObjectId()));
        UrlHandler.RequestPath getPath = UrlHandler.RequestPath.GET_VOUCHER_FORM;
        UrlHandler.RequestPath postPath;
        if(formId == null)
        {
            //this is a new form because you don't attempt to find a formId on a previously fetched one
            params.put(UrlHandler.FormatTypes.VoucherType, voucherType);
            postPath = UrlHandler.RequestPath.GET_VOUCHER_FORM_WITH_TYPE;
        }
        else
        {
            params.put(UrlHandler.FormatTypes.FormId, formId);
            postPath = UrlHandler.RequestPath.GET_VOUCHER_FORM_WITH_ID;
        }


        // The chosen fetch path, the multipart send path, the parameters and the voucher media
        // source go into the form model, and the new fragment is handed to
        // activityCallback.switchFragment.
        GenericFormFragment fragment = GenericFormFragment.newInstance(new GenericFormFragment().new Model(postPath, UrlHandler.RequestPath.SEND_VOUCHER_FORM_ITEM_MULTI_PART, null, params, MediaSource.Voucher.name(), null, true, null));
        activityCallback.switchFragment(fragment);
    }

    @Override
    public void onClick(View v)
    {
        // List rows are CustomIconValueView instances whose associated FormListItemModel carries
        // the id of an existing voucher form.
        if(v instanceof CustomIconValueView)
        {
            CustomGenericIconValueModel model = ((CustomIconValueView)v).getContainerModel();
            if(model.getAssociatedDataModel() instanceof FormListItemModel)
            {
                navigationToForm(null, ((FormListItemModel)model.getAssociatedDataModel()).getId());
            }
        }
        else
        {
            // A null view comes from the toolbar add button registered in setupToolbar.
            if(v == null)
            {
                //add button
                requestVoucherTypes();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The toolbar must be set up and the observers created before initViewModels subscribes
        // them.
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initObservers();
        initViewModels();
    }

    @Override
    public void setChild(@NotNull Child child)
    {
        // Replaces the selected child and its argument ids. The view model receives it only on the
        // next initViewModels.
        init(new UserObjectModel(child));
    }

    @Override
    public void setupToolbar()
    {
        mToolbar.registerRightButton(new MenuTopbar.OnMenuRightClicked()
        {
            @Override
            public void onMenuRightClick()
            {
                onClick(null);
            }
        }, MenuTopbar.MenuButtonType.ADD);
    }

    /**
     * Each type is keyed by its translated display name, so two types with the same translation
     * keep only the later one. The HashMap's key order, not the order of models, sets the row
     * order. A tapped row index is mapped back to its model through the items array.
     */
    public void showChooseVoucherTypeDialog(List<FormListItemModel> models)
    {
        String title = getString(R.string.generic_form_voucher_choose_type_title);

        HashMap<String, FormListItemModel> map = new HashMap<>();

        for (FormListItemModel model : models)
        {
            map.put(TranslationManager.Companion.getStringResourceByName(model.getDisplayName(), context), model);
        }
        final String[] items = map.keySet().toArray(new String[map.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose item");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                String key = items[i];
                FormListItemModel model = map.get(key);

                navigationToForm(model.getId(), null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
