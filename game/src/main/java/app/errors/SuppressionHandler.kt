/*
 * Lets subclasses add suppressed exceptions and create a Random. The file-wide suppression permits
 * referencing FallbackThreadLocalRandom, which kotlin.random keeps internal.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package app.errors

import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

/**
 * Adds suppressed exceptions through Throwable's methods, looked up once by reflection.
 */
abstract class SuppressionHandler {

    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod = Throwable::class.java.methods.find {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod =
            Throwable::class.java.methods.find { it.name == "getSuppressed" }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If the lookup found no single-Throwable overload, ?. skips the call and nothing is
        // added.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createReporter(): Random = FallbackThreadLocalRandom()
}
