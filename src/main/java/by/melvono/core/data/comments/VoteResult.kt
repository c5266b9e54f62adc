/*
 * Vote response in which id and count are mutable, while result, status and url default to null.
 */
package by.melvono.core.data.comments

class VoteResult(
    var id: Int,
    val result: String? = null,
    var count: String? = null,
    val status: Int? = null,
    val url: String? = null
)
