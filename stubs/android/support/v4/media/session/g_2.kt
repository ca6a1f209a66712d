// Stand-in: the media session helper that readies a bundle for unparcelling, under its shrunk name.
package android.support.v4.media.session

import android.os.Bundle

object g_2 {
  /** Gives [bundle] this library's class loader, so its media values can be read. */
  fun b(bundle: Bundle): Bundle {
    bundle.classLoader = g_2::class.java.classLoader
    return bundle
  }
}
