/*
 * Builds at most one ExoPlayer at a time, shows it in the activity's player view and points it at
 * a channel's stream. initializePlayer must run before playChannel, which dereferences the player
 * with !!; release clears it, so a later initializePlayer builds a fresh one. playChannel turns
 * the channel's user agent and referrer into HTTP request settings and its manifest type into a
 * MIME type hint. Its licence fields become either a remote licence URI or a ClearKey licence
 * answered locally. Player events go to a PlayerEventListener that is handed this manager.
 */
package com.privonia.hdtv

import android.util.Base64
import android.util.Log
import android.view.View
import app.ui.PlayerEventListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.privonia.hdtv.databinding.ActivityMainBinding
import kotlinx.coroutines.CoroutineScope

/**
 * Plays channels with ExoPlayer in the activity's player view, using each channel's playlist
 * options (user agent, referrer, manifest type, licence).
 */
class PlayerManager(private val activity: MainActivity, val binding: ActivityMainBinding) {

    companion object {
        private const val TAG = "PlayerManager"
    }

    val retryManager = StreamRetryManager()
    /**
     * Null until setOnError is called; only this class can assign it.
     */
    var onError: ((String) -> Unit)? = null
        private set
    var currentChannel: Channel? = null
        private set
    private var player: ExoPlayer? = null

    fun setRetryScope(scope: CoroutineScope) = retryManager.setScope(scope)

    fun setOnError(callback: (String) -> Unit) {
        onError = callback
    }

    fun isInitialized() = player != null

    fun initializePlayer() {
        // Repeated calls keep the existing player, so no second listener is added and the view
        // keeps the same player.
        if (player != null) return
        player = ExoPlayer.Builder(activity).build().also {
            it.addListener(PlayerEventListener(this))
            binding.playerView.player = it
        }
    }

    fun playChannel(channel: Channel) {
        currentChannel = channel
        // Sends a Referer header only when the channel names a referrer; otherwise no extra
        // request property is set.
        val headers = channel.referrer?.let { mapOf("Referer" to it) } ?: emptyMap()
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(channel.userAgent)
            .setDefaultRequestProperties(headers)
            .setAllowCrossProtocolRedirects(true)
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
        val item = MediaItem.Builder().setUri(channel.url)
        // Matching ignores case, so "DASH" gives MPD. Unknown or missing types leave the MIME type
        // unset, and ExoPlayer then infers the format from the URL.
        when (channel.manifestType?.lowercase()) {
            "mpd", "dash" -> item.setMimeType(MimeTypes.APPLICATION_MPD)
            "hls", "m3u8" -> item.setMimeType(MimeTypes.APPLICATION_M3U8)
        }
        // With no licence type the empty string matches neither check, so scheme is null. Matching
        // is by substring, so "com.widevine.alpha" selects Widevine.
        val licenseType = channel.licenseType?.lowercase() ?: ""
        val scheme = when {
            "widevine" in licenseType -> C.WIDEVINE_UUID
            "clearkey" in licenseType -> C.CLEARKEY_UUID
            else -> null
        }
        val licenseKey = channel.licenseKey
        // DRM is configured only when both a scheme and a key are present; either one alone plays
        // the item without DRM.
        if (scheme != null && licenseKey != null) {
            // A key starting with "http" is used as a licence server URL for either scheme. A
            // Widevine key that is not a URL gets no DRM configuration at all.
            if (licenseKey.startsWith("http")) {
                item.setDrmConfiguration(
                    MediaItem.DrmConfiguration.Builder(scheme).setLicenseUri(licenseKey).build()
                )
            } else if (scheme == C.CLEARKEY_UUID) {
                // Inline "kid:key" pairs (hex) are answered locally as a ClearKey licence.
                val callback = LocalMediaDrmCallback(clearKeyLicense(licenseKey).toByteArray())
                // The provider replaces the factory's DRM session handling for the items it
                // builds, answering licence requests with the fixed JSON built below.
                mediaSourceFactory.setDrmSessionManagerProvider {
                    DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                        .build(callback)
                }
            }
        }
        binding.playerView.visibility = View.VISIBLE
        // Throws if initializePlayer has not run or release has cleared the player.
        player!!.apply {
            setMediaSource(mediaSourceFactory.createMediaSource(item.build()))
            prepare()
            playWhenReady = true
        }
    }

    /** The ClearKey JSON licence for "kid:key[,kid:key…]", ids and keys in base64url. */
    private fun clearKeyLicense(pairs: String): String {
        // Two hex digits per byte. For example, "ab12" gives bytes 0xAB, 0x12 and then base64url
        // "qxI". A non-hex character makes toInt throw.
        fun b64(hex: String) = Base64.encodeToString(
            hex.trim().chunked(2).map { it.toInt(16).toByte() }.toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        // Destructuring takes the first two parts of each ':' split, so an item without a ':'
        // throws IndexOutOfBoundsException.
        val keys = pairs.split(",").map { it.split(":") }
            .joinToString(",") { (kid, key) -> """{"kty":"oct","kid":"${b64(kid)}","k":"${b64(key)}"}""" }
        // For example, "aa:bb" yields
        // {"keys":[{"kty":"oct","kid":"qg","k":"uw"}],"type":"temporary"}.
        return """{"keys":[$keys],"type":"temporary"}"""
    }

    /**
     * The indicator shows only while buffering; the idle, ready and ended states all hide it.
     */
    fun updateLoadingIndicatorVisibility(state: Int) {
        binding.loadingIndicator.visibility =
            if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
    }

    fun logError(error: PlaybackException) {
        Log.e(TAG, "Playback error ${error.errorCodeName}: ${error.message}", error.cause)
    }

    /**
     * Retries are cancelled before the player goes away. The view is detached before release, and
     * the field is nulled so isInitialized turns false and initializePlayer can build anew.
     */
    fun release() {
        retryManager.cancelRetry()
        binding.playerView.player = null
        player?.release()
        player = null
    }
}
