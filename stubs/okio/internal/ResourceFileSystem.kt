// Stand-in for okio's internal ResourceFileSystem, holding only the static that
// app.ui.ThunkDispatcher calls. okio is not on the class path: the app reads no file through it.
package okio.internal

class ResourceFileSystem {
  companion object {
    @JvmStatic fun b(fileSystem: ResourceFileSystem): Any? = Unit
  }
}
