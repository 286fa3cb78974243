/*
 * Builds its view in code: a black frame holding a centred VideoView, media controls anchored to
 * it, and an error listener. It then starts playing the URL from the intent.
 */
package online.ixdenex;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays an ad's video (extra "videourl") with media controls. A playback error closes the screen.
 */
public class VideoPlayerActivty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // Full width, natural height and centred, so the black frame shows above and below the
        // video.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPlayerActivty.this, "Can not play this video", Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videourl")));
        // Called before preparation finishes; VideoView begins playing once the media is ready.
        videoView.start();
    }
}
