/*
 * Holds the most-read news answer and the top items answer together; either may be null.
 */
package by.melvono.core.data

import by.dalviria.shared.json.JsonRpcResponse
import by.melvono.core.data.news.NewsItem
import by.melvono.core.data.top5.TopItem
import by.melvono.core.jsonrpc.JsonRPCListResult

class MainNewsRpcResponse(
    val mostRead: JsonRpcResponse<JsonRPCListResult<NewsItem>>?,
    val top: JsonRpcResponse<JsonRPCListResult<TopItem>>?
)
