/*
 * Holds one channel list row and looks up its channel_name TextView once, when the holder is
 * created.
 */
package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privonia.hdtv.R

class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val channelName: TextView = itemView.findViewById(R.id.channel_name)
    }
