/*
 * Base for scene2d screens: show() builds a fresh stage with a tinted background table and, when
 * asked, a top panel holding a label and a back button, then routes input to that stage. resize()
 * updates the viewport and empties the root table, so subclasses must re-add their widgets after
 * calling it. The back button and the BACK and ESCAPE keys all lead to the abstract onBack().
 * render() clears to white, then advances and draws the stage every frame.
 */
package game.screen

import core.MainGame
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import game.scene.IconButton
import com.badlogic.gdx.utils.viewport.ExtendViewport
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.ScreenAdapter

/**
 * Subclasses may call stage, root, topPanel, targetLabel and backButton only after show(); resizing
 * before show() would hit an uninitialized lateinit.
 */
abstract class BaseScreen(val main: MainGame,
                          private val hasBackButton: Boolean
) : ScreenAdapter() {
    lateinit var stage: Stage
    lateinit var root: Table

    lateinit var topPanel: Table
    lateinit var targetLabel: Label
    lateinit var backButton: IconButton

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // act() runs before draw() so that what actions changed this frame is what gets drawn.
        stage.act()
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recenters the camera, so the 750 by 1280 minimum world stays centered after
        // a size change.
        stage.viewport.update(width, height, true)
        // Every resize rebuilds the layout from scratch; anything a subclass wants kept must be
        // added again after super.resize().
        root.clear()
        if (hasBackButton) {
            root.add(topPanel).width(750f).row()
        }
    }

    override fun show() {
        super.show()

        // ExtendViewport keeps at least 750 by 1280 world units visible and extends one axis to
        // fit the screen's aspect ratio.
        stage = Stage(ExtendViewport(750f, 1280f))

        root = Table().apply {
            defaults().pad(15f)
            setFillParent(true)
            background = SpriteDrawable(Sprite(main.getAssets().backgroundTexture).apply {
                setColor(main.getBackgroundColor())
            })
        }

        stage.addActor(root)

        topPanel = Table().apply {
            defaults().pad(10f)

            // targetLabel and backButton exist only when hasBackButton is true; subclasses that
            // touch them need it set.
            if (hasBackButton) {
                right().add(main.getAssets().createLabel("").also {
                    targetLabel = it
                }).width(350f)

                add(main.getAssets().createButton(main.getAssets().skin.getAtlas().findRegion("back"), "click").also {
                    backButton = it
                    backButton.addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            onBack()
                            super.clicked(event, x, y)
                        }
                    })
                }).width(80f).height(80f)
            }
        }

        stage.addListener(object : InputListener() {
            override fun keyDown(event: InputEvent, keycode: Int): Boolean {
                when (keycode) {
                    Input.Keys.BACK, Input.Keys.ESCAPE -> {
                        onBack()
                    }
                }
                // onBack() does not consume the key; the default keyDown result is returned as is.
                return super.keyDown(event, keycode)
            }
        })

        // Without this, neither the buttons nor the key listener would receive input.
        Gdx.input.inputProcessor = stage
    }

    // A hidden screen is never shown again. Its stage and batch are released after this frame,
    // which may still draw them.
    override fun hide() {
        Gdx.app.postRunnable(stage::dispose)
    }

    abstract fun onBack()
}
