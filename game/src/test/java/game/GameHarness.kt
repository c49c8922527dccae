/*
 * Runs the real game without a window. A headless application built on first use gets a GL whose
 * calls mostly do nothing, an audio whose sounds record their names when played, and an input
 * whose vibrator can be switched on. start resets preferences, recorders, the random seed and the
 * timer before it builds a MainGame. The recorders are shared, so every test must begin through
 * start.
 */
package game

import app.consent.AttStatus
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Timer
import core.MainGame
import core.Platform
import core.RuntimeConfig
import game.model.GameMode
import game.scene.Board
import game.scene.Bubble
import game.scene.Cube
import game.screen.GameState
import java.lang.reflect.Proxy
import java.nio.IntBuffer

/** A platform that records what the game asks of it. */
class RecordingPlatform(private val status: AttStatus) : Platform {
    /**
     * Each call is logged as text such as "submitScore INFINITE 45", so tests compare whole lists
     * in order.
     */
    val calls = ArrayList<String>()
    override fun trackingStatus() = status
    override fun requestTracking(prompt: Boolean) { calls += "requestTracking" }
    override fun openTrackingSettings() { calls += "openTrackingSettings" }
    override fun submitScore(mode: GameMode, score: Int) { calls += "submitScore $mode $score" }
    override fun showLeaderboard(mode: GameMode) { calls += "showLeaderboard $mode" }
}

/** libGDX's headless backend with a stand-in GL, a device that may vibrate and sounds that are recorded. */
object GameHarness {
    var hasVibrator = false
    val vibrations = ArrayList<Int>()
    val played = ArrayList<String>()

    /**
     * Only the vibrator is ever reported present, and only while hasVibrator is true; vibrate logs
     * its length in milliseconds.
     */
    private val device = object : MockInput() {
        override fun isPeripheralAvailable(peripheral: Input.Peripheral) =
            hasVibrator && peripheral == Input.Peripheral.Vibrator

        override fun vibrate(milliseconds: Int) { vibrations += milliseconds }
    }

    val app: HeadlessApplication by lazy {
        val config = HeadlessApplicationConfiguration().apply { updatesPerSecond = -1 }
        object : HeadlessApplication(object : ApplicationAdapter() {}, config) {
            // join waits until the backend's loop thread has ended, so after that the test thread
            // runs posted runnables itself through executeRunnables.
            init { mainLoopThread.join() }
            override fun getInput(): Input = device
        }.also {
            // Create calls return handle 1, and compile or link status queries write 1 into the
            // result buffer, so shaders build; every other call gets the default.
            Gdx.gl = stub(GL20::class.java) { name, args ->
                when (name) {
                    "glCreateShader", "glCreateProgram", "glGenBuffer" -> 1
                    "glGetShaderiv", "glGetProgramiv" -> {
                        if (args!![1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS) (args[2] as IntBuffer).put(0, 1)
                        null
                    }
                    else -> null
                }
            }
            Gdx.gl20 = Gdx.gl
            Gdx.audio = stub(Audio::class.java) { name, args ->
                val sound = (args?.firstOrNull() as? FileHandle)?.nameWithoutExtension()
                if (name == "newSound") stub(Sound::class.java) { n, _ -> if (n == "play") played += sound!!; null } else null
            }
            RuntimeConfig.getInstance().iosVersion = "17.4"
        }
    }

    /** A proxy answering [answer], or else zero, false or null. */
    private fun <T> stub(type: Class<T>, answer: (String, Array<Any?>?) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args) ?: when (method.returnType) {
                // A proxy method with a primitive return type must not return null, so these
                // defaults fill in wherever answer leaves null.
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Float::class.javaPrimitiveType -> 0f
                else -> null
            }
        })

    fun prefs(): Preferences = app.getPreferences("bubbles")

    /** Starts the game as the launcher does, on fresh preferences that [setup] may fill first. */
    fun start(
        mode: GameMode,
        platform: Platform = RecordingPlatform(AttStatus.NOT_REQUIRED),
        setup: Preferences.() -> Unit = {},
    ): MainGame {
        app
        // The store is cleared and firstTime is written as false, so the first-run dialog stays
        // away unless setup turns it on. flush stores everything before GameSettings reads it.
        prefs().clear()
        prefs().putBoolean("firstTime", false)
        prefs().setup()
        prefs().flush()
        hasVibrator = false
        vibrations.clear()
        played.clear()
        // A fixed seed gives libGDX's shared random the same sequence at every start.
        MathUtils.random.setSeed(7)
        // An earlier game's countdown neither runs on nor posts into this one.
        Timer.instance().clear()
        app.executeRunnables()
        // The mode is set before create because creating the game screen reads it.
        GameState.mode = mode
        return MainGame(platform).apply { create() }
    }
}

val MainGame.board: Board get() = gameScreen().board

/** Runs the stage's actions and draws it, [seconds] in frames of 1/60 s. */
fun MainGame.act(seconds: Float = 0.1f) {
    // Frames are whole sixtieths of a second: 1.1 s gives 66 frames, and the default 0.1 s gives
    // 6.
    repeat((seconds * 60).toInt()) {
        gameScreen().stage.act(1 / 60f)
        gameScreen().stage.draw()
    }
}

/** A player's tap: touch down and up at the actor's centre. */
fun click(actor: Actor) {
    // fire delivers straight to the actor and skips hit testing, but the centre still has to lie
    // inside the actor for a click to count.
    val at = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))
    for (type in listOf(InputEvent.Type.touchDown, InputEvent.Type.touchUp)) {
        actor.fire(InputEvent().apply {
            this.type = type
            stage = actor.stage
            stageX = at.x
            stageY = at.y
        })
    }
}

/**
 * Cubes are named row then column, so cube(3, 5) looks up "35"; the names stay unique only for
 * rows and columns 0 to 9.
 */
fun Board.cube(row: Int, column: Int): Cube = findActor("$row$column")

fun Board.bubbles(): List<Bubble> = children.filterIsInstance<Bubble>()

/**
 * Replaces the board's bubbles with ones of the colours given, a digit a bubble, a string a row
 * from the top.
 */
fun MainGame.paint(vararg rows: String) {
    board.bubbles().forEach { it.remove() }
    rows.forEachIndexed { row, colours ->
        colours.forEachIndexed { column, colour ->
            val cube = board.cube(row, column)
            // colour - '0' turns a digit character into its index, so '2' gives 2; every bubble
            // uses the first shape and takes its cube's bounds.
            board.addActor(Bubble(getAssets().bubbleTextures()[0], colour - '0').apply {
                setBounds(cube.x, cube.y, cube.size, cube.size)
            })
        }
    }
}

/** Ten rows of two colours in a checkerboard: no bubble has a neighbour of its colour. */
val CHECKERBOARD = Array(10) { row -> (0..9).joinToString("") { "${(row + it) % 2}" } }

fun MainGame.dialogs(): List<Dialog> = gameScreen().stage.actors.filterIsInstance<Dialog>()
