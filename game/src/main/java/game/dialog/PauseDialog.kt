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
        setObject(it, true)
    }

    override fun layoutContent() {
        contentTable.clearChildren()
        contentTable.add(titleLabel).pad(10f, 35f, 10f, 35f)

        buttonTable.clearChildren()
        buttonTable.add(resumeButton).width(190f).height(70f).padTop(20f)
    }

    override fun result(o: Any?) {
        game.playSound(SoundEffect.CLICK)
        game.setFontSize(false, FontSize.SMALL)
        if (GameState.mode == GameMode.TIME) game.gameScreen().timer.start()
    }
}
