/*
 * Opens a video through newIntent, which stores the path and title extras that onCreate reads back
 * to title the toolbar and start the IjkVideoView, and onDestroy releases the player.
 */
package com.jalnoTix.Gqtc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toolbar
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import tv.danmaku.ijk.media.widget.IjkVideoView

/**
 * Plays one video file from the gallery, its title in the toolbar.
 */
class VideoActivity : ComponentActivity() {
    private lateinit var videoView: IjkVideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        ActivityCompat.requireViewById<Toolbar>(this, R.id.toolbar).title = intent.getStringExtra(EXTRA_TITLE)
        videoView = ActivityCompat.requireViewById(this, R.id.video_view)
        // getStringExtra gives null when the intent was not built by newIntent, and that null goes
        // to the player unchanged.
        videoView.setVideoPath(intent.getStringExtra(EXTRA_PATH))
        videoView.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // videoView is set in onCreate, so this release relies on onCreate having got past the
        // requireViewById call.
        videoView.release(true)
    }

    companion object {
        private const val EXTRA_PATH = "path"
        private const val EXTRA_TITLE = "title"

        /**
         * The extra keys are private, so this is the only shown way to build an intent whose
         * extras onCreate can read.
         */
        fun newIntent(context: Context, path: String, title: String): Intent =
            Intent(context, VideoActivity::class.java)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_TITLE, title)
    }
}
