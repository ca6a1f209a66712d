/*
 * Turns M3U playlist text into Channel objects, and separately offers a text normalizer for fuzzy
 * name matching. parseFromString walks the non-empty trimmed lines in order, keeping per-channel
 * state: an #EXTINF line opens an entry, and #KODIPROP and #EXTVLCOPT lines fill in playback
 * options. The first following line that does not start with "#" becomes the stream URL and closes
 * the entry. All state is cleared when an entry opens and again when it closes, so options never
 * carry over from one channel to the next.
 */
package com.privonia.hdtv

object M3uParser {

    /**
     * Lowercases first, then decomposes accented letters and drops the combining marks, so only
     * ASCII letters, digits and single spaces remain; for example "Ça-Va!" becomes "ça-va!", then
     * "ca-va!", then "ca va ", and finally "ca va".
     */
    fun normalizeForMatch(s: String): String {
        val lower = s.lowercase()
        // Normalize accents to ASCII where feasible
        val normalizedAccents = java.text.Normalizer.normalize(lower, java.text.Normalizer.Form.NFD)
            .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        // Replace non-alphanumeric characters (except spaces) with spaces
        val noPunct = normalizedAccents.replace("[^a-z0-9 ]".toRegex(), " ")
        // Collapse multiple spaces and trim
        return noPunct.replace("\\s+".toRegex(), " ").trim()
    }

    fun parseFromString(text: String): List<Channel> {
        val channels = mutableListOf<Channel>()
        // Trimming each line also removes a trailing carriage return left by CRLF files, and
        // dropping blank lines means blank gaps never break the link between an #EXTINF line and
        // its URL line.
        val lines = text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        var currentInfoLine: String? = null
        var currentUserAgent: String? = null
        var currentReferer: String? = null
        var currentLicenseType: String? = null
        var currentLicenseKey: String? = null
        var currentManifestType: String? = null
        // Matches key="value" pairs; the value stops at the first closing quote, so a value cannot
        // contain a double quote.
        val attributePattern = java.util.regex.Pattern.compile("([\\w-]+?)=\"(.*?)\"")

        for (line in lines) {
            when {
                // Starting a new entry discards any options seen since the previous URL, including
                // options placed before this #EXTINF line.
                line.startsWith("#EXTINF") -> {
                    currentInfoLine = line
                    currentUserAgent = null
                    currentReferer = null
                    currentLicenseType = null
                    currentLicenseKey = null
                    currentManifestType = null
                }
                line.startsWith("#KODIPROP") -> {
                    try {
                        // Takes the text after the first colon and splits it only at the first
                        // "=", so a value may contain "=" itself; lines without "=" are skipped,
                        // and keys are matched case-insensitively.
                        val parts = line.substringAfter(":").split("=", limit = 2)
                        if (parts.size == 2) {
                            val key = parts[0].trim()
                            val value = parts[1].trim()
                            when {
                                key.equals("inputstream.adaptive.manifest_type", ignoreCase = true) -> currentManifestType = value
                                key.equals("inputstream.adaptive.license_type", ignoreCase = true) -> currentLicenseType = value
                                key.equals("inputstream.adaptive.license_key", ignoreCase = true) -> currentLicenseKey = value
                            }
                        }
                    } catch (e: Exception) {
                        // ignore malformed Kodi prop
                    }
                }
                line.startsWith("#EXTVLCOPT") -> {
                    try {
                        val parts = line.substringAfter(":").split("=", limit = 2)
                        if (parts.size == 2) {
                            // Only the user-agent and referrer keys are kept; any other option is
                            // read and then dropped.
                            val key = parts[0].trim().lowercase()
                            val value = parts[1].trim()
                            when (key) {
                                "http-user-agent" -> currentUserAgent = value
                                "http-referrer" -> currentReferer = value
                            }
                        }
                    } catch (e: Exception) {
                        // ignore malformed EXTVLCOPT
                    }
                }
                // A URL line with no pending #EXTINF is ignored, as are other "#" lines such as
                // the #EXTM3U header, because this when has no else branch.
                !line.startsWith("#") && currentInfoLine != null -> {
                    val commaIndex = currentInfoLine!!.indexOf(",")
                    // The name is everything after the first comma in the #EXTINF line; with no
                    // comma, or a comma at the very end, it falls back to "Unknown".
                    val channelName = if (commaIndex != -1 && commaIndex + 1 < currentInfoLine!!.length) {
                        currentInfoLine!!.substring(commaIndex + 1).trim()
                    } else {
                        "Unknown" 
                    }
                    
                    var tvgLogoUrl: String? = null
                    var groupTitle: String? = null
                    val matcher = attributePattern.matcher(currentInfoLine!!)
                    // Scans every attribute in the #EXTINF line; if tvg-logo or group-title
                    // appears more than once, the last value wins, and a missing attribute leaves
                    // the field null.
                    while (matcher.find()) {
                        val key = matcher.group(1)?.lowercase()
                        if (key == "tvg-logo") {
                            tvgLogoUrl = matcher.group(2)
                        } else if (key == "group-title") {
                            groupTitle = matcher.group(2)
                        }
                    }

                    val newChannel = Channel(
                        name = channelName,
                        logo = tvgLogoUrl,
                        url = line,   
                        group = groupTitle,
                        userAgent = currentUserAgent,
                        referrer = currentReferer,
                        manifestType = currentManifestType,
                        licenseType = currentLicenseType,
                        licenseKey = currentLicenseKey
                    )
                    channels.add(newChannel)
                    
                    // Clearing the state here means a second URL line without its own #EXTINF
                    // produces no channel.
                    currentInfoLine = null
                    currentUserAgent = null
                    currentReferer = null
                    currentLicenseType = null
                    currentLicenseKey = null
                    currentManifestType = null
                }
            }
        }
        return channels
    }
}
