/*
 * Reads a start date and time out of a live stream's name and builds an event model from it. Names
 * dated for a day other than today are dropped. The matched date and time text is cut out of the
 * title. An event counts as live for 150 minutes after its start time. The full date-and-time
 * pattern is tried first, and a time-only pattern is the fallback.
 */
package com.cyvabex.ui.events

import com.cyvabex.data.model.LiveStream
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField
import java.util.Locale
import java.util.regex.Pattern
import kotlin.text.Regex

object EventsUtils {
    /**
     * Matches a date of two numbers, a time and an optional am/pm marker. The match must start at
     * the start of the name, whitespace, a bracket, a parenthesis or a pipe, and end at a similar
     * boundary. Group 1 is the date, 2 the time and 3 the marker.
     */
    private val FULL_DATETIME_PATTERN = Pattern.compile(
        """(?:^|\s|\[|\(|\|)(\d{1,2}/\d{1,2})\s+(\d{1,2}:\d{2})\s*(am|pm|AM|PM)?(?:\s|\.|\)|\]|\||$)"""
    )
    /**
     * Same shape without the date, so the groups shift down by one; it also accepts hs or hrs
     * right after the time.
     */
    private val TIME_ONLY_PATTERN = Pattern.compile(
        """(?:^|\s|\[|\(|\|)(\d{1,2}:\d{2})\s*(am|pm|AM|PM)?(?:\s|\.|\)|\]|\||hs|hrs|$)"""
    )

    fun parseEvent(stream: LiveStream): EventUiModel? {
        var cleanName = stream.name ?: return null
        val today = LocalDate.now()
        
        var date = true
        var time: LocalTime? = null

        // The date pattern goes first so that a dated name is not matched by its time part alone.
        var matcher = FULL_DATETIME_PATTERN.matcher(cleanName)
        if (matcher.find()) {
            val dateStr = matcher.group(1)
            val timeStr = matcher.group(2)
            val amPm = matcher.group(3)
            date = if (dateStr != null) checkDateIsToday(dateStr, today) else true
            time = if (timeStr != null) parseTime(timeStr, amPm) else null
            
            // The title is cut only when the time parsed, so an invalid time such as 25:00 leaves
            // the name intact and the event untimed.
            if (time != null) {
                cleanName = cleanupName(cleanName, matcher.start(), matcher.end())
            }
        } else {
            matcher = TIME_ONLY_PATTERN.matcher(cleanName)
            if (matcher.find()) {
                val timeStr = matcher.group(1)
                val amPm = matcher.group(2)
                time = if (timeStr != null) parseTime(timeStr, amPm) else null
                if (time != null) {
                    cleanName = cleanupName(cleanName, matcher.start(), matcher.end())
                }
            }
            // A name without a date is always treated as being for today.
            date = true
        }

        if (!date) {
            return null
        }

        // Live means now lies strictly between the start and 150 minutes later. For a 23:00 start
        // the end wraps to 01:30, so the check becomes an either-or across midnight. Untimed
        // events are never live.
        val isLive = if (time != null) {
            val now = LocalTime.now()
            val endTime = time.plusMinutes(150) // 2.5 hours window
            if (endTime.isBefore(time)) { // Crosses midnight
                now.isAfter(time) || now.isBefore(endTime)
            } else {
                now.isAfter(time) && now.isBefore(endTime)
            }
        } else false

        return EventUiModel(
            originalStream = stream,
            cleanTitle = cleanName,
            startTime = time,
            isLive = isLive
        )
    }

    /**
     * Accepts the numbers in either order, so 3/7 passes on 3 July and on 7 March; any failure to
     * parse counts as today.
     */
    private fun checkDateIsToday(dateStr: String, today: LocalDate): Boolean {
        return try {
            val parts = dateStr.split("/")
            if (parts.size != 2) return true
            val m = parts[0].toInt()
            val d = parts[1].toInt()
            (m == today.monthValue && d == today.dayOfMonth) || 
            (m == today.dayOfMonth && d == today.monthValue)
        } catch (e: Exception) { true }
    }

    private fun parseTime(timeStr: String, amPmStr: String?): LocalTime? {
        return try {
            // Pads a single-digit hour, so 9:30 becomes 09:30.
            val normalized = if (timeStr.length == 4 && timeStr.indexOf(':') == 1) "0$timeStr" else timeStr
            if (amPmStr != null) {
                val formatter = DateTimeFormatterBuilder()
                    .appendPattern("hh:mm")
                    .parseCaseInsensitive()
                    .appendLiteral(' ')
                    .optionalStart()
                    .appendText(ChronoField.AMPM_OF_DAY)
                    .optionalEnd()
                    .toFormatter(Locale.US)
                
                val parts = normalized.split(":")
                var hour = parts[0].toInt()
                val minute = parts[1].toInt()
                
                val isPm = amPmStr.equals("pm", ignoreCase = true)
                val isAm = amPmStr.equals("am", ignoreCase = true)
                
                // 9:30 pm becomes 21:30 and 12:15 am becomes 00:15, while an hour above 12 stays
                // as written. An out-of-range hour makes LocalTime.of throw, which returns null.
                if (isPm && hour < 12) hour += 12
                if (isAm && hour == 12) hour = 0
                
                LocalTime.of(hour, minute)
            } else {
                // Without a marker the time must be valid 24-hour HH:mm, otherwise the catch
                // returns null.
                LocalTime.parse(normalized, DateTimeFormatter.ofPattern("HH:mm"))
            }
        } catch (e: Exception) { null }
    }

    /**
     * For example, "Team A vs Team B | 20:00" has " 20:00" removed, which leaves a trailing pipe.
     * That pipe is stripped, the text is trimmed, and the result is "Team A vs Team B".
     */
    private fun cleanupName(original: String, start: Int, end: Int): String {
        val before = original.substring(0, start)
        val after = original.substring(end)
        // Remove common event separators if they are left dangling
        return (before + after).trim()
            .replace(Regex("^[\\|\\[\\(]+|[\\|\\]\\)]+$"), "")
            .trim()
            .replace(Regex("\\s+"), " ")
    }
}
