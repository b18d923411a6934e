/*
 * Exercises GenericFormViewModel on forms parsed from JSON. build runs init, registers the form's
 * additional multipart sections and renders the field models through GenericFormBuilderEngine;
 * each test then drives the returned views and the view model's field models directly. One test
 * checks that required-field completion follows text length, choice selection, date and picture
 * state. The other posts the form and parses the multipart body that StandIn holds into a
 * name-to-value map. The activity and view model are instance fields, so JUnit's new instance per
 * test method gives each test fresh ones.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import backend.State;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StandIn;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericFormViewModelTest {

    /**
     * Handed to init as the submit address; its path is the one the submit test looks up among the
     * POSTs in StandIn's state.
     */
    private static final String SUBMIT = "https://api.daycare-portal.example/users/genericindexcard";

    /**
     * Built through setup(), so it gives init a support fragment manager and gives the builder
     * engine a context.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final GenericFormViewModel viewModel = new GenericFormViewModel(activity.getApplication());

    /**
     * Parses the JSON with the app's Gson, initialises the view model with SUBMIT and "None", adds
     * the form's extra multipart sections and renders the models from setupGenericModelFieldList.
     * The LiveData's current value is read straight away, with no observer, and the views come
     * back in field order, so index 0 is the first field's view.
     */
    private List<View> build(String json) {
        GenericForm form = GsonRequest.getGson().fromJson(json, GenericForm.class);
        viewModel.init(null, SUBMIT, null, "None", activity.getSupportFragmentManager());
        viewModel.setAdditionalMultipartSections(form.getAdditionalMultiPartSectionValues());
        // The engine's listener ignores its model argument; the tests act on views and models
        // themselves.
        return new GenericFormBuilderEngine(activity, model -> { })
                .getViewForModels(viewModel.setupGenericModelFieldList(form.getFields()).getValue());
    }

    /**
     * Writes the given text into a temporary .jpg file and returns its file Uri, so the submit
     * test can match each picture part's body against that text; deleteOnExit removes the file
     * when the JVM ends.
     */
    private Uri picture(String content) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        file.deleteOnExit();
        Files.writeString(file.toPath(), content);
        return Uri.fromFile(file);
    }

    // Required fields: each unfilled one (too short text, no choice, no date, no picture) blocks submit.
    @Test
    public void requiredFieldsBlockSubmitUntilFilled() throws Exception {
        // getForms() indexes follow this list: 0 name (4 to 10 characters), 1 optional note, 2
        // dropdown, 3 date, 4 picture, 5 ShowImage. Field 5 is marked required but never filled,
        // yet completion is expected to turn true.
        List<View> views = build("""
            {"Fields": [
              {"FieldType": "InputText", "MultiPartKey": "name", "MimeType": "text/plain", "DisplayName": "Name",
               "IsRequired": true, "RemoveSeperator": false, "ValidationPattern": {"MinLength": 4, "MaxLength": 10,
               "SuccessfulValidationColor": "00AA00", "FailedValidationColor": "AA0000"}},
              {"FieldType": "InputText", "MultiPartKey": "note", "MimeType": "text/plain", "DisplayName": "Note",
               "IsRequired": false, "RemoveSeperator": false},
              {"FieldType": "InputDropDown", "MultiPartKey": "group", "MimeType": "text/plain", "DisplayName": "Group",
               "IsRequired": true, "RemoveSeperator": false, "DropDownValues": [{"Key": "1", "Value": "Bees"}]},
              {"FieldType": "InputDate", "MultiPartKey": "start", "MimeType": "text/plain", "DisplayName": "Start",
               "IsRequired": true, "RemoveSeperator": false, "MetaData": "{\\"Type\\": \\"Date\\"}"},
              {"FieldType": "InputImage", "MultiPartKey": "photo", "MimeType": "image/jpeg", "DisplayName": "Photo",
               "IsRequired": true, "RemoveSeperator": false},
              {"FieldType": "ShowImage", "DisplayName": "Old photo", "IsRequired": true, "RemoveSeperator": false}
            ]}""");
        // Setting this EditText's text is how the name value reaches the model.
        EditText name = views.get(0).findViewById(R.id.edittext_form_input);
        FormViewMultiplePickerModel<?> group = (FormViewMultiplePickerModel<?>) viewModel.getForms().get(2);
        FormViewDatePickerModel<?> start = (FormViewDatePickerModel<?>) viewModel.getForms().get(3);
        // With nothing filled, completion is false.
        assertFalse(viewModel.isAllRequiredFieldsCompleted());

        name.setText("Emil");
        group.getChoices().get(0).setSelected(true);
        start.setDateSelected(new Date());
        // switchPictureModel takes only a Uri, so the target field, index 4, is made current
        // beforehand with setCurrentContainerModel.
        viewModel.setCurrentContainerModel(viewModel.getForms().get(4));
        viewModel.switchPictureModel(picture("jpeg"));
        assertTrue(viewModel.isAllRequiredFieldsCompleted());

        // Three letters is one under MinLength 4, so this alone turns completion false. Each later
        // block clears one field, checks, and restores it before the next.
        name.setText("Emi");
        assertFalse(viewModel.isAllRequiredFieldsCompleted());
        name.setText("Emil");
        group.getChoices().get(0).setSelected(false);
        assertFalse(viewModel.isAllRequiredFieldsCompleted());
        group.getChoices().get(0).setSelected(true);
        start.setDateSelected(null);
        assertFalse(viewModel.isAllRequiredFieldsCompleted());
        start.setDateSelected(new Date());
        // Removing the picture from field 4 leaves the required picture empty.
        viewModel.deletePictureModel(viewModel.getForms().get(4));
        assertFalse(viewModel.isAllRequiredFieldsCompleted());
    }

    // Submit: the multipart body holds the extra sections, the keyed filled fields and the added pictures.
    @Test
    public void submitSendsTheFilledFieldsAndPictures() throws Exception {
        // Field indexes: 0 keyed text, 1 text without MultiPartKey, 2 multi-select defaulting to
        // Bees and Frogs, 3 dropdown with nothing chosen, 4 true/false defaulting to false, 5
        // date, 6 ShowDate, 7 multi-picture. The expected parts leave out fields 1, 3 and 6, and
        // the start part is expected as its default text without the trailing Z.
        List<View> views = build("""
            {"AdditionalMultiPartSections": [{"Key": "childId", "Value": "101", "MimeType": "text/plain"}], "Fields": [
              {"FieldType": "InputText", "MultiPartKey": "name", "MimeType": "text/plain", "DisplayName": "Name", "RemoveSeperator": false},
              {"FieldType": "InputText", "MimeType": "text/plain", "DisplayName": "No key", "DefaultValue": "x", "RemoveSeperator": false},
              {"FieldType": "InputDropDownMultiple", "MultiPartKey": "groups", "MimeType": "text/plain", "DisplayName": "Groups",
               "DefaultValue": "Bees,Frogs", "RemoveSeperator": false,
               "DropDownValues": [{"Key": "Bees", "Value": "Bees"}, {"Key": "Ants", "Value": "Ants"}, {"Key": "Frogs", "Value": "Frogs"}]},
              {"FieldType": "InputDropDown", "MultiPartKey": "unset", "MimeType": "text/plain", "DisplayName": "Unset",
               "RemoveSeperator": false, "DropDownValues": [{"Key": "A", "Value": "A"}]},
              {"FieldType": "InputTrueFalse", "MultiPartKey": "allergy", "MimeType": "text/plain", "DisplayName": "Allergy",
               "DefaultValue": "false", "RemoveSeperator": false},
              {"FieldType": "InputDate", "MultiPartKey": "start", "MimeType": "text/plain", "DisplayName": "Start",
               "DefaultValue": "2024-05-01T10:00:00Z", "MetaData": "{}", "RemoveSeperator": false},
              {"FieldType": "ShowDate", "MultiPartKey": "created", "MimeType": "text/plain", "DisplayName": "Created",
               "DefaultValue": "2024-04-01T00:00:00", "RemoveSeperator": false},
              {"FieldType": "InputImages", "MultiPartKey": "photos", "MimeType": "image/jpeg", "DisplayName": "Photos", "RemoveSeperator": false}
            ]}""");
        ((EditText) views.get(0).findViewById(R.id.edittext_form_input)).setText("Emil Lund");
        // Pictures go to the current container, field 7; the expected parts name them photos0 and
        // photos1 in the order they were added.
        viewModel.setCurrentContainerModel(viewModel.getForms().get(7));
        viewModel.addPictureModel(picture("first-jpeg"));
        viewModel.addPictureModel(picture("second-jpeg"));

        // Started just around the post and stopped in finally, so a failing assertion doesn't
        // leave it running.
        StandIn.start();
        try {
            StandIn.logIn();
            // The loop keeps idling the main looper while the status is LOADING, so posted
            // callbacks can run. It gives up after 400 rounds of 25 ms, about 10 s, and the
            // recorded POSTs are checked whatever the final status.
            LiveData<RequestResponseResource<String>> result = viewModel.postGenericForm();
            for (int i = 0; i < 400 && result.getValue().getStatus() == RepoRequestStatusType.LOADING; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            List<State.Exchange> posts = StandIn.state().requests("POST", "/users/genericindexcard");
            assertEquals(1, posts.size());
            Map<String, String> parts = new TreeMap<>();
            // Each match is one part: group 1 the name, an optional filename, an optional
            // Content-Type line, a blank line, then group 3, the body up to the next CRLF.
            Matcher m = Pattern.compile("name=\"([^\"]+)\"(; filename=\"[^\"]+\")?\r\n(?:Content-Type: [^\r]*\r\n)?\r\n([^\r]*)\r\n")
                    .matcher(posts.get(0).body);
            while (m.find()) parts.put(m.group(1), m.group(3));
            // Map equality compares entries only, so any missing or extra part fails and the
            // TreeMap's order plays no part.
            assertEquals(Map.of("childId", "101", "name", "Emil Lund", "groups", "Bees,Frogs", "allergy", "false",
                    "start", "2024-05-01T10:00:00", "photos0", "first-jpeg", "photos1", "second-jpeg"), parts);
        } finally {
            StandIn.stop();
        }
    }
}
