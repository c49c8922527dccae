/*
 * Fills its label from GameState.mode at every show. On OK it plays a click and stores the
 * first-run flag as false at once.
 */
package game.dialog

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton

import audio.SoundEffect
import core.MainGame
import game.model.GameMode
import game.screen.GameState
import ui.GameDialog

/** Tells the mode's goal on the first run. */
class TodoDialog(main: MainGame) : GameDialog(main, main.getAssets().skin) {

    private val goalLabel = Label("", skin)

    private val okButton = TextButton("OK", skin).also {
        setObject(it, true)
    }

    override fun layoutContent() {
        goalLabel.setText(
            when (GameState.mode) {
                GameMode.MOVE -> "Score high in 30 moves"
                GameMode.TIME -> "Score high in 60 seconds"
                GameMode.ARCADE -> "Reach the target score"
                GameMode.INFINITE -> "Beat your best score"
            }
        )
        layoutContent(goalLabel, okButton, 160f)
    }

    override fun result(o: Any?) {
        game.playSound(SoundEffect.CLICK)
        game.settings().isFirstTime = false
    }
}
