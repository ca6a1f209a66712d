/*
 * Hosts the player screen and the channel grid for a D-pad driven TV interface. onCreate sets up
 * the player and the list, then loads the playlist off the main thread; when it arrives, playback
 * starts from a deep link, the last played URL, or the first channel. playChannel is the single
 * path for every way of starting a channel: it starts the stream, syncs the adapter highlight and
 * scroll position, and saves the URL to preferences. Key handling switches between two modes
 * depending on whether the channel list is visible. onStart creates the player and onStop releases
 * it.
 */
package com.privonia.hdtv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.MainActivityAction
import app.ui.MainActivityTask
import app.ui.PlaylistLoader
import com.privonia.hdtv.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    private lateinit var playerManager: PlayerManager
    lateinit var channelAdapter: ChannelAdapter
    private var initialIntentData: Uri? = null
    /**
     * Replaced wholesale when loading finishes; list indices here are assumed to match adapter
     * positions in onKeyDown.
     */
    var channels: List<Channel> = emptyList()
    
    // Decodes the embedded Base64 value
    fun getM3uUrlFromNative(): String {
        val bytes = Base64.decode("aHR0cHM6Ly9rdXR0LnRvL2xpc3QzNjV0dg", Base64.DEFAULT)
        return String(bytes, Charsets.UTF_8)
    }
    
    companion object {
        /**
         * Runs when MainActivity's class is initialized, before any instance exists; if the
         * library cannot be loaded, the class fails to initialize.
         */
        init {
            System.loadLibrary("hdtv_native")
        }

        /**
         * Starts the chosen channel and moves focus to the player, then posts a MainActivityTask
         * to the list's message queue so it runs after the current UI work.
         */
        fun onChannelChosen(activity: MainActivity, channel: Channel) {
            activity.playChannel(channel)
            activity.binding.playerView.requestFocus()
            activity.binding.channelList.post(MainActivityTask(activity, 0))
        }

        fun onMessage(activity: MainActivity, message: String) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }

        fun hideChannelList(activity: MainActivity) {
            activity.binding.channelList.visibility = View.GONE
        }
    }

        private fun handleDeepLinkIntent(data: Uri) {
            if (data.scheme != "hdtv" || data.host != "watch") return
            val channelName = data.getQueryParameter("channel") ?: return
            val normalizedTarget = normalizeString(channelName)
            val channel = channels.firstOrNull { normalizeString(it.name) == normalizedTarget }
            if (channel != null) {
                playChannel(channel)
            }
            // If not found, just ignore
        }

    /**
     * The player view stays invisible while loading; it is shown again here only on the
     * empty-result path.
     */
    private fun loadChannels() {
        binding.loadingIndicator.visibility = View.VISIBLE
        binding.playerView.visibility = View.INVISIBLE

        // Loading runs on the IO dispatcher, and every field and view update is moved back to
        // Main; lifecycleScope cancels the work if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val loader = PlaylistLoader(this@MainActivity)
            val list = loader.loadChannels()
            withContext(Dispatchers.Main) {
                channels = list
                channelAdapter.updateChannels(channels)
                if (channels.isNotEmpty()) {
                    resumeLastChannelOrFromIntent()
                } else {
                    binding.loadingIndicator.visibility = View.GONE
                    // Playlist is empty and could not be loaded
                    Toast.makeText(this@MainActivity, "Koleksi channel masih kosong, dan tidak bisa memuat data.", Toast.LENGTH_LONG).show()
                    binding.playerView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Unlike M3uParser.normalizeForMatch, this also removes spaces and drops every non-ASCII
     * letter outright; a name made only of such characters normalizes to an empty string.
     */
    private fun normalizeString(input: String): String {
        // lowercase + strip diacritics + remove non A-Za-z0-9
        val normalized = java.text.Normalizer.normalize(input, java.text.Normalizer.Form.NFD)
            .replace("\\p{M}".toRegex(), "") // remove combining diacritics
            .trim()
        return normalized.replace("[^A-Za-z0-9]".toRegex(), "").lowercase()
    }

    fun parseM3U(m3uString: String): List<Channel> {
        return M3uParser.parseFromString(m3uString)
    }
    
    fun playChannel(channel: Channel) {
        // Initialize player if needed
        if (!playerManager.isInitialized()) {
            playerManager.initializePlayer()
        }
        
        playerManager.playChannel(channel)
        channelAdapter.updatePlayingChannel(channel.url)

        // Yields -1 when the channel is not in the current list, and then scrolling and focus are
        // skipped.
        val position = channels.indexOf(channel)
        if (position != -1) {
            // GridLayoutManager is a subclass of LinearLayoutManager, so this cast succeeds for
            // the grid set in setupChannelList.
            val layoutManager = binding.channelList.layoutManager as? LinearLayoutManager
            layoutManager?.scrollToPositionWithOffset(position, 0)

            val channelList = binding.channelList
            if (channelList.visibility == View.VISIBLE && channelList.hasFocus()) {
                // Posting waits for the scroll to lay out the row, because its view holder does
                // not exist until then.
                channelList.post {
                    channelList.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                }
            }
        }
        
        // Simpan channel terakhir yang diputar
        val prefs = getSharedPreferences("HDTV_PREFS", MODE_PRIVATE)
        // apply() writes asynchronously; resumeLastChannelOrFromIntent later matches this URL
        // against the freshly loaded list.
        with(prefs.edit()) {
            putString("LAST_PLAYED_URL", channel.url)
            apply()
        }
    }

    // If launched via deep link, prioritize it. Otherwise, resume last played.
    fun resumeLastChannelOrFromIntent() {
        // Priority order is the pending deep link, then the saved URL, then the first channel.
        if (channels.isEmpty()) return
        val data = initialIntentData
        if (data != null) {
            handleDeepLinkIntent(data)
            // Clearing the stored intent makes it apply only once; if it matches no channel, this
            // still returns without falling back to the last played channel.
            initialIntentData = null // Consume it
            return
        }
        val prefs = getSharedPreferences("HDTV_PREFS", MODE_PRIVATE)
        val lastUrl = prefs.getString("LAST_PLAYED_URL", null)
        // If several channels share the saved URL, the first one is resumed.
        val lastChannel = lastUrl?.let { url -> channels.firstOrNull { it.url == url } }
        if (lastChannel != null) {
            playChannel(lastChannel)
            return
        }
        channels.firstOrNull()?.let { playChannel(it) }
    }
    
    private fun setupChannelList() {
        // The adapter starts with an empty list, because loading begins only after this call;
        // updateChannels fills it in later.
        channelAdapter = ChannelAdapter(channels, MainActivityAction(this, 0))
        
        binding.channelList.apply {
            setHasFixedSize(true)
            // Perbesar jumlah view yang bisa didaur ulang di ViewPool
            recycledViewPool.setMaxRecycledViews(0, 20)
            // Disabling item animations and allowing up to 20 recycled views of type 0 reduce work
            // while the grid is scrolled quickly with the D-pad.
            itemAnimator = null
            layoutManager = GridLayoutManager(this@MainActivity, 3)
            adapter = channelAdapter
        }
    }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ActivityMainBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // Capture intent data right after setContentView and before loading channels.
            initialIntentData = intent?.data

            // Keeps the display on while the activity is in the foreground, since video playback
            // alone does not prevent sleep.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // The retry scope ties the player's retries to this activity's lifecycle, and errors
            // are reported through MainActivityAction with argument 1.
            playerManager =
                    PlayerManager(this, binding).apply {
                        setRetryScope(lifecycleScope)
                        setOnError(MainActivityAction(this@MainActivity, 1))
                    }

            // Must run before loadChannels, because the load callback calls
            // channelAdapter.updateChannels.
            setupChannelList()
            loadChannels()
        }
    
    /**
     * When the list is visible, Center or Enter plays the focused item and closes the list. When
     * it is hidden, Up and Down step through channels by index with wraparound, and Center or
     * Enter opens the list. Back closes an open list.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handle D-pad Center/Enter while the channel list is open
        if (binding.channelList.visibility == View.VISIBLE) {
            val isCenter = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
            if (isCenter) {
                val focusedView = binding.channelList.findFocus()
                if (focusedView != null) {
                    val adapterPos = binding.channelList.getChildAdapterPosition(focusedView)
                    if (adapterPos != RecyclerView.NO_POSITION) {
                        // Assumes the adapter position indexes the same channels list; the list is
                        // then hidden so the video shows.
                        playChannel(channels[adapterPos])
                        binding.channelList.visibility = View.GONE
                        return true
                    }
                }
                // If nothing to play, fall back to default handling
                return super.onKeyDown(keyCode, event)
            }
        }

        // Saat video sedang tampil
        if (binding.channelList.visibility != View.VISIBLE) {

            // DPAD UP — channel berikutnya (berdasarkan index)
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val currentIndex = channelAdapter.currentlyPlayingPosition
                if (currentIndex != RecyclerView.NO_POSITION && channels.isNotEmpty()) {
                    // Wraps past the end; with 5 channels, index 4 goes to 0.
                    val nextIndex = if (currentIndex + 1 < channels.size) currentIndex + 1 else 0
                    playChannel(channels[nextIndex])
                    return true
                }
            }

            // DPAD DOWN — channel sebelumnya (berdasarkan index)
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                val currentIndex = channelAdapter.currentlyPlayingPosition
                if (currentIndex != RecyclerView.NO_POSITION && channels.isNotEmpty()) {
                    // Wraps below zero; with 5 channels, index 0 goes to 4.
                    val prevIndex = if (currentIndex - 1 < 0) channels.size - 1 else currentIndex - 1
                    playChannel(channels[prevIndex])
                    return true
                }
            }

            // DPAD CENTER or ENTER — buka daftar channel
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                binding.channelList.visibility = View.VISIBLE
                val playingPosition = channelAdapter.currentlyPlayingPosition
                if (playingPosition != RecyclerView.NO_POSITION) {
                    // Deferred until the list has been laid out after becoming visible, so the
                    // playing item's view holder can be found and focused.
                    binding.channelList.post {
                        binding.channelList.scrollToPosition(playingPosition)
                        val vh = binding.channelList.findViewHolderForAdapterPosition(playingPosition)
                        vh?.itemView?.requestFocus()
                    }
                } else {
                    binding.channelList.requestFocus()
                }
                return true
            }

        }

        // BACK: tutup daftar channel jika terbuka
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming Back here stops the activity from finishing while the list is open.
            if (binding.channelList.visibility == View.VISIBLE) {
                binding.channelList.visibility = View.GONE
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Matches against whatever channels are already loaded; if loading has not finished yet,
        // no channel is found and the link is dropped.
        intent?.data?.let { handleDeepLinkIntent(it) }
    }
    
    override fun onStart() {
        super.onStart()
        // Each onStart creates the player, and onStop releases it, so playback does not run in the
        // background.
        playerManager.initializePlayer()
    }
    
    override fun onStop() {
        super.onStop()
        playerManager.release()
    }
}
