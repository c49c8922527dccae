/*
 * Builds a button holding one icon image that expands to fill its cell, sized to the preferred
 * size. The second constructor looks up the style by name in a Skin and keeps that skin on the
 * button.
 */
package game.scene

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin

class IconButton(textureRegion: TextureRegion, style: Button.ButtonStyle?) : Button(style) {
    private val icon = Image(textureRegion)

    val image : Image
        get() = icon

    init {
        add(icon).expand()
        width = prefWidth
        height = prefHeight
    }

    constructor(textureRegion: TextureRegion, skin: Skin, styleName: String) : this(
        textureRegion,
        skin.get(styleName, Button.ButtonStyle::class.java)
    ) {
        setSkin(skin)
    }

}
