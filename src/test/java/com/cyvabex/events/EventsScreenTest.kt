package com.cyvabex.events

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.cyvabex.StandInRule
import com.cyvabex.details.AppRoutes
import java.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen, so that every section of the schedule is on it at once.
@Config(qualifiers = "w1920dp-h1080dp-land")
class EventsScreenTest {
    @get:Rule(order = 0) val clock = DeviceClock()
    @get:Rule(order = 1) val standIn = StandInRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()
    private var app: AppRoutes? = null

    @After fun close() { app?.scenario?.close() }

    @Test
    fun eventsOfTheEventsCategoryBySectionAndAClickPlaysTheChannel() {
        clock.at(LocalTime.of(20, 30))
        standIn.signIn("cliente", "cliente123")
        val app = AppRoutes(compose).also { app = it }
        app.waitForHome()
        app.menu("Eventos")
        // Live now (20:00 + 2.5 h), then the 21:00 and 21:30 slots, then the channels without a time.
        val order = listOf(
            "JUGANDO AHORA", "Liga MX: América vs Chivas", "21:00", "Champions | Real Madrid vs Bayern",
            "21:30", "Fórmula 1 Gran Premio", "OTROS CANALES", "Deportes Total HD"
        ).map { app.node(it).getUnclippedBoundsInRoot().top }
        assertEquals(order.sorted(), order)
        app.node("Liga MX: América vs Chivas").performClick()
        app.waitFor { app.playerArgument("streamId") != null }
        assertEquals(listOf("103", "3"), listOf("streamId", "categoryId").map { app.playerArgument(it) })
    }
}
