/*
 * Starts a new device at the login screen with the trial off and checks what each login outcome
 * leaves behind. Good credentials reach home and record the username on the device's document;
 * wrong ones and a full device limit show a message and stay on login. The last test shows saved
 * credentials that were cleared still sign in by themselves on launch.
 */
package com.cyvabex.login

import com.cyvabex.StandInRule
import com.cyvabex.click
import com.cyvabex.type
import com.cyvabex.data.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    // Trial off: a new device starts at the login screen with no session.
    @get:Rule val standIn = StandInRule { remoteConfig["trial_status"] = "0" }

    /**
     * Launches the app, fills both fields and presses Ingresar.
     */
    private fun logIn(username: String, password: String) {
        standIn.launch()
        standIn.node("Usuario").type(username)
        standIn.node("Contraseña").type(password)
        standIn.node("Ingresar").click()
    }

    @Test
    fun goodCredentialsLogIn() {
        logIn("cliente", "cliente123")
        standIn.waitForHome()
        // The device document records the account's username after login.
        assertEquals("cliente", standIn.backend.document("users_by_device/${standIn.deviceId}")?.get("xtreamUsername"))
    }

    @Test
    fun wrongCredentialsShowAMessage() {
        logIn("cliente", "equivocada")
        standIn.node("Credenciales Incorrectas o Expiradas.", substring = true)
        // Home's live menu entry never appears.
        assertFalse(standIn.shown("Tv Vivo"))
    }

    @Test
    fun aFullDeviceLimitShowsAMessage() {
        // Three other devices, not anonymous, already use this username, which fills the limit of
        // 3.
        repeat(3) { standIn.backend.putDocument("users_by_device/otro-$it", mapOf("isAnonymous" to false, "xtreamUsername" to "cliente")) }
        logIn("cliente", "cliente123")
        standIn.node("Ha superado el límite de 3 dispositivos", substring = true)
        assertFalse(standIn.shown("Tv Vivo"))
    }

    @Test
    fun theLastCredentialsLogInAgainByThemselves() {
        val session = SessionManager(standIn.prefs)
        session.saveCredentials(standIn.backend.baseUrl, "cliente", "cliente123")
        // The credentials are cleared before launch, yet the app still signs in.
        session.clearCredentials()
        standIn.launch()
        standIn.waitForHome()
        // The username is back in preferences after the automatic login.
        assertEquals("cliente", standIn.prefs.getString("username", null))
    }
}
