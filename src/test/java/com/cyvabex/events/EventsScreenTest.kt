package com.cyvabex.events

import com.cyvabex.StandInRule
import com.cyvabex.click
import java.time.LocalTime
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
    @get:Rule(order = 1) val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    @Test
    fun eventsOfTheEventsCategoryBySectionAndAClickPlaysTheChannel() {
        clock.at(LocalTime.of(20, 30))
        standIn.signIn("cliente", "cliente123")
        standIn.launch()
        standIn.menu("Eventos")
        // Live now (20:00 + 2.5 h), then the 21:00 and 21:30 slots, then the channels without a time.
        val order = listOf(
            "JUGANDO AHORA", "Liga MX #10: América vs Chivas", "21:00", "Champions | Real Madrid vs Bayern",
            "21:30", "Fórmula 1 Gran Premio", "OTROS CANALES", "Deportes Total HD"
        ).map { standIn.node(it).positionInRoot.y }
        assertEquals(order.sorted(), order)
        standIn.node("Liga MX #10: América vs Chivas").click()
        // Played within its category: the channel's stream is resolved, then loaded.
        standIn.waitFor { standIn.requested("HEAD /live/cliente/cliente123/103 200") }
    }
}
