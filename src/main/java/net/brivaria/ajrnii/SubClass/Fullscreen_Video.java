/*
 * Opens a full-screen activity that streams dataHelper.video from the server into a VideoView with
 * playback controls.
 */
package net.brivaria.ajrnii.SubClass;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

/**
 * Plays the ad's video over the whole screen. Details sets dataHelper.video, a path relative to
 * dataHelper.base_url, before it starts this screen.
 */
public class Fullscreen_Video extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen__video);

        VideoView videoView = findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        // Anchored to the video view so the controls appear over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Builds the stream URL by joining base_url and the relative path.
        videoView.setVideoURI(Uri.parse(dataHelper.base_url + dataHelper.video));
        // VideoView accepts start before the stream is prepared and begins playback once it is.
        videoView.start();
    }
}
