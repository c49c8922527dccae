/*
 * Builds the game's visual resources when constructed, in declaration order: the scaled default
 * font, a skin from skin/skin.atlas and skin/skin.json, the white background region, two fixed
 * colour palettes and the bubble regions. Later initialisers read skin.atlas, so the skin must
 * stay declared above them. Construction needs libGDX's file access, so it belongs in create.
 * Dialogs and labels take their styles from the skin, and a bubble's tint comes from a palette
 * index and a colour index.
 */
package core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin

import game.scene.IconButton

/** The art, the skin and the colour themes, loaded from skin/ on the class path. */
class Assets {
    /** libGDX's own font, scaled to read on the 750 x 1280 stage. */
    val font = BitmapFont().apply { data.setScale(FONT_SCALE) }

    val skin = Skin(TextureAtlas(Gdx.files.internal("skin/skin.atlas"))).apply {
        // The font is added as "default" before load, so styles in skin.json can refer to it by
        // that name.
        add("default", font)
        load(Gdx.files.internal("skin/skin.json"))
    }

    /** A white region, tinted with the theme's background colour. */
    val backgroundTexture: TextureRegion = skin.atlas.findRegion("white")

    /** Colours of a theme: the bubbles', the text's, the background's and the board frame's. */
    class Palette(
        private val colors: List<Color>,
        private val textColor: Color,
        val background: Color,
        val board: Color,
    ) {
        fun getColors(): List<Color> = colors

        fun getTextColor(): Color = textColor
    }

    private val palettes = listOf(
        Palette(
            listOf("e53935", "43a047", "1e88e5", "fdd835", "8e24aa").map(Color::valueOf),
            Color.valueOf("202020"), Color.valueOf("f5f0e6"), Color.valueOf("b0a590"),
        ),
        Palette(
            listOf("ff7043", "66bb6a", "29b6f6", "ffee58", "ab47bc").map(Color::valueOf),
            Color.valueOf("202020"), Color.valueOf("dce8f2"), Color.valueOf("6d8299"),
        ),
    )

    fun palettes(): List<Palette> = palettes

    fun boardColors(): List<Color> = palettes.map { it.board }

    private val bubbles = skin.atlas.findRegions("bubble")

    /** The bubble shapes, by GameSettings.shape. */
    fun bubbleTextures(): com.badlogic.gdx.utils.Array<TextureAtlas.AtlasRegion> = bubbles

    /**
     * This is plain list indexing: bubbleColor(1, 2) gives the second palette's "29b6f6", and a
     * theme above 1 or a colour above 4 throws IndexOutOfBoundsException.
     */
    fun bubbleColor(theme: Int, colour: Int): Color = palettes[theme].getColors()[colour]

    fun createLabel(text: String) = Label(text, skin)

    fun createButton(region: TextureRegion, style: String) = IconButton(region, skin, style)

    companion object {
        const val FONT_SCALE = 1.8f
    }
}
