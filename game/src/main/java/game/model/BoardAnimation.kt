/*
 * Three named board animations, with no behaviour attached to them here.
 */
package game.model

enum class BoardAnimation { SLIDE_AND_FILL, SLIDE_AND_GATHER, SLIDE_WITH_FILL }
