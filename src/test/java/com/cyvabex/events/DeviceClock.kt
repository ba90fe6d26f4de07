package com.cyvabex.events

import java.time.LocalTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import org.junit.rules.ExternalResource

/**
 * Sets the device's clock to a wall time by moving its time zone (the events screen reads the local
 * time of the default zone) within a minute after it; the zone is put back after the test.
 */
class DeviceClock : ExternalResource() {
    private val saved = TimeZone.getDefault()

    fun at(time: LocalTime) {
        val minute = 60_000_000_000L
        var nanos = ChronoUnit.NANOS.between(LocalTime.now(ZoneOffset.UTC), time)
        if (nanos > 720 * minute) nanos -= 1440 * minute
        if (nanos < -720 * minute) nanos += 1440 * minute
        // Rounded up to whole minutes, so the wall time is never before the one asked for.
        val minutes = Math.floorDiv(nanos + minute - 1, minute)
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes.toInt() * 60)))
    }

    override fun after() = TimeZone.setDefault(saved)
}
