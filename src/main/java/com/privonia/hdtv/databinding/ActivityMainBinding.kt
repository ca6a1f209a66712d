/*
 * Inflates the main layout and looks up the player view, channel list and loading indicator by id,
 * passing them with the root to the private constructor. inflate is therefore the only way to
 * obtain a binding.
 */
package com.privonia.hdtv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.privonia.hdtv.R

/**
 * What view binding generates for res/layout/activity_main.xml (Maven has no generator), with the
 * members the app uses.
 */
class ActivityMainBinding private constructor(
    val root: View,
    val playerView: StyledPlayerView,
    val channelList: RecyclerView,
    val loadingIndicator: ProgressBar
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // No parent is passed, so layout params from the layout's root tag take effect only
            // once the caller attaches root.
            val root = inflater.inflate(R.layout.activity_main, null, false)
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.player_view),
                root.findViewById(R.id.channel_list),
                root.findViewById(R.id.loading_indicator)
            )
        }
    }
}
