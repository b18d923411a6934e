package dk.velberel.bnet.fragments.accessmanagement;

import dk.velberel.bnet.fragments.BaseFragment;

/**
 * Base of the access management screens; they build their view once a profile is loaded, like
 * every BaseFragment.
 */
public abstract class BaseAccessManagementFragment extends BaseFragment {
}
