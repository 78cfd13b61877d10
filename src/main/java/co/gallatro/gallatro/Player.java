/*
 * Plays one video full screen from a URL passed in the launching intent's playUrl extra. onCreate
 * removes the title and status bars, binds the views and hands the URL to init. init wires the
 * prepare, error and completion listeners, attaches playback controls, starts the video and
 * stretches the view to the display size. A progress bar shows until the video is prepared, and
 * both an error and the end of playback leave through onBackPressed. The position button flips
 * orientation and resizes the view again.
 */
package co.gallatro.gallatro;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class Player extends AppCompatActivity {

    VideoView mVideoView;
    ProgressBar player;
    ImageView position;
    public static final String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        // Get Video URL
        String playUrl = getIntent().getStringExtra("playUrl");
        Log.d(TAG, "onCreate: "+playUrl);
        player = findViewById(R.id.player);
        position = findViewById(R.id.position);
        mVideoView = findViewById(R.id.videoView);
        // Initialize player
        init(playUrl);
    }

    /**
     * Toggles between portrait and landscape; if auto-rotation is enabled,
     * hands orientation back to the sensor after a short delay.
     */
    private void changeScreenOrientation() {
        // Toggle screen orientation by setting the Activity property manually
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Flips orientation: landscape now requests portrait, and any other current
            // orientation requests landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // If user enabled auto-rotation in device setting, re-enable sensor-based orientation
        if(Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 4000L);
        }
    }

    public void fullScreen() {
        // Reads the display size in pixels and gives it to the video view; the cast requires the
        // view's parent to be a ConstraintLayout.
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) mVideoView.getLayoutParams();
        param.width = dMetrics.widthPixels;
        param.height = dMetrics.heightPixels;
        param.leftMargin = 0;
        mVideoView.setLayoutParams(param);

    }

    public void init(String playUrl) {

        // Listeners are set before the URI and the start call so that prepare and error events
        // from loading reach them.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Video is ready, hide the loading indicator
                player.setVisibility(View.GONE);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Shows a toast, then leaves the player screen.
                Toast.makeText(Player.this, "Error Playing Video.", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When playback ends, the player screen is left at once.
                onBackPressed();
            }
        });

        //Creating MediaController
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);

        Uri uri = Uri.parse(playUrl);

        //Setting MediaController to VideoView
        mVideoView.setMediaController(mediaController);

        //set video URI to the VideoView
        mVideoView.setVideoURI(uri);

        //Start playback
        mVideoView.start();

        // Both branches call fullScreen, so the view is sized to the display whatever the
        // orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //code for landscape mode
            fullScreen();
        } else {
            //code for portrait mode
            fullScreen();
        }

        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resizes right after requesting the new orientation, using the display metrics
                // read at that moment.
                changeScreenOrientation();
                fullScreen();
            }
        });

    }
}
