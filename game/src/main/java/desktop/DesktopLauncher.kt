/*
 * Sets GameState.mode from the first argument, which must be an exact upper-case mode name, before
 * the game is built, then opens a 600 by 1024 window with the desktop platform.
 */
package desktop

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

import core.MainGame
import game.model.GameMode
import game.screen.GameState
import host.DesktopPlatform

/** Opens the game in a window; an optional first argument (MOVE, TIME, ARCADE, INFINITE) picks the mode. */
fun main(args: Array<String>) {
    args.firstOrNull()?.let { GameState.mode = GameMode.valueOf(it) }
    Lwjgl3Application(MainGame(DesktopPlatform()), Lwjgl3ApplicationConfiguration().apply {
        setTitle("Bubbles")
        setWindowedMode(600, 1024)
    })
}
