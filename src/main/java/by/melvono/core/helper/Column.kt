/*
 * Pairs a column name with its type, both as strings.
 */
package by.melvono.core.helper

class Column(val name: String, val type: String)
