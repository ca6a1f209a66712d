/*
 * Fetches the M3U playlist and installs its channels into MainActivity. load() must run in a
 * coroutine. The network read in loadChannels runs on the caller's dispatcher, and only the UI
 * updates switch to Main.
 */
package app.ui

import android.util.Log
import android.view.View
import com.privonia.hdtv.Channel
import com.privonia.hdtv.ChannelAdapter
import com.privonia.hdtv.MainActivity
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistLoader(private val activity: MainActivity) {
        suspend fun load() {
            val channels = loadChannels()
            // Views and the adapter must be touched on the main thread. The adapter gets action
            // kind 2, which plays whatever Channel it is handed.
            withContext(Dispatchers.Main) {
                activity.binding.loadingIndicator.visibility = View.GONE
                activity.binding.playerView.visibility = View.VISIBLE
                activity.channels = channels
                activity.channelAdapter = ChannelAdapter(activity.channels, MainActivityAction(activity, 2))
                activity.binding.channelList.adapter = activity.channelAdapter
                activity.resumeLastChannelOrFromIntent()
            }
        }

        fun loadChannels(): List<Channel> {
            return try {
                    val m3uUrl = this.activity.getM3uUrlFromNative()
                    val playlistContent = URL(m3uUrl).readText()
                    this.activity.parseM3U(playlistContent)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to load M3U playlist", e)
                    emptyList()
                }
        }
    }
