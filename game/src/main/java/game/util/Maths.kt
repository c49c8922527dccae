package game.util

import com.badlogic.gdx.math.MathUtils

object Maths {
    /** A random whole number from 0 to [max], both included. */
    fun randomInt(max: Int): Int = MathUtils.random(max)
}
