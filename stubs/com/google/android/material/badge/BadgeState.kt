// Stand-in: a badge's saved state, with the fields MediaParcelCreator reads, under their shrunk
// names (material 1.4.0, the version used here, has no BadgeState).
package com.google.android.material.badge

import java.util.Locale

class BadgeState {
  /**
   * Unlike Material's BadgeState.State, which is Parcelable, this class has no CREATOR or
   * writeToParcel.
   */
  class State {
    @JvmField var a = 0
    @JvmField var b: Int? = null
    @JvmField var c: Int? = null
    @JvmField var d: Int? = null
    @JvmField var e: Int? = null
    @JvmField var f: Int? = null
    @JvmField var g: Int? = null
    @JvmField var h: Int? = null
    @JvmField var i = 0
    @JvmField var j: String? = null
    @JvmField var k = 0
    @JvmField var l = 0
    @JvmField var m = 0
    @JvmField var n: Locale? = null
    @JvmField var o: String? = null
    @JvmField var p: String? = null
    @JvmField var q = 0
    @JvmField var r: Int? = null
    @JvmField var s: Boolean? = null
    @JvmField var t: Int? = null
    @JvmField var u: Int? = null
    @JvmField var v: Int? = null
    @JvmField var w: Int? = null
    @JvmField var x: Int? = null
    @JvmField var y: Int? = null
    @JvmField var z: Int? = null
    @JvmField var A: Int? = null
    @JvmField var B: Int? = null
    @JvmField var C: Boolean? = null
    @JvmField var D: Int? = null
  }
}
