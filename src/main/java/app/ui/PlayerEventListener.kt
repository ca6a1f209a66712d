package app.ui

import android.view.View
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.privonia.hdtv.PlayerManager

class PlayerEventListener(private val manager: PlayerManager) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        manager.updateLoadingIndicatorVisibility(state)
    }

    override fun onPlayerError(error: PlaybackException) {
        manager.binding.loadingIndicator.visibility = View.GONE
        manager.logError(error)
        // Errors that can't be retried, or errors with no current channel, are reported at once.
        // The HTTP status ("Response code: 503") is in the cause's message, not the error's.
        if (!manager.retryManager.shouldRetry(error.cause ?: error) || manager.currentChannel == null) {
            manager.onError?.invoke("Liên kết lỗi")
            return
        }
        manager.retryManager.startRetry(
            {
                // currentChannel is read at each attempt. A channel switch during a wait retries
                // the new channel. If it was cleared, !! throws and the attempt counts as failed.
                val channel = manager.currentChannel!!
                manager.playChannel(channel)
            },
            { manager.onError?.invoke("Liên kết lỗi") }
        )
    }
}
