/*
 * Runs one round of the bubble game for the mode held in GameState. show() sets the mode's
 * starting target and board animation, builds the score, target, leaderboard and restart widgets,
 * and creates the three dialogs, and resize() lays them all into the top panel and root. score and
 * target are the round's counters: setScore and setTarget also refresh their labels, and
 * isGameOver and isTargetMet compare them per mode. In TIME mode a shared Timer counts the target
 * down each second and opens the result dialog at zero. Restarting clears the timer and, after a
 * short drop animation, swaps in a newly created game screen.
 */
package game.screen

import app.settings.GameEvent
import core.MainGame
import app.text.FontSize
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Timer
import game.dialog.PauseDialog
import game.dialog.ResultDialog
import game.dialog.TodoDialog
import game.model.BoardAnimation
import game.model.GameMode
import game.scene.Board
import game.scene.Bubble
import game.scene.IconButton

class GameScreen(main: MainGame, hasBackButton: Boolean) : BaseScreen(main, hasBackButton) {
    lateinit var board: Board

    private lateinit var pauseDialog: PauseDialog
    lateinit var todoDialog: TodoDialog
    private lateinit var scoreTable: Table
    private lateinit var targetTable: Table
    private var target = 0
    private var score = 0
    private lateinit var scoreLabel: Label
    private lateinit var reset: IconButton
    private lateinit var leaderboard: IconButton

    /**
     * Timer.instance() is libGDX's single shared timer, so clear() and stop() here affect every
     * task scheduled on it, not only this screen's.
     */
    val timer = Timer.instance()

    fun setScore(value: Int) {
        score = value
        scoreLabel.setText("$value")
    }

    fun setTarget(value: Int) {
        target = value
        when (GameState.mode) {
            GameMode.MOVE -> targetLabel.setText(value.toString())
            GameMode.TIME -> targetLabel.setText(value.toString())
            GameMode.ARCADE -> targetLabel.setText(value.toString())
            GameMode.INFINITE -> targetLabel.setText(value.toString())
        }
    }

    /**
     * Only INFINITE scores are submitted; every other mode returns without calling main.
     */
    fun saveBestScore() {
        if (GameState.mode == GameMode.INFINITE) {
            main.submitScore(GameState.mode, score)
        }
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)

        // Drops whatever BaseScreen.show() put in topPanel and lays out the five widgets again on
        // each resize.
        topPanel.clear()
        topPanel.defaults().pad(0f)
        topPanel.left().add(scoreTable).width(220f)
        topPanel.add(targetTable).width(190f).padRight(30f)
        topPanel.add(leaderboard).padRight(20f).width(80f).height(80f).align(Align.top)
        topPanel.add(reset).padRight(20f).width(80f).height(80f).align(Align.top)
        topPanel.add(backButton).width(80f).height(80f).align(Align.top)

        // super.resize() has already cleared root and re-added topPanel, so the board goes on the
        // next row.
        root.add(board).padTop(20f).row()
        root.padBottom(280f)

        // An open dialog is shown again so it is placed on the resized stage.
        if (resultDialog.hasParent()) resultDialog.show(stage)
        if (pauseDialog.hasParent()) pauseDialog.show(stage)
        if (todoDialog.hasParent()) todoDialog.show(stage)
    }

    override fun show() {
        // super.show() must run first: it creates stage and targetLabel, which setTarget() below
        // writes to.
        super.show()

        board = Board(main, 750f)
        // Each branch sets the starting target: 30 moves, 60 seconds, the ARCADE target stored in
        // GameState, or the saved high score for INFINITE.
        when (GameState.mode) {
            GameMode.MOVE -> {
                setTarget(30)
                board.mode = BoardAnimation.SLIDE_WITH_FILL
            }

            GameMode.TIME -> {
                setTarget(60)
                board.mode = BoardAnimation.SLIDE_WITH_FILL

                // start() resumes the shared timer if an earlier pause stopped it, and clear()
                // drops tasks left from a previous round before the countdown is added.
                timer.start()
                timer.clear()
                // The task first runs after 1 s and then every 1 s. From 60, the target reaches 0
                // on the sixtieth tick, the task list is cleared so the countdown stops, and the
                // result shows only if the board still takes input.
                timer.scheduleTask(object : Timer.Task() {
                    override fun run() {
                        setTarget(target-1)
                        if (target <= 0) {
                            timer.clear()
                            if (board.isInputEnabled) {
                                showResult()
                            }
                        }
                    }
                }, 1f, 1f)
            }

            GameMode.ARCADE -> {
                setTarget(GameState.arcadeTarget)
                board.mode = BoardAnimation.SLIDE_AND_GATHER
            }

            GameMode.INFINITE -> {
                board.mode = BoardAnimation.SLIDE_WITH_FILL
                setTarget(main.settings().highScore)
            }
        }

        // score is already 0 from construction; setScore(0) below also writes that value to the
        // label.
        scoreLabel = Label("${score}", main.getAssets().skin).apply {
            setColor(main.getTheme().getTextColor())
        }
        setScore(0)

        scoreTable = Table().apply {
            add(main.getAssets().createLabel("Score")).row()
            add(scoreLabel)
        }

        val title = when(GameState.mode) {
            GameMode.MOVE -> "Move"
            GameMode.TIME -> "Time"
            GameMode.ARCADE -> "Target"
            GameMode.INFINITE -> "Best"
        }

        targetTable = Table().apply {
            add(main.getAssets().createLabel(title)).row()
            add(targetLabel)
        }

        reset = main.getAssets().createButton(main.getAssets().skin.getAtlas().findRegion("restart"), "click").also {
            it.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    saveBestScore()
                    // Clearing the timer first keeps a TIME countdown from opening the result
                    // dialog during the one-second delay before the screen is replaced.
                    timer.clear()
                    board.children.forEach { e ->
                        if (e is Bubble) {
                            e.clearActions()
                            // Each bubble drops one board height in 0.5 s, and the 1 s delay below
                            // lets that finish before the new screen appears.
                            e.addAction(Actions.moveBy(0f, -board.height, 0.5f))
                        }
                    }
                    stage.addAction(Actions.delay(1f, Actions.run {
                        main.setScreen(main.createGameScreen())
                    }))

                    super.clicked(event, x, y)
                }
            })
        }

        leaderboard = main.getAssets().createButton(main.getAssets().skin.getAtlas().findRegion("crown"), "click").also {
            it.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    saveBestScore()
                    main.showLeaderboard(GameState.mode)
                    super.clicked(event, x, y)
                }
            })
        }

        board.setInputEnabled(true)

        resultDialog = ResultDialog(main)
        pauseDialog = PauseDialog(main)
        todoDialog = TodoDialog(main)

        stage.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                if (resultDialog.hasParent() || todoDialog.hasParent() || pauseDialog.hasParent()) {
                    return false
                }
                return super.touchDown(event, x, y, pointer, button)
            }
        })

        main.setGameActive(true)
        main.onGameStart(GameState.mode)
    }

    fun getScore(): Int = score

    fun getTarget(): Int = target

    /**
     * MOVE and TIME end when the target has counted down to 0 or below. ARCADE ends when score
     * reaches the target: a score of 1150 against 1200 is not over, but 1200 is. INFINITE never
     * ends here.
     */
    fun isGameOver(): Boolean {
        when (GameState.mode) {
            GameMode.MOVE -> if (target > 0) return false
            GameMode.TIME -> if (target > 0) return false
            GameMode.ARCADE -> if (score < target) return false
            GameMode.INFINITE -> return false
        }
        return true
    }

    /**
     * This check is the same for every mode. With a target of 0, as when a MOVE or TIME count has
     * run out, it is true for any score of 0 or more.
     */
    fun isTargetMet(): Boolean {
        return score >= target
    }

    override fun onBack() {
        // The pause dialog opens only when no dialog is showing, so a second back press while
        // paused does nothing here.
        if (!pauseDialog.hasParent()) {
            if (!resultDialog.hasParent() && !todoDialog.hasParent()) {
                saveBestScore()
                main.setFontSize(true, FontSize.SMALL)
                pauseDialog.show(stage)
                main.play(GameEvent.BUTTON_COMMON)

                if (GameState.mode == GameMode.TIME) {
                    // Stopping the shared timer keeps the TIME countdown from ticking while the
                    // pause dialog is open.
                    timer.stop()
                }
            }
        }
    }

    fun showResult() {
        // A pop can meet the ARCADE target and leave no group at once; the game ends, and counts,
        // once.
        if (resultDialog.hasParent()) return
        resultDialog.show(stage)
        main.play(GameEvent.GAME_WIN)
        main.onGameWin(GameState.mode)
    }

    /**
     * This is set in show(), and resize() and onBack() read it, so neither may run before show().
     */
    private lateinit var resultDialog: ResultDialog
}
