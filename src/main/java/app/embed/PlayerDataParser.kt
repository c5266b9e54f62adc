/*
 * Reads a PlayerData from a regex match, where group 1 is the height, group 2 the id and group 3
 * the URL.
 */
@file:JvmName("PlayerDataParser")

package app.embed

import java.util.regex.Matcher

fun Matcher.parsePlayerData(): PlayerData? {
    return try {
        val heightText: String = this.group(1)
        val height = Integer.parseInt(heightText)
        val id: String = this.group(2)
        val url: String = this.group(3)
        PlayerData(id, height, url)
    } catch (e: Throwable) {
        null
    }
}
