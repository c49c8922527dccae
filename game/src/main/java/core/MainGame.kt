/*
 * Builds everything in create, in a fixed order: settings, assets, haptics over the settings, then
 * consent from the platform's status, then the first game screen, and only then a consent dialog
 * on that screen's stage. Every later call assumes create has run, since the lateinit fields throw
 * before it. gameScreen always points at the newest screen, and dialogs, pause handling and tests
 * all go through it. Sounds load on first use and stay cached by name for the game's life.
 */
package core

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Color

import app.consent.PreAttDialog
import app.consent.SettingsAttDialog
import app.consent.TrackingConsent
import app.settings.GameEvent
import app.settings.GameSettings
import app.settings.VibrationHelper
import app.text.FontSize
import audio.SoundEffect
import game.model.GameMode
import game.screen.GameScreen
import game.screen.GameState

/**
 * The game: its settings, assets and sounds, the game screen, and the host's services through
 * [platform].
 */
class MainGame(val platform: Platform) : Game() {
    private lateinit var settings: GameSettings
    private lateinit var assets: Assets
    private lateinit var haptics: VibrationHelper
    private lateinit var consent: TrackingConsent
    private lateinit var gameScreen: GameScreen
    private val sounds = HashMap<String, Sound>()
    private var gameActive = false

    override fun create() {
        settings = GameSettings()
        assets = Assets()
        haptics = VibrationHelper(settings)
        // The status comes first: it sets the version that the pre-prompt's title reads.
        consent = TrackingConsent()
        consent.setAttStatus(platform.trackingStatus())
        consent.setDialogs(PreAttDialog(this, assets.skin), SettingsAttDialog(this, assets.skin))

        setScreen(createGameScreen())

        // NOT_DETERMINED shows the pre-prompt only until the flag is saved, DENIED shows the
        // settings dialog at every start, and NOT_REQUIRED shows neither.
        if (consent.isNotDetermined() && !settings.isAttPromptShown) {
            consent.getPreATTDialog().show(gameScreen.stage)
        } else if (consent.isDenied()) {
            consent.showSettingsDialog(gameScreen.stage)
        }
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        consent.showSettingsDialogIfAttached(gameScreen.stage)
    }

    override fun pause() {
        super.pause()
        // Losing focus hands off to the screen's back handling only while setGameActive(true)
        // holds.
        if (gameActive) gameScreen.onBack()
    }

    fun getAssets(): Assets = assets

    fun settings(): GameSettings = settings

    fun haptics(): VibrationHelper = haptics

    /** The screen that [createGameScreen] made last. */
    fun gameScreen(): GameScreen = gameScreen

    fun createGameScreen(): GameScreen {
        if (GameState.mode == GameMode.ARCADE) {
            // Wins pick the arcade target and wrap round the list: when wonGames equals the list's
            // size, the first target comes back.
            GameState.arcadeTarget = GameState.targetScores[settings.wonGames % GameState.targetScores.size]
        }
        gameScreen = GameScreen(this, true)
        return gameScreen
    }

    fun getTheme(): Assets.Palette = assets.palettes()[settings.theme]

    fun getBackgroundColor(): Color = getTheme().background

    fun play(event: GameEvent) = playSound(event.name)

    fun playSound(effect: SoundEffect) = playSound(effect.name)

    private fun playSound(name: String) {
        // GameEvent and SoundEffect share this cache by name: GAME_WIN loads sounds/game_win.wav
        // on first use and reuses it after that.
        sounds.getOrPut(name) {
            Gdx.audio.newSound(Gdx.files.internal("sounds/${name.lowercase()}.wav"))
        }.play()
    }

    fun submitScore(mode: GameMode, score: Int) = platform.submitScore(mode, score)

    fun showLeaderboard(mode: GameMode) = platform.showLeaderboard(mode)

    fun setGameActive(active: Boolean) {
        gameActive = active
    }

    fun onGameStart(mode: GameMode) {
        if (mode == GameMode.ARCADE) settings.gamesPlayed++
    }

    fun onGameWin(mode: GameMode) {
        // A win counts only in ARCADE with the target met, and it moves the next screen's target
        // along.
        if (mode == GameMode.ARCADE && gameScreen.isTargetMet()) settings.wonGames++
    }

    /** Sets the font to [size] while [small] is on, and back to its own size when off. */
    fun setFontSize(small: Boolean, size: FontSize) {
        assets.font.data.setScale(if (small) size.scale else Assets.FONT_SCALE)
    }

    fun setAttPromptShown(shown: Boolean) {
        settings.isAttPromptShown = shown
    }

    fun openTrackingSettings() = platform.openTrackingSettings()
}
