/*
 * Marks one fixed grid cell, named row then column, with row 0 at the top: size 50, row 9, column
 * 2 sits at (100, 0). Its bubble is found by hit-testing the parent at its centre, and the flags
 * serve Board's refill passes.
 */
package game.scene

import com.badlogic.gdx.scenes.scene2d.Actor

class Cube(
    val row: Int,
    val column: Int,
    val size: Float,
) : Actor() {
    var isSelected: Boolean = false
    var isFlagged: Boolean = false
    var pending: Int = 0

    init {
        name = "" + row + column
        setSize(size, size)
        setPosition(column * size, 9 * size - row * size)
    }

    val centerX: Float
        get() {
            return x + width / 2
        }

    val centerY: Float
        get() {
            return y + height / 2
        }

    fun hasBubble(): Boolean {
        return parent.hit(centerX, centerY, false) is Bubble
    }

    val bubble: Bubble
        get() = parent.hit(centerX, centerY, false) as Bubble
}
