/*
 * An end-of-game dialog that rebuilds its text from the current game screen each time it is shown;
 * PLAY AGAIN plays a click and swaps in a fresh game screen.
 */
package game.dialog

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.Align

import audio.SoundEffect
import core.MainGame
import ui.GameDialog

class ResultDialog(main: MainGame) : GameDialog(main, main.getAssets().skin) {

    private val scoreLabel = Label("", skin)

    private val playAgainButton = TextButton("PLAY AGAIN", skin).also {
        setObject(it, true)
    }

    init {
        scoreLabel.setAlignment(Align.center)
    }

    override fun layoutContent() {
        val screen = game.gameScreen()
        // With a score of 300 and the target met, the label reads "Score 300\nTarget met".
        scoreLabel.setText(
            "Score ${screen.getScore()}\n" + if (screen.isTargetMet()) "Target met" else "Target missed"
        )
        layoutContent(scoreLabel, playAgainButton, 260f)
    }

    override fun result(o: Any?) {
        game.playSound(SoundEffect.CLICK)
        game.setScreen(game.createGameScreen())
    }
}
