// Stand-in for the phone's host services (tracking consent and its settings page, the
// leaderboard), so that the game runs on the desktop. Tracking status is kept in libGDX
// preferences as a device keeps it; scores are kept per mode while the program runs.
package host

import com.badlogic.gdx.Gdx

import app.consent.AttStatus
import core.Platform
import core.RuntimeConfig
import game.model.GameMode

class DesktopPlatform : Platform {
    /**
     * Best score per mode, held only in memory, so it is gone when the program exits.
     */
    private val bestScores = HashMap<GameMode, Int>()

    /**
     * Lazy, so Gdx.app is read on first use and not when the object is built.
     */
    private val prefs by lazy { Gdx.app.getPreferences("host") }

    init {
        RuntimeConfig.getInstance().iosVersion = System.getProperty("ios.version", "")
    }

    /**
     * With nothing stored this is NOT_DETERMINED, and a stored name must match an AttStatus entry.
     */
    override fun trackingStatus(): AttStatus =
        AttStatus.valueOf(prefs.getString("tracking", AttStatus.NOT_DETERMINED.name))

    /** The user declines: the request records DENIED. */
    override fun requestTracking(prompt: Boolean) {
        // The prompt flag is ignored, and every request stores DENIED.
        prefs.putString("tracking", AttStatus.DENIED.name)
        prefs.flush()
    }

    override fun openTrackingSettings() {
        println("Tracking settings opened")
    }

    override fun submitScore(mode: GameMode, score: Int) {
        // Keeps the larger score: 120 and then 80 leaves 120.
        bestScores.merge(mode, score, ::maxOf)
    }

    override fun showLeaderboard(mode: GameMode) {
        println("Leaderboard $mode: best ${bestScores[mode] ?: 0}")
    }
}
