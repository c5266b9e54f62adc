/*
 * Each media kind pairs an asset icon URL with its button label.
 */
package app.embed

enum class MediaType(val icon: String, val label: String) {
    IMAGE("file:///android_asset/show_image.svg", "Show the image"),
    VIDEO("file:///android_asset/show_video.svg", "Show the video")
}
