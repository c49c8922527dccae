package audio

/** Interface sounds, sounds/<name in lower case>.wav. */
enum class SoundEffect { CLICK }
