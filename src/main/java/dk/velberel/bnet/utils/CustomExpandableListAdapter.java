/*
 * Shows an expandable FAQ list in which each question opens to one answer. The answers are looked
 * up by the question text. The constructor keeps two copies of the questions: allQuestions is the
 * full list and never changes, and questions holds the current filter result. filterData rebuilds
 * questions from allQuestions and notifies the list. Every getter then works on positions within
 * the filtered list, so positions shift after each filter.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * FAQ list: each question expands to its answer. filterData narrows the questions to those whose
 * question or answer contains the query.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Unfiltered copy, the source of every filter pass.
     */
    private final List<String> allQuestions;
    /**
     * Filtered copy. Positions passed by the list index into this list.
     */
    private final List<String> questions;
    /**
     * Keyed by question text, so two identical questions share one answer.
     */
    private final Map<String, Spanned> answers;

    public CustomExpandableListAdapter(Context context, List<String> questions, Map<String, Spanned> answers) {
        this.context = context;
        this.allQuestions = new ArrayList<>(questions);
        this.questions = new ArrayList<>(questions);
        this.answers = answers;
    }

    /**
     * Shows the questions whose question or answer contains the query, ignoring case; an empty
     * query shows all.
     */
    public void filterData(String query) {
        questions.clear();
        // Example: " Pay " becomes "pay", which matches a question "Payment?" or any answer
        // containing "pay".
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        for (String question : allQuestions) {
            Spanned answer = answers.get(question);
            if (needle.isEmpty()
                    || question.toLowerCase(Locale.getDefault()).contains(needle)
                    || (answer != null && answer.toString().toLowerCase(Locale.getDefault()).contains(needle))) {
                questions.add(question);
            }
        }
        // Without this, the list would keep drawing rows from the old filter result.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question expands to exactly one row, its answer.
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Spanned getChild(int groupPosition, int childPosition) {
        return answers.get(questions.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which change with filtering, so hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused; otherwise the platform's one-line layout is inflated, whose
        // root is a TextView, so the cast holds.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setTypeface(null, Typeface.BOLD);
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getChild(groupPosition, childPosition));
        // Makes links inside the answer text respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows cannot be selected. Only their links react to taps.
        return false;
    }
}
