package com.privonia.hdtv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.PlaylistHandlerFactory
import server.StreamServer
import java.io.File
import java.time.Duration

/**
 * The start: launches MainActivity under Robolectric as a user would (optionally through an
 * hdtv:// link), with the playlist stand-in answering the app's playlist request, and prints what
 * the screen shows. Run: mvn -q test -Dtest=Launcher [-Dplaylist=FILE] [-Dlink=hdtv://watch?channel=NAME]
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        PlaylistHandlerFactory.install(File(System.getProperty("playlist") ?: "stubs/sample-playlist.m3u"))
        StreamServer(8765).use {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            System.getProperty("link")?.let { link -> intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link) }
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val deadline = System.currentTimeMillis() + 10_000
            while (activity.channels.isEmpty() && ShadowToast.getLatestToast() == null &&
                System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            // Let the player fetch the stream for ten seconds of app time (long enough to see a retry).
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            val adapter = activity.channelAdapter
            println("channel grid (${adapter.itemCount} rows, 3 columns):")
            repeat(adapter.itemCount) { position ->
                val holder = adapter.onCreateViewHolder(activity.binding.channelList, 0)
                adapter.onBindViewHolder(holder, position)
                val mark = if (holder.itemView.isActivated) "  <- playing" else ""
                println("  ${holder.channelName.text}$mark")
            }
            println("playing: " + (activity.channels.getOrNull(adapter.currentlyPlayingPosition)?.let { "${it.name} (${it.url})" } ?: "nothing"))
            println("loading indicator: " + if (activity.binding.loadingIndicator.visibility == View.VISIBLE) "shown" else "hidden")
            println("toast: " + (ShadowToast.getTextOfLatestToast() ?: "none"))
            ShadowLog.getLogsForTag("PlayerManager").forEach { println("log: ${it.msg}") }
        }
    }
}
