/*
 * Immutable channel record: name, logo and URL must be given, the other six default to null.
 */
package com.privonia.hdtv

data class Channel(
    val name: String,
    val logo: String?,
    val url: String,
    val group: String? = null,
    val userAgent: String? = null,
    val referrer: String? = null,
    val manifestType: String? = null,
    val licenseType: String? = null,
    val licenseKey: String? = null
)
