/*
 * Passes the recommended news items up to JsonRPCListResult and adds a viewPlan map from string
 * keys to lists of integers.
 */
package by.melvono.core.data.recommended

import by.melvono.core.data.news.RecommendedNews
import by.melvono.core.jsonrpc.JsonRPCListResult

class LocalRecommendedResult(items: List<RecommendedNews>,
                             val viewPlan: Map<String, List<Int>>) : JsonRPCListResult<RecommendedNews>(items)
