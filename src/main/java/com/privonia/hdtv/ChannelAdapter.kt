/*
 * Shows a numbered list of channels and reports taps through the callback given at construction.
 * The playing row is tracked by list position, which is set from a stream URL and carried over by
 * URL when the list is replaced; binding compares each position with it to mark the row activated.
 */
package com.privonia.hdtv

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ChannelViewHolder

class ChannelAdapter(private var channels: List<Channel>, private val onChannelClick: (Channel) -> Unit) :
    RecyclerView.Adapter<ChannelViewHolder>() {

    /**
     * NO_POSITION means no row is shown as playing.
     */
    var currentlyPlayingPosition = RecyclerView.NO_POSITION
        private set

    /**
     * indexOfFirst gives -1, which equals NO_POSITION, when no channel has this URL, and the first
     * match when several do; both the old and the new row are redrawn.
     */
    fun updatePlayingChannel(channelUrl: String) {
        val previousPosition = currentlyPlayingPosition
        currentlyPlayingPosition = channels.indexOfFirst { it.url == channelUrl }

        if (previousPosition != RecyclerView.NO_POSITION) notifyItemChanged(previousPosition)
        if (currentlyPlayingPosition != RecyclerView.NO_POSITION) notifyItemChanged(currentlyPlayingPosition)
    }

    fun updateChannels(newChannels: List<Channel>) {
        // The playing mark follows its channel's URL into the new list.
        val playingUrl = channels.getOrNull(currentlyPlayingPosition)?.url
        channels = newChannels
        // With no earlier mark the URL is null, which no channel URL matches, so the mark stays
        // NO_POSITION.
        currentlyPlayingPosition = channels.indexOfFirst { it.url == playingUrl }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_channel, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        // Position 0 shows as "01", position 9 as "10", and three-digit numbers keep all their
        // digits.
        val channelNumberText = String.format("%02d", position + 1)
        val displayText = "$channelNumberText  ${channel.name}"
        val isPlaying = position == currentlyPlayingPosition

        holder.channelName.text = displayText
        holder.itemView.isActivated = isPlaying


        holder.itemView.setOnClickListener {
            onChannelClick(channel)
        }
    }

    override fun getItemCount() = channels.size
}
