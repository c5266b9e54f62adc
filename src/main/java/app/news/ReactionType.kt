package app.news

import by.dalviria.android.R

/**
 * Each reaction pairs the string key used in count maps and click reports with its icon.
 */
enum class ReactionType(val value: String, val iconRes: Int) {
    LIKE("0", R.drawable.ic_reaction_like),
    LOL("1", R.drawable.ic_reaction_lol),
    FACEPALM("2", R.drawable.ic_reaction_facepalm),
    SAD("3", R.drawable.ic_reaction_sad),
    ANGRY("4", R.drawable.ic_reaction_angry)
    ;
}
