/*
 * Plays the video at the URL in the QUOTEVIDEO extra, in a VideoView stretched to the full display
 * size. A non-cancelable loading dialog stays up until the player is prepared, and a
 * MediaController supplies the playback controls. A playback error dismisses the dialog and closes
 * the screen.
 */
package online.ixdenex;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PlayQuoteVideoActivity extends AppCompatActivity {

    private VideoView playQuoteVideo;
    private ProgressDialog bar;
    private MediaController ctlr;
    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent window format is applied before the content view is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_play_quote_video);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Play Quote Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        playQuoteVideo = (VideoView) findViewById(R.id.playQuoteVideo);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // This cast requires the VideoView's parent to be a LinearLayout; with any other parent it
        // throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playQuoteVideo.getLayoutParams();
        // The view takes the raw display size in pixels; for example, a 1080 by 1920 display gives
        // a 1080 by 1920 view with no left margin.
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        lp.leftMargin = 0;
        playQuoteVideo.setLayoutParams(lp);

        bar = new ProgressDialog(this);
        bar.setMessage("Loading... ");
        bar.setCancelable(false);
        // Because the dialog cannot be cancelled, only the prepared or error listener below can
        // close it.
        bar.show();
        String URL = getIntent().getStringExtra("QUOTEVIDEO");
        Uri uri = Uri.parse(URL);
        playQuoteVideo.setVideoURI(uri);
        // VideoView defers this start until the media is prepared, so calling it before the
        // listeners are set still plays the video.
        playQuoteVideo.start();
        // close the progress dialog once the video is prepared
        playQuoteVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The non-cancelable loading dialog is dismissed here or on an error.
                bar.dismiss();
            }
        });

        playQuoteVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any playback error closes the loading dialog and the screen through the Back
                // path; the error counts as handled, so VideoView shows no alert of its own.
                bar.dismiss();
                onBackPressed();
                return true;
            }
        });

        ctlr = new MediaController(this);
        // The controller's buttons drive this VideoView, and attaching it lets a touch on the
        // video show the controls.
        ctlr.setMediaPlayer(playQuoteVideo);
        playQuoteVideo.setMediaController(ctlr);
        playQuoteVideo.requestFocus();


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
