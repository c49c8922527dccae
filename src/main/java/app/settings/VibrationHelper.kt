package app.settings

import o1.i_2
import o1.k_2

class VibrationHelper(
    private val prefs: GameSettings,
) {

    fun vibrate(vibrationIntervalMs: Int) {
        // Both the user setting and the Vibrator check must pass before m is called.
        if (prefs.isVibrationEnabled) {
            if (i_2.a.b().d(k_2.c_2.Vibrator)) {
                i_2.a.b().m(vibrationIntervalMs)
            }
        }
    }
}
