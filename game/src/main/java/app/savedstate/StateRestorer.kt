@file:Suppress("INVISIBLE_REFERENCE")

package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Attaches a [SavedStateRegistry] to the lifecycle of a [SavedStateRegistryOwner] and forwards
 * restore and save calls to it.
 *
 * Instances are created with [create].
 */
class StateRestorer private constructor(private val owner: SavedStateRegistryOwner) {
    /**
     * Set once attach succeeds, so performRestore attaches at most once per instance.
     */
    private var attached = false
    private val registry = SavedStateRegistry()

    /**
     * The registry driven by this object.
     */
    val savedStateRegistry: SavedStateRegistry
        get() {
            return registry
        }

    /**
     * Attaches the registry to the owner's lifecycle. Only allowed while the owner is still
     * [Lifecycle.State.INITIALIZED].
     */
    fun attach() {
        val lifecycle = owner.lifecycle
        // The registry can only attach while the owner is still INITIALIZED; any later call
        // throws.
        if (lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        }
        lifecycle.addObserver(Recreator(owner))
        registry.performAttach(lifecycle)
        attached = true
    }

    fun performRestore(bundle: Bundle?) {
        // The first restore attaches the registry if attach was not called explicitly.
        if (!attached) attach()
        val lifecycle = owner.lifecycle
        // Restore is only allowed below STARTED, so CREATED still passes and STARTED or RESUMED
        // throws.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is " + lifecycle.currentState)
        }
        registry.performRestore(bundle)
    }

    fun performSave(outBundle: Bundle) {
        registry.performSave(outBundle)
    }

    companion object Factory {
        /**
         * @param owner the owner whose state the created object saves and restores
         * @return a new [StateRestorer] for [owner]
         */
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): StateRestorer {
            return StateRestorer(owner)
        }
    }

}
