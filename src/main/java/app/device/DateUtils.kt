/*
 * Formats the current time, shifts a date string by a number of hours, and splits the gap between
 * two date strings into leftover hours and minutes, each using a pattern obtained from a decoder.
 * getDurationParts stores its parsed inputs in the shared startDate and endDate fields, so these
 * fields hold the last pair parsed.
 */
package app.device

import android.annotation.SuppressLint
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.text.format.DateUtils.MINUTE_IN_MILLIS

import codec.StringCodec

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    /**
     * Overwritten by each getDurationParts call; if only the first parse succeeds, this field gets
     * the new value while endDate keeps the old one.
     */
    @JvmField
    var startDate = Date()

    @JvmField
    var endDate = Date()

    const val TIME_PATTERN = ""

    @SuppressLint("SimpleDateFormat")
    fun formatNow(): String {
        val formatter = SimpleDateFormat(StringCodec.decode(2013, ""))
        return formatter.format(Date())
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun addHoursFormatted(h: Int, date: String): String {
        val pattern = StringCodec.decode(5, "")
        val sdf = SimpleDateFormat(pattern)
        val baseDate = sdf.parse(date)!!
        val cal = Calendar.getInstance()
        cal.time = baseDate
        // Calendar.add carries over into the day, so adding 5 hours to 22:00 lands on 03:00 the
        // next day, and a negative h moves back.
        cal.add(Calendar.HOUR, h)
        return sdf.format(cal.time)
    }

    // Возвращает разницу startDate - endDate без полных суток: [часы, минуты]
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun getDurationParts(d1: String, d2: String): Array<Long?> {
        val myFormat = StringDecoder.decode("", 2419)
        val sdf = SimpleDateFormat(myFormat)
        val parts = arrayOfNulls<Long>(2)

        try {
            startDate = sdf.parse(d1)!!
            endDate = sdf.parse(d2)!!
        } catch (e: ParseException) {
            e.printStackTrace()
            // Rethrown after logging, so callers still get the ParseException declared by @Throws.
            throw e
        }

        var different = startDate.time - endDate.time

        // Example: for dates 26h30m apart this gives 1 day, then 2 hours, then 30 minutes, so the
        // result is [2, 30].
        val elapsedDays = different / DAY_IN_MILLIS
        different -= elapsedDays * DAY_IN_MILLIS

        val elapsedHours = different / HOUR_IN_MILLIS
        different -= elapsedHours * HOUR_IN_MILLIS

        // After the whole hours are removed, the remainder is under one hour, so toInt cannot
        // overflow.
        val elapsedMinutes = different.toInt() / MINUTE_IN_MILLIS

        // If d1 is earlier than d2, the difference is negative and division truncates toward zero,
        // so negative parts are clamped to 0.
        parts[0] = if (elapsedHours < 0) 0L else elapsedHours
        parts[1] = if (elapsedMinutes < 0) 0L else elapsedMinutes

        return parts
    }

}
