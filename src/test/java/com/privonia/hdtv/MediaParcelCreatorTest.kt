/*
 * Checks MediaParcelCreator by writing values into a fresh Parcel in the order the creator reads
 * them, rewinding the parcel and reading it back with a given kind. The kinds come from the list
 * in newArrayMatchesEachKind, 0 to 8 in order: MediaItem, MediaDescriptionCompat,
 * MediaMetadataCompat, RatingCompat, ResultReceiver, the sparse boolean and int arrays,
 * MemoryCache.Key and BadgeState.State. Each read test checks that values arrive in the right
 * fields, so a change in read order shows up as mismatched numbers.
 */
package com.privonia.hdtv

import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaParcelCreator
import android.support.v4.media.RatingCompat
import android.support.v4.os.ResultReceiver
import coil.memory.MemoryCache
import com.google.android.material.badge.BadgeState
import com.google.android.material.internal.ParcelableSparseBooleanArray
import com.google.android.material.internal.ParcelableSparseIntArray
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaParcelCreatorTest {

    private fun read(kind: Int, write: Parcel.() -> Unit): Any? {
        val parcel = Parcel.obtain()
        parcel.write()
        // Writing leaves the position at the end, so the parcel is rewound before reading.
        parcel.setDataPosition(0)
        // The parcel is recycled only when createFromParcel returns; if it throws, the parcel is
        // not recycled.
        return MediaParcelCreator(kind).createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun readsSparseBooleanArray() {
        // The layout is the count, then the keys as an int array, then the values as a boolean
        // array; count 2 pairs 3 with true and 7 with false.
        val array = read(5) {
            writeInt(2)
            writeIntArray(intArrayOf(3, 7))
            writeBooleanArray(booleanArrayOf(true, false))
        } as ParcelableSparseBooleanArray
        assertEquals(2, array.size())
        assertTrue(array.get(3))
        // A default of true makes a missing key 7 fail instead of passing as false.
        assertFalse(array.get(7, true))
    }

    @Test
    fun readsMemoryCacheKeyWithExtras() {
        // The layout is the key string, then a count, then that many key/value string pairs.
        val key = read(7) {
            writeString("image")
            writeInt(2)
            writeString("w"); writeString("10")
            writeString("h"); writeString("20")
        }
        assertEquals(MemoryCache.Key("image", mapOf("w" to "10", "h" to "20")), key)
    }

    @Test
    fun readsBadgeStateFieldsInOrder() {
        // Values are numbered by field order from a to D: s is 19, n is 14 and C is 29, written as
        // their boolean or locale. The write order is the read order, so B's 28 comes before z and
        // A, and s, n and C arrive at the end.
        val state = read(8) {
            writeInt(1)
            for (v in 2..8) writeSerializable(v)
            writeInt(9); writeString("j"); writeInt(11); writeInt(12); writeInt(13)
            writeString("o"); writeString("p"); writeInt(17)
            for (v in listOf(18, 20, 21, 22, 23, 24, 25, 28, 26, 27)) writeSerializable(v)
            writeSerializable(false); writeSerializable(Locale.GERMANY); writeSerializable(true); writeSerializable(30)
        } as BadgeState.State
        assertEquals(listOf(1, 2, 8, 9, 11, 12, 13, 17, 18, 20, 25, 26, 27, 28, 30),
            listOf(state.a, state.b, state.h, state.i, state.k, state.l, state.m, state.q, state.r, state.t,
                state.y, state.z, state.A, state.B, state.D))
        assertEquals(listOf("j", "o", "p"), listOf(state.j, state.o, state.p))
        assertEquals(listOf(false, true), listOf(state.s, state.C))
        assertEquals(Locale.GERMANY, state.n)
    }

    @Test
    fun readsDescriptionWithMediaUriFromExtras() {
        val extras = Bundle().apply {
            putParcelable("android.support.v4.media.description.MEDIA_URI", Uri.parse("http://media/a"))
            putString("other", "x")
        }
        val platform = MediaDescription.Builder().setMediaId("id").setTitle("Title").setExtras(extras).build()
        // The platform MediaDescription writes itself, so kind 1 reads the framework's parcel
        // format.
        val description = read(1) { platform.writeToParcel(this, 0) } as MediaDescriptionCompat
        assertEquals("id", description.mediaId)
        assertEquals("Title", description.title.toString())
        // The media URI is taken out of the extras and its key removed, leaving only "other".
        assertEquals(Uri.parse("http://media/a"), description.mediaUri)
        assertEquals(setOf("other"), description.extras!!.keySet())
    }

    @Test
    fun newArrayMatchesEachKind() {
        val types = listOf(
            MediaBrowserCompat.MediaItem::class.java, MediaDescriptionCompat::class.java,
            MediaMetadataCompat::class.java, RatingCompat::class.java, ResultReceiver::class.java,
            ParcelableSparseBooleanArray::class.java, ParcelableSparseIntArray::class.java,
            MemoryCache.Key::class.java, BadgeState.State::class.java
        )
        // The list index is the kind, so the list order must follow the creator's numbering.
        types.forEachIndexed { kind, type ->
            assertEquals(type, MediaParcelCreator(kind).newArray(2).javaClass.componentType)
        }
    }
}
