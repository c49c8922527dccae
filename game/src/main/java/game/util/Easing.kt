/*
 * dropIn is pow3Out, 1 - (1 - a)^3, which is fast at first and then settles; for example, a = 0.5
 * gives 0.875.
 */
package game.util

import com.badlogic.gdx.math.Interpolation

/** An easing curve for the board's actions, handing on to one of libGDX's interpolations. */
class Easing private constructor(private val curve: Interpolation) : Interpolation() {
    override fun apply(a: Float): Float = curve.apply(a)

    companion object {
        val bounceOut = Easing(Interpolation.bounceOut)
        val dropIn = Easing(Interpolation.pow3Out)
    }
}
