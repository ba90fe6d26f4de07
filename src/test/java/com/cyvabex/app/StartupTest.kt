package com.cyvabex.app

import com.cyvabex.StandInRule
import com.cyvabex.click
import com.google.firebase.Timestamp
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start-up as a user sees it: intro, remote config, the device's status, then login or home.
 */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * The rule's default device is a new random ANDROID_ID, so each test starts as a device the
     * back end has not seen.
     */
    @get:Rule val standIn = StandInRule()

    @Test
    fun freshDeviceGetsTrialAndOpensHome() {
        standIn.launch()
        standIn.waitForHome()
        val doc = standIn.backend.document("users_by_device/${standIn.deviceId}")
        assertEquals(true, doc?.get("isAnonymous"))
        assertNotNull(doc?.get("trialStartedAt"))
        // the demo account, validated on the configured servers, is the session
        assertEquals("demo", standIn.prefs.getString("username", null))
    }

    @Test
    fun trialSwitchedOffSendsFreshDeviceToLogin() {
        standIn.backend.remoteConfig["trial_status"] = "0"
        standIn.launch()
        standIn.node("Ingresar")
    }

    @Test
    fun elapsedTrialSendsDeviceToLogin() {
        // The trial started five hours ago (5 × 3,600,000 ms), and the test expects it to have run
        // out by then.
        val started = Timestamp(Date(System.currentTimeMillis() - 5 * 3_600_000L))
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}", mapOf("isAnonymous" to true, "trialStartedAt" to started))
        standIn.launch()
        standIn.node("Ingresar")
    }

    @Test
    fun unreachableConfigShowsErrorUntilRetrySucceeds() {
        // The retry node is found while the back end is down, and it is clicked only after the
        // back end is back up.
        standIn.backend.available = false
        standIn.launch()
        val retry = standIn.node("Reintentar")
        standIn.backend.available = true
        retry.click()
        standIn.waitForHome()
    }

    @Test
    fun fullAccountFailsOverToAWorkingServer() {
        standIn.signIn("cliente", "cliente123")
        // A path under the working base URL stands for a dead saved server, and the test expects
        // server_url to be reset to the base URL.
        val dead = "${standIn.backend.baseUrl}/fuera-de-servicio"
        standIn.prefs.edit().putString("server_url", dead).commit()
        standIn.launch()
        standIn.waitForHome()
        assertEquals(standIn.backend.baseUrl, standIn.prefs.getString("server_url", null))
    }
}
