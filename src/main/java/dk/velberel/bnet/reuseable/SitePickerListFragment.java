/*
 * Shows a list of institutions for the user to pick one, built on SiteListFragment and reporting
 * the tapped Institution to a callback given at creation. newInstance fills in the callback, title
 * and sites before the view exists. onViewCreated then puts the title in the top bar.
 */
package dk.velberel.bnet.reuseable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.models.profile.Institution;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SitePickerListFragment extends SiteListFragment {
    private OnSitePicked onPicked;
    private String title;

    /**
     * Left empty, replacing the inherited resume behavior.
     */
    @Override
    public void normalResume() {

    }

    public interface OnSitePicked {
        void onSitePicked(Institution site);
    }

    /**
     * Called only from newInstance, right after construction.
     */
    private void init(OnSitePicked picked, String titleText, List<Institution> site) {
        this.onPicked = picked;
        this.title = titleText;
        super.setSitesToBePicked(site);
    }

    public static SitePickerListFragment newInstance(OnSitePicked picked, String title, List<Institution> sites) {
        SitePickerListFragment f = new SitePickerListFragment();
        f.init(picked, title, sites);
        return f;
    }

    @Override
    public Institution getSiteIfOnlyOne() {
        return super.getSiteIfOnlyOne();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSiteItemClick(Institution site) {
        // The site is passed on unchanged; with no callback, the tap does nothing.
        if (onPicked != null) {
            onPicked.onSitePicked(site);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTopbar(title, false, false);
    }

    @Override
    public void setupTopbar(@NotNull String title, boolean registerLeftClick, boolean showOK) {
        mTopBar.setTitle(title);
    }
}
