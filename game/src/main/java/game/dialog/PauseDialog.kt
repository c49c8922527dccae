/*
 * A pause dialog whose result plays a click, puts the font back to Assets.FONT_SCALE and restarts
 * the screen's timer in TIME mode only.
 */
package game.dialog

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton

import app.text.FontSize
import audio.SoundEffect
import core.MainGame
import game.model.GameMode
import game.screen.GameState
import ui.GameDialog

class PauseDialog(main: MainGame) : GameDialog(main, main.getAssets().skin) {

    private val titleLabel = Label("PAUSED", skin)

    private val resumeButton = TextButton("RESUME", skin).also {
        // setObject makes a click on this button close the dialog and pass true to result.
        setObject(it, true)
    }

    override fun layoutContent() {
        layoutContent(titleLabel, resumeButton, 190f)
    }

    override fun result(o: Any?) {
        game.playSound(SoundEffect.CLICK)
        game.setFontSize(false, FontSize.SMALL)
        if (GameState.mode == GameMode.TIME) game.gameScreen().timer.start()
    }
}
