/*
 * Forwards a form list response to the fragment subclass that handles it, picking the subclass by
 * the type given at construction. The fragment is held as the common base type and downcast in
 * onChanged, so the type and the concrete fragment must agree: 0 feedback, 1 contract signing, 2
 * portfolio, 3 termination, and anything else vaccination documentation.
 */
package galtenix;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.area.feedback.FeedbackListFragment;
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment;
import dk.velberel.bnet.area.portfolio.PortfolioListFragment;
import dk.velberel.bnet.area.termination.TerminationListFragment;
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

public final class GenericFormObserver implements Observer {
    // Selects which fragment type handles the change.
    public final int type;
    /**
     * Held as the base class so one observer class can serve all five list fragments.
     */
    public final BaseGenericFormListFragment fragment;

    public GenericFormObserver(BaseGenericFormListFragment baseGenericFormListFragment, int i) {
        this.type = i;
        this.fragment = baseGenericFormListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        BaseGenericFormListFragment baseGenericFormListFragment = this.fragment;
        // If the type and the fragment do not match, for example type 2 with a termination
        // fragment, the downcast throws ClassCastException before any handler runs.
        switch (i) {
            case 0:
                FeedbackListFragment.onFormsResponse((FeedbackListFragment) baseGenericFormListFragment, (RequestResponseResource) obj);
                return;
            case 1:
                ContractSigningFormListFragment.onFormsResponse((ContractSigningFormListFragment) baseGenericFormListFragment, (RequestResponseResource) obj);
                return;
            case 2:
                PortfolioListFragment.onFormsResponse((PortfolioListFragment) baseGenericFormListFragment, (RequestResponseResource) obj);
                return;
            case 3:
                TerminationListFragment.onFormsResponse((TerminationListFragment) baseGenericFormListFragment, (RequestResponseResource) obj);
                return;
            default:
                VaccinationDocumentationFormListFragment.onFormsResponse((VaccinationDocumentationFormListFragment) baseGenericFormListFragment, (RequestResponseResource) obj);
                return;
        }
    }
}
