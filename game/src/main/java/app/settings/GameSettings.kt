/*
 * Keeps the game's settings and counters in libGDX Preferences, and each property setter writes
 * its key and flushes at once. The constructor loads every value through those setters, each with
 * a default. It then compares the stored login day of the year with today to grant a daily bonus
 * of 25 hints. After construction, reads come from the backing fields and only writes touch prefs.
 */
package app.settings

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import core.BaseSettings
import com.badlogic.gdx.Preferences

class GameSettings : BaseSettings() {

    var fooCount = 0
        set(foo) {
            field = foo
            prefs.putInteger("foo", foo)
            prefs.flush()
        }

    private var isTimerEnabled = false
        set(timer) {
            prefs.putBoolean("timer", timer)
            prefs.flush()
            field = timer
        }

    var isFirstTime = false
        set(firstTime) {
            prefs.putBoolean("firstTime", firstTime)
            prefs.flush()
            field = firstTime
        }

    var theme = 0
        set(theme) {
            prefs.putInteger("theme", theme)
            prefs.flush()
            field = theme
        }

    var ambience = 0
        set(ambience) {
            prefs.putInteger("ambience", ambience)
            prefs.flush()
            field = ambience
        }

    var highScore = 0
        set(highScore) {
            prefs.putInteger("highScore", highScore)
            prefs.flush()
            field = highScore
        }

    var timeBestScore = 0
        set(timeBestScore) {
            prefs.putInteger("timeBestScore", timeBestScore)
            prefs.flush()
            field = timeBestScore
        }

    var moveBestScore = 0
        set(moveBestScore) {
            prefs.putInteger("moveBestScore", moveBestScore)
            prefs.flush()
            field = moveBestScore
        }

    /**
     * Stored under "arcadeGameCount", as wonGames is under "arcadeWinCount". A rename of either
     * property must keep its key, or saved counts won't load.
     */
    var gamesPlayed = 0
        set(gamesPlayed) {
            prefs.putInteger("arcadeGameCount", gamesPlayed)
            prefs.flush()
            field = gamesPlayed
        }

    var wonGames = 0
        set(wonGames) {
            prefs.putInteger("arcadeWinCount", wonGames)
            prefs.flush()
            field = wonGames
        }

    private var hintUsed = 0
        private set(hintUsed) {
            prefs.putInteger("hintUsed", hintUsed)
            prefs.flush()
            field = hintUsed
        }

    private var hintAvailable = 0
        private set(hintAvailable) {
            prefs.putInteger("hintAvailable", hintAvailable)
            prefs.flush()
            field = hintAvailable
        }

    var shape = 0
        set(shape) {
            prefs.putInteger("shape", shape)
            prefs.flush()
            field = shape
        }

    /**
     * Persisted as a float under "shapeScale".
     */
    var size = 1f
        set(size) {
            prefs.putFloat("shapeScale", size)
            prefs.flush()
            field = size
        }

    var isVibrationEnabled = true
        set(vibration) {
            prefs.putBoolean("vibration", vibration)
            prefs.flush()
            field = vibration
        }

    private var dailyRewarded: Boolean = false

    /**
     * Every assignment here goes through a setter, so each loaded value is written back and
     * flushed, fifteen flushes before the date check.
     */
    init {
        // The field starts true, but a missing key loads false, so a fresh install has vibration
        // off.
        isVibrationEnabled = prefs.getBoolean("vibration", false)
        isTimerEnabled = prefs.getBoolean("timer", false)
        isFirstTime = prefs.getBoolean("firstTime", true)
        theme = prefs.getInteger("theme", 1)
        ambience = prefs.getInteger("ambience", 0)
        shape = prefs.getInteger("shape", 18)
        size = prefs.getFloat("shapeScale", 1f)
        hintUsed = prefs.getInteger("hintUsed", 0)
        hintAvailable = prefs.getInteger("hintAvailable", 10)
        highScore = prefs.getInteger("highScore", 0)
        timeBestScore = prefs.getInteger("timeBestScore", 0)
        moveBestScore = prefs.getInteger("moveBestScore", 0)
        gamesPlayed = prefs.getInteger("arcadeGameCount", 0)
        wonGames = prefs.getInteger("arcadeWinCount", 0)
        fooCount = prefs.getInteger("foo", 0)

        val calendar = GregorianCalendar()
        calendar.time = Date()
        // On first launch today is stored, so the check below finds no earlier day and grants no
        // bonus.
        if (!prefs.contains("lastloginday")) {
            prefs.putInteger("lastloginday", calendar[Calendar.DAY_OF_YEAR])
            prefs.flush()
        }

        // A login on the day after the stored one grants the daily bonus, also across a year change
        if (
            prefs.getInteger("lastloginday") + 1 == calendar[Calendar.DAY_OF_YEAR]
        ) {
            // Example: stored 99 and today 100 give 99 + 1 == 100, so the bonus is granted.
            grantDailyBonus(prefs, calendar)
        } else if (calendar[Calendar.DAY_OF_YEAR] == 1) {
            // Day 1 follows a stored 366 when last year was a leap year, else a stored 365.
            when {
                // Example: on day 1 of a year that follows a leap year, a stored 366 grants the
                // bonus. After a common year, a stored 365 does.
                calendar.isLeapYear(calendar[Calendar.YEAR] - 1)
                    && prefs.getInteger("lastloginday") == 366 ->
                    grantDailyBonus(prefs, calendar)

                !calendar.isLeapYear(calendar[Calendar.YEAR] - 1)
                    && prefs.getInteger("lastloginday") == 365 ->
                    grantDailyBonus(prefs, calendar)

                else -> {
                    prefs.putInteger("lastloginday", calendar[Calendar.DAY_OF_YEAR])
                    prefs.flush()
                }
            }
        } else {
            // A same-day relaunch (stored 100, today 100) or a gap of several days just records
            // today, with no bonus.
            prefs.putInteger("lastloginday", calendar[Calendar.DAY_OF_YEAR])
            prefs.flush()
        }
    }

    /**
     * Stores today first, so a relaunch on the same day fails the day-after check. The += runs
     * through the hintAvailable setter, which also flushes; a fresh 10 becomes 35. dailyRewarded
     * is kept in memory only.
     */
    private fun grantDailyBonus(p: Preferences, calendar: GregorianCalendar) {
        p.putInteger("lastloginday", calendar[Calendar.DAY_OF_YEAR])
        hintAvailable += 25
        p.flush()
        dailyRewarded = true
    }

    companion object
}
