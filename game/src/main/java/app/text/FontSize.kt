package app.text

/** A font size, as the scale of the skin's font. */
enum class FontSize(val scale: Float) { SMALL(1.5f) }
