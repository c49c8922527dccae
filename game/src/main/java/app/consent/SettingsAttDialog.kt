/*
 * Shows a fixed-position dialog asking the user to enable tracking in the iOS settings, with two
 * buttons whose results are Booleans. scene2d's Dialog passes the clicked button's object to
 * result. result always plays a click and opens the tracking settings only for true.
 */
package app.consent

import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.Align

import audio.SoundEffect
import core.MainGame
import ui.GameDialog

class SettingsAttDialog(
    main: MainGame,
    skin: Skin,
) : GameDialog(main, skin) {

    private val messageLabel = Label(
        "To receive relevant Ads to your interests, please enable " +
            "Tracking in your Apple iOS settings.",
        skin,
    )

    private val settingsButton = TextButton("iOS SETTINGS", skin).also {
        setObject(it, true)
    }

    private val notNowButton = TextButton("NOT NOW", skin).also {
        setObject(it, false)
    }

    init {
        messageLabel.setWrap(true)
        messageLabel.setAlignment(Align.center)

        setMovable(false)
        padTop(30f)
        padBottom(30f)
        color.a = 0f
    }

    override fun layoutContent() {
        contentTable.defaults().pad(10f, 35f, 10f, 35f)
        buttonTable.defaults().pad(20f, 10f, 0f, 10f)
        contentTable.clearChildren()
        contentTable.add(messageLabel).width(395f)

        buttonTable.clearChildren()
        buttonTable.add(settingsButton).width(190f).height(70f).align(Align.left)
        buttonTable.add(notNowButton).width(190f).height(70f).align(Align.right)

        color.a = 0f
    }

    override fun result(o: Any?) {
        // setObject above maps iOS SETTINGS to true and NOT NOW to false. On false nothing more
        // runs and Dialog hides itself. On true, cancel() stops that hide, so the dialog stays up.
        val openSettings = o as Boolean
        game.playSound(SoundEffect.CLICK)
        if (openSettings) {
            game.openTrackingSettings()
            cancel()
        }
    }

    override fun show(stage: Stage): Dialog {
        layoutContent()
        return super.show(stage)
    }
}
