/*
 * Holds one process-wide Volley request queue and image loader, plus the session token and a proxy
 * token used elsewhere for requests. The queue and a memory-plus-disk image cache are built on
 * first access, which needs the application context to be ready. It also records URLs of video
 * fetch attempts so that callers can avoid repeating them, and it can clear cached profile images
 * for the signed-in profile or for one of its children.
 */
package dk.velberel.bnet.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import dk.velberel.bnet.api.image.CustomImageLoader;
import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;

public class VolleySingleton {
    private static VolleySingleton mInstance;
    /**
     * Client identification string exposed as a constant for request headers.
     */
    public static final String userAgent = "NemDialogApp/0.4 (Foobar)";

    public String proxyToken = null;
    private String token;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private final CustomImageCache mCache;
    /**
     * 32 MB in-memory and 200 MB on-disk limits, handed to CustomImageCache when it is created.
     */
    private final int cacheSize = 32 * 1024 * 1024; // 32 MB
    private final int diskCacheSize = 200 * 1024 * 1024; // 200 MB
    /**
     * URLs already attempted; duplicates are kept, and the lookup is a linear scan.
     */
    private ArrayList<String> videoFetches;

    /**
     * Private constructor
     * Initiates request queue and cache
     */
    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(ApplicationContext.getAppContext());

        mCache = new CustomImageCache(cacheSize, diskCacheSize);
        mImageLoader = new CustomImageLoader(mRequestQueue, mCache);
        // Zero delay, so the ImageLoader delivers each image response without waiting to batch it
        // with others.
        mImageLoader.setBatchedResponseDelay(0);
        videoFetches = new ArrayList<>();
    }

    /**
     * Get instance of singleton
     */
    public static VolleySingleton getInstance() {
        // Created lazily on first call; later calls return the same instance.
        if (mInstance == null)
            mInstance = new VolleySingleton();

        return mInstance;
    }

    public void addToTriedToFetch(String url){
        videoFetches.add(url);
    }

    // Cancel all requests that isn't labeled with "uncancelable"
    public void cancelPendingRequests() {
        // Stopping the queue before cancelling keeps it from dispatching new work during
        // cancellation; it is restarted afterwards so later requests still run.
        synchronized (mRequestQueue) {
            mRequestQueue.stop();
            if (mRequestQueue != null)
                mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        // Only requests whose tag equals "uncancelable" survive; untagged requests
                        // are cancelled.
                        if (request != null && request.getTag() != null && request.getTag().equals("uncancelable"))
                            return false;
                        else
                            return true;
                    }
                });
            mRequestQueue.start();
        }
    }

    public ImageLoader.ImageCache getCache() {
        return mCache;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public String getToken() {
        // Returns an empty string rather than null when no token has been set.
        if (token == null)
            return "";
        else
            return token;
    }

    public boolean hasTriedToFetchVideo(String url) {
        return videoFetches.contains(url);
    }

    public void removeProfileImageFromCache(int childID) {
        // The signed-in profile's own id selects its image; any other id is looked up among its
        // children by getChildById.
        if (Profile.getInstance().id == childID) {
            String url = Profile.getInstance().profileImageUrl;
            mCache.removeUrl(url);
            url = Profile.getInstance().profileImageUrl;
        } else {
            String url = Profile.getInstance().getChildById(childID).profileImageUrl;
            mCache.removeUrl(url);
            url = Profile.getInstance().getChildById(childID).profileImageUrl;
        }
    }

    public void setToken(String token) {
        this.token = token;
    }
}
