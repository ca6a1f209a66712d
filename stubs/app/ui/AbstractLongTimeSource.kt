// Stand-in for kotlin.time.AbstractLongTimeSource's shrunk static `a`: Kotlin forbids declaring in
// kotlin.*, so ThunkDispatcher's `AbstractLongTimeSource.a(…)` resolves to this same-package value.
package app.ui

internal val AbstractLongTimeSource = LongTimeSourceThunks

internal object LongTimeSourceThunks {
  /** Reads the time source: a mark of now. */
  fun a(source: kotlin.time.AbstractLongTimeSource): Any = source.markNow()
}
