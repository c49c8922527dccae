/*
 * Drives whole features the way a player would: taps through click, back through a key press, and
 * time through act for animations and tick for the TIME countdown. Each test then reads the
 * outcome from top panel labels, dialogs, recorded platform calls, sounds, vibrations and saved
 * preferences. The helpers find labels and buttons by text or by position, so a change in child
 * order or in a caption breaks them.
 */
package game

import app.consent.AttStatus
import app.consent.PreAttDialog
import app.consent.SettingsAttDialog
import app.settings.GameSettings
import com.badlogic.gdx.Input
import com.badlogic.gdx.backends.headless.HeadlessPreferences
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import app.text.FontSize
import core.Assets
import core.MainGame
import game.dialog.PauseDialog
import game.dialog.ResultDialog
import game.dialog.TodoDialog
import game.model.GameMode
import game.scene.IconButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** One test a job of the game, driven as a player drives it. */
class GameJobsTest {

    /** The top panel's labels: "Score", the score, the target's title and the target. */
    private fun MainGame.topLabels(): List<String> = gameScreen().topPanel.children.filterIsInstance<Table>()
        .flatMap { it.children.filterIsInstance<Label>() }.map { it.text.toString() }

    /** The top panel's icon buttons: leaderboard, restart and back. */
    private fun MainGame.icons(): List<IconButton> = gameScreen().topPanel.children.filterIsInstance<IconButton>()

    /**
     * Returns the first button with that caption in any open dialog; if there is none, it throws
     * NoSuchElementException.
     */
    private fun MainGame.button(text: String): TextButton = dialogs().flatMap { it.buttonTable.children }
        .filterIsInstance<TextButton>().first { it.text.toString() == text }

    private fun MainGame.texts(): List<String> =
        dialogs().flatMap { it.contentTable.children }.filterIsInstance<Label>().map { it.text.toString() }

    /** Where Dialog.show puts a dialog: centred on the stage. */
    private fun isCentred(dialog: Dialog) = dialog.y == Math.round((dialog.stage.height - dialog.height) / 2).toFloat()

    private fun MainGame.escape() = gameScreen().stage.keyDown(Input.Keys.ESCAPE)

    /** Waits up to 1.5 s for the TIME countdown's next tick: the Timer posts its task, which runs here. */
    private fun tick(): Boolean {
        // Seventy-five sleeps of 20 ms make up the wait; executeRunnables is true only when
        // something posted was run, which means the countdown ticked.
        repeat(75) {
            Thread.sleep(20)
            if (GameHarness.app.executeRunnables()) return true
        }
        return false
    }

    /** A started game whose board, after the drop-in, has a group of three at row 0, columns 0 to 2. */
    private fun withTrio(mode: GameMode, setup: com.badlogic.gdx.Preferences.() -> Unit = {}): MainGame =
        GameHarness.start(mode, setup = setup).apply {
            act(1.1f)
            // 1.1 s lets the drop-in finish. Row 0 then starts with three 2s over checkerboard
            // rows 1 to 9, so those three are the only group sharing a colour.
            paint("2221010101", *CHECKERBOARD.drop(1).toTypedArray())
        }

    @Test
    fun startShowsTheBoardDroppingInAndTheTopPanel() {
        val game = GameHarness.start(GameMode.MOVE)
        val bubbles = game.board.bubbles()
        assertEquals(100, bubbles.size)
        // All hundred bubbles start at or above the board's top edge and then fall onto their
        // cubes.
        assertTrue(bubbles.all { it.y >= game.board.height })
        game.act(1.1f)
        assertTrue(bubbles.all { Math.abs(it.y - it.cube.y) < 0.01f })
        assertEquals(listOf("Score", "0", "Move", "30"), game.topLabels())
        assertEquals(3, game.icons().size)
    }

    @Test
    fun tapPopsAGroupScoresAndRefillsButNotALoneBubble() {
        val game = withTrio(GameMode.MOVE) { putBoolean("vibration", true) }
        GameHarness.hasVibrator = true
        // Cube (5, 5) holds a checkerboard bubble with no neighbour of its colour, so nothing
        // pops, scores or sounds.
        click(game.board.cube(5, 5))
        assertEquals("0", game.topLabels()[1])
        assertEquals(100, game.board.bubbles().size)
        assertTrue(GameHarness.played.isEmpty())

        // Tapping any bubble of the trio pops all three for 45 points. It plays the place sound
        // and gives one 500 ms vibration, because the setting and the vibrator are both on.
        click(game.board.cube(0, 1))
        assertEquals("45", game.topLabels()[1])
        assertTrue("letter_place" in GameHarness.played)
        assertEquals(listOf(500), GameHarness.vibrations)
        game.act(1f)
        val bubbles = game.board.bubbles()
        assertEquals(100, bubbles.size)
        // After the refill, every cube holds exactly one bubble.
        assertEquals(100, bubbles.map { it.cube }.toSet().size)
    }

    @Test
    fun moveModeCountsPopsAndShowsTheResultAtZero() {
        val game = withTrio(GameMode.MOVE)
        // With one move left, a pop brings the count to 0, but the result dialog opens only after
        // the pop's animation has run.
        game.gameScreen().setTarget(1)
        click(game.board.cube(0, 0))
        assertEquals("0", game.topLabels()[3])
        assertTrue(game.dialogs().isEmpty())
        game.act(1f)
        assertTrue(game.dialogs().single() is ResultDialog)
    }

    @Test
    fun timeModeCountsDownPausesAndResumes() {
        val game = GameHarness.start(GameMode.TIME)
        assertEquals("60", game.topLabels()[3])
        assertTrue(tick())
        assertEquals("59", game.topLabels()[3])
        game.escape()
        // While the game is paused, no tick is posted within 1.5 s, and the clock stays at 59.
        assertFalse(tick())
        assertEquals("59", game.topLabels()[3])
        game.act()
        click(game.button("RESUME"))
        // RESUME starts the timer again, so the next tick reaches 58.
        assertTrue(tick())
        assertEquals("58", game.topLabels()[3])

        // With one second left, the next tick ends the game and opens the result dialog.
        game.gameScreen().setTarget(1)
        assertTrue(tick())
        assertEquals("0", game.topLabels()[3])
        assertTrue(game.dialogs().any { it is ResultDialog })
    }

    @Test
    fun arcadeTargetFollowsWinsBubblesGatherRightAndAWinIsCounted() {
        // Two stored wins pick the third target, 1150. Column 5 is painted all 2s, a vertical line
        // of ten; at 1000 points, popping that line gives 1150, which meets the target.
        val game = GameHarness.start(GameMode.ARCADE) { putInteger("arcadeWinCount", 2) }
        assertEquals(listOf("Score", "0", "Target", "1150"), game.topLabels())
        game.act(1.1f)
        game.paint(*CHECKERBOARD.map { it.substring(0, 5) + "2" + it.substring(6) }.toTypedArray())
        val left = game.board.cube(0, 0).bubble
        game.gameScreen().setScore(1000)

        click(game.board.cube(3, 5))
        game.act(2f)
        // Bubbles from the left move right to close the emptied column, so the bubble from (0, 0)
        // ends up at column 1.
        assertEquals(game.board.cube(0, 1).x, left.x, 0.01f)
        assertEquals("1150", game.topLabels()[1])
        assertTrue(game.dialogs().single() is ResultDialog)
        // The met target adds one win to the stored two.
        assertEquals(3, GameSettings().wonGames)
    }

    @Test
    fun infiniteTargetIsTheBestAndPassingItStoresANewBest() {
        val game = withTrio(GameMode.INFINITE) { putInteger("highScore", 40) }
        assertEquals(listOf("Score", "0", "Best", "40"), game.topLabels())
        // Scoring 45 passes the stored best of 40, so the Best label shows 45 and the new best is
        // saved at once.
        click(game.board.cube(0, 0))
        assertEquals("45", game.topLabels()[3])
        assertEquals(45, GameSettings().highScore)
    }

    @Test
    fun restartSubmitsSlidesTheBubblesOffAndStartsANewGame() {
        val platform = RecordingPlatform(AttStatus.NOT_REQUIRED)
        val game = GameHarness.start(GameMode.INFINITE, platform)
        game.act(1.1f)
        game.paint("2221010101", *CHECKERBOARD.drop(1).toTypedArray())
        click(game.board.cube(0, 0))
        val first = game.gameScreen()
        // icons()[1] is restart, which submits the current score before anything moves.
        click(game.icons()[1])
        assertEquals(listOf("submitScore INFINITE 45"), platform.calls)
        game.act(0.6f)
        // At 0.6 s the old bubbles have slid below the bottom while the old screen is still
        // current; by 1.1 s a new screen with a score of 0 has replaced it.
        assertTrue(first.board.bubbles().all { it.y < 0 })
        assertTrue(game.gameScreen() === first)
        game.act(0.5f)
        assertNotSame(first, game.gameScreen())
        assertEquals("0", game.topLabels()[1])
        // Clearing the old stage is posted, so it happens only when the runnables run.
        GameHarness.app.executeRunnables()
        assertEquals(0, first.stage.actors.size)
    }

    @Test
    fun leaderboardSubmitsAndShowsTheModesBoard() {
        val platform = RecordingPlatform(AttStatus.NOT_REQUIRED)
        val game = GameHarness.start(GameMode.INFINITE, platform)
        game.gameScreen().setScore(90)
        // The leaderboard icon submits the score first and then shows that mode's board.
        click(game.icons()[0])
        assertEquals(listOf("submitScore INFINITE 90", "showLeaderboard INFINITE"), platform.calls)
    }

    @Test
    fun backOpensOnePauseUnlessADialogIsOpenAndResumeClosesIt() {
        val game = GameHarness.start(GameMode.MOVE) { putBoolean("firstTime", true) }
        game.act(1.1f)
        // Pressing escape while the first-run dialog is open adds no pause dialog.
        game.escape()
        assertTrue(game.dialogs().single() is TodoDialog)
        click(game.button("OK"))
        game.act(0.5f)

        // icons()[2] is back, which opens the pause dialog; escape then adds no second one.
        click(game.icons()[2])
        game.escape()
        assertTrue(game.dialogs().single() is PauseDialog)
        // The font is small only while the game is paused, and it returns to FONT_SCALE after
        // RESUME.
        assertEquals(FontSize.SMALL.scale, game.getAssets().font.data.scaleX)
        game.act()
        click(game.button("RESUME"))
        game.act(0.5f)
        assertTrue(game.dialogs().isEmpty())
        assertEquals(Assets.FONT_SCALE, game.getAssets().font.data.scaleX)
    }

    @Test
    fun resultShowsTheScoreAndPlayAgainStartsANewGame() {
        val game = GameHarness.start(GameMode.TIME)
        val first = game.gameScreen()
        first.setScore(300)
        // A TIME score of 300 meets the target, and showing the result plays the win sound.
        first.showResult()
        game.act()
        assertEquals(listOf("Score 300\nTarget met"), game.texts())
        assertTrue("game_win" in GameHarness.played)
        click(game.button("PLAY AGAIN"))
        assertNotSame(first, game.gameScreen())
        assertEquals("0", game.topLabels()[1])
    }

    @Test
    fun firstRunTellsTheGoalAfterOneSecondAndOkEndsIt() {
        val game = GameHarness.start(GameMode.MOVE) { putBoolean("firstTime", true) }
        // The first-run dialog waits about a second: it is not there at 0.9 s but is there at 1.1
        // s.
        game.act(0.9f)
        assertTrue(game.dialogs().isEmpty())
        game.act(0.2f)
        assertEquals(listOf("Score high in 30 moves"), game.texts())
        click(game.button("OK"))
        assertFalse(GameSettings().isFirstTime)
    }

    @Test
    fun settingsAreSavedAtOnceAndReadAtTheNextStart() {
        GameHarness.start(GameMode.MOVE)
        GameSettings().apply {
            theme = 0
            shape = 4
            size = 0.8f
            isVibrationEnabled = true
            isFirstTime = true
            highScore = 700
            timeBestScore = 300
            moveBestScore = 200
            gamesPlayed = 5
            wonGames = 3
            ambience = 2
            isAttPromptShown = true
        }
        // Every setter flushed at once, so the store in memory equals a fresh read of the stored
        // file.
        assertEquals(GameHarness.prefs().get(), HeadlessPreferences("bubbles", ".prefs/").get())
        val next = GameSettings()
        assertEquals(
            listOf(0, 4, 0.8f, true, true, 700, 300, 200, 5, 3, 2, true),
            next.run {
                listOf(theme, shape, size, isVibrationEnabled, isFirstTime, highScore, timeBestScore,
                    moveBestScore, gamesPlayed, wonGames, ambience, isAttPromptShown)
            },
        )
    }

    @Test
    fun vibratesOnlyWithTheSettingOnAndAVibrator() {
        val game = GameHarness.start(GameMode.MOVE)
        GameHarness.hasVibrator = true
        // The first call has a vibrator but the setting off, and the second has the setting on but
        // no vibrator, so neither one vibrates.
        game.haptics().vibrate(120)
        game.settings().isVibrationEnabled = true
        GameHarness.hasVibrator = false
        game.haptics().vibrate(120)
        assertTrue(GameHarness.vibrations.isEmpty())
        GameHarness.hasVibrator = true
        game.haptics().vibrate(120)
        assertEquals(listOf(120), GameHarness.vibrations)
    }

    @Test
    fun preAttPromptNamesTheVersionAndContinueAsksForTracking() {
        val platform = RecordingPlatform(AttStatus.NOT_DETERMINED)
        val game = GameHarness.start(GameMode.MOVE, platform)
        // NOT_DETERMINED with the flag unset opens the pre-prompt at start, titled with
        // RuntimeConfig's version.
        val dialog = game.dialogs().single() as PreAttDialog
        assertEquals("You're on iOS 17.4", game.texts()[0])
        game.act()
        // CONTINUE closes the dialog, asks the platform once, saves the flag and plays only the
        // click.
        click(game.button("CONTINUE"))
        assertFalse(dialog.hasParent())
        assertEquals(listOf("requestTracking"), platform.calls)
        assertTrue(GameSettings().isAttPromptShown)
        assertEquals(listOf("click"), GameHarness.played)
    }

    @Test
    fun attSettingsPromptOpensSettingsStaysAndNotNowClosesIt() {
        val platform = RecordingPlatform(AttStatus.DENIED)
        val game = GameHarness.start(GameMode.MOVE, platform)
        val dialog = game.dialogs().single() as SettingsAttDialog
        game.act()
        // Opening the settings keeps the dialog open, and it stays centred after a resize; only
        // NOT NOW closes it.
        click(game.button("iOS SETTINGS"))
        game.act(0.5f)
        assertEquals(listOf("openTrackingSettings"), platform.calls)
        assertTrue(dialog.hasParent())
        game.resize(800, 1400)
        assertTrue(isCentred(dialog))
        game.act(0.5f)
        click(game.button("NOT NOW"))
        game.act(0.5f)
        assertFalse(dialog.hasParent())
    }

    @Test
    fun resizeLaysTheScreenOutAgainAndReshowsOpenDialogs() {
        val game = GameHarness.start(GameMode.MOVE)
        game.escape()
        // After the resize, the root holds only the top panel and the board, in that order, and
        // the open pause dialog is centred again.
        game.resize(800, 1400)
        assertEquals(800, game.gameScreen().stage.viewport.screenWidth)
        assertEquals(listOf(game.gameScreen().topPanel, game.board), game.gameScreen().root.children.toList())
        assertTrue(isCentred(game.dialogs().single() as PauseDialog))
    }
}
