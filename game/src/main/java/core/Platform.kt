/*
 * The host services that MainGame forwards to: tracking status, the tracking prompt and settings,
 * and score submission and leaderboards per mode.
 */
package core

import app.consent.AttStatus
import game.model.GameMode

/** What the phone's host does for the game. */
interface Platform {
    fun trackingStatus(): AttStatus

    /** Asks the user to allow tracking; [prompt] shows the system's prompt. */
    fun requestTracking(prompt: Boolean)

    fun openTrackingSettings()

    fun submitScore(mode: GameMode, score: Int)

    fun showLeaderboard(mode: GameMode)
}
