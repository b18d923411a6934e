/*
 * Plays one media item full screen with ExoPlayer, streaming from the item's URL over HTTP and
 * adding an app metadata header to each request. onCreate reads the item from the intent and
 * builds the player only when an item is present and the profile id is non-zero. The lifecycle
 * methods then pause, resume and release that player, and each one first checks it for null.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.AppMetaManager;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.profile.Profile;

/**
 * Simple video playback Activity
 */
public class VideoActivity extends BaseActivity {

    private MediaItem item;
    public ExoPlayer player;

    /**
     * Cross-protocol redirects are allowed, so a URL that redirects between http and https still
     * loads.
     */
    private HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true);

    public StyledPlayerView playerView;


    /**
     * Looks up the player view, builds the player with the header-adding data source, loads the
     * item and starts playback; it must run after setContentView, because the view lookup depends
     * on that layout.
     */
    private void testNewExoPlayer () {

        playerView = findViewById(R.id.exo_player_view);

        // ExoPlayer calls this factory for each data source it opens, so the header is rebuilt
        // every time from the token current at that moment.
        DataSource.Factory dataSourceFactory = () -> {
            HttpDataSource dataSource = httpDataSourceFactory.createDataSource();
            dataSource.setRequestProperty("Assemble-Metadata",
                    new AppMetaManager(VolleySingleton.getInstance().getToken(), ApplicationContext.getInstance())
                            .getAppMetaDataModelAsJsonString());
            return dataSource;
        };

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this).setDataSourceFactory(dataSourceFactory)).build();
        playerView.setPlayer(player);
        // The item's image URL serves as the video source URI.
        com.google.android.exoplayer2.MediaItem mediaItem = com.google.android.exoplayer2.MediaItem.fromUri(this.item.getImageUrl());

        player.setMediaItem(mediaItem);
        player.prepare();

        // Hides the controls once playback is ready and shows them again when it ends.
        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY)
                    playerView.hideController();
                if (state == Player.STATE_ENDED)
                    playerView.showController();
            }

        });

        player.play();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);

        item = (MediaItem) getIntent().getSerializableExtra("item");

        // Without an item or with profile id 0, the player stays null and the null checks in
        // onPause, onResume and onDestroy skip every player call.
        if(item != null && Profile.getInstance().id!= 0) {
            testNewExoPlayer();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (player != null)
            player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback only if it is not already playing, for example after onPause paused
        // it.
        if (player != null)
            if (!player.isPlaying())
                player.play();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            // Clearing the field makes any later null check skip the released player.
            player = null;
        }
        super.onDestroy();
    }
}
