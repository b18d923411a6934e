/*
 * Builds the illness-report form: a switch per child, a return date, a sorted symptom spinner and
 * a comment field, plus delete, extend and well-again buttons. The framework's onFinishInflate
 * finds the child views. init then fills them for a new report, and setValues loads an existing
 * Illness into the same views. getIllnessData reads them back as one AbsenceData per switched-on
 * child. Symptoms are shown in the device language but stored as base-resource text, and the two
 * illnesses arrays are matched by index in both directions; the buttons report back through
 * DeleteListener and ModifyListener.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MenuIllness extends RelativeLayout {

    /**
     * Replaced by the list passed to init; the child switches are built from that list, not from
     * this empty default.
     */
    private List<Child> childrenwithAccess = new ArrayList<>();
    private final Context mContext;

    private LinearLayout childHolder;
    private CustomDatePickerButton endDate;
    private TextView comments;
    private SpinnerWithDefaultText symptoms;
    private Button deleteButton;
    private Button extendButton;
    private Button wellAgainButton;
    /**
     * Created in init; setValues uses it to find a symptom's position, so init must run before
     * setValues.
     */
    private ArrayAdapter<String> adapter;

    public MenuIllness(Context context) {
        super(context);
        mContext = context;
        View.inflate(context, R.layout.menu_illness_report, this);
    }

    public MenuIllness(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.menu_illness_report, this);
    }

    /**
     * Maps localized spinner text to the entry at the same index in the base-resource array. The
     * match ignores case, and text that isn't found falls back to index 0. Example: langTexts
     * {"X","Y"}, defaultTexts {"x0","y0"} and symptom "y" give index 1 and return "y0". A null
     * symptom gives an empty string, and defaultTexts must be at least as long as langTexts.
     */
    private String getDefaultSymptomsString(String symptom, String[] defaultTexts, String[] langTexts) {
        if (symptom == null) {
            return "";
        }
        int selectedIndex = 0;
        for (int i = 0; i < langTexts.length; i++) {
            if (langTexts[i].equalsIgnoreCase(symptom)) {
                selectedIndex = i;
                break;
            }
        }
        return defaultTexts[selectedIndex];
    }

    /**
     * Reverse of getDefaultSymptomsString: finds the base-resource entry equal to defaultString,
     * ignoring case, and returns the localized entry at the same index. An unknown value falls
     * back to the first localized entry rather than failing, so setValues always has a string to
     * look up.
     */
    private String getLanguageVersion(String defaultString) {
        String[] everyLanguage = getResources().getStringArray(R.array.illnesses);
        String[] theDefaults = getDefaultStrings();
        for (int i = 0; i < everyLanguage.length; i++) {
            if (theDefaults[i].equalsIgnoreCase(defaultString)) {
                // If this is the one selected
                return everyLanguage[i]; // Return the wanted translated symptom
            }
        }
        return everyLanguage[0]; // First symptom.
    }

    /**
     * Collects the children whose switch is on, in the order init added their views. Every child
     * of childHolder is cast to ChildSelectView, so no other view may be added to that layout.
     */
    public List<Child> getChildren() {
        List<Child> children = new ArrayList<>();
        for (int x = 0; x<childHolder.getChildCount(); x++) {
            ChildSelectView childSelectView = (ChildSelectView)childHolder.getChildAt(x);
            if (childSelectView.getSwitchState()) {
                children.add(childSelectView.getChild());
            }
        }
        return children;
    }

    /**
     * Reads the illnesses array under Locale.ROOT, so the entries come from the base resources
     * instead of the device language. Callers rely on it having the same length and order as the
     * localized array.
     */
    public String[] getDefaultStrings() {
        Resources r = mContext.getResources();
        Locale locale = r.getConfiguration().locale;

        Locale englishLocale;
        Configuration confEn = null;
        Resources currentLang;
        Resources currentLangFulfill;

        AssetManager assetManager = r.getAssets();
        DisplayMetrics metrics = r.getDisplayMetrics();

        // The Configuration is copied, so only the copy's locale changes and the rest of the
        // current settings (density, orientation) still apply to the lookup.
        confEn = new Configuration(r.getConfiguration());
        englishLocale = Locale.ROOT;
        confEn.locale = englishLocale;

        currentLang = new Resources(assetManager, metrics, confEn);
        String[] defaultLanguageVersion = currentLang.getStringArray(R.array.illnesses);
        
        // Restores the shared asset manager to the current locale
        confEn.locale = locale;
        currentLangFulfill = new Resources(assetManager, metrics, confEn);

        return defaultLanguageVersion;
    }

    /**
     * Shows a toast and returns null when no child is switched on, so callers must check for null
     * before sending. Otherwise each selected child gets its own record with the same dates,
     * comment and cause. getChildren rescans the switches on each call, so the array is sized from
     * one scan and filled from another.
     */
    public AbsenceData[] getIllnessData() {
        if (getChildren().size() == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.illness_menu_alert_choose_one_child), Toast.LENGTH_LONG).show();
            return null;
        }
        AbsenceData[] absenceDataList = new AbsenceData[getChildren().size()];
        int childNumber = 0;

        // The start is the moment of the call; only the last day comes from the date picker.
        Calendar last = Calendar.getInstance(Config.locale);
        last.setTime(endDate.getDate());

        // Both arrays are fetched once, so the root-locale Resources aren't rebuilt for every
        // child in the loop.
        String[] stringList = getResources().getStringArray(R.array.illnesses);
        String[] defaultStrings = getDefaultStrings();

        for (Child child : getChildren()) {
            AbsenceData absence = new AbsenceData();
            absence.Type = "Illness";
            absence.UserId = child.id;
            absence.FirstAbsentDay = new Date();
            absence.LastAbsentDay = last.getTime();
            absence.Comment = comments.getText().toString();
            absence.Cause = getDefaultSymptomsString((String)symptoms.getSelectedItem(), defaultStrings, stringList); // Ensure it's of the default language.
            absenceDataList[childNumber++] = absence;
        }
        return absenceDataList;
    }

    /**
     * Initialise the view fields.
     * @param selectedChildId the specific child selected.
     */
    @SuppressWarnings("ConstantConditions")
    public void init(int selectedChildId, final ViewUtils.SaveResponse saveResponse, List<Child> childrenwithAccess) {
        this.childrenwithAccess = childrenwithAccess;
        // Save from the keyboard's action key.
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard action runs the same save callback as the save action id. A key event
        // (IME_NULL) arrives as a down and an up: only a down or a null event saves, and the up is
        // consumed so a single press saves once. The soft keyboard is toggled before saving.
        comments.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case R.id.menu_illness_save:
                    case EditorInfo.IME_NULL:
                        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        saveResponse.save();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // A switch starts on when the child's id equals selectedChildId, or when there is only one
        // child, so a lone child never has to be picked by hand. Views are appended, so a second
        // call to init adds a second set.
        for (Child child : childrenwithAccess) {
            ChildSelectView childSelectView = new ChildSelectView(getContext());
            childSelectView.init(child, selectedChildId == child.id || childrenwithAccess.size() == 1);
            childHolder.addView(childSelectView);
        }

        // Today is both the initial return date and the earliest date the picker allows.
        Calendar currentDate = Calendar.getInstance(Config.locale);

        endDate.init(getResources().getString(R.string.illness_menu_returning), currentDate.getTime());
        endDate.setMinDate(currentDate.getTimeInMillis());

        // The spinner lists symptoms alphabetically, so its positions don't match the resource
        // array; that is why causes are converted by text and not by position.
        String[] stringList = getResources().getStringArray(R.array.illnesses);
        List<String> sortedList = new ArrayList<>();
        Collections.addAll(sortedList, stringList);
        Collections.sort(sortedList);
        // Both overrides go through super.getView and restyle the TextView, so the closed spinner
        // and its drop-down rows both use the row layout given here, with the same light NBStyle
        // text.
        adapter = new ArrayAdapter<String>(mContext,
                R.layout.dropdown_view_layout, sortedList) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return textView;
            }

            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return textView;
            }
        };
        adapter.setDropDownViewResource(R.layout.dropdown_item_layout);
        symptoms.setAdapter(adapter);
        symptoms.setPrompt(mContext.getString(R.string.Symptomer));
        // A new report has nothing to delete, extend or end, so these start hidden; setValues
        // shows them for an existing report.
        deleteButton.setVisibility(GONE);
        extendButton.setVisibility(GONE);
        wellAgainButton.setVisibility(GONE);
    }

    /**
     * Looks up and styles the child views once the layout is inflated; every other method reads
     * these fields, so none may run before this.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childHolder = (LinearLayout) findViewById(R.id.menu_illness_child_holder);
        endDate = (CustomDatePickerButton) findViewById(R.id.menu_illness_enddate);
        comments = (TextView) findViewById(R.id.menu_illness_comments);
        symptoms = (SpinnerWithDefaultText) findViewById(R.id.menu_illness_symptoms);
        deleteButton = (Button) findViewById(R.id.menu_illness_delete);
        extendButton = (Button) findViewById(R.id.menu_illness_extend);
        wellAgainButton = (Button)findViewById(R.id.menu_illness_well_again);

        NBStyle.textView(comments, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        NBStyle.button(deleteButton, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_negative);
        NBStyle.button(extendButton, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
        NBStyle.button(wellAgainButton, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
    }

    /**
     * Shows or hides all three action buttons together; unlike setValues it attaches no click
     * listeners.
     */
    public void setButtonVisibility(boolean isCurrentIllness) {
        deleteButton.setVisibility(isCurrentIllness ? VISIBLE : GONE);
        extendButton.setVisibility(isCurrentIllness ? VISIBLE : GONE);
        wellAgainButton.setVisibility(isCurrentIllness ? VISIBLE : GONE);
    }

    /**
     * Loads an existing illness for viewing. The matching child's switch is selected and every
     * switch is disabled, so the child can't be changed. The stored cause is converted to the
     * localized entry and looked up in the sorted adapter, so init must have run first.
     */
    public void setValues(Illness absence, final DeleteListener deleteListener, final ModifyListener modifyListener) {
        for (int c = 0; c < childHolder.getChildCount(); c++) {
            ChildSelectView childSelectView = (ChildSelectView)childHolder.getChildAt(c);
            childSelectView.setSelected(childSelectView.getChild().id == absence.UserId);
            childSelectView.setEnabled(false);
        }

        Calendar last = Calendar.getInstance(Config.locale);
        last.setTime(absence.LastAbsentDay);
        endDate.setDate(last.getTime());

        // An empty cause leaves the spinner on its prompt; Cause must not be null here.
        if (absence.Cause.isEmpty()) {
            symptoms.setPrompt(mContext.getString(R.string.Symptomer));
        } else {
            symptoms.setSelection(adapter.getPosition(getLanguageVersion(absence.Cause)));
        }

        comments.setText(absence.Comment);
        Calendar currentDate = Calendar.getInstance(Config.locale);
        Calendar startDate = Calendar.getInstance(Config.locale);
        startDate.setTime(absence.FirstAbsentDay);

        // Compares calendar day only: a start at 08:00 today with now at 23:00 gives true, and any
        // start on an earlier day gives false. The year is checked too, so the same day number in
        // another year doesn't match.
        boolean isCurrentIllness = currentDate.get(Calendar.YEAR) == startDate.get(Calendar.YEAR)
                && currentDate.get(Calendar.DAY_OF_YEAR) == startDate.get(Calendar.DAY_OF_YEAR);

        // Delete is only made visible here, never hidden, so for an older illness it keeps
        // whatever state init or setButtonVisibility left.
        if (isCurrentIllness) {
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.delete();
                }
            });
        }
        extendButton.setVisibility(VISIBLE);
        wellAgainButton.setVisibility(VISIBLE);

        // The modify callbacks are null-checked at click time, so a null ModifyListener is
        // allowed. deleteListener has no check and must be non-null whenever the illness began
        // today.
        extendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != modifyListener) {
                    modifyListener.extend();
                }
            }
        });

        wellAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != modifyListener) {
                    modifyListener.wellAgain();
                }
            }
        });
    }

    /**
     * Callbacks for the extend and well-again buttons wired up by setValues.
     */
    public interface ModifyListener {
        void extend();
        void wellAgain();
    }
}
