package com.cyvabex

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.test.core.app.ApplicationProvider
import com.cyvabex.data.session.SessionManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.StandInBackend

/**
 * Starts the stand-in back end on a free loopback port for one test, points the Firebase
 * stand-ins at it and gives the test a new device (ANDROID_ID). Use it as the first rule, before
 * any rule that launches the activity.
 */
class StandInRule(
    private val stateFile: File? = null,
    private val device: String = "tv-" + UUID.randomUUID(),
    private val configure: StandInBackend.() -> Unit = {}
) : ExternalResource() {
    lateinit var backend: StandInBackend
    val app: Context get() = ApplicationProvider.getApplicationContext()
    val deviceId: String get() = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)

    override fun before() {
        backend = StandInBackend(File("stubs/standin-data.json"), stateFile).start()
        backend.configure()
        System.setProperty(BACKEND_PROPERTY, backend.baseUrl)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
    }

    override fun after() {
        backend.stop()
    }

    /**
     * A device that logged in before: its session holds the account, and its Firestore document
     * links it to that Xtream user.
     */
    fun signIn(username: String, password: String) {
        val prefs = app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)
        SessionManager(prefs).saveCredentials(backend.baseUrl, username, password)
        backend.putDocument("users_by_device/$deviceId", mapOf("isAnonymous" to false, "xtreamUsername" to username))
    }

    /**
     * Runs the main looper (its clock too), Compose's clock and this back end until the condition
     * holds; a failure names the last requests the back end saw.
     */
    fun waitFor(compose: ComposeTestRule, condition: () -> Boolean) {
        repeat(1500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        assertTrue("condition not met in time; last requests: ${backend.requestLog.takeLast(8)}", condition())
    }

    /**
     * The first node showing the text, once there is one; or the last, a row card below the
     * carousel, once both are there (the carousel may come first).
     */
    fun node(compose: ComposeTestRule, text: String, last: Boolean = false, substring: Boolean = false): SemanticsNodeInteraction {
        waitFor(compose) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= if (last) 2 else 1 }
        return compose.onAllNodesWithText(text, substring).let { if (last) it.onLast() else it.onFirst() }
    }

    companion object {
        const val BACKEND_PROPERTY = "cyvabex.backend.url"
    }
}

/** What start-up does before home: fetch and activate the back end's remote config. */
fun activateRemoteConfig() {
    runBlocking { FirebaseRemoteConfig.getInstance().run { fetch(0).await(); activate().await() } }
}
