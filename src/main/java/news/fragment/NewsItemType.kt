/*
 * Kinds of news list rows; their ordinals serve as RecyclerView view types.
 */
package news.fragment

enum class NewsItemType {
    BIG_IMAGE_NEWS,
    NO_IMAGE_NEWS, FEATURED_AD_NEWS,
    SIMPLE_NEWS, MAIN_NEWS, AD_NEWS,
    HEADER, NATIVE_AD, RATES, VIDEO_NEWS
}
