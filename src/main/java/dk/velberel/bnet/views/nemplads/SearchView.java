/*
 * Form view that looks up its buttons and radio group once inflation finishes and turns their
 * clicks and checks into SearchListener calls, each skipped while no listener is set.
 * favorsInstitution mirrors the radio choice: user checks update it and report only real changes,
 * while setFavorsInstitution updates it before checking so nothing is reported.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

import java.util.Date;

/**
 * The place search form: the wanted start date, whether to look at one institution or at any free
 * place, and the search button.
 */
public class SearchView extends ScrollView {

    public interface SearchListener {
        void onSelectDateClicked();
        void onFavorsInstitutionChanged(boolean changedTo);
        void onSearchClicked();
    }

    private Button btnSelectDate;
    private RadioGroup rgSearchType;
    private Button btnSearch;

    /**
     * Starts true, so a first check of rbSpecificInstitution reports nothing, while a first check
     * of any other choice reports false.
     */
    private boolean favorsInstitution = true;
    private SearchListener listener;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The setters below use these fields, so they work only after onFinishInflate has run;
        // calling them earlier would dereference null fields.
        btnSelectDate = (Button) findViewById(R.id.btnSelectDate);
        btnSelectDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectDateClicked();
                }
            }
        });

        rgSearchType = (RadioGroup) findViewById(R.id.rgSearchType);
        rgSearchType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rbSpecificInstitution, including -1 when the group is cleared,
                // counts as searching any institution.
                boolean changedTo = checkedId == R.id.rbSpecificInstitution;
                // Only a real change is reported; setFavorsInstitution sets the state first.
                if (changedTo != favorsInstitution) {
                    favorsInstitution = changedTo;
                    if (listener != null) {
                        listener.onFavorsInstitutionChanged(changedTo);
                    }
                }
            }
        });

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClicked();
                }
            }
        });
    }

    /**
     * The listener is read at each click, so it may be set or replaced after inflation; null
     * silences every callback.
     */
    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the date as day, month name and year in Config.locale, for example "1. March 2025".
     */
    public void setSelectedDate(Date date) {
        btnSelectDate.setText(String.format(Config.locale, "%1$te. %1$tB %1$tY", date));
    }

    public void setSearchButtonTitle(String title) {
        btnSearch.setText(title);
    }

    /**
     * Selects the matching choice without reporting it to the listener.
     */
    public void setFavorsInstitution(boolean favorsInstitution) {
        this.favorsInstitution = favorsInstitution;
        rgSearchType.check(favorsInstitution ? R.id.rbSpecificInstitution : R.id.rbAnyInstitution);
    }
}
