/*
 * Tests EventsUtils.parseEvent on channel names wrapped in a LiveStream of category 3. The
 * DeviceClock rule sets the local wall time first, because whether an event is live and whether a
 * dated entry is today both depend on it. The cases cover a start time taken out of the title in
 * bracketed, 12-hour and "hs" forms, the live window around the start, and dated entries that
 * yield null unless they are today's.
 */
package com.cyvabex.events

import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.events.EventsUtils
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class EventsUtilsTest {
    @get:Rule val clock = DeviceClock()

    /**
     * Every case uses the same stream id and category, so only the name changes the result.
     */
    private fun parse(name: String) = EventsUtils.parseEvent(LiveStream(streamId = 1, name = name, categoryId = "3"))

    @Test
    fun timeIsTakenOutOfTheTitle() {
        clock.at(LocalTime.of(12, 0))
        val bracketed = parse("Champions | Real Madrid vs Bayern [21:00]")!!
        assertEquals("Champions | Real Madrid vs Bayern", bracketed.cleanTitle)
        assertEquals(LocalTime.of(21, 0), bracketed.startTime)
        // 9:30 pm reads as 21:30, and the suffix is removed from the title.
        val twelveHour = parse("Fórmula 1 Gran Premio 9:30 pm")!!
        assertEquals("Fórmula 1 Gran Premio", twelveHour.cleanTitle)
        assertEquals(LocalTime.of(21, 30), twelveHour.startTime)
        // 12:15 am falls in the midnight hour, 00:15, not at noon.
        assertEquals(LocalTime.of(0, 15), parse("Boxeo 12:15 am")!!.startTime)
        assertEquals(LocalTime.of(20, 0), parse("Final 20:00hs")!!.startTime)
        val untimed = parse("Deportes Total HD")!!
        // A name with no time has no start and is never live.
        assertNull(untimed.startTime)
        assertFalse(untimed.isLive)
    }

    @Test
    fun liveForTwoAndAHalfHoursFromTheStart() {
        clock.at(LocalTime.of(20, 30))
        // At 20:30 the window is 2.5 h: 18:01 started 2 h 29 min ago and is live, 18:00 is exactly
        // 2.5 h past and is not, and 21:00 has not started.
        assertTrue(parse("Liga MX 20:00")!!.isLive)
        assertTrue(parse("Liga MX 18:01")!!.isLive)
        assertFalse(parse("Liga MX 18:00")!!.isLive)
        assertFalse(parse("Liga MX 21:00")!!.isLive)
        clock.at(LocalTime.of(0, 30))
        // At 00:30 an event at 23:00 began 1.5 h earlier, the previous day, so the window reaches
        // across midnight.
        assertTrue(parse("Liga MX 23:00")!!.isLive)
    }

    @Test
    fun onlyTodaysDatedEventsAreKept() {
        clock.at(LocalTime.of(12, 0))
        // LocalDate.now() reads the default zone the clock rule just set, so it is the same day
        // the parser sees.
        val today = LocalDate.now()
        val other = today.plusDays(1)
        // Month/day and day/month both match today's date, and the date is removed from the title.
        assertEquals("Copa", parse("Copa ${today.monthValue}/${today.dayOfMonth} 20:00")!!.cleanTitle)
        assertEquals(LocalTime.of(20, 0), parse("Copa ${today.dayOfMonth}/${today.monthValue} 20:00")!!.startTime)
        // Tomorrow's date makes the whole entry null, not just untimed.
        assertNull(parse("Copa ${other.monthValue}/${other.dayOfMonth} 20:00"))
    }
}
