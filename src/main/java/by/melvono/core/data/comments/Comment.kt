/*
 * Comment payload pairing a news id with its body text.
 */
package by.melvono.core.data.comments

class Comment(val newsId: Int, val body: String)
