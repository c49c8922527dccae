/*
 * Represents one coloured piece as a non-touchable image. Its cell is found by hit-testing the
 * parent at its centre with touchable required, which skips bubbles and lands on the Cube beneath.
 */
package game.scene

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import game.model.BubbleState

class Bubble(texture: TextureRegion, val colour: Int) :
    Image(texture) {

    var state: BubbleState = BubbleState.IDLE

    init {
        touchable = Touchable.disabled
    }

    private val centerX: Float
        get() = x + width / 2

    private val centerY: Float
        get() = y + height / 2

    val cube: Cube
        get() = parent.hit(centerX, centerY, true) as Cube

}
