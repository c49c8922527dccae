/*
 * Checks the saved-state and exception helpers under Robolectric. State saved by one owner comes
 * back in a new owner, attach and restore are refused once the lifecycle has moved on, a view
 * keeps its owner under a tag, and a suppressed exception lands on its cause.
 */
package app

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistryOwner
import app.errors.SuppressionHandler
import app.savedstate.R
import app.savedstate.StateRestorer
import app.savedstate.setViewOwner
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidHelpersTest {

    /**
     * A minimal owner whose lifecycle the tests move by hand; savedStateRegistry always comes from
     * its own restorer.
     */
    private class Owner : SavedStateRegistryOwner {
        val restorer = StateRestorer.create(this)
        override val lifecycle = LifecycleRegistry(this)
        override val savedStateRegistry get() = restorer.savedStateRegistry
    }

    @Test
    fun savedStateComesBackInAFreshOwner() {
        val first = Owner()
        // Restore must run before the lifecycle reaches CREATED; the second test shows that it is
        // refused once the owner is STARTED.
        first.restorer.performRestore(null)
        first.lifecycle.currentState = Lifecycle.State.CREATED
        first.savedStateRegistry.registerSavedStateProvider("score") {
            Bundle().apply { putInt("value", 42) }
        }
        val saved = Bundle()
        first.restorer.performSave(saved)

        val second = Owner()
        // The second owner restores from saved, so the value 42 must survive in that bundle.
        second.restorer.performRestore(saved)
        second.lifecycle.currentState = Lifecycle.State.CREATED

        assertEquals(42, second.savedStateRegistry.consumeRestoredStateForKey("score")!!.getInt("value"))
    }

    @Test
    fun attachAndRestoreAreRefusedLate() {
        val created = Owner()
        created.lifecycle.currentState = Lifecycle.State.CREATED
        // attach is refused once this owner is CREATED, even with no restore done.
        assertThrows(IllegalStateException::class.java) { created.restorer.attach() }

        val started = Owner()
        started.restorer.performRestore(null)
        started.lifecycle.currentState = Lifecycle.State.STARTED
        assertThrows(IllegalStateException::class.java) { started.restorer.performRestore(null) }
    }

    @Test
    fun viewKeepsItsOwnerUnderTheTagId() {
        val owner = Owner()
        val view = View(RuntimeEnvironment.getApplication())
        view.setViewOwner(owner)
        // assertSame requires the very same owner object under R.id.viewOwner.
        assertSame(owner, view.getTag(R.id.viewOwner))
    }

    @Test
    fun suppressedExceptionIsAddedToTheCause() {
        val cause = IllegalStateException("cause")
        val later = RuntimeException("later")
        val handler = object : SuppressionHandler() {}
        handler.addSuppressed(cause, later)
        assertArrayEquals(arrayOf<Throwable>(later), cause.suppressed)
        assertTrue(handler.createReporter().nextInt(6) in 0..5)
    }
}
