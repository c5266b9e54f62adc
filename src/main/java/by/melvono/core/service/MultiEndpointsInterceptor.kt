package by.melvono.core.service

import by.melvono.core.server.http.rest.LocalServerConfig
import by.melvono.core.service.api.TutByClientApi
import by.melvono.core.utils.DeviceUtils
import app.debug.AppContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor
import java.io.IOException
import java.util.ArrayList
import java.util.Collections

public class MultiEndpointsInterceptor(private val serverConfig: LocalServerConfig) : Interceptor {

    /**
     * Shared by every call through this interceptor; its size counts consecutive failures and is
     * cleared on success or when retrying stops.
     */
    private val failedRequests: MutableList<String> = Collections.synchronizedList(ArrayList())

    override fun intercept(chain : Interceptor.Chain): Response {

        return when {
            // Only calls whose chain.request().url() text equals an entry of ROOT_URLS go through endpoint
            // rotation; all others proceed once, unchanged.
            !serverConfig.isEndpointAutoChangeEnabled || !TutByClientApi.ROOT_URLS.contains(chain.request().url().toString()) -> {
                chain.proceed(chain.request())
            }
            else -> {
                doUntilSuccess(chain, chain.request())
            }
        }
    }

    /**
     * Recurses until an attempt succeeds or processFailedRequest says stop; then the last response
     * is returned or the IOException rethrown.
     */
    private fun doUntilSuccess(chain: Interceptor.Chain, request: Request): Response {
        val response =
            try {
                // serverConfig.rootUrl is read on each attempt, so a switch made by
                // processFailedRequest applies to the next recursive call.
                var response = chain.proceed(request.newBuilder().url(serverConfig.rootUrl).build())
                when {
                    response.isSuccessful() -> failedRequests.clear()
                    else -> if (processFailedRequest(request)) {
                        response.close()
                        response = doUntilSuccess(chain, request)
                    } else {
                        failedRequests.clear()
                    }
                }
                response
            } catch (e: IOException) {
                if (processFailedRequest(request)) {
                    doUntilSuccess(chain, request)
                } else {
                    failedRequests.clear()
                    throw e
                }
            }
        return response
    }

    /**
     * @param request original request
     * @return true if next endpoint should be requested
     */
    private fun processFailedRequest(request: Request): Boolean {
        // With no network connection or with request.body() null, this returns false at once and
        // nothing is counted.
        var nextEndpointShouldBeRequested = DeviceUtils.isNetworkConnected(AppContext.getInstance()) && request.body() != null
        if (nextEndpointShouldBeRequested) {
            failedRequests.add(request.body().toString())
            // Each endpoint gets two failures before a switch. With three ROOT_URLS, failure 2
            // picks index 1, 4 picks 2, 6 picks 0, and 8 picks 1 and stops, since amount 4 is past
            // the 3 endpoints.
            if (failedRequests.size % 2 == 0) {
                val amount = failedRequests.size / 2

                serverConfig.updateRootUrl(TutByClientApi.ROOT_URLS[amount % TutByClientApi.ROOT_URLS.size])

                // if we've tried all endpoints and all of them has failed
                if (amount > TutByClientApi.ROOT_URLS.size) {
                    nextEndpointShouldBeRequested = false
                }
            }
        }
        return nextEndpointShouldBeRequested
    }
}
