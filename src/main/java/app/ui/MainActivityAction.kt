/*
 * Adapts MainActivity callbacks to a one-argument function: kind picks the handler, and the
 * argument is cast without a check, so passing the wrong type throws ClassCastException.
 */
package app.ui

import com.privonia.hdtv.Channel
import com.privonia.hdtv.MainActivity

class MainActivityAction(private val activity: MainActivity, val kind: Int) : Function1<Any?, Unit> {
         override fun invoke(p1: Any?): Unit = when (kind) {
            0 -> MainActivity.onChannelChosen(activity, p1 as Channel)
            1 -> MainActivity.onMessage(activity, p1 as String)
            else -> activity.run {
                    val channel = p1 as Channel
                    playChannel(channel)
                    binding.playerView.requestFocus()
                    binding.channelList.post(MainActivityTask(activity, 1))
                    Unit
            }
        }
    }
