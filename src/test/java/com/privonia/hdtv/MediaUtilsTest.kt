/*
 * Pins one result for each MediaUtils helper, using arguments that make argument order, overflow
 * or key replacement visible.
 */
package com.privonia.hdtv

import android.support.v4.media.appendIntAndStr
import android.support.v4.media.invokeSum
import android.support.v4.media.joinIntStr
import android.support.v4.media.lerpScaled
import android.support.v4.media.newBuilderIntStrPair
import android.support.v4.media.putIntPairs
import android.support.v4.media.warnWithValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MediaUtilsTest {

    @Test
    fun helpersGiveTheirDocumentedResults() {
        assertEquals(11f, lerpScaled(5f, 1f, 2f, 3f))
        assertEquals("size=3x4", joinIntStr(3, 4, "size=", "x"))
        assertEquals("[2-5]", newBuilderIntStrPair("[", 2, 5, "-", "]").toString())
        // The int is appended before the string, although it is passed after it.
        assertEquals("a7s", StringBuilder("a").appendIntAndStr("s", 7))
        var sum: Any? = null
        // Int.MAX_VALUE + 1 wraps to Int.MIN_VALUE, so the sum is plain Int addition.
        invokeSum(Int.MAX_VALUE, 1) { sum = it }
        assertEquals(Int.MIN_VALUE, sum)
        val map = HashMap<String, Int>()
        // Both pairs use key "k", so the later value, 2, replaces 1.
        putIntPairs(1, map, "k", 2, "k")
        assertEquals(mapOf("k" to 2), map)
        // The message goes to the given tag, with the prefix followed directly by the value.
        warnWithValue(3, "retries: ", "Tag")
        assertEquals("retries: 3", ShadowLog.getLogsForTag("Tag").single().msg)
    }
}
