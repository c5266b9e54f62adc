/*
 * A WorkManager coroutine worker that fetches the Firebase Messaging token when Google Play
 * services are available and passes it to the TopicSubscriber helper to store and subscribe. It
 * returns success even when the check or the token fetch fails, and any thrown error is only
 * printed.
 */
package by.dalviria.firebase

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.text.Log2
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import notifications.TopicSubscriber

class TutFirebaseSubscriber(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS) {
            try {
                val token = FirebaseMessaging.getInstance().token.await()
                registerToken(token)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        return Result.success()
    }

    fun registerToken(token: String) {
        val subscriber = Log2.getHelper(TopicSubscriber::class.java)
        Log.d("Firebase", "FirebaseInstanceId received, thread: ${Thread.currentThread().name}")
        // An empty token is skipped, so nothing is stored or subscribed for it.
        if (!TextUtils.isEmpty(token)) {
            subscriber.setToken(token)
            subscriber.subscribe(token)
        }
    }

}
