package nornerex;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.area.nornerex.NorneRexListFragment;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

/**
 * One observer serves two response streams of the medical result list. Type 0 handles loaded
 * results, and any other value handles the result types offered for a new result.
 */
public final class NorneRexObserver implements Observer {
    // Selects which handler the change is forwarded to.
    public final int type;
    public final NorneRexListFragment fragment;

    public NorneRexObserver(NorneRexListFragment norneRexListFragment, int i) {
        this.type = i;
        this.fragment = norneRexListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        NorneRexListFragment norneRexListFragment = this.fragment;
        switch (i) {
            case 0:
                NorneRexListFragment.onResultsResponse(norneRexListFragment, (RequestResponseResource) obj);
                // The value is cast to RequestResponseResource, so only LiveData of that type may
                // be observed with this class.
                return;
            default:
                NorneRexListFragment.onTypesResponse(norneRexListFragment, (RequestResponseResource) obj);
                return;
        }
    }
}
