package app.settings

/** Game events that play a sound, sounds/<name in lower case>.wav. */
enum class GameEvent { BUTTON_COMMON, GAME_WIN, HINT, LETTER_PLACE }
