package com.cyvabex.events

import java.time.LocalTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import org.junit.rules.ExternalResource

/**
 * Sets the device's clock to a wall time by moving its time zone (the events screen reads the local
 * time of the default zone); the zone is put back after the test.
 */
class DeviceClock : ExternalResource() {
    private val saved = TimeZone.getDefault()

    fun at(time: LocalTime) {
        var minutes = ChronoUnit.MINUTES.between(LocalTime.now(ZoneOffset.UTC), time)
        if (minutes > 12 * 60) minutes -= 24 * 60
        if (minutes < -12 * 60) minutes += 24 * 60
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes.toInt() * 60)))
    }

    override fun after() = TimeZone.setDefault(saved)
}
