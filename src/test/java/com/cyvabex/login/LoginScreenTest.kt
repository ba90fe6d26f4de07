package com.cyvabex.login

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.data.session.SessionManager
import com.cyvabex.settings.launchWith
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.login.LoginScreen
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    // Trial off: a new device starts at the login screen with no session.
    private val standIn = StandInRule { remoteConfig["trial_status"] = "0" }
    private val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @After
    fun close() {
        scenario?.close()
    }

    private var loggedIn = false

    private fun showLogin() {
        // The app reads its configuration (the servers among it) at start.
        runBlocking { FirebaseRemoteConfig.getInstance().fetchAndActivate().await() }
        scenario = launchWith { LoginScreen(onLoginSuccess = { loggedIn = true }) }
    }

    private fun logIn(username: String, password: String) {
        showLogin()
        compose.onNodeWithText("Usuario").performTextInput(username)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Ingresar").performClick()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun goodCredentialsLogIn() {
        logIn("cliente", "cliente123")
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); loggedIn }
        assertEquals("cliente", standIn.backend.document("users_by_device/${standIn.deviceId}")?.get("xtreamUsername"))
    }

    @Test
    fun wrongCredentialsShowAMessage() {
        logIn("cliente", "equivocada")
        waitForText("Credenciales Incorrectas o Expiradas.")
        assertEquals(false, loggedIn)
    }

    @Test
    fun aFullDeviceLimitShowsAMessage() {
        repeat(3) { standIn.backend.putDocument("users_by_device/otro-$it", mapOf("isAnonymous" to false, "xtreamUsername" to "cliente")) }
        logIn("cliente", "cliente123")
        waitForText("Ha superado el límite de 3 dispositivos")
        assertEquals(false, loggedIn)
    }

    @Test
    fun theLastCredentialsArePrefilledAndLogInAgain() {
        val session = SessionManager(standIn.app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE))
        session.saveCredentials(standIn.backend.baseUrl, "cliente", "cliente123")
        session.clearCredentials()
        showLogin()
        compose.onNode(hasText("Usuario") and hasText("cliente")).assertExists()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); loggedIn }
    }
}
