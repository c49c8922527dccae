/*
 * Holds the shared mode and ARCADE target that GameScreen.show() reads; the mode starts as TIME.
 */
package game.screen

import game.model.GameMode

object GameState {
    var mode = GameMode.TIME
    var arcadeTarget = 0
    val targetScores = listOf(
        1200, 1250, 1150, 1300, 1350, 1400, 550, 450, 600, 700,
        650, 750, 800, 850, 1000, 950, 900, 1050, 1100
    )
}
