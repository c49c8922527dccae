/*
 * Builds a fixed-position dialog that explains the coming iOS tracking prompt, with a title, body
 * text and a CONTINUE button. The labels and button are made once as fields, and layoutContent
 * refills the tables on every show. CONTINUE removes the dialog at once, asks the platform for
 * tracking and records that the prompt was shown.
 */
package app.consent

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

import audio.SoundEffect
import core.MainGame
import ui.GameDialog

open class PreAttDialog(
    main: MainGame,
    skin: Skin,
) : GameDialog(main, skin) {

    /**
     * Uses the skin's "title" label style when the skin has one, else the default style. The text
     * is copied from TrackingConsent.IOS_VERSION_PREFIX when the dialog is built, so later changes
     * to the prefix never reach it.
     */
    private val titleLabel =
        if (skin.has("title", Label.LabelStyle::class.java)) {
            Label(TrackingConsent.IOS_VERSION_PREFIX, skin, "title")
        } else {
            Label(TrackingConsent.IOS_VERSION_PREFIX, skin)
        }

    private val bodyLabel = Label(
        "This version of iOS requires us to ask permission to show "
            + "personalized and relevant ads to you. Tap 'Allow' on the "
            + "next screen to give permission to show ads that are more relevant to you."
            + "\n\nIf disabled, you will still see ads, but these ads "
            + "may not be as relevant to you.",
        skin,
    )

    private val continueButton = TextButton("CONTINUE", skin).apply {
        addListener(
            object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    this@PreAttDialog.color.a = 0f
                    this@PreAttDialog.remove()
                    main.platform.requestTracking(true)
                    main.setAttPromptShown(true)
                    main.playSound(SoundEffect.CLICK)
                }
            },
        )
    }

    init {
        titleLabel.setWrap(true)
        titleLabel.setAlignment(Align.center)
        bodyLabel.setWrap(true)
        bodyLabel.setAlignment(Align.center)
        setMovable(false)
        padTop(30f)
        padBottom(30f)
        color.a = 0f
    }

    override fun layoutContent() {
        contentTable.defaults().pad(10f, 35f, 10f, 35f)
        buttonTable.defaults().padTop(20f)

        // Clearing first stops repeated show calls from stacking duplicate rows. Each label is 395
        // wide plus 35 padding on each side, 465 in all.
        contentTable.clearChildren()
        contentTable.add(titleLabel).width(395f).row()
        contentTable.add(bodyLabel).width(395f)

        buttonTable.clearChildren()
        buttonTable.add(continueButton).width(160f).height(70f).align(Align.left)
    }

    override fun show(stage: Stage): Dialog {
        layoutContent()
        return super.show(stage)
    }
}
