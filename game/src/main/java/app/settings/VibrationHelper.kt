package app.settings

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input

class VibrationHelper(
    private val settings: GameSettings,
) {

    fun vibrate(vibrationIntervalMs: Int) {
        // Both the user setting and the Vibrator check must pass before vibrate is called.
        if (settings.isVibrationEnabled) {
            if (Gdx.app.input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
                Gdx.app.input.vibrate(vibrationIntervalMs)
            }
        }
    }
}
