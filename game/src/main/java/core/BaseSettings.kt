/*
 * Shares one preference store, "bubbles", with subclasses through prefs; the prompt flag is read
 * once at construction, and each set flushes before the field is updated.
 */
package core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences

/**
 * The game's preferences, and the flag the tracking consent flow keeps. Each setter persists at
 * once.
 */
open class BaseSettings {
    protected val prefs: Preferences = Gdx.app.getPreferences("bubbles")

    var isAttPromptShown = prefs.getBoolean("attPromptShown", false)
        set(shown) {
            prefs.putBoolean("attPromptShown", shown)
            prefs.flush()
            field = shown
        }
}
