/*
 * A bubble is either idle or in motion; nothing else is defined here.
 */
package game.model

enum class BubbleState { IDLE, MOTION }
