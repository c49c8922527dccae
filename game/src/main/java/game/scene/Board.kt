/*
 * Runs a 10 by 10 bubble-popping board in which each Cube is a fixed cell and each Bubble is an
 * image drawn over one. No link between them is stored: Cube.bubble and Bubble.cube find each
 * other by hit-testing this Group at the cell centre. A click reaches popGroup, which flood-fills
 * same-coloured neighbours, removes a group of two or more, scores it and turns input off. The
 * mode then runs slideDown followed by settle, or slideWithFill. Moving bubbles are marked MOTION,
 * and the last animation to finish, found through noBubbleInMotion, turns input back on or ends
 * the game when no group is left.
 */
package game.scene

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import app.settings.GameEvent
import core.MainGame
import game.model.BoardAnimation
import game.model.BubbleState
import game.model.GameMode
import game.screen.GameState
import game.util.Easing

class Board(
    private val game: MainGame,
    boardSize: Float,
) : Group() {
    /**
     * Starts false. popGroup clears it before any animation, and animation callbacks set it again
     * once every bubble has stopped.
     */
    private var inputEnabled = false

    /**
     * Holds all 100 cells in row-major order, filled once by fillBoard; lookups go through cubeAt
     * by name instead.
     */
    private val cubes = ArrayList<Cube>()
    private var cubeSize: Float = 0f

    private val easing: Easing = Easing.bounceOut
    /**
     * Seconds per cell fallen in slideDown, so a drop of 3 cells takes 0.75 s; slideWithFill uses
     * twice this for every move.
     */
    private val fallDuration = 0.25f
    /**
     * Chooses which animation path popGroup and settle take after a pop.
     */
    var mode: BoardAnimation = BoardAnimation.SLIDE_AND_GATHER

    init {
        val padding = 10f

        // The board is 10 smaller than boardSize, and the background below is drawn 5 outside each
        // edge at full boardSize, so it frames the cells with an even border.
        setSize(boardSize - padding, boardSize - padding)

        val blockBackground: Actor = Image(
            NinePatchDrawable(
                NinePatch(
                    game.getAssets().skin.atlas.findRegion("block_background-0"), 10, 10, 10, 10
                )
            )
        )
        blockBackground.setSize(boardSize, boardSize)
        blockBackground.setPosition(-5f, -5f)
        blockBackground.color = game.getAssets().boardColors().get(game.settings().theme)
        addActor(blockBackground)

        // A tenth of the width, so boardSize 510 gives width 500 and cells of 50.
        cubeSize = width / 10

        // Cells must be added before bubbles: Group.hit checks the last-added children first, so
        // the cell lookups rely on bubbles lying above their cells.
        fillBoard()

        for (cube in cubes) addBubbleFor(cube)

        for (actor in children) {
            if (actor is Bubble) {
                // Each bubble starts one board height above its cell and falls back over one
                // second.
                actor.moveBy(0f, height)
                actor.addAction(Actions.moveBy(0f, -height, 1f, Easing.dropIn))
            }
        }
        // Runs on the stage with the same one-second delay as the drop-in, so the first-time
        // dialog appears once the bubbles have landed.
        game.gameScreen().stage.addAction(Actions.delay(1f, Actions.run {
            if (game.settings().isFirstTime) game.gameScreen().todoDialog.show(stage)
        }))
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                if (!isInputEnabled) return

                // Touchability is ignored here because bubbles are non-touchable; the topmost
                // child under the point, a bubble if one covers that cell, is returned.
                val actor: Actor? = hit(x, y, false)
                if (actor is Bubble) popGroup(actor)
                super.clicked(event, x, y)
            }
        })
    }

    val isInputEnabled: Boolean
        get() = inputEnabled

    /**
     * Animation callbacks call this with true when the last moving bubble stops; popGroup calls it
     * with false before any animation starts.
     */
    fun setInputEnabled(value: Boolean) {
        inputEnabled = value

        // Enabling input also shows the result whenever isGameOver is true.
        if (value && game.gameScreen().isGameOver()) game.gameScreen().showResult()
    }

    private fun addBubbleFor(cube: Cube) {
        // MathUtils.random(n) is inclusive, so a palette of 5 colours gives an index from 0 to 4.
        // That index is both the matching key and the tint lookup.
        val colour = MathUtils.random(game.getAssets().palettes()[0].getColors().size - 1)
        val texture = game.getAssets().bubbleTextures()[game.settings().shape]
        val bubble = Bubble(texture, colour)
        bubble.setColor(game.getAssets().bubbleColor(game.settings().theme, colour))
        bubble.setOrigin(Align.center)
        bubble.setSize(cubeSize, cubeSize)
        bubble.setScale(game.settings().size)
        // Placed on the cell's corner at the cell's size, so a hit test at the cell centre lands
        // on this bubble.
        bubble.setPosition(cube.x, cube.y)

        addActor(bubble)
    }

    private fun fillBoard() {
        // Names run from "00" to "99", row first, which is the form cubeAt builds.
        for (row in 0..9) {
            for (column in 0..9) {
                val cube = Cube(row, column, cubeSize)
                cubes.add(cube)
                addActor(cube)
            }
        }
    }

    /**
     * Runs once, either after slideDown has finished or when slideDown found nothing to move.
     */
    private fun settle() {
        when (mode) {
            BoardAnimation.SLIDE_AND_FILL -> slideAndFill()
            // The slide only runs when some bottom cell is empty. Otherwise input comes back at
            // once, and a board with no group left ends the game.
            BoardAnimation.SLIDE_AND_GATHER -> if (hasEmptyBottomCell()) {
             slideRight()
            }else {
                setInputEnabled(true)
                if (!hasMatchingGroup()) game.gameScreen().showResult()
            }
            else -> {}
        }

    }

    private fun slideAndFill() {
        // Per column, counts the new bubbles placed so far; this count both stacks their start
        // heights and lengthens their fall.
        val pending = IntArray(10)

        // Step 1: add a new Bubble for every empty Cube and flag that Cube
        for (row in 9 downTo 0) {
            for (column in 9 downTo 0) {
                val cube = cubeAt(row, column)
                if (cube.hasBubble()) continue

                // Step 1 places every new bubble on its cell before any is lifted, so step 2 can
                // still find each one through cube.bubble.
                addBubbleFor(cube)
                cube.isFlagged = true
            }
        }

        // Step 2: animate Bubble fall-down
        for (row in 9 downTo 0) {
            for (column in 9 downTo 0) {
                val cube = cubeAt(row, column)
                if (!cube.isFlagged) continue

                val bubble = cube.bubble
                // In a column with three empty cells, the bubbles start 10.5, 11.5 and 12.5 cells
                // up and fall for 0.15, 0.30 and 0.45 s, landing as a staggered stack.
                bubble.setPosition(
                    cubeAt(row, column).x,
                    10 * cubeSize + cubeSize / 2 + pending[column] * cubeSize
                )
                bubble.state = BubbleState.MOTION
                pending[column]++

                bubble.addAction(
                    Actions.sequence(
                        Actions.moveTo(
                            cubeAt(row, column).x, cubeAt(row, column).y,
                            pending[column] * 0.15f,
                            easing
                        ),
                        Actions.run {
                            bubble.state = BubbleState.IDLE
                            // The bubble has landed on its own cell, so bubble.cube resolves to
                            // the flagged cell.
                            bubble.cube.isFlagged = false

                            // Only the last bubble to land turns input back on.
                            if (noBubbleInMotion()) setInputEnabled(true)
                        }
                    )
                )
            }
        }

        game.play(GameEvent.HINT)
        game.haptics().vibrate(500)
    }

    private fun cubeAt(row: Int, column: Int): Cube {
        // Builds the name as row then column, so row 3 column 7 is "37"; with single digits from 0
        // to 9 every name is unique.
        return findActor<Cube>(row.toString() + column)
    }

    /**
     * Counts from the cube's own row down to row 9. Callers pass cells that hold a bubble, so only
     * the empty cells below are counted: a bubble at row 6 with rows 7 and 9 empty gives 2.
     */
    private fun countEmptyBelow(cube: Cube): Int {
        var count = 0

        for (row in cube.row..9) {
            if (!cubeAt(row, cube.column).hasBubble()) ++count
        }
        return count
    }

    /**
     * Sums a[startIndex] through a[9]. Here that is the number of empty columns from a column to
     * the right edge.
     */
    private fun sumFrom(a: IntArray, startIndex: Int): Int {
        var sum = 0
        for (i in startIndex..9) sum += a[i]
        return sum
    }

    /**
     * Scans upward in the same column for the nearest selected cell and returns null if there is
     * none.
     */
    private fun findSelectedAbove(cube: Cube): Cube? {
        for (row in cube.row - 1 downTo 0) {
            val above = cubeAt(row, cube.column)
            if (above.isSelected) return above
        }
        return null
    }

    /**
     * Every animation end calls this, so only the bubble that finishes last sees true.
     */
    private fun noBubbleInMotion(): Boolean {
        var result = true
        for (actor in children) {
            if (actor is Bubble && actor.state == BubbleState.MOTION) result = false
        }
        return result
    }

    /**
     * Runs a fresh flood fill from every bubble and stops at the first group of two or more; false
     * means no legal move is left.
     */
    private fun hasMatchingGroup(): Boolean {
        for (actor in children) {
            if (actor is Bubble) {
                val sameColour = collectGroup(actor, LinkedHashSet())
                if (sameColour.size >= 2) return true
            }
        }
        return false
    }

    private fun hasEmptyBottomCell(): Boolean {
        for (column in 0..9) {
            if (!cubeAt(9, column).hasBubble()) return true
        }
        return false
    }

    /**
     * Depth-first flood fill over the right, left, down and up neighbours of the same colour.
     * visited collects the whole group including startNode, so a lone bubble returns a set of size
     * 1. Recursion can go as deep as the number of bubbles, at most 100.
     */
    private fun collectGroup(startNode: Bubble, visited: MutableSet<Bubble>): MutableSet<Bubble> {
        // Mark current node as visited
        visited.add(startNode)
        val cube = startNode.cube


        if (cube.column < 9) {
            val neighbour = cubeAt(cube.row, cube.column + 1)

            if (neighbour.hasBubble()) {
                val neighbourBubble = neighbour.bubble
                if (startNode.colour == neighbourBubble.colour && !visited.contains(neighbourBubble)) collectGroup(
                    neighbourBubble,
                    visited
                )
            }
        }


        if (cube.column > 0) {
            val neighbour = cubeAt(cube.row, cube.column - 1)

            if (neighbour.hasBubble()) {
                val neighbourBubble = neighbour.bubble
                if (startNode.colour == neighbourBubble.colour && !visited.contains(neighbourBubble)) collectGroup(
                    neighbourBubble,
                    visited
                )
            }
        }


        if (cube.row < 9) {
            val neighbour = cubeAt(cube.row + 1, cube.column)

            if (neighbour.hasBubble()) {
                val neighbourBubble = neighbour.bubble
                if (startNode.colour == neighbourBubble.colour && !visited.contains(neighbourBubble)) collectGroup(
                    neighbourBubble,
                    visited
                )
            }
        }


        if (cube.row > 0) {
            val neighbour = cubeAt(cube.row - 1, cube.column)

            if (neighbour.hasBubble()) {
                val neighbourBubble = neighbour.bubble
                if (startNode.colour == neighbourBubble.colour && !visited.contains(neighbourBubble)) collectGroup(
                    neighbourBubble,
                    visited
                )
            }
        }

        return visited
    }

    /**
     * Runs after slideDown has let every bubble fall, so a column with an empty bottom cell holds
     * no bubbles. Each bubble shifts right by the number of empty columns from its own column to
     * column 9. With columns 7 and 9 empty, a bubble in column 3 moves 2 cells over 0.3 s and one
     * in column 8 moves 1.
     */
    private fun slideRight() {
        val pending = IntArray(10)

        // a column counts as empty when its bottom cell holds no bubble
        for (column in 0..9) {
            pending[column] = if (cubeAt(9, column).hasBubble()) 0 else 1
        }


        var movedAny = false

        for (column in 0..9) {
            for (row in 0..9) {
                val cube = cubeAt(row, column)
                if (!cube.hasBubble()) continue

                val slide = sumFrom(pending, column)
                if (slide <= 0) continue

                val bubble = cube.bubble
                bubble.state = BubbleState.MOTION

                bubble.addAction(
                    Actions.sequence(
                        Actions.moveBy(cubeSize * slide, 0f, slide * 0.15f),
                        Actions.run {
                            bubble.state = BubbleState.IDLE
                            // The last bubble to stop ends the game if no group remains, then
                            // turns input back on.
                            if (noBubbleInMotion()){
                                if (!hasMatchingGroup()) {
                                    game.gameScreen().showResult()
                                    println("Should GameOver,No Two Bubble")
                                }
                                setInputEnabled(true)
                            }
                        }
                    )
                )

                movedAny = true
            }
        }

        // Nothing moved, so no callback will fire; input and the game-over check are handled here
        // instead.
        if (!movedAny) {
            setInputEnabled(true)

            if (!hasMatchingGroup()){
                println("Should GameOver,No Two Bubble")
                game.gameScreen().showResult()
            }
        }


    }

    /**
     * Every distance is measured before any bubble moves, because the moveBy actions only change
     * positions on later frames. Each bubble drops by the empty cells beneath it and takes
     * fallDuration per cell.
     */
    private fun slideDown() {
        var movedAny = false

        for (row in 0..9) {
            for (column in 0..9) {
                val cube = cubeAt(row, column)
                if (!cube.hasBubble()) continue

                val slide = countEmptyBelow(cube)
                if (slide <= 0) continue

                val bubble = cube.bubble
                bubble.state = BubbleState.MOTION

                bubble.addAction(
                    Actions.sequence(
                        Actions.moveBy(0f, -slide * cubeSize, slide * fallDuration, easing),
                        Actions.run {
                            bubble.state = BubbleState.IDLE
                            // The last bubble to stop hands over to settle.
                            if (noBubbleInMotion()) settle()
                        }
                    )
                )

                movedAny = true
            }
        }

        // With nothing to move, settle runs at once so the next step still happens.
        if (!movedAny) settle()

        game.play(GameEvent.HINT)
        game.haptics().vibrate(500)
    }

    /**
     * The first pass marks each filled cell selected and stores its drop in pending. The second
     * pass runs bottom-up and moves each selection down from the nearest selected cell above,
     * packing each column's selected cells at the bottom. The third pass spawns a bubble in every
     * cell still unselected and moves the existing bubbles down by their pending count.
     */
    private fun slideWithFill() {
        for (row in 0..9) {
            for (column in 0..9) {
                val cube = cubeAt(row, column)

                if (!cube.hasBubble()) {
                    cube.isSelected = false
                    cube.pending = 0
                } else {
                    cube.isSelected = true
                    cube.pending = countEmptyBelow(cube)
                }
            }
        }

        for (row in 9 downTo 0) {
            for (column in 9 downTo 0) {
                val cube = cubeAt(row, column)

                if (cube.isSelected || cube.row <= 0) continue

                val above = findSelectedAbove(cube)
                if (above != null) {
                    above.isSelected = false
                    cube.isSelected = true
                }
            }
        }

        val pending = IntArray(10)

        for (row in 9 downTo 0) {
            for (column in 9 downTo 0) {
                val cube = cubeAt(row, column)

                if (!cube.isSelected) {
                    addBubbleFor(cube)

                    val bubble = cube.bubble
                    // New bubbles in a column start 10, 11, 12 cells up as pending grows, and all
                    // of them take 0.5 s to land.
                    bubble.setPosition(
                        cube.centerX - (bubble.width / 2),
                        10 * cube.size + pending[column] * cube.size
                    )

                    pending[column]++
                    bubble.state = BubbleState.MOTION

                    bubble.addAction(
                        Actions.sequence(
                            Actions.moveTo(
                                cube.centerX - bubble.width / 2, cube.centerY - bubble.height / 2,
                                fallDuration * 2, easing
                            ),
                            Actions.run {
                                bubble.state = BubbleState.IDLE
                                // Only the new bubbles' callbacks turn input back on; bubbles that
                                // were already on the board just return to IDLE.
                                if (noBubbleInMotion()) setInputEnabled(true)
                            }
                        )
                    )
                }

                if (cube.hasBubble() && cube.pending > 0) {
                    val bubble = cube.bubble
                    bubble.state = BubbleState.MOTION
                    bubble.addAction(
                        Actions.sequence(
                            Actions.moveBy(0f, -cube.pending * cube.size, fallDuration * 2, easing),
                            Actions.run { bubble.state = BubbleState.IDLE }
                        )
                    )
                }
            }
        }

        game.play(GameEvent.HINT)
        game.haptics().vibrate(500)
    }

    fun popGroup(bubble: Bubble) {
        // Find the group of neighbours
        val group = collectGroup(bubble, LinkedHashSet())

        // A single bubble with no same-coloured neighbour is ignored.
        if (group.size >= 2) {
            game.play(GameEvent.LETTER_PLACE)

            // In MOVE mode each successful pop lowers the target by one.
            if (GameState.mode== GameMode.MOVE) game.gameScreen().setTarget(game.gameScreen().getTarget() - 1)

            // Adds 15 per bubble, so a group of 4 adds 60.
            game.gameScreen().setScore(
                game.gameScreen().getScore() + group.size * 15)

            // In INFINITE mode the target tracks the best score: once the score passes it, both
            // the saved high score and the target become the score.
            if (GameState.mode== GameMode.INFINITE && game.gameScreen().getTarget()<game.gameScreen().getScore()){
                game.settings().highScore = game.gameScreen().getScore()
                game.gameScreen().setTarget(game.settings().highScore)
            }

            // The group is removed before sliding so the hit tests see its cells as empty.
            for (e in group) e.remove()

            setInputEnabled(false)

            when (mode) {
                BoardAnimation.SLIDE_AND_FILL, BoardAnimation.SLIDE_AND_GATHER -> {
                    slideDown()
                }
                BoardAnimation.SLIDE_WITH_FILL -> slideWithFill()
                else -> {}
            }
        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // Flushing before the clip keeps sprites already batched outside the scissor; flushing
        // before clipEnd draws the board's children inside it.
        batch.flush()

        // only draw within the board's padded bounds
        if (clipBegin(x -5, y- 5, width + 10, height + 10)) {
            // Bubbles placed above the board before they fall in stay hidden until they enter this
            // rectangle, which matches the background frame.
            super.draw(batch, parentAlpha)
            batch.flush()
            clipEnd()
        }
    }
}
