/*
 * Builds each image request for Volley's ImageLoader so that it sends the app's standard headers.
 * Success and failure are handed back to the loader under the same cacheKey, which is how
 * ImageLoader stores the result in its ImageCache and tells the waiting views.
 */
package dk.velberel.bnet.api.image;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import dk.velberel.bnet.api.requests.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley ImageLoader whose image requests carry the app's standard headers (User-Agent and the
 * Assemble-Metadata with the session token), since the media urls need the logged in user.
 */
public class CustomImageLoader extends ImageLoader {

    public CustomImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ScaleType scaleType, final String cacheKey) {
        // Decodes with RGB_565, two bytes per pixel instead of four for ARGB_8888, so images have
        // no alpha and a 100x100 bitmap takes 20000 bytes of the memory cache.
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map on every call, so each request gets its own header set.
                Map<String, String> headers = new HashMap<>();
                RequestUtils.addStandartHeaders(headers);
                return headers;
            }
        };
    }
}
