package app.consent

import com.badlogic.gdx.scenes.scene2d.Stage

import core.RuntimeConfig

/**
 * Manages the user's tracking consent status and dialogs.
 */
class TrackingConsent {

    companion object {
        private const val IOS_PREFIX = "You're on iOS "
        private var iosVersionPrefix = IOS_PREFIX

        val IOS_VERSION_PREFIX: String
            get() = iosVersionPrefix
    }

    /**
     * The dialog fields are lateinit, so setDialogs must run before any method that reads them, or
     * the access throws.
     */
    private var attStatus: AttStatus = AttStatus.NOT_REQUIRED
    private lateinit var preATTDialog: PreAttDialog
    private lateinit var settingsATTDialog: SettingsAttDialog

    /** Configures the dialogs used for ATT (App Tracking Transparency) flow. */
    fun setDialogs(preATTDialog: PreAttDialog, settingsATTDialog: SettingsAttDialog) {
        setPreATTDialog(preATTDialog)
        this.settingsATTDialog = settingsATTDialog
    }

    /** Shows the settings dialog if it has been attached. */
    fun showSettingsDialogIfAttached(stage: Stage) {
        if (settingsATTDialog.hasParent()) {
            showSettingsDialog(stage)
        }
    }

    fun getPreATTDialog(): PreAttDialog = preATTDialog

    fun isSettingsDialogAttached(): Boolean = settingsATTDialog.hasParent()

    fun isDenied(): Boolean = attStatus === AttStatus.DENIED

    fun isNotDetermined(): Boolean = attStatus === AttStatus.NOT_DETERMINED

    /**
     * Each call sets the shared prefix to the base text and iosVersion. PreAttDialog copies
     * IOS_VERSION_PREFIX into its title when it is built, so set the status before that.
     */
    fun setAttStatus(attStatus: AttStatus) {
        iosVersionPrefix = IOS_PREFIX + RuntimeConfig.getInstance().iosVersion
        this.attStatus = attStatus
    }

    fun setPreATTDialog(value: PreAttDialog) {
        preATTDialog = value
    }

    fun showSettingsDialog(stage: Stage) {
        settingsATTDialog.show(stage)
    }
}
