/*
 * Small logging, string building and arithmetic helpers; each works only on its arguments and
 * receiver, keeps no state and may be called in any order. The string helpers join values by plain
 * concatenation, so numbers print in their default decimal form and a Fragment prints through its
 * toString.
 */
package android.support.v4.media

import android.graphics.Canvas
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.util.Log

/** Logs [message] followed by [count] as a warning under [tag]. */
fun warnWithValue(count: Int, message: String, tag: String) {
  Log.w(tag, message + count)
}

/** Puts two key/value pairs into [map]. */
fun putIntPairs(firstValue: Int, map: HashMap<in String, in Int>, firstKey: String, secondValue: Int, secondKey: String) {
  map.put(firstKey, firstValue)
  map.put(secondKey, secondValue)
}

/** Logs [message] followed by [suffix] as a warning under [tag]. */
fun warnString(message: String, suffix: String, tag: String) {
  Log.w(tag, message + suffix)
}

/** Concatenates two strings. */
fun concat(prefix: String, suffix: String): String = prefix + suffix

/** Returns ([value] - [offset]) * [scale] + [shift]. */
fun lerpScaled(value: Float, offset: Float, scale: Float, shift: Float): Float {
  // For example value 5, offset 1, scale 2 and shift 3 give (5 - 1) * 2 + 3 = 11.
  return (value - offset) * scale + shift
}

/** Adds the hash of [value] to [hash] and multiplies the sum by [multiplier]. */
fun hashMix(hash: Int, multiplier: Int, value: String): Int = (value.hashCode() + hash) * multiplier

/** Adds [second] to [first]. */
fun addUInt(first: UInt, second: Int): UInt = first + second.toUInt()

/** Multiplies [a] by [b] as unsigned values. */
fun multiplyULong(a: Long, b: Long): ULong = a.toULong() * b.toULong()

/**
 * For example first 3, second 4, prefix "v" and separator "." give "v3.4".
 */
fun joinIntStr(first: Int, second: Int, prefix: String, separator: String): String {
  return prefix + first + separator + second
}

fun appendInt(value: Int, prefix: String): String {
  return prefix + value
}

fun appendIntAndString(value: Int, prefix: String, suffix: String): String {
  return prefix + value + suffix
}

/**
 * Appends the RecyclerView's exceptionLabel() text and returns the whole builder, including text
 * written before the call.
 */
fun RecyclerView.appendExceptionLabel(builder: StringBuilder): String {
  builder.append(exceptionLabel())
  return builder.toString()
}

fun appendLong(prefix: String, value: Long): String {
  return prefix + value
}

fun appendFragment(prefix: String, fragment: Fragment, suffix: String): String {
  return prefix + fragment + suffix
}

fun concatStrings(propertyName: String, interpolator: String): String {
  return propertyName + interpolator
}

/** Concatenates three strings. */
fun concat3(nodeId: String, threadName: String, parentName: String): String {
  return nodeId + threadName + parentName
}

/**
 * The builder is changed in place, and the returned string holds all of its contents, not just the
 * new character.
 */
fun StringBuilder.appendCharAndGet(char: Char, expression: String): String {
  append(char)
  return toString()
}

/**
 * Appends the number as decimal digits, then suffix; a builder holding "t=" with 12 and "ms"
 * returns "t=12ms".
 */
fun StringBuilder.appendLongAndString(value: Long, suffix: String): String {
  append(value)
  append(suffix)
  return toString()
}

fun StringBuilder.appendIntAndStr(
  suffix: String,
  value: Int,
): String {
  append(value)
  append(suffix)
  return toString()
}

fun StringBuilder.appendTwo(first: String, second: String): String {
  append(first)
  append(second)
  return toString()
}

/**
 * For example value 7, prefix "[" and suffix "]" start the builder with "[7]".
 */
fun newBuilderIntStr(value: Int, prefix: String, suffix: String): StringBuilder {
  return StringBuilder(prefix + value + suffix)
}

fun CharSequence.buildAfter(receiverName: String, other: CharSequence, otherName: String, content: CharSequence): StringBuilder {
  return StringBuilder().append(content)
}

fun CharSequence.buildAfterFn1(receiverName: String, function: Function1<*, *>, functionName: String, content: CharSequence): StringBuilder {
  return StringBuilder().append(content)
}

fun CharSequence.buildAfterFn2(
  receiverName: String,
  function: Function2<*, *, *>,
  functionName: String,
  content: CharSequence,
): StringBuilder {
  return StringBuilder().append(content)
}

fun newBuilderWith(group: String): StringBuilder = StringBuilder().append(group)

/**
 * For example prefix "(", 1, 2, separator "," and suffix ")" start the builder with "(1,2)".
 */
fun newBuilderIntStrPair(prefix: String, first: Int, second: Int, separator: String, suffix: String): StringBuilder {
  return StringBuilder(prefix + first + separator + second + suffix)
}

fun newBuilderPair(first: String, second: String): StringBuilder {
  return StringBuilder().append(first).append(second)
}

fun concat3StringsAtRuntime(first: String, uri: String, token: String): StringBuilder = StringBuilder(first + uri + token)

/**
 * Passes x + y to sum; Int addition wraps on overflow, and the lambda's result is dropped.
 */
fun invokeSum(x: Int, y: Int, sum: (Int) -> Any?) {
  sum.invoke(x + y)
}

/**
 * restoreToCount pops canvas saves until the save count is back at saveCount; Canvas throws
 * IllegalArgumentException for a saveCount below 1.
 */
fun restoreCanvas(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
  canvas.restoreToCount(saveCount)
}
