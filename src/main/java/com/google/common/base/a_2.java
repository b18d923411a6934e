package com.google.common.base;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.api.VolleySingleton;

/**
 * The app's helper to load a picture url into a network image view through the shared image
 * loader (its callers use this name).
 */
public final class a_2 {

    private a_2() {
    }

    public static void s(NetworkImageView imageView, String url) {
        imageView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }
}
