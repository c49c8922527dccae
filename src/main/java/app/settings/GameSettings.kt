package app.settings

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import core.BaseSettings
import o1.p_2

/**
 * Each setter passes the new value to prefs under its key and flushes, so every assignment is
 * persisted at once.
 */
class GameSettings : BaseSettings() {

    var fooCount = 0
        set(foo) {
            field = foo
            prefs.c("foo", foo)
            prefs.flush()
        }

    private var isTimerEnabled = false
        set(timer) {
            prefs.d("timer", timer)
            prefs.flush()
            field = timer
        }

    var isFirstTime = false
        set(firstTime) {
            prefs.d("firstTime", firstTime)
            prefs.flush()
            field = firstTime
        }

    var theme = 0
        set(theme) {
            prefs.c("theme", theme)
            prefs.flush()
            field = theme
        }

    var ambience = 0
        set(ambience) {
            prefs.c("ambience", ambience)
            prefs.flush()
            field = ambience
        }

    private var highScore = 0
        set(highScore) {
            prefs.c("highScore", highScore)
            prefs.flush()
            field = highScore
        }

    var timeBestScore = 0
        set(timeBestScore) {
            prefs.c("timeBestScore", timeBestScore)
            prefs.flush()
            field = timeBestScore
        }

    var moveBestScore = 0
        set(moveBestScore) {
            prefs.c("moveBestScore", moveBestScore)
            prefs.flush()
            field = moveBestScore
        }

    /**
     * Kept under "arcadeGameCount" and "arcadeWinCount", so renaming these keys would leave saved
     * counts unread.
     */
    var gamesPlayed = 0
        set(gamesPlayed) {
            prefs.c("arcadeGameCount", gamesPlayed)
            prefs.flush()
            field = gamesPlayed
        }

    var wonGames = 0
        set(wonGames) {
            prefs.c("arcadeWinCount", wonGames)
            prefs.flush()
            field = wonGames
        }

    private var hintUsed = 0
        private set(hintUsed) {
            prefs.c("hintUsed", hintUsed)
            prefs.flush()
            field = hintUsed
        }

    private var hintAvailable = 0
        private set(hintAvailable) {
            prefs.c("hintAvailable", hintAvailable)
            prefs.flush()
            field = hintAvailable
        }

    var shape = 0
        set(shape) {
            prefs.c("shape", shape)
            prefs.flush()
            field = shape
        }

    /**
     * Saved under "shapeScale", not "size".
     */
    var size = 1f
        set(size) {
            prefs.g("shapeScale", size)
            prefs.flush()
            field = size
        }

    var isVibrationEnabled = true
        set(vibration) {
            prefs.d("vibration", vibration)
            prefs.flush()
            field = vibration
        }

    private var dailyRewarded: Boolean = false

    /**
     * Loading goes through the setters, so each value is written back and flushed once per
     * property.
     */
    init {
        isVibrationEnabled = prefs.getBoolean("vibration", false)
        isTimerEnabled = prefs.getBoolean("timer", false)
        isFirstTime = prefs.getBoolean("firstTime", true)
        theme = prefs.a("theme", 1)
        ambience = prefs.a("ambience", 0)
        shape = prefs.a("shape", 18)
        size = prefs.f("shapeScale", 1f)
        hintUsed = prefs.a("hintUsed", 0)
        hintAvailable = prefs.a("hintAvailable", 10)
        highScore = prefs.a("highScore", 0)
        timeBestScore = prefs.a("timeBestScore", 0)
        moveBestScore = prefs.a("moveBestScore", 0)
        gamesPlayed = prefs.a("arcadeGameCount", 0)
        wonGames = prefs.a("arcadeWinCount", 0)
        fooCount = prefs.a("foo", 0)

        val calendar = GregorianCalendar()
        calendar.time = Date()
        // On the first run today is stored, so the checks below see no gap and grant no bonus.
        if (!prefs.b("lastloginday")) {
            prefs.c("lastloginday", calendar[Calendar.DAY_OF_YEAR])
            prefs.flush()
        }

        // A login on the day after the stored one grants the daily bonus, also across a year change
        if (
            prefs.e("lastloginday") + 1 == calendar[Calendar.DAY_OF_YEAR]
        ) {
            // For example, stored 41 and today 42: 25 hints are added and 42 is stored, so a later
            // start that day grants nothing.
            grantDailyBonus(prefs, calendar)
        } else if (calendar[Calendar.DAY_OF_YEAR] == 1) {
            // Day 1 follows a stored 366 when last year was a leap year, and a stored 365 also
            // counts.
            when {
                calendar.isLeapYear(calendar[Calendar.YEAR] - 1)
                    && prefs.e("lastloginday") == 366 ->
                    grantDailyBonus(prefs, calendar)

                prefs.e("lastloginday") == 365 ->
                    grantDailyBonus(prefs, calendar)

                else -> {
                    prefs.c("lastloginday", calendar[Calendar.DAY_OF_YEAR])
                    prefs.flush()
                }
            }
        } else {
            // Any other gap, including a second start on the same day, only records today.
            prefs.c("lastloginday", calendar[Calendar.DAY_OF_YEAR])
            prefs.flush()
        }
    }

    /**
     * Today is recorded before the hints are added, and the hintAvailable setter flushes as well.
     */
    private fun grantDailyBonus(p: p_2, calendar: GregorianCalendar) {
        p.c("lastloginday", calendar[Calendar.DAY_OF_YEAR])
        hintAvailable += 25
        p.flush()
        dailyRewarded = true
    }

    companion object
}
