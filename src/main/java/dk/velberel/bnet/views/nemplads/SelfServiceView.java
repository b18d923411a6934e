/*
 * Fills one screen from separate setters: setLoading swaps between the spinner and the scrolling
 * content, setActions and setProposal rebuild button lists whose clicks go to SelfServiceListener,
 * and setEnrollments rebuilds plain text rows. Every list setter first removes the views it added
 * before, so calls can repeat without piling up rows. Views are found in onFinishInflate, so the
 * setters only work after it; clicks with no listener set do nothing.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;

import java.util.Date;
import java.util.List;

/**
 * The self-service page of one child: the actions waiting for the parent, the child's places, the
 * municipality's proposal, and a button to search for a place.
 */
public class SelfServiceView extends RelativeLayout {

    public interface SelfServiceListener {
        void onActionClicked(Action action);
        void onMunicipalityProposalAccepted(Action action);
        void onSearchClicked();
    }

    private View pbLoading;
    private View scrContentView;
    private TextView tvActionsHeader;
    private LinearLayout llActions;
    private LinearLayout llEnrollments;
    private View llProposal;
    private TextView tvProposalDescription;
    private LinearLayout llProposalActions;

    private SelfServiceListener listener;

    public SelfServiceView(Context context) {
        super(context);
    }

    public SelfServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        pbLoading = findViewById(R.id.pbLoading);
        scrContentView = findViewById(R.id.scrContentView);
        tvActionsHeader = (TextView) findViewById(R.id.tvActionsHeader);
        llActions = (LinearLayout) findViewById(R.id.llActions);
        llEnrollments = (LinearLayout) findViewById(R.id.llEnrollments);
        llProposal = findViewById(R.id.llProposal);
        tvProposalDescription = (TextView) findViewById(R.id.tvProposalDescription);
        llProposalActions = (LinearLayout) findViewById(R.id.llProposalActions);

        findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClicked();
                }
            }
        });
    }

    public void setSelfServiceListener(SelfServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of the spinner and the content is visible at a time.
     */
    public void setLoading(boolean isLoading) {
        pbLoading.setVisibility(isLoading ? VISIBLE : GONE);
        scrContentView.setVisibility(isLoading ? GONE : VISIBLE);
    }

    /**
     * One button per action; the section is hidden when there is nothing to do.
     */
    public void setActions(String childName, List<Action> actions) {
        llActions.removeAllViews();
        tvActionsHeader.setText(getContext().getString(R.string.nemplads_selfservice_actions_title, childName));
        for (final Action action : actions) {
            Button button = new Button(getContext());
            // An action without a description falls back to its confirm description.
            button.setText(action.getDescription() != null ? action.getDescription() : action.getConfirmDescription());
            // Each button holds its own action, so a click reports the action it was made for.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionClicked(action);
                    }
                }
            });
            llActions.addView(button);
        }
        // With no actions the header and the list are hidden together; the header text is set
        // either way.
        int visibility = actions.isEmpty() ? GONE : VISIBLE;
        tvActionsHeader.setVisibility(visibility);
        llActions.setVisibility(visibility);
    }

    /**
     * One row per place: the institution, its period and its status.
     */
    public void setEnrollments(List<Enrollment> enrollments) {
        llEnrollments.removeAllViews();
        // Unlike the actions, an empty list stays visible and shows one placeholder row.
        if (enrollments.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.nemplads_selfservice_no_enrollments);
            llEnrollments.addView(empty);
        }
        for (Enrollment enrollment : enrollments) {
            TextView row = new TextView(getContext());
            // For a start of 5 March 2025 with no end, in an English locale, the period reads "5.
            // March 2025 - "; a missing start leaves the left side empty.
            String period = formatDate(enrollment.getStartDate()) + " - " + (enrollment.getEndDate() != null ? formatDate(enrollment.getEndDate()) : "");
            String text = enrollment.getInstitutionName() + "\n" + period;
            // The status goes on a third line only when present.
            if (enrollment.getStatus() != null) {
                text = text + "\n" + enrollment.getStatus();
            }
            row.setText(text);
            llEnrollments.addView(row);
        }
    }

    /**
     * Shows the proposal with one accept button per action; hidden when the municipality has
     * proposed nothing.
     */
    public void setProposal(MunicipalityPropose proposal) {
        // Old buttons are cleared before the null check, so a hidden proposal leaves none behind.
        llProposalActions.removeAllViews();
        // Without a description the section is hidden even if actions exist.
        if (proposal == null || proposal.getDescription() == null) {
            llProposal.setVisibility(GONE);
            return;
        }
        llProposal.setVisibility(VISIBLE);
        tvProposalDescription.setText(proposal.getDescription());
        // Null actions show the description with no buttons.
        if (proposal.getActions() != null) {
            for (final Action action : proposal.getActions()) {
                Button button = new Button(getContext());
                // An action without a description gets the generic accept text.
                button.setText(action.getDescription() != null ? action.getDescription() : getContext().getString(R.string.nemplads_selfservice_proposal_accept));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMunicipalityProposalAccepted(action);
                        }
                    }
                });
                llProposalActions.addView(button);
            }
        }
    }

    /**
     * Null gives an empty string; otherwise day without leading zero, full month name and year, so
     * 24 December 2024 becomes "24. December 2024" in an English locale.
     */
    private static String formatDate(Date date) {
        return date == null ? "" : String.format(Config.locale, "%1$te. %1$tB %1$tY", date);
    }
}
