package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

/**
 * Exposes the suspending topics API as a ListenableFuture so Java callers need no coroutine
 * support.
 */
abstract class TopicsProvider {
    /**
     * Method to fetch topics
     *
     * @param request [GetTopicsRequest] for request parameters.
     * @return The result of request [GetTopicsResponse].
     */
    abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    /**
     * Implementation of [TopicsProvider] using topics from [TopicsManager].
     */
    private class ManagerTopicsProvider(
        private val mTopicsManager: TopicsManager
    ) : TopicsProvider() {
        override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // Each call builds a fresh scope on the default dispatcher that nobody cancels;
            // cancelling the returned future cancels the async job, which cancels the suspending
            // getTopics call.
            return CoroutineScope(Dispatchers.Default).async {
                mTopicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }

    companion object {
        /**
         * Method to create [TopicsProvider] implementation based on how to get topics.
         *
         * @param context The context of Android view.
         * @return [TopicsProvider] implementation or null if topics are not available.
         */
        @JvmStatic
        fun getInstance(context: Context): TopicsProvider? {
            // obtain returns null when the topics service is unavailable on this device, so
            // callers must handle a null provider instead of an exception.
            return TopicsManager.obtain(context)?.run {
                ManagerTopicsProvider(this)
            }
        }
    }
}
