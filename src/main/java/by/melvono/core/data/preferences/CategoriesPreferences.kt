/*
 * Wraps a list of category ids and, unlike the request classes, does not extend BaseParams.
 */
package by.melvono.core.data.preferences

class CategoriesPreferences(val ids: List<Int>)
