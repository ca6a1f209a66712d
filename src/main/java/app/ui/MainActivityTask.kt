/*
 * Runnable that hides the channel list: kind 0 defers to MainActivity.hideChannelList, and any
 * other kind just sets the list GONE.
 */
package app.ui

import android.view.View
import com.privonia.hdtv.MainActivity

class MainActivityTask(private val activity: MainActivity, val kind: Int) : Runnable {
         override fun run() {
            when (kind) {
                0 -> MainActivity.hideChannelList(activity)
                else -> activity.binding.channelList.visibility = View.GONE
            }
        }
    }
