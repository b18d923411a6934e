/*
 * A BaseFragment whose real view is null and whose normalResume does nothing, so onCreateView
 * returns no view whether or not a profile is loaded.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseChildListFragment extends BaseFragment {
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void normalResume() {

    }
}
