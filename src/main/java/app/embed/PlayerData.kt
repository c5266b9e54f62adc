/*
 * Holds one player's id, its height in CSS pixels and its media URL; toString labels it
 * AudioPlayerData.
 */
package app.embed

data class PlayerData(
        val id: String,
        val height: Int,
        val url: String) {
    override fun toString(): String = "AudioPlayerData(id=$id, height=$height, url=$url)"
}
