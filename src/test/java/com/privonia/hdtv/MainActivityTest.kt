/*
 * Drives MainActivity under Robolectric against a local StreamServer, with its https playlist
 * request answered from a temp file through PlaylistHandlerFactory. launch writes or deletes that
 * file, starts the activity and waits until channels load or a toast appears. waitUntil advances
 * the main looper in 50 ms steps while sleeping in real time, so the server and player threads can
 * make progress. The tests then read what the activity exposes: the adapter's playing position,
 * row text, view visibility, toasts, saved preferences and the server's request log.
 */
package com.privonia.hdtv

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.ui.MainActivityAction
import app.ui.ThunkDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.PlaylistHandlerFactory
import server.StreamServer
import java.io.File
import java.time.Duration

/** The jobs of shared/JOBS.md, run through MainActivity as the app joins its parts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = StreamServer()
    private val base = "http://127.0.0.1:${server.port}"
    /**
     * Each launch in a test rewrites the same file; it is deleted when the JVM exits.
     */
    private val playlistFile = File.createTempFile("playlist", ".m3u").apply { deleteOnExit() }
    /**
     * Alpha carries a user agent and a referrer, and "Café TV" exercises accent folding for deep
     * links. All three URLs point at the local server.
     */
    private val threeChannels = """
        #EXTM3U
        #EXTINF:-1 group-title="News",Alpha
        #EXTVLCOPT:http-user-agent=TestAgent/2.0
        #EXTVLCOPT:http-referrer=http://ref.example/
        $base/live/alpha.m3u8
        #EXTINF:-1,Café TV
        $base/live/cafe.m3u8
        #EXTINF:-1,Gamma
        $base/live/gamma.m3u8
    """.trimIndent()

    /**
     * JUnit makes a new instance, and so a new server, for each test method; this closes it
     * afterwards.
     */
    @After
    fun tearDown() = server.close()

    /**
     * Advances only Robolectric's main looper clock; background threads need the real sleep that
     * callers add.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the app's clock in small steps, letting its real threads work, until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // Gives up after 15 s of wall time, then fails with "timed out" if done is still false.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle(50)
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    private fun launch(playlist: String?, link: String? = null): ActivityController<MainActivity> {
        // A null playlist deletes the file, so the playlist request fails.
        if (playlist == null) playlistFile.delete() else playlistFile.writeText(playlist)
        // Installing again only updates the file path property; the JVM keeps the factory set
        // first.
        PlaylistHandlerFactory.install(playlistFile)
        val intent = Intent(Intent.ACTION_MAIN)
        link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Returns once the grid has channels or a toast has appeared, whichever happens first.
        waitUntil { controller.get().channels.isNotEmpty() || ShadowToast.getLatestToast() != null }
        return controller
    }

    private fun MainActivity.playing() = channelAdapter.currentlyPlayingPosition

    /**
     * Binds a throwaway holder instead of reading the RecyclerView, so rows that are not laid out
     * can still be read.
     */
    private fun MainActivity.rowText(position: Int): String {
        val holder = channelAdapter.onCreateViewHolder(binding.channelList, 0)
        channelAdapter.onBindViewHolder(holder, position)
        return holder.channelName.text.toString()
    }

    /**
     * Sends a full down/up pair, then idles 100 ms so work posted by the key handling runs.
     */
    private fun MainActivity.press(keyCode: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle(100)
    }

    private fun requested(path: String) = server.requests.any { it.path == path }

    @Test
    fun launchFillsGridPlaysFirstChannelAndResumesLastPlayed() {
        val activity = launch(threeChannels).get()
        assertNotNull(activity.findViewById(R.id.player_view))
        assertNotNull(activity.findViewById(R.id.channel_list))
        assertNotNull(activity.findViewById(R.id.loading_indicator))
        assertEquals(3, activity.channelAdapter.itemCount)
        // Rows are numbered from 1 with two digits, followed by two spaces and the name.
        assertEquals("01  Alpha", activity.rowText(0))
        assertEquals("03  Gamma", activity.rowText(2))
        assertEquals(0, activity.playing())
        waitUntil { requested("/live/alpha.m3u8") }

        activity.playChannel(activity.channels[2])
        val prefs = activity.getSharedPreferences("HDTV_PREFS", Context.MODE_PRIVATE)
        assertEquals("$base/live/gamma.m3u8", prefs.getString("LAST_PLAYED_URL", null))
        // A second launch reads the saved URL and starts on Gamma, index 2, instead of the first
        // channel.
        assertEquals(2, launch(threeChannels).get().playing())
    }

    @Test
    fun emptyOrFailingPlaylistShowsToast() {
        // Covers a playlist with no entries and a missing file; both must give the same toast and
        // leave the indicator hidden.
        for (playlist in listOf("#EXTM3U\n", null)) {
            ShadowToast.reset()
            val activity = launch(playlist).get()
            assertEquals("Koleksi channel masih kosong, dan tidak bisa memuat data.", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, activity.binding.loadingIndicator.visibility)
            assertEquals(View.VISIBLE, activity.binding.playerView.visibility)
        }
    }

    @Test
    fun deepLinkPlaysLooselyMatchingChannelAtLaunchAndWhileRunning() {
        // "cafe-tv" matches "Café TV", at index 1, despite the accent, hyphen and case.
        val controller = launch(threeChannels, "hdtv://watch?channel=cafe-tv")
        assertEquals(1, controller.get().playing())
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hdtv://watch?channel=GAMMA")))
        assertEquals(2, controller.get().playing())
        // A link with a different host is ignored, so Gamma keeps playing.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hdtv://other?channel=Alpha")))
        assertEquals(2, controller.get().playing())
    }

    @Test
    fun clickingRowPlaysItsChannelAndHidesList() {
        val activity = launch(threeChannels).get()
        // The list is shown and laid out first so that row 2 has a view holder to click.
        activity.binding.channelList.visibility = View.VISIBLE
        idle(100)
        activity.binding.channelList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle(100)
        assertEquals(2, activity.playing())
        assertEquals(View.GONE, activity.binding.channelList.visibility)
        assertTrue(activity.binding.playerView.hasFocus())
    }

    @Test
    fun remoteZapsWithWrapAroundAndDrivesTheList() {
        val activity = launch(threeChannels).get()
        val list = activity.binding.channelList
        // From 0, DOWN wraps back to the last channel, 2. UP moves forward, from 2 to 0 with wrap
        // and then from 0 to 1.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(2, activity.playing())
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(0, activity.playing())
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(1, activity.playing())

        // CENTER opens the list with focus on the playing row; CENTER again plays the focused row
        // and hides the list.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.hasFocus())
        list.findViewHolderForAdapterPosition(2)!!.itemView.requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(2, activity.playing())
        assertEquals(View.GONE, list.visibility)

        // ENTER also opens the list, and BACK closes it without changing the channel.
        activity.press(KeyEvent.KEYCODE_ENTER)
        assertEquals(View.VISIBLE, list.visibility)
        activity.press(KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, list.visibility)
        assertEquals(2, activity.playing())
    }

    @Test
    fun streamIsRequestedWithChannelHeadersWhileIndicatorShows() {
        val activity = launch(threeChannels).get()
        waitUntil { requested("/live/alpha.m3u8") }
        val request = server.requests.first { it.path == "/live/alpha.m3u8" }
        assertEquals("TestAgent/2.0", request.userAgent)
        assertEquals("http://ref.example/", request.referer)
        assertEquals(View.VISIBLE, activity.binding.loadingIndicator.visibility)
        assertEquals(View.VISIBLE, activity.binding.playerView.visibility)
    }

    @Test
    fun manifestTypePlaysExtensionlessUrlAsHls() {
        launch("#EXTM3U\n#EXTINF:-1,Hls\n#KODIPROP:inputstream.adaptive.manifest_type=hls\n$base/live/hls")
        // The URL has no extension, so a segment request shows the player followed the manifest
        // type and read the stream as HLS.
        waitUntil { requested("/live/segment0.ts") }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverErrorIsRetriedAfterWaitWithoutToast() {
        val activity = launch("#EXTM3U\n#EXTINF:-1,Down\n$base/status/503/down.m3u8").get()
        waitUntil { requested("/status/503/down.m3u8") && activity.binding.loadingIndicator.visibility == View.GONE }
        val before = server.requests.size
        // About 2 s of app time after the failure brings no new request, so the retry waits longer
        // than that.
        idle(1_900)
        Thread.sleep(200)
        assertEquals(before, server.requests.size)
        // A later request shows the retry came, and no toast appears for the 503.
        waitUntil { server.requests.size > before }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notFoundShowsErrorToastWithoutRetry() {
        val activity = launch("#EXTM3U\n#EXTINF:-1,Gone\n$base/status/404/gone.m3u8").get()
        // A 404 produces the link error toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Liên kết lỗi" }
        assertEquals(View.GONE, activity.binding.loadingIndicator.visibility)
        val before = server.requests.size
        // After 7 s of app time there is still no new request, so no retry was scheduled.
        idle(7_000)
        Thread.sleep(200)
        assertEquals(before, server.requests.size)
    }

    @Test
    fun stopReleasesPlayerAndStartMakesNewOne() {
        val controller = launch(threeChannels)
        val first = controller.get().binding.playerView.player
        assertNotNull(first)
        // After stop the view holds no player; start must attach a different instance.
        controller.pause().stop()
        assertNull(controller.get().binding.playerView.player)
        controller.start()
        assertNotSame(first, controller.get().binding.playerView.player)
        assertNotNull(controller.get().binding.playerView.player)
    }

    @Test
    fun thunkKindZeroReportsLinkErrorThroughPlayerManager() {
        val activity = launch(threeChannels).get()
        // A separate manager whose onError is MainActivityAction(activity, 1);
        // ThunkDispatcher(manager, 0) must end in the activity's link-error toast.
        val manager = PlayerManager(activity, activity.binding).apply { setOnError(MainActivityAction(activity, 1)) }
        ThunkDispatcher(manager, 0).invoke()
        assertEquals("Liên kết lỗi", ShadowToast.getTextOfLatestToast())
    }
}
