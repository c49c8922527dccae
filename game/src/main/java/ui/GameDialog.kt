/*
 * Dialogs built on this class stay fixed in place, are padded top and bottom, and lay themselves
 * out again just before each show, so texts read from game state stay current.
 */
package ui

import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton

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

    /** The layout of the game's own dialogs: one label over one button. */
    protected fun layoutContent(label: Label, button: TextButton, buttonWidth: Float) {
        // Both tables are cleared first, so showing a dialog again replaces its label and button
        // instead of adding more rows.
        contentTable.clearChildren()
        contentTable.add(label).pad(10f, 35f, 10f, 35f)

        buttonTable.clearChildren()
        buttonTable.add(button).width(buttonWidth).height(70f).padTop(20f)
    }

    override fun show(stage: Stage): Dialog {
        layoutContent()
        return super.show(stage)
    }
}
