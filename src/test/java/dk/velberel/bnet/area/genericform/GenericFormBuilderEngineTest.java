/*
 * Parses a JSON form with the app's Gson, turns its fields into models through
 * GenericFormViewModel, and builds their views with GenericFormBuilderEngine. Each view is then
 * checked for its type, title, value, enabled state and trailing divider. The view model must be
 * initialised before setupGenericModelFieldList. The engine's click listener collects the model of
 * any clicked view, which lets the test tie a view back to its model.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextBodyView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextInputView;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.area.genericform.views.FormViewMultiplePicker;
import dk.velberel.bnet.area.genericform.views.FormViewToggle;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericFormBuilderEngineTest {

    /**
     * Eight fields, one of each handled type. The ShowImage field has no value, which the view
     * count below relies on.
     */
    static final String FORM = """
        {"IsSubmittable": true, "AdditionalMultiPartSections": [], "Fields": [
          {"FieldType": "ShowHeader", "DisplayName": "Child", "RemoveSeperator": false},
          {"FieldType": "InputText", "MultiPartKey": "name", "MimeType": "text/plain", "DisplayName": "Name",
           "IsRequired": true, "DefaultValue": "Emil", "RemoveSeperator": true},
          {"FieldType": "InputNumeric", "MultiPartKey": "age", "MimeType": "text/plain", "DisplayName": "Age",
           "IsReadOnly": true, "DefaultValue": "4", "RemoveSeperator": false},
          {"FieldType": "InputDropDown", "MultiPartKey": "group", "MimeType": "text/plain", "DisplayName": "Group",
           "DefaultValue": "2", "RemoveSeperator": false,
           "DropDownValues": [{"Key": "1", "Value": "Bees"}, {"Key": "2", "Value": "Frogs"}]},
          {"FieldType": "InputTrueFalse", "MultiPartKey": "allergy", "MimeType": "text/plain", "DisplayName": "Allergies",
           "DefaultValue": "true", "RemoveSeperator": false},
          {"FieldType": "InputImage", "MultiPartKey": "photo", "MimeType": "image/jpeg", "DisplayName": "Photo",
           "RemoveSeperator": false},
          {"FieldType": "ShowImage", "DisplayName": "Old photo", "RemoveSeperator": false},
          {"FieldType": "ShowTextBody", "DisplayName": "Bring a lunch box", "RemoveSeperator": false}
        ]}""";

    // Building a form: each field type gets its view with title and value, dividers and the click listener.
    @Test
    public void buildsTheViewsOfAParsedForm() {
        // A FragmentActivity supplies both the context and the fragment manager that the view
        // model is given.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GenericForm form = GsonRequest.getGson().fromJson(FORM, GenericForm.class);
        GenericFormViewModel viewModel = new GenericFormViewModel(activity.getApplication());
        viewModel.init("https://api.daycare-portal.example/f", null, null, "None", activity.getSupportFragmentManager());
        // Receives each model the engine reports to its listener, on a click and also while the
        // text inputs are built.
        List<BaseViewContainerModel> clicked = new ArrayList<>();

        List<View> views = new GenericFormBuilderEngine(activity, clicked::add)
                .getViewForModels(viewModel.setupGenericModelFieldList(form.getFields()).getValue());

        // Eight fields minus the ShowImage without a value gives 7 views. From that point on, view
        // indexes run one behind field indexes.
        assertEquals(7, views.size()); // the ShowImage without a value has no view
        assertEquals("Child", text(views.get(0), R.id.textview_generic_form_show_header));
        assertTrue(views.get(0) instanceof CustomGenericHeaderView);

        CustomGenericTextInputView name = (CustomGenericTextInputView) views.get(1);
        // A required field gets "*" appended to its title.
        assertEquals("Name*", text(name, R.id.textview_header_form_input_view));
        assertEquals("Emil", text(name, R.id.edittext_form_input));
        assertTrue(name.findViewById(R.id.edittext_form_input).isEnabled());
        // A field's divider is an ImageView added as its last child; RemoveSeperator true leaves
        // it out, as the Age check below shows the opposite case.
        assertFalse(last(name) instanceof ImageView); // RemoveSeperator

        CustomGenericTextInputView age = (CustomGenericTextInputView) views.get(2);
        EditText ageInput = age.findViewById(R.id.edittext_form_input);
        assertEquals("4", ageInput.getText().toString());
        // InputNumeric gives a number input type.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ageInput.getInputType());
        assertFalse(ageInput.isEnabled()); // IsReadOnly
        assertTrue(last(age) instanceof ImageView);

        assertTrue(views.get(3) instanceof FormViewMultiplePicker);
        assertEquals("Group", text(views.get(3), R.id.textview_header_form_spinner_view));
        // The DefaultValue "2" is matched against the Keys, and the picker shows that entry's
        // Value, "Frogs", not the key.
        assertEquals("Frogs", text(views.get(3), R.id.textview_picker_placeholder));

        assertTrue(views.get(4) instanceof FormViewToggle);
        // The DefaultValue "true" turns the switch on.
        assertTrue(((Switch) views.get(4).findViewById(R.id.form_view_toggle_switch)).isChecked());

        CustomSimpleTextButtonView photo = (CustomSimpleTextButtonView) views.get(5);
        assertEquals("Photo", text(photo, R.id.form_view_txt_action_title));
        clicked.clear(); // the text inputs report their text as they are built
        photo.performClick();
        // The photo view and its model are both at index 5, because the missing ShowImage view
        // comes only after it.
        assertEquals(List.of(viewModel.getForms().get(5)), clicked);

        assertTrue(views.get(6) instanceof CustomGenericTextBodyView);
        // The text body is view 6 but field 7, because of the skipped ShowImage.
        assertEquals("Bring a lunch box", text(views.get(6), R.id.textview_custom_text_body_text));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View last(View view) {
        // Gets the last child, which is where a divider sits when one is added.
        ViewGroup group = (ViewGroup) view;
        return group.getChildAt(group.getChildCount() - 1);
    }
}
