/* libhdtv_native: MainActivity loads it at class initialization and calls nothing in it,
 * so it only has to load. Built for this machine by build-android.sh. */
int hdtv_native_loaded(void) { return 1; }
