/*
 * The four play modes; the desktop launcher parses these exact names.
 */
package game.model

enum class GameMode { MOVE, TIME, ARCADE, INFINITE }
