/*
 * Shows a searchable, expandable FAQ list read from the app's assets. onCreateView builds a JSON
 * file name from the app name and parses that file as a map from question to answer-file name. It
 * then sets up the search view and, if parsing gave a map, loads each answer's HTML and hands the
 * sorted questions and answers to the adapter. Typing, submitting or closing the search passes the
 * text to the adapter's filter, with an empty string on close. Search events before the adapter
 * exists do nothing.
 */
package dk.velberel.bnet.fragments.settings;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.CustomExpandableListAdapter;
import dk.velberel.bnet.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqPreferenceFragment extends PreferenceFragment
        implements androidx.appcompat.widget.SearchView.OnQueryTextListener,
        androidx.appcompat.widget.SearchView.OnCloseListener {

    private String mAppName;
    private Gson gson = new Gson();
    private SearchView searchView;
    private SearchManager searchManager;
    private ExpandableListView expandableListView;
    private CustomExpandableListAdapter expandableListAdapter;
    private View mainView;
    private View searchPlate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_faq, container, false);

        expandableListView = (ExpandableListView) mainView.findViewById(R.id.faq_expandableListView);
        mAppName = getString(R.string.app_name);
        // Spaces become underscores and the name is lowercased; an app name of "My App" gives
        // "faq_json/my_app_faq.json".
        String fileName = String.format("faq_json/%s_faq.json", mAppName.replaceAll(" ", "_").toLowerCase());
        String data = loadJsonFromAsset(fileName);
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        // If the asset can't be read, data is null and Gson returns null, so setAdapter is skipped
        // and the list stays empty.
        Map<String, String> dataToDeserializeMap = gson.fromJson(data, type);

        // Must be set before buildSearchView, which asks it for the activity's searchable info.
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        buildSearchView();

        if (dataToDeserializeMap != null) {
            setAdapter(dataToDeserializeMap);
        }
        return mainView;
    }

    /**
     * Sets up the FAQ search view.
     */
    private void buildSearchView() {

        searchView = (SearchView) mainView.findViewById(R.id.faq_search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Expanded but not focusable, with focus cleared, so the field shows open without taking
        // focus when the screen appears.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setOnCloseListener(this);

        searchPlate = searchView.findViewById(R.id.search_plate);
        // Tints the search plate's background grey using MULTIPLY mode.
        searchPlate.getBackground().setColorFilter(Color.rgb(135, 135, 135), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Reads the content of a json file located in the asset folder.
     * @param fileName the file's path within the asset folder
     * @return the file's content, or null if it can't be read
     */
    private String loadJsonFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open(fileName);

            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (expandableListAdapter != null) {
            expandableListAdapter.filterData(query);
        }
        // Returning false leaves the search view free to run its default submit action too.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (expandableListAdapter != null) {
            expandableListAdapter.filterData(newText);
        }
        return false;
    }

    @Override
    public boolean onClose() {
        if (expandableListAdapter != null) {
            expandableListAdapter.filterData("");
        }
        // Returning false lets the search view carry out its default close behaviour.
        return  false;
    }

    /**
     * For each question, loads faq_html/<value>.html through GeneralUtils with the app name,
     * removes two fixed substrings, and converts the HTML to a Spanned, keyed by question.
     */
    private HashMap<String, Spanned> getData(Map<String, String> dataToDeserializeMap, Context context) {

        HashMap<String, Spanned> data = new HashMap<>();
        for (Map.Entry<String, String> stringEntry : dataToDeserializeMap.entrySet()) {
            data.put(stringEntry.getKey(), Html.fromHtml(GeneralUtils.getHtmlDataFromFile(context,
                    "faq_html/" + stringEntry.getValue() + ".html", getString(R.string.app_name)
            ).replace("vendor.example", "").replace("NemPost", "")));
        }
        return data;
    }

    /**
     * Fills the list with the FAQ questions, sorted, and their html answers.
     * @param dataToDeserializeMap maps each question to the name of its answer's html file
     */
    private void setAdapter(Map<String, String> dataToDeserializeMap) {

        List<String> faqQuestions = new ArrayList<>(dataToDeserializeMap.keySet());

        Collections.sort(faqQuestions, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Plain String order, which is case-sensitive: "Zebra" sorts before "apple".
                return lhs.compareTo(rhs);
            }
        });

        HashMap<String, Spanned> data = getData(dataToDeserializeMap, getActivity());

        // The sorted list fixes the group order; the map supplies each question's answer text.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), faqQuestions, data);

        expandableListView.setAdapter(expandableListAdapter);
    }

}
