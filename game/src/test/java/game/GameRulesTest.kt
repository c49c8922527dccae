/*
 * Checks the game's rules by starting a game through GameHarness with a mode, optional preset
 * preferences and sometimes a platform. Each test paints the board from rows of digit strings,
 * then drives it by popping groups, clicking cubes or advancing time with act. It then reads the
 * screen's target and score, the open dialogs or GameSettings. GameState.mode is global state: one
 * test switches it directly on a screen it reuses.
 */
package game

import app.consent.AttStatus
import app.settings.GameSettings
import game.dialog.ResultDialog
import game.model.GameMode
import game.screen.GameState
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on. */
class GameRulesTest {

    @Test
    fun aGroupIsFoundThroughEverySide() {
        val game = GameHarness.start(GameMode.ARCADE)
        // Rows 4 to 6 make a plus of five 2s centred on (5, 5): one above, three across row 5, and
        // one below.
        val plus = CHECKERBOARD.copyOf().apply {
            this[4] = "0101020101"
            this[5] = "1010222010"
            this[6] = "0101020101"
        }
        // Each arm of the plus is popped in turn, and the board is repainted first so that every
        // pop starts from the full plus.
        for ((row, column) in listOf(4 to 5, 6 to 5, 5 to 4, 5 to 6)) {
            game.paint(*plus)
            val before = game.board.bubbles()
            game.board.popGroup(game.board.cube(row, column).bubble)
            // Five bubbles out of the stage means the whole plus went, even when the pop started
            // from an arm with a single neighbour.
            assertEquals(5, before.count { !it.hasParent() })
        }
    }

    @Test
    fun gameOverAndTargetFollowEachMode() {
        val screen = GameHarness.start(GameMode.MOVE).gameScreen()
        for (mode in listOf(GameMode.MOVE, GameMode.TIME)) {
            GameState.mode = mode
            // In MOVE and TIME the game ends only when the target reaches 0.
            screen.setTarget(1)
            assertFalse(screen.isGameOver())
            screen.setTarget(0)
            assertTrue(screen.isGameOver())
        }
        // ARCADE ends once the score reaches the target: 199 against 200 plays on, and 200 ends
        // it.
        GameState.mode = GameMode.ARCADE
        screen.setTarget(200)
        screen.setScore(199)
        assertFalse(screen.isGameOver())
        assertFalse(screen.isTargetMet())
        screen.setScore(200)
        assertTrue(screen.isGameOver())
        assertTrue(screen.isTargetMet())
        // INFINITE never ends, even with the score at its target.
        GameState.mode = GameMode.INFINITE
        assertFalse(screen.isGameOver())
    }

    @Test
    fun infiniteKeepsTheTargetWhileTheScoreIsBelowIt() {
        val game = GameHarness.start(GameMode.INFINITE) { putInteger("highScore", 100) }
        // Only row 0 changes, giving a group of three 2s at columns 0 to 2.
        game.paint("2221010101", *CHECKERBOARD.drop(1).toTypedArray())
        game.board.popGroup(game.board.cube(0, 0).bubble)
        // Popping those three keeps the target at the stored best of 100, and the stored best is
        // not rewritten.
        assertEquals(100, game.gameScreen().getTarget())
        assertEquals(100, GameSettings().highScore)
    }

    /**
     * Column 0 popped leaves nothing to slide, and meets the target too; column 9 popped slides
     * every other column right; a pair at the top leaves the bottom row full.
     */
    @Test
    fun arcadeEndsOnceWhenNoGroupIsLeft() {
        // Each board gives column 0 or column 9 a 2 in every row.
        val columns = listOf(0, 9).map { column -> CHECKERBOARD.map { it.replaceRange(column, column + 1, "2") } }
        val topPair = CHECKERBOARD.mapIndexed { row, line -> if (row < 2) "2" + line.drop(1) else line }
        // the board, the column clicked in row 0, and the wins then counted
        val cases = listOf(Triple(columns[0], 0, 1), Triple(columns[1], 9, 0), Triple(topPair, 0, 0))
        for ((board, column, wins) in cases) {
            val game = GameHarness.start(GameMode.ARCADE)
            game.act(1.1f)
            game.paint(*board.toTypedArray())
            // Only the first case starts with its score at the target; the others start at 0.
            game.gameScreen().setScore(wins * game.gameScreen().getTarget())
            click(game.board.cube(0, column))
            // Two seconds let the pop and any slide finish before the dialogs are read.
            game.act(2f)
            // The game ends once, so exactly one result dialog opens.
            assertTrue(game.dialogs().single() is ResultDialog)
            assertEquals(wins, GameSettings().wonGames)
        }
    }

    @Test
    fun consentPromptsOnlyWhenUndeterminedAndNotShownOrDenied() {
        val shown = GameHarness.start(GameMode.MOVE, RecordingPlatform(AttStatus.NOT_DETERMINED)) {
            putBoolean("attPromptShown", true)
        }
        assertTrue(shown.dialogs().isEmpty())
        assertTrue(GameHarness.start(GameMode.MOVE, RecordingPlatform(AttStatus.NOT_REQUIRED)).dialogs().isEmpty())
    }

    @Test
    fun dailyBonusOnlyOnTheNextDay() {
        val today = GregorianCalendar()[Calendar.DAY_OF_YEAR]
        /** Hints and the stored day after a start whose last start was [lastDay]. */
        fun startAfter(lastDay: Int?): Pair<Int, Int> {
            val prefs = GameHarness.prefs()
            prefs.clear()
            if (lastDay != null) prefs.putInteger("lastloginday", lastDay)
            prefs.flush()
            GameSettings()
            return prefs.getInteger("hintAvailable") to prefs.getInteger("lastloginday")
        }
        GameHarness.app
        val yesterday = GregorianCalendar().apply { add(Calendar.DAY_OF_YEAR, -1) }[Calendar.DAY_OF_YEAR]
        // A last start yesterday raises the hints to 35. The same day, an older day or no stored
        // day leaves 10. The stored day becomes today every time.
        assertEquals(35 to today, startAfter(yesterday))
        assertEquals(10 to today, startAfter(today))
        assertEquals(10 to today, startAfter(today - 3))
        assertEquals(10 to today, startAfter(null))
    }
}
