package ui

import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Skin

import core.MainGame

/** A dialog of the game, laid out again each time it is shown. */
abstract class GameDialog(
    val game: MainGame,
    skin: Skin,
) : Dialog("", skin) {

    init {
        setMovable(false)
        padTop(30f)
        padBottom(30f)
    }

    abstract fun layoutContent()

    override fun show(stage: Stage): Dialog {
        layoutContent()
        return super.show(stage)
    }
}
