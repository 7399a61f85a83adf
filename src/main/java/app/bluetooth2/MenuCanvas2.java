/*
 * Runs the play screens of a tile-linking game as a state machine: requestState queues a state,
 * updateState applies it with its entry actions, handleInput reads keys and paintState draws,
 * while MahjongGame.currentMenu picks the board type (9 single board, 10 growing board, 21 against
 * the computer, 12 linked phones). A pick goes through onCellTap or aiPickCell to resolveSelection
 * or resolveAiPath and PuzzleGrid.findPath. A found link then passes states 51 or 74, where
 * drawPath removes the pair, and 52 or 73, where drawClearFrame scores, lets tiles fall and calls
 * updateLogic or checkResult. Drawing methods also advance logic and request states, and the last
 * request before updateState wins. Menu 12 exchanges GridCodec messages, which handleMessage
 * applies.
 */
package app.bluetooth2;

import com.nokia.mid.ui.DirectGraphics;
import java.util.Random;
import java.util.Vector;
import java.io.IOException;

import app.welvatix.BinFile;
import app.core.GameCanvas;
import app.core.SceneLoader;
import app.groups.SpriteGroup;
import app.image.ImageFader;
import app.image.GridCodec;
import app.image.PuzzleGrid;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas2 {
    /**
     * Current screen state. paintState and handleInput switch on it, and it changes only in
     * updateState, which takes the value queued in pendingAction.
     */
    public int gameState;
    /**
     * The state that the latest change in updateState left; flushPending switches on it and state
     * 50's entry tests it against 49.
     */
    private int prevState = -1;
    /**
     * State waiting to be entered, -1 when none. updateState consumes it and puts back -1;
     * updateLogic reads it after its own requests to tell whether the win (4) or lose (5) screen
     * is already queued.
     */
    private int pendingAction = -1;
    MahjongGame game;
    /**
     * Shared cursor bounds. cursorCellX stays below rows and cursorCellY stays below columns.
     */
    public static int columns, rows;
    public static int cellCount2, cursorDir;
    public static BinFile resources;
    /**
     * Static reference to the live grid, read by isFirstLineEmpty and loadBoard when the menu-10
     * board gains a line. setupBoard and each rise in paintBackdrop point it at board.grid, and
     * releaseRound sets it to null.
     */
    public static int[][] boardGrid = null;
    public int[][] cellGrid = null;
    /**
     * Static stage number, copied from game.selectedLevel by reset(). setupBoard uses it for board
     * size, tile kinds and computer delay, drawGame for the stage picture and digit, and
     * updateLogic for the scoreTotal change and the best-score row.
     */
    public static int stageIndex;
    /**
     * Static direction in which tiles move into cleared cells: 0 none, 1 to 4 a direction read by
     * drawClearFrame, drawBoard, reshuffleBoard and handleMessage's 'v'. reset() sets it from
     * game.selectedSpeed.
     */
    public static int fallDirection;
    /**
     * When false, the next change in updateState sets gameState without its entry actions (sounds,
     * releases, loads), and the flag goes back to true for the change after. queueState sets it on
     * every request.
     */
    private boolean pendingNow = true;
    /**
     * startTime and lastTime time the wait before paintState starts the background scene: entering
     * state 7 sets startTime, paintState moves lastTime on each frame while waiting, and both go
     * to 0 once the scene is started.
     */
    public long startTime = 0L;
    public long lastTime = 0L;
    /**
     * The player's two picks as 1-based grid indices (x the first index of board.grid, y the
     * second), -1 when unset. firstPickKey and secondPickKey hold the same cells packed by
     * resolveSelection, and drawLinkFrame draws the link between them.
     */
    private int firstPickX = -1, firstPickY = -1, secondPickX = -1;
    private int secondPickY = -1;
    private int firstPickKey = -1;
    private int secondPickKey = -1;
    /**
     * Shape and corner data of the player's link from board.findPath, -1 when there is none;
     * drawPath decodes it.
     */
    private int pathResult = -1;
    /**
     * Frames left of the link blink on the player's marker. resolveSelection sets 10 outside menus
     * 21 and 12, drawFlashing counts it down, and useItem and tryPickPair set it to 0.
     */
    private int blinkFrames;
    /**
     * Chain counter of menu 10: updateLogic adds one for each further match found, and
     * drawClearFrame decorates that many clearedX/clearedY entries with particles. useItem and
     * tryPickPair set it to -1, which draws none.
     */
    private int comboCount2;
    private int initialLives = 3;
    private int delayMs = 300;
    private int initialScoreLimit = 1000;
    private int initialDelay = 15;
    /**
     * Round timer as a count that only goes down from 0, so -idleTicks is the number of elapsed
     * ticks. drawGame and drawCloudScene take one tick at a time; links and operation 12 give
     * ticks back but never above 0, and key 42 in menu 9 spends 16.
     */
    private int idleTicks;
    /**
     * Vertical position of the moving clock icon in drawGame. Each link lowers it by 4, and
     * drawGame raises it 2 per frame while it is negative, so it bobs back to 0.
     */
    private int clockIconY;
    public int[][] baseBoard = null;
    public boolean itemPicked;
    public int comboCount3, matchCount;
    /**
     * Key-repeat divider for handleMapInput: a held direction moves the cursor once every
     * frameInterval ticks, 3 by default.
     */
    public int frameInterval = 3;
    public boolean paused;
    /**
     * Static layout choice for drawMenu and drawBackground: true draws on a fixed 240x320 area,
     * false on the 320x240 buffer.
     */
    public static boolean fullScreen = true;
    public int moves, speed = 1;
    private int risePeriod = 100;
    private int riseTicks;
    public int riseRows = 1;
    /**
     * True while the clear in progress is the computer's (or in menu 12, the other side's).
     * resolveAiPath sets it, resetAiSelection clears it, and updateLogic and checkResult use it to
     * pick which selection to reset.
     */
    public boolean aiClearing;
    /**
     * bgLoading latches once the round's background scene has been started, and entering state 7
     * clears it again.
     */
    public boolean bgLoading, ended;
    /**
     * transferStart holds when the non-host side of menu 12 first drew the transfer notice, 0
     * before that; lastTickMillis is the time of the latest check against it.
     */
    public long transferStart, lastTickMillis;
    /**
     * One-time help flags, stored by saveSettings and read by loadSettings. paintState clears
     * showTutorial after opening the tutorial pages in menu 9, and drawFlashing clears showLinkTip
     * after opening the link tip page.
     */
    public boolean showTutorial = true, showLinkTip = true;
    /**
     * nextScreen is passed to game.drawTransition at the end of every paintState call, and the
     * pause-menu tables set it to 8 or 3. frameCount counts frames of the help pages for the blink
     * of their footer image.
     */
    public int nextScreen = -1, frameCount;
    private int animPhase, animSpeed;
    boolean enabled = true;
    public PuzzleGrid board = null;
    /**
     * Static cursor cell, shared by every instance. reset(boolean) puts it at 0, 0, and the
     * non-host side of menu 12 starts with cursorCellY at 1.
     */
    private static int cursorCellY, cursorCellX;
    DirectGraphics directGraphics;
    public static Image buffer;
    public static Graphics bufferGraphics;
    private Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    int offsetX;
    int offsetY;
    /**
     * Screen position of the bonus number that drawBigNumber shows during the clear.
     * resolveSelection and tryPickPair derive it from the second pick and pull it back on screen.
     */
    public int cursorX = -1, cursorY = -1;
    public boolean inputBlocked;
    /**
     * lastResult is set when a win in menus 9 or 21 changes room progress: 1 when the top room's
     * counter went up, 2 when the next room opened.
     */
    public int bonusA, bonusB, bonusC, targetX = -1, lastResult = -1;
    /**
     * Set when the menu-10 board reaches nine lines. updateLogic then shows the win screen, and
     * drawClearFrame stops drawing the big number. drawHud and the growing-board start in
     * reset(boolean) clear it.
     */
    public boolean boardFull;
    /**
     * Step 0..5 of the player's marker animation in drawFlashing; steps 0..2 and 3..5 use
     * different image pairs, and the step is held at 4 during a blink.
     */
    public int flashFrame;
    private int aiScore;
    private int aiRound;
    private boolean linkTipArmed;
    public boolean matchPending;
    /**
     * The computer's cursor cell, 0-based, moved one cell per action by moveToFirstTarget and
     * moveToSecondTarget. In menu 12 it is the other phone's cursor, set by handleMessage's 'm'.
     * drawPanels draws a marker there.
     */
    public int tileMisses, aiX, aiY, aiDelay, rowSum;
    /**
     * 0-based cells of the pair computeTargets chose for the computer, the first one being walked
     * to first.
     */
    public int firstTargetX = -1, firstTargetY = -1, secondTargetX = -1, secondTargetY = -1;
    public int aiTicks, pulseFrame;
    public boolean aiFlag;
    public int moveRepeat;
    /**
     * firstAiX, firstAiY, secondAiX and secondAiY are the computer's (in menu 12, the other
     * side's) picks, 1-based like firstPickX and -1 when unset; aiPathKey1, aiPathKey2 and
     * aiPathResult are their packed keys and link, as for the player.
     */
    public int firstAiX = -1;
    public int firstAiY = -1;
    private boolean autoRepeat;
    private int aiBlinkFrames;
    public boolean autoRepeatFlag = true;
    public int hoverX = -1, hoverY = -1, pageIndex, secondAiX = -1;
    public int secondAiY = -1, aiPathKey1 = -1, aiPathKey2 = -1, aiPathResult = -1;
    public int lastPickX = -1, lastPickY = -1, lastPickType = -1;
    public int bonus;
    private int aiStep;
    private int aiBlinkTicks;
    private int clearFrame;
    public boolean pulseAlt;
    Image tileImage = null;
    Image selectImage;
    Image hintImage;
    public boolean clockBlink = true;
    private boolean wasDown, wasUp;
    int[][] pathLines = new int[80][4];
    int[][] hintLines = new int[80][4];
    int pathLineCount;
    int[][] effectLines = new int[80][4];
    int effectStep = 1;
    /**
     * Created by initRandomSprites and reused by drawCloudScene to place stars that leave the
     * field.
     */
    public Random random = null;
    private int scrollTarget;
    private int clockFrame;
    /**
     * 0 while drawClearFrame is drawing its eight frames, 1 once they are done; the reset methods
     * put it back to 0.
     */
    public int clearPhase;
    private boolean pendingCommit;
    /**
     * timerFrames counts play frames for the round timer in drawGame and drawCloudScene, and a
     * tick falls where it is 1 modulo the interval.
     */
    public int nudgeX, timerFrames;
    Image overlayImage = null;
    public int overlayFrame;
    public int[] tileTypes = null;
    public int[] tileCounts = null;
    public boolean shuffling;
    public boolean[][] visited = null;
    public int scoreBase, scoreTime, scoreCombo, scoreBonus, scoreTotal;
    public int timeLeft, timeLimit, levelNumber, hintsLeft, shufflesLeft;
    private boolean blinkState;
    public int[] removedTiles = null;
    public int[][] tileLayout;
    public boolean layoutReady;
    int layoutIndex;
    /**
     * Pixel centre of every cell, border included, filled by setupBoard and loadBoard. pointerCode
     * returns -1 while cellX is still null.
     */
    private int[][] cellX = null;
    private int[][] cellY = null;
    public Image mapImage = null;
    int bgMusicIndex = -1;
    private boolean firstRun = true;
    public GridCodec textFormatter;
    public int[] obstacleCodes = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12};
    /**
     * Specials hidden under the tiles, the same shape as board.grid. placeSpecials and loadBoard
     * create it; scoreRound puts a removed cell's special on the board, the shifts carry the layer
     * with the tiles, and item operations clear it together with the board.
     */
    public int[][] itemLayer = null;
    public int maxLevel = 12, randRow, randCol;
    public boolean[] flags2 = null;
    public int flagCount;
    /**
     * Copies of each special kind that placeSpecials scatters, indexed like specialIds. On
     * difficulty 0 placeSpecials rerolls kinds 0, 1, 7 and 8, and the new counts stay for later
     * rounds.
     */
    public int[] specialCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public int[][] gridD = null;
    public int preAiSum, pendingSpecial;
    private int randomRange;
    public int rowCount, colCount;
    public Image shadowImage;
    public int targetRow = -1, targetCol = -1, anchorRow = -1;
    public int anchorCol = -1;
    private int blinkCount2;
    private boolean hintPairShown;
    public int pathSteps;
    public boolean stuck;
    public int speedX = 1, bounceDelta = 1;
    /**
     * Per-cell pixel offsets added to the drawn position, tileOffsetX across and tileOffsetY down.
     * drawBoard's bounce and shake write them, and clearFlags, resetOffsets and the pick code zero
     * them.
     */
    public int[][] tileOffsetY, gridF;
    public int lastCellX, closedCount, frontierSize;
    /**
     * shakeSign flips between 1 and -1 on every drawBoard call and is added to the cells next to
     * each hole, so they shake by one pixel. cursorSteps gets the computer's first pick's y in
     * drawBoard.
     */
    public int cursorSteps, shakeSign = 1;
    /**
     * While set, drawBoard bounces the player's first pick; onCellTap and a failed link turn it
     * on, and a found link turns it off.
     */
    public boolean firstPickBouncing;
    /**
     * Makes drawBoard outline the computer's first pick; aiPickCell and a failed AI link set it,
     * and a found AI link clears it.
     */
    public boolean showAiPick;
    /**
     * Set by operation 11 to stop the round timer in drawGame for 200 play frames, which
     * frozenFrames counts.
     */
    public boolean timeFrozen;
    public int frozenFrames, lastOperation;
    public boolean autoPickPending;
    public int wins;
    public int losses, draws;
    int hintX, hintY, padTop;
    int padBottom;
    /**
     * positiveTiles is reshuffleBoard's tile count, and emptyRow and emptyCol the empty cell it
     * found last; positiveTiles goes back to 0 after each use.
     */
    public int positiveTiles, emptyRow = -1, emptyCol = -1;
    public boolean[][] litCells;
    public int litCount;
    public int lastHintRow = -1, lastHintCol = -1;
    public int[] cooldowns = new int[36];
    public boolean checking;
    int cooldownTicks;
    public Image cursorImage = null;
    public int animStep2;
    /**
     * The hint pair from tryPickPair, 1-based, -1 when none. drawBoard hides these two tiles while
     * hintPairShown is false, and blinkHintPair clears them when the blink ends.
     */
    public int hintFirstX = -1;
    public int hintSecondX = -1;
    public int hintFirstY = -1;
    public int hintSecondY = -1;
    private int pointerDownX, pointerDownY, pointerX, pointerY;
    public static int mode = -1;
    private int bgAlpha = 4;
    private int bgFrame;
    private int[] frameColors = {983055, 1048593, 1048593, 327685};
    private int frameIndex, frameTicks;
    public int rankCount;
    public static int[] stepSizes = {1, 2, 3, 4, 5};
    public static int[][] pixelBuffer = new int[8][5];
    public static String[] labels = new String[5];
    public int insertRank = -1;
    public int[] menuItems = null;
    public byte[] menuData = null;
    public int[] menuSlots = new int[5];
    public static boolean useAnimation = true;
    private int frame;
    /**
     * Chooses what state 10 shows and what its keys do: 0 asks about quitting, 1 about the main
     * menu, 2 about the previous menu, 3 and 4 are help pages and 6 the lost-connection notice; -1
     * shows no text but quits on confirm.
     */
    public int subState;
    /**
     * Selected item of the pause menu; the actOn tables switch on it, and the 4096-based codes
     * from pointerCode set it directly.
     */
    protected int menuState;
    private int refreshMs = 1400;
    private int columnsShown = 4;
    public int bonusType;
    private int listOffset;
    private boolean[] slotActive = new boolean[4];
    private int[] slotTimers = new int[4];
    private int[] slotValues = new int[4];
    private int slotHead, slotTail;
    private boolean[] slotLocked = new boolean[4];
    public int animStep;
    public int animSub, animY, animFrame;
    public boolean autoSave = true;
    public int blinkCount;
    /**
     * Menu 12 only: true on the phone that deals the board, resolves links and judges the round.
     * It also decides which side of the header and which marker style each player gets.
     */
    public boolean isHost;
    final int screenWidth2 = 260;
    final int itemHeight = 70;
    final int visibleRows = 5;
    Vector messages = new Vector();

    static final int[] palette = {0, 14060125, 12484174, 14456935, 12484174};
    public static int[] counters = new int[7];
    public boolean openFlag = false;
    public boolean closeFlag = false;
    public boolean repaintFlag = false;
    public boolean exitFlag = false;
    /**
     * Non-host side of menu 12: false until state 7 is reached, and meanwhile drawTransferStatus
     * shows a notice and sends code 17.
     */
    public boolean boardReceived = false;

    /**
     * Keeps the game object and sets the values needed before any round exists: a codec for a 0 by
     * 0 grid, the timer interval and the star field.
     */
    public MenuCanvas2(MahjongGame mahjong) {
        game = mahjong;
        initDefaults();
    }

    /**
     * Applies the queued state, if any, once per tick. System.gc runs on every call, whether or
     * not a state is waiting.
     */
    public void updateState() {
        System.gc();
        if (pendingAction < 0) {
            return;
        }
        // prevState is saved before the change so the entry actions and flushPending can see the
        // state being left.
        prevState = gameState;
        gameState = pendingAction;
        pendingAction = -1;
        if (!pendingNow) {
            pendingNow = true;
            return;
        }
        flushPending();
        switch (gameState) {
            case 4:
                try {
                    GameCanvas.playSound(new SceneLoader("win"), false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The end scene is requested first, and then the image sets and resources are
                // released, all but otherImages, whose #8 the result screens draw (drawBackground).
                // Each release is null-guarded because a set may never have been loaded.
                if (game.coverImages != null) {
                    game.coverImages.release();
                }
                if (tileImages != null) {
                    tileImages.release();
                }
                if (game.anotherImages != null) {
                    game.anotherImages.release();
                }
                mapImage = null;
                break;
            // The lose screen plays its own sound and frees the same image sets as the win screen.
            case 5:
                try {
                    GameCanvas.playSound(new SceneLoader("timeout"), false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (game.coverImages != null) {
                    game.coverImages.release();
                }
                if (tileImages != null) {
                    tileImages.release();
                }
                if (game.anotherImages != null) {
                    game.anotherImages.release();
                }
                mapImage = null;
                break;
            case 7:
                // Restarts the timing base of paintState's wait, so the wait counts from this
                // entry.
                startTime = System.currentTimeMillis();
                try {
                    GameCanvas.playSound(new SceneLoader("start"), false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // A new background index is drawn each time state 7 is entered, and loads 6 s on.
                bgMusicIndex = RandomUtil.between(0, 3);
                // Clearing bgLoading lets paintState start the scene again for this round.
                bgLoading = false;
                break;
            // Entering the dialog resets its scroll and frame counter. Help subStates load their
            // text here, 3 the series starting at page 8 + dialogSubIndex and 4 page 2; the other
            // subStates are questions with no text page.
            case 10:
                game.helpScrollOffset = 0;
                game.cursorC = 0;
                frameCount = 0;
                switch (subState) {
                    case 3:
                        game.loadTextPage(8 + game.dialogSubIndex);
                        break;
                    case 4:
                        game.loadTextPage(2);
                        break;
                }
                break;
            // States 49, 60 and 70 pass straight on to 50, 61 and 71, so each lasts about one
            // frame with only the backdrop drawn.
            case 49:
                requestState(50);
                break;
            case 50:
                if (isHost) {
                    if (game.currentMenu == 12) {
                        String prefix2 = "";
                        String result2 = textFormatter.gridToString(board.grid);
                        textFormatter.appendPrefixed(prefix2, result2, 1);
                    }
                }

                if (prevState == 49) {

                }
                break;
            case 60:
                requestState(61);
                break;
            // States 61 and 71 start game.view loading with argument 1 when entered; paintState
            // then plays drawCells, which returns to state 50.
            case 61:
                game.view.startLoad(1);
                break;
            case 70:
                requestState(71);
                break;
            case 71:
                game.view.startLoad(1);
                break;
            default:
                break;
        }
    }

    private void flushPending() {
        switch (prevState) {
            default:
                return;
        }
    }

    public void requestState(int nextState) {
        queueState(nextState, true);
    }

    // the queued state is entered on the next updateState() call
    public void queueState(int nextState, boolean immediate) {
        // immediate false makes updateState skip the entry actions for this change only; a later
        // request before the next tick replaces both values.
        pendingNow = immediate;
        pendingAction = nextState;
    }

    /**
     * Routes GameCanvas.keyCode by state: 2 the splash, 3 and 8 screens that lead to the dialog,
     * 50 play, 6 the pause menu. Other states ignore keys here; states 4, 5, 9 and 10 read the key
     * in their drawing methods.
     */
    public void handleInput() {
        switch (gameState) {
            // On the splash, confirm (-5, KEY_NUM5 53 or 36866) calls game.resetPromo; every other
            // key does nothing.
            case 2:
                switch (GameCanvas.keyCode) {
                    case -5:
                    case 53:
                    case 36866:
                        game.resetPromo();
                        return;
                    default:
                        return;
                }
            // Confirm or -6 opens the dialog through game.requestState rather than this class's
            // queue, using whatever subState was set last.
            case 3:
                switch (GameCanvas.keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        game.requestState(10);
                        return;
                    default:
                        return;
                }
            case 8:
                // Screen 8 leads on, as 3 does, to the dialog whose subState the pause item set.
                switch (GameCanvas.keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        requestState(10);
                        return;
                    default:
                        return;
                }
            case 50:
            // While game.sending is set, any key other than 0x0FFFFFFF calls game.resetPromo; the
            // key is still handled below.
            if (GameCanvas.keyCode != 0x0FFFFFFF && game.sending) {
                game.resetPromo();
            }
                // -6 opens the pause menu here, and in menus 9, 21 and 12 handleMapInput then sees
                // the same key and plays the link sound for it.
                switch (GameCanvas.keyCode) {
                    case -6:
                        requestState(6);
                        break;
                    default: break;
                }
                handleMapInput();
                break;
            case 6:
                handleMenuInput();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the cursor cell to the other phone. The column is passed before the row.
     */
    public void sendCursor(){
        String prefix = "";
        // Every cursor step in menu 12 sends one message, tagged 5, so the other phone can move
        // its copy of this cursor.
        String steps =  textFormatter.coordToString(cursorCellX, cursorCellY);
        String sstep = textFormatter.appendPrefixed(prefix, steps , 5);
        game.session.sendData(sstep);
    
    }
    private void handleMapInput() {
        if (game.currentMenu != 9 && game.currentMenu != 21 && game.currentMenu != 12) {
        	if (game.currentMenu == 10) {
                if (!inputBlocked) {
                    if (GameCanvas.tickCounter % frameInterval == 0) {
                        switch (GameCanvas.repeatCode) {
                            case -4:
                            case 54:
                                // In menu 10, cursorCellX is bounded by rows and cursorCellY by
                                // columns. Each wraps to the opposite edge.
                                cursorCellX++;
                                if (cursorCellX >= rows)
                                    cursorCellX = 0;
                                break;

                            case -3:
                            case 52:
                                cursorCellX--;
                                if (cursorCellX < 0)
                                    cursorCellX = rows - 1;
                                break;

                            case -2:
                            case 56:
                                cursorCellY++;
                                if (cursorCellY >= columns)
                                    cursorCellY = 0;
                                break;

                            case -1:
                            case 50:
                                cursorCellY--;
                                if (cursorCellY < 0)
                                    cursorCellY = columns - 1;
                                break;

                            default:
                                break;
                        }


                    }
                    switch (GameCanvas.keyCode) {
                        case -5:
                        case 53:
                            onCellTap(cursorCellX, cursorCellY);
                            // tileOffsetY is addressed with a one-cell offset, so row 0 and column 0 are
                            // never cleared. It needs at least rows+1 by columns+1 entries, or
                            // this loop overruns.
                            for (int r = 0; r < rows; r++) {
                                for (int c = 0; c < columns; c++) {
                                    tileOffsetY[r + 1][c + 1] = 0;
                                }
                            }
                            break;
                    }
                }

                if (GameCanvas.keyCode >= 4096 && GameCanvas.keyCode <= 4352) {
                    return;
                }
            }
            return;
        }

        // In menus 9, 21 and 12, the horizontal keys move cursorCellY, with right decrementing and
        // left incrementing. The vertical keys move cursorCellX. The bounds stay as in menu 10,
        // with cursorCellY below columns and cursorCellX below rows.
        if (GameCanvas.tickCounter % frameInterval == 0) {


            switch (GameCanvas.repeatCode) {
                case -4:
                case 54:
                    cursorCellY--;
                    if (cursorCellY < 0) {
                        cursorCellY = columns - 1;
                    }
                    if(game.currentMenu == 12){
                        sendCursor();
                    }
                break; 
                 
                    case -3:
                    case 52:
                    System.out.println("ddd");
                        cursorCellY++;
                        if (cursorCellY >= columns) {
                            cursorCellY = 0;
                        }
                        if(game.currentMenu == 12){
                            sendCursor();
                        }
                    break;

                case -2: 
                case 56:
                    cursorCellX++;
                    if (cursorCellX >= rows) {
                        cursorCellX = 0;
                    }
                    if(game.currentMenu == 12){
                        sendCursor();
                    }
                    break;

                case -1:
                case 50:
                    cursorCellX--;
                    if (cursorCellX < 0) {
                        cursorCellX = rows - 1;
                    }
                    if(game.currentMenu == 12){
                        sendCursor();
                    }
                    break;



            }
        }

        if (gameState == 50) {

            switch (GameCanvas.keyCode) {
            case -7:
                // Both soft keys play sfxLink, but only -6 also leaves for state 6.
                game.playEffect(game.sfxLink, false);
                break;
            case -6:
                game.playEffect(game.sfxLink, false);
                requestState(6);
                break;
            case -5:
            case 53:
                // In menu 12 the selected cell is only tapped in isHost, but a hint is shown
                // either way. Other menus only tap.
                if(game.currentMenu == 12){
                    if (isHost) {
                        onCellTap(cursorCellX, cursorCellY);
                        sendPick(cursorCellX, cursorCellY, 0);
                    } else
                    {
                        System.out.println(cursorCellX+","+cursorCellY);
                        sendPick(cursorCellX, cursorCellY,0);
                    }
                }
                else{
                    onCellTap(cursorCellX, cursorCellY);
                }
    
                // Same offset clear as in the menu-10 branch. tileOffsetY needs at least rows+1 by
                // columns+1 entries.
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < columns; c++) {
                        tileOffsetY[r + 1][c + 1] = 0;
                    }
                }
                break;


    
            case 42:
                if (game.currentMenu == 9) {
                    tryPickPair();
                    if (-idleTicks < 120) {
                    	idleTicks -= 16;
                    }
                }
                break;
            }
        }
    }

    private void handleMenuInput() {
        switch (GameCanvas.keyCode) {
            case -7:
                game.playEffect(game.sfxLink, false);
                requestState(50);
                break;
            case -6:
            case -5:
            case 53:
                game.playEffect(game.sfxLink, false);
                // lastDialog picks the action table: 0 classic, 1 rising, 2 Bluetooth and 3 versus.
                // Values outside 0..3 do nothing, but the link sound and the key clear still
                // happen.
                switch (game.lastDialog) {
                    case 0:
                        actOnClassicMenu();
                        break;

                    case 1:
                        actOnRisingMenu();
                        break;

                    case 2:
                        actOnBluetoothMenu();
                        break;

                    case 3:
                        actOnVersusMenu();
                        break;
                }
                GameCanvas.keyCode = 0;
                break;
            case -4:
            case 54:
                game.hoverTicks = 0;
                if (game.currentMenu != 10) {
                    game.playEffect(game.sfxClick, false);
                    if (game.currentMenu != 12) {
                        menuState = GameCanvas.wrapDecrement(menuState, 5, true);
                        break;
                    } else {
                        menuState = GameCanvas.wrapDecrement(menuState, 3, true);
                    }
                    
                }
                break;

            case -3:
            case 52:
                game.hoverTicks = 0;
                if (game.currentMenu != 10) {
                    if(game.currentMenu != 12){
                        menuState = GameCanvas.wrapIncrement(menuState, 5, true);
                    }else{
                        menuState = GameCanvas.wrapIncrement(menuState, 3, true);
                    }
                    game.playEffect(game.sfxClick, false);
                }
                break;

            case -2:
            case 56:
                game.hoverTicks = 0;
                game.playEffect(game.sfxClick, false);
                if (game.currentMenu == 10) {
                    menuState = GameCanvas.wrapIncrement(menuState, 5, true);
                }
                break;

            case -1:
            case 50:
                game.hoverTicks = 0;
                game.playEffect(game.sfxClick, false);
                if (game.currentMenu == 10) {
                    menuState = GameCanvas.wrapDecrement(menuState, 5, true);
                }
                break;

            
        }
        
        // Codes 4096..4352 select an item directly, so 4098 sets menuState to 2. Tapping the item
        // already selected plays sfxLink, while moving to a new one plays sfxClick.
        if (GameCanvas.keyCode >= 4096 && GameCanvas.keyCode <= 4352) {
            int oldState = menuState;
            menuState = GameCanvas.keyCode - 4096;
            if (oldState == menuState) {
                game.playEffect(game.sfxLink, false);
            } else {
                game.playEffect(game.sfxClick, false);
            }
        }

    }

    private void actOnClassicMenu() {
        switch (menuState) {
            default:
                break;
            case 0:
                requestState(50);
                break;
            case 1:
                game.pendingAction = true;
                nextScreen = 8;
                subState = 2;
                break;
            case 2:
                game.pendingAction = true;
                nextScreen = 3;
                break;
            case 3:
                subState = 2;
                requestState(10);
                game.transitionTimer = 3;
                break;
            case 4:
                subState = 1;
                requestState(10);
                break;
            case 5:
                subState = 0;
                requestState(10);
                break;
        }
    }

    private void actOnVersusMenu() {
        switch (menuState) {
            default:
                break;
            case 0:
                requestState(50);
                break;
            case 1:
                game.pendingAction = true;
                nextScreen = 8;
                subState = 2;
                break;
            case 2:
                game.pendingAction = true;
                nextScreen = 3;
                break;
            case 3:
                subState = 2;
                requestState(10);
                game.transitionTimer = 3;
                game.otherImages.release();
                break;
            case 4:
                subState = 1;
                requestState(10);
                game.otherImages.release();
                break;
            case 5:
                subState = 0;
                requestState(10);
                break;
        }
    }

    private void actOnRisingMenu() {
        switch (menuState) {
            default:
                break;
            case 0:
                requestState(50);
                break;
            case 1:
                game.pendingAction = true;
                nextScreen = 8;
                break;
            case 2:
                game.pendingAction = true;
                nextScreen = 3;
                break;
            case 3:
                // The rising board clears the selection before opening state 10 for items 3 to 5.
                // It releases otherImages for items 3 and 4 only.
                game.otherImages.release();
                resetSelection();
                subState = 2;
                requestState(10);
                break;
            case 4:
                resetSelection();
                subState = 1;
                requestState(10);
                game.otherImages.release();
                break;
            case 5:
                resetSelection();
                subState = 0;
                requestState(10);
                break;
        }
    }

    /**
     * The Bluetooth menu handles only items 0 to 2. Any other menuState does nothing.
     */
    private void actOnBluetoothMenu() {
        switch (menuState) {
            default:
                break;
            case 0:
                requestState(50);
                break;
            case 1:
                subState = 2;
                requestState(10);
                break;
            case 2:
                subState = 1;
                requestState(10);
                break;
        }
    }



































    private int score = 0;



    public int pairCount = 0;
    public int cloudX = 0;
    public int blinkTicks = 0;








    /**
     * Reads the key code from GameCanvas.keyCode. -7 cancels: subState -1 returns to
     * MahjongGame.prevState, and 0 to 2 go to state 6. -6, -5 and 53 (KEY_NUM5 in MIDP) confirm
     * for the current subState.
     */
    public void handleDialogKeys() {
        switch (GameCanvas.keyCode) {
            case -7:
                game.dialogActive = false;
                game.dialogBlink = false;
                switch (subState) {
                    case -1:
                        MahjongGame.requestState(MahjongGame.prevState);
                        break;
                    case 0:
                    case 1:
                    case 2:
                        // Items 3 and 4 of menus 10 and 21 released otherImages, which the pause
                        // menu and the round draw from, so "no" opens them again.
                        if (MahjongGame.otherImages.getData() == null) {
                            try {
                                MahjongGame.openOtherImages();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        requestState(6);
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                game.dialogActive = false;
                switch (subState) {
                    case -1:
                    case 0:
                        GameCanvas.quit();
                        break;
                    case 1:
                        MahjongGame.playEffect(MahjongGame.sfxCover, false);
                        if (MahjongGame.currentMenu != 10) {
                            requestState(50);
                            MahjongGame.requestState(20);
                        } else {
                            requestState(50);
                            MahjongGame.requestState(2);
                        }

                        // This test reads currentMenu after changeMenu has run. In menu 12 it
                        // sends code 16 and then closes session.
                        if (MahjongGame.currentMenu == 12) {
                            String str = "";
                            str = textFormatter.appendPrefixed(str, "", 16);
                            MahjongGame.session.sendData(str);
                            System.out.println(str + "=str");
                            MahjongGame.session.stop();
                        }
                        break;

                    case 2:
                        MahjongGame.playEffect(MahjongGame.sfxCover, false);
                        if (MahjongGame.currentMenu != 10) {
                            requestState(50);
                            MahjongGame.requestState(20);
                        } else {
                            requestState(50);
                            MahjongGame.requestState(10);
                        }

                        if (MahjongGame.currentMenu == 12) {
                            String str = "";
                            str = textFormatter.appendPrefixed(str, "", 16);
                            MahjongGame.session.sendData(str);
                            System.out.println(str + "=str");
                            MahjongGame.session.stop();
                        }
                        break;

                    case 6:
                        requestState(50);
                        MahjongGame.requestState(20);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In menu 12 isHost swaps which marker flashes and which pulses. Case 21 falls through to
     * default, so it draws both the pulsing ai marker and the flashing cursor. Other menus draw
     * only the flashing cursor. The row argument takes aiY and the column argument aiX.
     */
    public void drawPanels(Graphics g) {
        switch (MahjongGame.currentMenu) {
            case 12:
                if (isHost) {
                    drawFlashing(g, cursorCellY, cursorCellX, offsetX, offsetY);
                    drawPulsing(g, aiY, aiX, offsetX, offsetY);
                } else {
                    drawPulsing(g, cursorCellY, cursorCellX, offsetX, offsetY);
                    drawFlashing(g, aiY, aiX, offsetX, offsetY);
                }
                break;
            case 21:
                drawPulsing(g, aiY, aiX, offsetX, offsetY);
            default:
                drawFlashing(g, cursorCellY, cursorCellX, offsetX, offsetY);
        }
    }

    /**
     * Copies rows + 2 by columns + 2 cells, the board plus a one-cell border on every side.
     * previousGrid and board.grid must be at least that size.
     */
    public void copyBoardGrid() {
        for (int i = 0; i < rows + 2; i++) {
            for (int j = 0; j < columns + 2; j++) {
                previousGrid[i][j] = board.grid[i][j];
            }
        }
    }

    public void paintState(Graphics g) {
        // 等待 6 秒后加载背景
        if (!bgLoading) {
            if (lastTime - startTime > 6000) {
                // bgLoading latches, so the scene loads once a round, and both timers are zeroed.
                // bgMusicIndex 0 to 3 loads bg1 to bg4 and sets game.bgIndex to 1 to 4. Any other
                // value loads nothing but still latches, and a failed load is only printed, with
                // no retry.
                bgLoading = true;

                lastTime = 0;
                startTime = 0;
                try {
                    switch (bgMusicIndex) {
                        case 0:
                            GameCanvas.playMusic(new SceneLoader("bg1"));
                            game.bgIndex = 1;
                            break;

                        case 1:
                            GameCanvas.playMusic(new SceneLoader("bg2"));
                            game.bgIndex = 2;
                            break;

                        case 2:
                            GameCanvas.playMusic(new SceneLoader("bg3"));
                            game.bgIndex = 3;
                            break;

                        case 3:
                            GameCanvas.playMusic(new SceneLoader("bg4"));
                            game.bgIndex = 4;
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                lastTime = System.currentTimeMillis();
            }
        }

        switch (gameState) {
            case 2:
                drawSplash(g);
                break;
            case 3:
                paintBackdrop(g);
                break;
            case 4:
                drawWinScreen(g, screenWidth, screenHeight);
                break;
            case 5:
                drawLoseScreen(g, screenWidth, screenHeight);
                break;
            case 6:
                drawMenu(g, fullScreen);
                break;
            case 7:
                if (!isHost) {
                    boardReceived = true;
                }
                paintBackdrop(g);
                drawBoard(g, offsetX, offsetY);
                drawPanels(g);
                requestState(50);
                break;
            case 8:
                paintBackdrop(g);
                break;
            case 9:
                if (animStep == 0) {
                    drawBackground(g);
                }
                animStep++;
                switch (GameCanvas.keyCode) {
                    case -7:
                        MahjongGame.playEffect(MahjongGame.sfxLink, false);
                        animStep = 0;
                        requestState(50);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                drawDialog(g);
                break;
            case 49:
            case 60:
            case 70:
                paintBackdrop(g);
                break;
            case 50:
                paintBackdrop(g);
                drawBoard(g, offsetX, offsetY);
                drawPanels(g);

                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }

                // In menu 9 the help pages open once, on the first frame in state 50: subState 3
                // in state 10. showTutorial is then cleared and saved so this does not repeat.
                if (showTutorial && MahjongGame.currentMenu == 9) {
                    subState = 3;
                    requestState(10);
                    showTutorial = false;
                    saveSettings();
                }
                break;
            case 51:
                paintBackdrop(g);
                drawLinkFrame(g);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                requestState(52);
                break;
            case 52:
                paintBackdrop(g);
                drawBoard(g, offsetX, offsetY);
                drawPanels(g);
                animateClear(g, firstPickX, firstPickY, secondPickX, secondPickY);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                break;
            case 61:
            case 71:
                paintBackdrop(g);
                drawBoard(g, offsetX, offsetY);
                drawPanels(g);
                drawCells(g, 0, 0);
                break;
            case 62:
                paintBackdrop(g);
                blinkHintPair(g, aiClearing);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                break;
            case 73:
                paintBackdrop(g);
                drawBoard(g, offsetX, offsetY);
                drawPanels(g);
                animateClear(g, firstAiX, firstAiY, secondAiX, secondAiY);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                break;
            case 74:
                paintBackdrop(g);
                drawPath(g, firstAiX, firstAiY, secondAiX, secondAiY, aiPathKey1, aiPathResult, aiPathKey2);
                drawBoard(g, offsetX, offsetY);
                drawPanels(g);
                requestState(73);
                break;
            case 75:
                paintBackdrop(g);
                break;
            case 90:
                paintBackdrop(g);
                requestState(51);
                break;
            default:
                break;
        }

        // The transfer notice shows only on the non-isHost side in menu 12.
        if (!isHost && MahjongGame.currentMenu == 12) {
            drawTransferStatus(g);
        }

        game.drawTransition(g, nextScreen);
    }

    public void drawTransferStatus(Graphics g) {
        if (!boardReceived) {
            game.drawNotice("数据传输中", g);
        }
        // A transferStart of 0 means no start time yet, and the first call only records it. After that,
        // while boardReceived is false, code 17 is sent on each call once more than 3000 ms have
        // passed since that start, since transferStart is not moved forward here.
        if (transferStart == 0) {
            this.transferStart = System.currentTimeMillis();
        } else {
            if (!boardReceived) {
                lastTickMillis = System.currentTimeMillis();
                // 超过 3 秒仍未完成则再次发送
                if (lastTickMillis - transferStart > 3000) {
                    String str = "";
                    str = textFormatter.appendPrefixed(str, "", 17);

                    MahjongGame.session.sendData(str);
                }
            }
        }
    }

    /**
     * 绘制确认对话框或帮助文字页
     */
    public void drawDialog(Graphics g) {

        int bgOffsetX = 0;
        int bgOffsetY = 0;
        boolean flip = false;

        int nx = 0;
        int ny = 0;

        if (MahjongGame.currentMenu == 10) {
            nx = 120;
            ny = 75;
            bgOffsetX = 240;
            bgOffsetY = 320;
        } else {
            nx = (screenWidth / 2);
            ny = screenHeight / 2 - 85;
            flip = true;
            bgOffsetX = screenWidth;
            bgOffsetY = screenHeight;
        }
        String msg = "";
        switch (subState) {
            case 0:
                msg = "确定退出吗？";
                break;
            case 6:
                msg = "连接已断开";
                break;
            case 1:
                msg = "确定返回主菜单吗";
                break;
            case 2:
                msg = "确定回上一级菜单吗";
                break;

            default:
                break;
        }
        // subStates 0, 1, 2 and 6 are yes/no or notice dialogs whose keys go through handleDialogKeys.
        // Any other value shows the help text pages.
        if (subState < 3 || subState == 6) {

            game.drawDialogBox(g, nx, ny, msg, false, flip, 2);

            g.setColor(0xAF7E15);
            g.drawString(msg, nx, ny + 85, Graphics.TOP | Graphics.HCENTER);

            game.dialogActive = true;
            drawBottomLeftIcon(g, screenWidth - 48, screenHeight);
            handleDialogKeys();
        } else {

            game.drawDialogBox(g, bgOffsetX / 2, bgOffsetY / 2 - 85, "", true, false, 1);

            int top = bgOffsetY / 2 - 85;

            int sy = top + 19 + 4;

            int startIdx = game.helpScrollOffset;
            if (MahjongGame.currentMenu == 10) {
                game.drawScrollBar(g, bgOffsetX / 2 + 80 - 4, top + 85, game.helpScrollOffset, game.helpLineCount, sy, 6, false);
            } else {
                game.drawScrollBar(g, bgOffsetX / 2 + 80 - 4, top + 85, game.helpScrollOffset, game.helpLineCount, sy, 6, true);
            }

            int lx = (bgOffsetX - 144) / 2 - 20 + 18;
            lx = lx - 10;

            // 每页最多显示 6 行
            for (int i = startIdx; (i < startIdx + 6); i++) {
                if (i < game.helpLineCount) {
                    g.setColor(0xAF7E15);
                    g.drawString(game.helpText.getLine(i), lx, sy + 30 - 19 - 2, Graphics.LEFT | Graphics.TOP);
                    sy += 20;

                } else {
                    break;
                }

            }

            MahjongGame.menuImages.getImageById(4);

            frameCount++;

            if (frameCount % 4 != 1) {
                g.drawImage(MahjongGame.menuImages.image, bgOffsetX / 2, top + 170 - 9, Graphics.HCENTER | Graphics.VCENTER);
            }

            switch (GameCanvas.keyCode) {

                case -4:
                case 54:
                    MahjongGame.playEffect(MahjongGame.sfxClick, false);
                    if (game.helpScrollOffset > 0) {
                        game.helpScrollOffset = GameCanvas.wrapDecrement(game.helpScrollOffset,
                                game.helpLineCount, false);
                    }
                    break;
                case -3:
                case 52:
                    MahjongGame.playEffect(MahjongGame.sfxClick, false);
                    if (game.helpScrollOffset + 6 < game.helpLineCount) {
                        game.helpScrollOffset = GameCanvas.wrapIncrement(game.helpScrollOffset,
                                game.helpLineCount, false);
                    }
                    break;
                case 48:
                    switch (subState) {
                        case 3:
                            // Key 48 on subState 3 loads text page 8 + dialogSubIndex and leaves
                            // for state 50 once the index passes 2, so the pages start again at 8
                            // the next time. subState 4 leaves at once.
                            game.dialogSubIndex++;
                            game.helpScrollOffset = 0;
                            game.loadTextPage(8 + game.dialogSubIndex);
                            if (game.dialogSubIndex > 2) {
                                requestState(50);
                                game.dialogSubIndex = 0;
                            }
                            break;
                        case 4:
                            requestState(50);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 从右向左逐位绘制小号数字
     *
     * @param g 游戏画布
     * @param num 要绘制的数字
     * @param x 最低位的x坐标
     * @param y 数字的y坐标
     */
    public void drawSmallNumber(Graphics g, int num, int x, int y) {
        MahjongGame.otherImages.getImageById(34);

        if (num == 0) {

            MahjongGame.drawRegion(g, MahjongGame.otherImages.image, x, y,
                    0, 0, 8, 11,
                    Graphics.LEFT | Graphics.TOP);

        } else {
            while (num > 0) {

                MahjongGame.drawRegion(g, MahjongGame.otherImages.image, x, y,
                        num % 10 * 8, 0, 8, 11,
                        Graphics.LEFT | Graphics.TOP);

                if (MahjongGame.currentMenu == 10) {
                    g.setClip(0, 0, 240, 320);
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                num /= 10;
                x -= 8;

            }

        }
        if (MahjongGame.currentMenu == 10) {
            g.setClip(0, 0, 240, 320);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

    }

    /**
     * 从右向左逐位绘制大号数字
     */
    public void drawLargeNumber(Graphics g, int num, int x, int y, int color) {
        MahjongGame.otherImages.getImage(33, (byte) -1, color);
        if (num == 0) {

            MahjongGame.drawRegion(g, MahjongGame.otherImages.image, x, y,
                    0, 0, 19, 22,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            while (num > 0) {

                MahjongGame.drawRegion(g, MahjongGame.otherImages.image, x, y,
                        num % 10 * 19, 0, 19, 22,
                        Graphics.LEFT | Graphics.TOP);
                if (MahjongGame.currentMenu == 10) {
                    g.setClip(0, 0, 240, 320);
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                num /= 10;
                x -= 19;
            }

        }
        if (MahjongGame.currentMenu == 10) {
            g.setClip(0, 0, 240, 320);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    private void drawMenu(Graphics g, boolean fullMode) {
        int panelX = 0;
        int panelWidth = 0;
        int panelHeight = 0;

        resolveSelection();

        if (fullMode) {
            drawCloudScene(g);
            panelWidth = 240;
            panelHeight = 320;

            MahjongGame.fillRect(0, 0, 240, 320, 0, 70);

            game.drawLogo(g, 120, 45);

            g.setClip(0, 0, panelWidth, panelHeight);

            panelX = 80;

            drawBottomLeftIcon(g, 0, 320);
            drawBottomRightIcon(g, 240, 320);

        } else {
            switch (MahjongGame.currentMenu) {

                case 9:
                    drawGame(g);
                    break;
                case 12:
                    drawHeader(g);
                    break;
                case 21:
                    drawHeader(g);
                    break;
                default:
                    break;
            }
            panelWidth = screenWidth - 48;
            panelHeight = screenHeight;
            MahjongGame.fillRect(0, 0, screenWidth, screenHeight, 0, 70);

            g.setClip(0, 0, panelWidth + 48, panelHeight);

            panelX = 40;

            game.drawLogo(g, panelWidth / 2 + 75 + 30, 120);

            drawBottomLeftIcon(g, screenWidth - 48, screenHeight);
            drawBottomRightIcon(g, screenWidth, 20);

        }

        if (MahjongGame.currentMenu != 12) {
            for (int i = 0; i < 5; i++) {

                game.drawMenuItem(g, i, panelWidth / 2, panelX + 40 * i, i == menuState, (byte) (i == 5 ? -1 : i - 1), MahjongGame.menuLabels);
            }
        } else {
            panelX = 80;
            for (int i = 0; i < 3; i++) {

                game.drawMenuItem(g, i, panelWidth / 2, panelX + 40 * i, i == menuState, (byte) (i == 3 ? -1 : i - 1), MahjongGame.shortMenuLabels);

            }

        }

        game.drawMenuCursor(g, menuState, panelWidth, panelX);

        g.setClip(0, 0, panelWidth + 48, panelHeight);

    }

    /**
     * The key code of a press at (x, y) on the 240x320 screen: on the pause menu 4096 + the item
     * drawMenu draws there (full mode: rows 40 high from y 80); otherwise 20480 + the board cell
     * there, the 320x240 board being shown turned a quarter clockwise except in menu 10. -1 where
     * nothing is.
     */
    public int pointerCode(int x, int y) {
        if (gameState == 6) {
            int i = y - 80 + 20 - GameCanvas.font.getHeight() / 2;
            return i >= 0 && i < 40 * (MahjongGame.currentMenu != 12 ? 5 : 3) ? 4096 + i / 40 : -1;
        }
        if (cellX == null) {
            return -1;
        }
        if (MahjongGame.currentMenu != 10) {
            int t = x;
            x = y;
            y = 239 - t;
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (x >= cellX[r + 1][c + 1] - 12 && x < cellX[r + 1][c + 1] + 13
                        && y >= cellY[r + 1][c + 1] - 15 && y < cellY[r + 1][c + 1] + 15) {
                    return 20480 + r * columns + c;
                }
            }
        }
        return -1;
    }

    public void initBuffers() {
        buffer = Image.createImage(320, 240);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(GameCanvas.font);
        screenGraphics = null;
        directGraphics = null;
        screenWidth = buffer.getWidth();
        screenHeight = buffer.getHeight();
    }

    public void drawLinkFrame(Graphics g) {
        drawPath(g, firstPickX, firstPickY, secondPickX, secondPickY, firstPickKey, pathResult, secondPickKey);
        drawBoard(g, offsetX, offsetY);
        drawPanels(g);
    }

    public void updateLogic() {
        // linkTipArmed is set only while showLinkTip and is not cleared in this method.
        if (showLinkTip) {
            linkTipArmed = true;
        }

        switch (MahjongGame.currentMenu) {
            case 9:
            case 12:
            case 21:
                if (isBoardEmpty()) {
                    if (MahjongGame.currentMenu == 21) {

                        if (pairCount - aiScore > 0) {
                            loadImages();

                            MahjongGame.scoreTotal += (stageIndex + 1);
                            saveScores();

                            if (MahjongGame.versusProgress[MahjongGame.versusTopRoom] == game.selectedCell) {
                                if (game.selectedSlot == MahjongGame.versusTopRoom) {
                                    MahjongGame.versusProgress[MahjongGame.versusTopRoom]++;
                                    MahjongGame.slotProgress[game.selectedSlot]++;

                                    lastResult = 1;
                                }
                            }

                            // 通过次数超过 4 时进入下一关
                            if (MahjongGame.versusProgress[MahjongGame.versusTopRoom] > 4) {

                                System.out.println("passBG");
                                // Once the counter passes 4 it is pinned at 4 and the next room
                                // opens. versusTopRoom stops at 7, and only a room that really
                                // opens has its counter reset to 0.
                                MahjongGame.versusProgress[MahjongGame.versusTopRoom] = 4;

                                MahjongGame.versusTopRoom++;
                                MahjongGame.unlockedLevel++;
                                lastResult = 2;
                                // 关卡索引最大为 7
                                if (MahjongGame.versusTopRoom > 7) {
                                    MahjongGame.versusTopRoom = 7;
                                } else {
                                    MahjongGame.versusProgress[MahjongGame.versusTopRoom] = 0;
                                }
                                if (MahjongGame.versusTopRoom > 8) {

                                }
                            }

                            requestState(4);
                        } else {
                            MahjongGame.scoreTotal -= (stageIndex + 1);
                            if (MahjongGame.scoreTotal < 0) {
                                MahjongGame.scoreTotal = 0;
                            }

                            saveScores();
                            requestState(5);
                        }
                    } else if (MahjongGame.currentMenu == 9) {
                        loadImages();
                        if (MahjongGame.classicBestScores[stageIndex][game.selectedCell] < score) {
                            MahjongGame.classicBestScores[stageIndex][game.selectedCell] = score;
                        }

                        saveScores();
                        requestState(4);

                        if (MahjongGame.classicProgress[MahjongGame.classicTopRoom] == game.selectedCell) {
                            if (game.selectedSlot == MahjongGame.classicTopRoom) {

                                MahjongGame.classicProgress[MahjongGame.classicTopRoom]++;
                                MahjongGame.slotProgress[game.selectedSlot]++;

                                lastResult = 1;
                            }
                        }
                        // 通过次数超过 4 时进入下一关
                        if (MahjongGame.classicProgress[MahjongGame.classicTopRoom] > 4) {

                            // As in menu 21, the counter is pinned at 4 once it passes it.
                            MahjongGame.classicProgress[MahjongGame.classicTopRoom] = 4;
                            MahjongGame.classicTopRoom++;
                            // Menu 9 increments the counter of the room it has just moved into
                            // before the clamp below. So classicProgress needs an entry at index 8 when
                            // classicTopRoom reaches 8. For rooms up to 7 that increment is then
                            // overwritten with 0.
                            MahjongGame.classicProgress[MahjongGame.classicTopRoom]++;
                            MahjongGame.unlockedLevel++;
                            lastResult = 2;
                            // 关卡索引最大为 7
                            if (MahjongGame.classicTopRoom > 7) {
                                MahjongGame.classicTopRoom = 7;
                            } else {
                                MahjongGame.classicProgress[MahjongGame.classicTopRoom] = 0;
                            }
                            if (MahjongGame.classicTopRoom > 7) {

                            }
                        }
                    }
                    finishRound();
                } else if (idleTicks * -1 >= 142) {
                    requestState(5);
                } else {
                    // The board is reshuffled only on odd blinkTicks values.
                    if (MahjongGame.currentMenu != 10 && blinkTicks % 2 == 1) {
                        System.out.println("单数");
                        reshuffleBoard();
                    }
                    // 无可消的对子时重新排列
                    if (board.findMove() == -1) {

                        board.fillFromGrid();

                        if (MahjongGame.currentMenu == 21) {
                            syncBoard();
                        }
                    }
                    requestState(50);
                }
                break;
            case 10:
                // Menu 10: boardFull goes straight to state 4. A matched pair adds to comboCount2
                // and moves to state 51 to draw the path. A miss clears the selection and returns
                // to 50.
                if (boardFull) {
                    requestState(4);
                } else if (findMatches()) {
                    comboCount2++;
                    requestState(51);
                } else {
                    resetSelection();
                    requestState(50);
                }
                break;
            default:
                break;
        }

        // After any outcome, aiClearing decides between resetAiSelection and resetSelection.
        if (!aiClearing) {
            resetSelection();
        } else {
            resetAiSelection();
        }
        // tryPickPair runs only when pendingAction is not 4 or 5, the numbers requested above for
        // the win and lose screens. autoPickPending is cleared only in that case.
        if (autoPickPending && pendingAction != 4 && pendingAction != 5) {
            tryPickPair();
            autoPickPending = false;
        }
    }






    private int cursorX2 = -1;
    private int cursorY2 = -1;












    public boolean needsRedraw = false;



    private int blinkFrameTicks = 0;
    private boolean flashAlt = false;







    private void paintBackdrop(Graphics g) {
        switch (MahjongGame.currentMenu) {

            case 9:
                offsetX = (screenWidth - rows * 25) / 2;
                offsetY = (screenHeight - columns * 30) / 2 + 5;
                drawGame(g);
                break;
            case 10: {
                offsetX = 12;
                offsetY = 304 - columns * 30;
                drawCloudScene(g);
                if (gameState == 50) {
                    if (columns >= 9) {
                        boardFull = true;
                        insertScore(); //分数插入数组
                        saveScores();
                        loadScores();
                        for (int q = 0; q < rows; q++) { //清空地图
                            for (int b = 0; b < columns; b++) {
                                board.grid[q + 1][b + 1] = 0;
                            }
                        }

                        requestState(51);
                    } else {
                        riseTicks++;
                        // Fires every risePeriod ticks (101, 201, ...) and skips the very first
                        // tick.
                        if ((riseTicks % risePeriod) == 1 && riseTicks != 1) {
                            needsRedraw = true;
                            firstRun = false;

                            // Static copies of the board size and grid, read by isFirstLineEmpty.
                            savedHeight = columns;
                            savedWidth = rows;
                            boardGrid = board.grid;

                            if (boardGrid != null) {
                                // If isFirstLineEmpty is true, cursorCellY moves back; otherwise the
                                // board grows by riseRows rows.
                                if (isFirstLineEmpty()) {
                                    cursorCellY--;
                                } else {
                                    columns += riseRows;
                                }
                            }
                            loadBoard();
                        }
                    }
                }
                break;
            }

            case 12: {
                offsetX = (screenWidth - rows * 25) / 2;
                offsetY = (screenHeight - columns * 30) / 2 + 5;
                drawHeader(g);

                if (board.findMove() == -1) {
                    if (!isBoardEmpty()) {
                        board.fillFromGrid();
                    }
                }
                break;
            }

            case 21:
                offsetX = (screenWidth - rows * 25) / 2;
                offsetY = (screenHeight - columns * 30) / 2 + 5;
                drawHeader(g);
                if (gameState == 50) {
                    updateAi();
                }
                break;

            default:
                break;

        }
    }

    //点击时的闪烁
    public void drawFlashing(Graphics g, int c, int r, int c2, int r2) { //高亮效果，选中时
        int id = r * 25 + c2 + 12;
        int id2 = c * (60 / 2) + r2 + 15;
        if (flashFrame >= 0 && flashFrame <= 2) {
            if (!flashAlt) {
                MahjongGame.otherImages.getImageById(5);
            } else {
                MahjongGame.otherImages.getImageById(4);
            }
            g.drawImage(MahjongGame.otherImages.image, id, id2, 4 | Graphics.BOTTOM);
        }
        if (flashFrame >= 3 && flashFrame <= 5) {
            if (!flashAlt) {
                MahjongGame.otherImages.getImageById(7);
            } else {
                MahjongGame.otherImages.getImageById(6);
            }
            g.drawImage(MahjongGame.otherImages.image, id, id2, 4 | Graphics.BOTTOM);
            if (flashFrame == 5) {
                flashFrame = 0;
            }
        }
        // While blinkFrames is nonzero, flashFrame is pinned at 4, so the 3..5 images are used and
        // swap each frame through flashAlt. blinkFrames drops once every 10 calls, so a value of
        // 10 lasts about 100 frames.
        if (blinkFrames != 0) {
            // Runs once only, because showLinkTip and linkTipArmed are cleared here.
            if (showLinkTip && (MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 10)) {
                if (linkTipArmed) {
                    requestState(10);
                    subState = 4;
                    showLinkTip = false;
                    linkTipArmed = false;
                    saveSettings();
                }
            }
            flashFrame = 4;
            blinkFrameTicks++;
            if (blinkFrameTicks % 10 == 1) {
                blinkFrames--;
            }
            flashAlt = !flashAlt;
        } else {
            flashFrame++;
            flashAlt = false;
        }

        g.drawImage(MahjongGame.otherImages.image, id, id2, 4 | Graphics.BOTTOM);
    }

    //绘制
    public void drawPulsing(Graphics g, int c, int r, int c2, int r2) {
        int id = r * 25 + c2 + 12;
        int id2 = c * (60 / 2) + r2 + 15;
        if (pulseFrame >= 0 && pulseFrame <= 2) {
            if (!pulseAlt) {
                MahjongGame.otherImages.getImageById(1);
            } else {
                MahjongGame.otherImages.getImageById(0);
            }
            g.drawImage(MahjongGame.otherImages.image, id, id2, 4 | Graphics.BOTTOM);
        }
        if (pulseFrame >= 3 && pulseFrame <= 5) {
            if (!pulseAlt) {
                MahjongGame.otherImages.getImageById(3);
            } else {
                MahjongGame.otherImages.getImageById(2);
            }
            g.drawImage(MahjongGame.otherImages.image, id, id2, 4 | Graphics.BOTTOM);
            if (pulseFrame == 5) {
                pulseFrame = 0;
            }
        }
        pulseFrame++;
        // aiBlinkFrames is set to 10 when an AI pair is linked; it counts down once every 10 frames,
        // the same as blinkFrames.
        if (aiBlinkFrames != 0) {
            aiBlinkTicks++;
            if (aiBlinkTicks % 10 == 1) {
                aiBlinkFrames--;
            }
            pulseAlt = !pulseAlt;
        } else {
            pulseAlt = false;
        }

        g.drawImage(MahjongGame.otherImages.image, id, id2, 4 | Graphics.BOTTOM);
    }

    //计算AI要移动到的两个方块的位置
    public void computeTargets() {
        PuzzleGrid.hintRow = -1;
        PuzzleGrid.hintCol = -1;
        PuzzleGrid.hintRow2 = -1;
        PuzzleGrid.hintCol2 = -1;

        // 获取提示或备用方案路径
        board.findMove();

        // 重置方块初始点
        firstAiX = -1;
        firstAiY = -1;
        secondAiX = -1;
        secondAiY = -1;

        // 提示方块是否与玩家选中的点重合
        if (PuzzleGrid.hintRow == firstPickX && PuzzleGrid.hintCol == firstPickY) {
            if (board.altHintRow != -1 || board.altHintCol != -1) {
                firstTargetX = board.altHintRow - 1;
                firstTargetY = board.altHintCol - 1;
                secondTargetX = board.altHintRow2 - 1;
                secondTargetY = board.altHintCol2 - 1;
            } else {
                // 备用方案定位
                firstTargetX = PuzzleGrid.hintRow2 - 1;
                firstTargetY = PuzzleGrid.hintCol2 - 1;
                secondTargetX = PuzzleGrid.hintRow - 1;
                secondTargetY = PuzzleGrid.hintCol - 1;
            }
        } else {
            // 主方案定位
            firstTargetX = PuzzleGrid.hintRow - 1;
            firstTargetY = PuzzleGrid.hintCol - 1;
            secondTargetX = PuzzleGrid.hintRow2 - 1;
            secondTargetY = PuzzleGrid.hintCol2 - 1;
        }

        // 重置第一步标志
        aiStep = 0;

        // 选择最近的方块
        if (Math.abs(aiX - firstTargetX) >= Math.abs(aiX - secondTargetX)) {
            firstTargetX = PuzzleGrid.hintRow2 - 1;
            firstTargetY = PuzzleGrid.hintCol2 - 1;
            secondTargetX = PuzzleGrid.hintRow - 1;
            secondTargetY = PuzzleGrid.hintCol - 1;
        }
    }

    public void moveToFirstTarget() {
        if ((aiX - firstTargetX) > 0) {
            // 向左移动
            aiX--;
        } else if ((aiX - firstTargetX) < 0) {
            // 向右移动
            aiX++;
        } else if ((aiX - firstTargetX) == 0) {
            if ((aiY - firstTargetY) > 0) {
                // 向上移动
                aiY--;
            } else if ((aiY - firstTargetY) < 0) {
                // 向下移动
                aiY++;
            } else if ((aiY - firstTargetY) == 0) {
                // 已到达目标点
                aiPickCell(aiX, aiY);
            }
        }
    }

    public void moveToSecondTarget() {
        if ((aiX - secondTargetX) > 0) {
            // 向左移动
            aiX--;
        } else if ((aiX - secondTargetX) < 0) {
            // 向右移动
            aiX++;
        } else if ((aiX - secondTargetX) == 0) {
            if ((aiY - secondTargetY) > 0) {
                // 向上移动
                aiY--;
            } else if ((aiY - secondTargetY) < 0) {
                // 向下移动
                aiY++;
            } else if ((aiY - secondTargetY) == 0) {
                // 已到达目标点
                aiPickCell(aiX, aiY);
            }
        }
    }

    public void updateAi() {
        aiTicks++;
        if (aiTicks % aiDelay == 0) {
            // The targets are stored 0-based, hence the +1. If there is no target (-2: no pair was
            // found) or either target tile has already been cleared, aim again. Before the first
            // aim firstTargetX and secondTargetX are -1, so index 0 is read.
            if (firstTargetX < -1 || board.grid[firstTargetX + 1][firstTargetY + 1] == 0 || board.grid[secondTargetX + 1][secondTargetY + 1] == 0) {
                computeTargets();
            }

            // 状态机移动; with still no pair to aim at, the computer waits
            if (firstTargetX < -1) {
                return;
            } else if (firstAiX == -1 && firstAiY == -1) {
                // 初始状态：移动到第一个目标
                moveToFirstTarget();
            } else if ((firstAiX != -1 && firstAiY != -1) && (secondAiX == -1 && secondAiY == -1)) {
                // 第一个点击后：移动到第二个目标
                moveToSecondTarget();
            }
        }
    }

    public void sendPick(int yHint, int t, int hintType) {
        String resultText = "";
        // 生成提示文本并发送
        String coordStr = textFormatter.pairToString(yHint, t);
        switch (hintType) {
            case 0:
                resultText = textFormatter.appendPrefixed(resultText, coordStr, 2);
                break;
            case 1:
                resultText = textFormatter.appendPrefixed(resultText, coordStr, 12);
                break;
            case 2:
                resultText = textFormatter.appendPrefixed(resultText, coordStr, 13);
                break;
            default:
                break;
        }
        MahjongGame.session.sendData(resultText);
    }

    public void onCellTap(int yy, int x) {
        // 检查游戏状态是否允许点击
        if (gameState != 50) {
            return;
        }

        if (firstPickX != -1 || firstPickY != -1) {
            // 已有第一个选中点，选择第二个点
            if (firstPickX != -1 && firstPickY != -1 && secondPickX == -1 && secondPickY == -1) {
                // 获取当前方块值
                int val = board.grid[yy + 1][x + 1];
                if (val == 0) {
                    // 点击空格子，不处理
                    secondPickX = -1;
                    secondPickY = -1;
                } else if (val < 0) {
                    // 点击道具方块
                    firstPickX = yy + 1;
                    firstPickY = x + 1;
                    itemPicked = true;
                    MahjongGame.playEffect(MahjongGame.sfxItem, false);
                    useItem(board.grid[firstPickX][firstPickY], firstPickX, firstPickY, false);
                    secondPickX = -1;
                    secondPickY = -1;
                    return;
                } else {
                    // 点击普通方块，记录第二个点
                    secondPickX = yy + 1;
                    secondPickY = x + 1;
                    MahjongGame.playEffect(MahjongGame.sfxClick, false);
                }
            }
        } else {
            // 选择第一个点（不能与AI的第一个选中点相同）
            if (yy + 1 != firstAiX || x + 1 != firstAiY) {
                firstPickBouncing = true;
                // 设置当前选中点
                firstPickX = yy + 1;
                firstPickY = x + 1;

                // 检查点击位置是否为空格子
                if (board.grid[firstPickX][firstPickY] == 0) {
                    firstPickX = -1;
                    firstPickY = -1;
                } else {
                    MahjongGame.playEffect(MahjongGame.sfxClick, false);
                    // 检查是否为道具方块
                    if (board.grid[firstPickX][firstPickY] < 0) {
                        itemPicked = true;
                        MahjongGame.playEffect(MahjongGame.sfxItem, false);
                        useItem(board.grid[firstPickX][firstPickY], firstPickX, firstPickY, false);
                        return;
                    }
                }
            }
        }

        // 选择方块
        if (MahjongGame.currentMenu != 12) {
            resolveSelection();
        } else if (MahjongGame.currentMenu == 12) {
            if (isHost) {
                resolveSelection();
            }
        }
    }

    public void resolveSelection() {//把两个点编码后交给寻路
        // 处理点击相同点的情况
        if (firstPickX == secondPickX && firstPickY == secondPickY && secondPickX != -1 && secondPickY != -1) {
            firstPickX = -1;
            firstPickY = -1;
            secondPickX = -1;
            secondPickY = -1;
            MahjongGame.playEffect(MahjongGame.sfxClick, false);
            return;
        }

        // 存储坐标
        if ((firstPickKey == -1 && firstPickX != -1 && firstPickY != -1) || (secondPickKey == -1 && secondPickX != -1 && secondPickY != -1)) {
            // Packs a cell as row | col << 7, so each part must stay in 0..127; findPath gets them
            // back with & 127 and >> 7. Example: row 3, col 5 gives 3 | 640 = 643. An unset point
            // (-1) packs to -1, so the both-chosen check below stays false.
            firstPickKey = (firstPickX | (firstPickY << 7));
            secondPickKey = (secondPickX | (secondPickY << 7));
        }

        // 如果两个点都已选择，开始寻路
        if (firstPickKey != -1 && secondPickKey != -1) {
            // 尝试找到路径
            pathResult = board.findPath(firstPickKey & 127, (firstPickKey >> 7) & 127, secondPickKey & 127, (secondPickKey >> 7) & 127);
            if (pathResult == -1) {
                // 路径未找到
                lastCellX = firstPickX;
                closedCount = firstPickY;
                if (board.grid[firstPickX][firstPickY] == board.grid[secondPickX][secondPickY]) {
                    MahjongGame.playEffect(MahjongGame.sfxCannotLink, false);
                }
                // 切换点状态
                firstPickX = secondPickX;
                firstPickY = secondPickY;
                firstPickBouncing = true;
                secondPickX = -1;
                secondPickY = -1;
                secondPickKey = firstPickKey = -1;
            } else {
                // 路径找到
                clearFlags();
                if (MahjongGame.currentMenu == 12) {
                    if (isHost) {
                        requestState(51);
                    }
                } else {
                    requestState(51);
                }
                // 重置状态
                firstPickBouncing = false;
                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                // idleTicks is capped at 0 after the +4, while clockIconY always drops by 4.
                idleTicks += 4;
                clockIconY -= 4;
                if (idleTicks > 0) idleTicks = 0;
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12)
                    blinkFrames = 10;

                // 更新显示位置
                cursorX = secondPickX * 25 + offsetX - 12;
                cursorY = secondPickY * (60 / 2) + offsetY - 15;

                // 边界处理
                if (cursorX - 70 < 5) cursorX = 70 + 10;
                int clippedScreenHeight = 0;
                if (MahjongGame.currentMenu == 10) {
                    clippedScreenHeight = 320;
                } else {
                    clippedScreenHeight = screenHeight;
                }
                if (cursorY + 30 + 3 >= clippedScreenHeight - 20) {
                    cursorY = clippedScreenHeight - 30 - 3 - 40;
                }
            }
        }
    }

    public void aiPickCell(int xx, int yy) {
        // 检查游戏状态是否允许
        if (gameState != 50) {
            return;
        }

        // 清除标志位
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                tileOffsetY[i + 1][j + 1] = 0;
            }
        }

        // 初始选择状态（firstAiX == -1 && firstAiY == -1）
        if (firstAiX == -1 && firstAiY == -1) {
            // 检查是否与玩家选中的点相同
            if (xx + 1 == firstPickX && yy + 1 == firstPickY) {
                firstTargetX = board.altHintRow - 1;
                firstTargetY = board.altHintCol - 1;
                secondTargetX = board.altHintRow2 - 1;
                secondTargetY = board.altHintCol2 - 1;

                // 重置 AI 相关标记
                aiPathKey2 = -1;
                aiPathKey1 = -1;
            } else {
                showAiPick = true;
                firstAiX = xx + 1;
                firstAiY = yy + 1;

                if (board.grid[firstAiX][firstAiY] == 0) {
                    // 点击空格子
                    firstAiX = -1;
                    firstAiY = -1;
                    aiPathKey1 = -1;
                    aiPathKey2 = -1;
                    computeTargets();
                    moveToFirstTarget();
                } else {
                    try {
                        if (board.grid[firstAiX][firstAiY] < 0) {
                            // 道具方块
                            itemPicked = true;
                            aiFlag = false;
                            useItem(board.grid[firstAiX][firstAiY], firstAiX, firstAiY, true);
                        }
                    } catch (Exception e) {
                        // 异常处理
                        firstAiX = -1;
                        firstAiY = -1;
                        aiPathKey1 = -1;
                        aiPathKey2 = -1;
                        computeTargets();
                        moveToFirstTarget();
                        System.out.print("AI点击1判断是否道具时出错");
                        // 继续流程，不中断游戏
                    }
                }
            }
        } else if (secondAiX == -1 && secondAiY == -1) {
            // 第二个点（secondAiX, secondAiY）
            secondAiX = xx + 1;
            secondAiY = yy + 1;
            if (board.grid[secondAiX][secondAiY] == 0) {
                secondAiX = -1;
                secondAiY = -1;
                aiPathKey1 = -1;
                aiPathKey2 = -1;
                computeTargets();
                moveToFirstTarget();
            }
        }
        resolveAiPath();
    }

    public void resolveAiPath() {
        // 解析路径
        if ((aiPathKey1 == -1 && firstAiX != -1 && firstAiY != -1) || (aiPathKey2 == -1 && secondAiX != -1 && secondAiY != -1)) {
            // Same 7-bit packing as in resolveSelection; while secondAiX is -1 the second key
            // stays -1.
            aiPathKey1 = firstAiX | (firstAiY << 7);
            aiPathKey2 = (secondAiX | (secondAiY << 7));
        }

        if (aiPathKey1 != -1 && aiPathKey2 != -1) {
            aiPathResult = board.findPath(aiPathKey1 & 127, (aiPathKey1 >> 7) & 127, aiPathKey2 & 127, (aiPathKey2 >> 7) & 127);

            if (aiPathResult == -1) {
                // 路径未找到
                if (MahjongGame.currentMenu != 12) {
                    showAiPick = true;
                    // 销毁第二个可连接点
                    secondAiX = -1;
                    secondAiY = -1;
                    aiPathKey1 = -1;
                    aiPathKey2 = -1;
                    System.out.println("lanya");
                    computeTargets();
                } else {
                    if (board.grid[firstAiX][firstAiY] == board.grid[secondAiX][secondAiY]) {
                        MahjongGame.playEffect(MahjongGame.sfxCannotLink, false);
                    }
                    firstAiX = secondAiX;
                    firstAiY = secondAiY;
                    showAiPick = true;
                    secondAiX = -1;
                    secondAiY = -1;
                    aiPathKey2 = -1;
                    aiPathKey1 = -1;
                }
            } else {
                // 路径找到
                showAiPick = false;
                if (aiBlinkFrames > 0) {
                    moveRepeat++;
                } else {
                    moveRepeat = 0;
                    aiBlinkTicks = 0;
                }

                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12) {
                    aiBlinkFrames = 10;
                }

                aiClearing = true;

                if (MahjongGame.currentMenu == 12) {
                    if (isHost) {
                        String resultText = "";
                        String coordStr = textFormatter.intToString(0);
                        resultText = textFormatter.appendPrefixed(resultText, coordStr, 3);
                        MahjongGame.session.sendData(resultText);
                    }
                }
                // 进入状态机处理
                requestState(74);
            }
        }

        // 发送提示
        if ((MahjongGame.currentMenu == 12) && isHost) {
            if (firstAiX != -1 && firstAiY != -1) {
                sendPick(firstAiX, firstAiY, 1);
            } else {
                sendPick(-1, -1, 1);
            }

            if (secondAiX != -1 && secondAiY != -1) {
                sendPick(secondAiX, secondAiY, 2);
            } else {
                sendPick(-1, -1, 2);
            }
        }
    }

    //光标：绘制
    public void animateClear(Graphics g, int idx, int t, int t2, int t3) {
        int i2 = -400;
        int j2 = -400;
        if (!itemPicked) {
            if (!(idx == -1) && !(t == -1)) {
                i2 = t2 * 25 + offsetX - 12;
                j2 = t3 * (60 / 2) + offsetY - 15;
            }
        } else {
            i2 = idx * 25 + offsetX - 12;
            j2 = t * (60 / 2) + offsetY - 15;
        }
        drawClearFrame(g, i2, j2, 0);//绘制动画帧
    }




    public static int animType = 0;

    private int pending_row = -1;
    private int pending_column = -1;
    private int screenShiftValue = 0;

    public int[][] board0 = null;

    int offs_x  = 0;
    int offs_y  = 0;

    public int cx = -1;
    public int cy = -1;


    public int list_start = -1;
    public int list_end = -1;


    /**
     * clearedX and clearedY are read as pairs for the first comboCount2 entries, so both need at
     * least that many. clearedX sets the horizontal position and clearedY the vertical.
     */
    public int[] clearedX = null;
    public int[] clearedY = null;

    public boolean dirty = false;
    public boolean[][] marked = null;


    int spreadX = 0;
    int spreadY = 0;

    // clearFrame steps through the frames of the clear animation; afterwards clearPhase runs the follow-up logic
    public void drawClearFrame(Graphics g, int sx, int sy, int transform){
        int rect_width  = 25;
        int rect_height = 30;
        // off-screen position used to hide the particles in the last frames
        int hiddenX     = -400;
        int hiddenY     = -400;
        int anchor      = Graphics.HCENTER | Graphics.VCENTER;
        int upcolor     = 0xFFFF18;
        int rightcolor  = 0x4AFF08;
        int downcolor   = 0x29BEFF;

        // Only frame 0 changes the board: it clears, scores and collapses. Frames 1 to 7 only
        // draw, so clearFrame must start at 0 or the round is never scored.
        if(clearPhase == 0){
            if(clearFrame == 0){
                if(MahjongGame.currentMenu == 10){
                    if(dirty){
                        for(int y = 0; y < rows; y++)
                            for(int x = 0; x < columns; x++)
                                if (marked[y + 1][x + 1]) {
                                    board.grid[y + 1][x + 1] = 0;
                                    marked[y + 1][x + 1] = false;
                                }
                    }
                    scoreRound(false);
                    shiftDown(g, board.grid, secondPickX, secondPickY);
                } else if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12){
                    if(gameState == 52){
                        scoreRound(false);
                        // fallDirection 1 to 4 picks the collapse direction. Any other value scores the
                        // round but leaves the grid as it is.
                        switch (fallDirection) {
                            case 1: shiftDown(g, board.grid, secondPickX, secondPickY); break;
                            case 2: shiftUp(g, board.grid, secondPickY, secondPickY); break;
                            case 3: shiftLeft(g, board.grid, secondPickY, secondPickY); break;
                            case 4: shiftRight(g, board.grid, secondPickY, secondPickY); break;
                            default: break;
                        }
                    } else if(gameState == 73){
                        // Here the round is scored with true, and the collapse runs over
                        // secondAiX and secondAiY. In these menus a gameState other than 52 or 73
                        // neither scores nor collapses.
                        scoreRound(true);
                        switch (fallDirection) {
                            case 1: shiftDown(g, board.grid, secondAiX, secondAiY); break;
                            case 2: shiftUp(g, board.grid, secondAiY, secondAiY); break;
                            case 3: shiftLeft(g, board.grid, secondAiY, secondAiY); break;
                            case 4: shiftRight(g, board.grid, secondAiY, secondAiY); break;
                            default: break;
                        }
                    }
                }
                // Menus 21 and 12 never show the bonus; the same test guards it in every frame.
                // Its y is sy - clearFrame - 38, so it climbs one pixel per frame, from sy-38 here
                // to sy-44 in frame 6.
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12) drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                MahjongGame.otherImages.getImageById(9);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImage(10, (byte) -1, 70);
                g.drawImage(MahjongGame.otherImages.image, sx,                                sy, anchor);
                // Every frame before 7 ends by advancing clearFrame, so each call draws exactly one
                // frame of the sequence.
                clearFrame++;
            }else if(clearFrame == 1){
                for (int i = 0; i < comboCount2; i++) {
                    // A cell index is scaled by 25 across and 30 down. The -12 and -15 are
                    // rect_width/2 and rect_height/2 rounded down. For example, clearedX[i] 3 and
                    // clearedY[i] 2 with both offsets 0 give x 63 and y 45.
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - rect_width/2, y + spreadY + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + spreadX + rect_width/2, y + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX + 10, y + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + spreadX + 10, y + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX, y + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - spreadX - 15, y + spreadY + rect_height/2, 3, 3);
                    g.fillRect(x - spreadX - 20, y + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - 10, y + spreadY - 10, anchor);
                }
                MahjongGame.otherImages.getImageById(13);
                // Image 13 is drawn at sy - clearFrame, which is sy-1 here because clearFrame is
                // still 1.
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy - clearFrame, anchor);
                MahjongGame.otherImages.getImage(10, (byte) -1, 70);
                g.drawImage(MahjongGame.otherImages.image, sx,                                sy, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus +"";
                    // This keeps bns.length()*19 pixels free to the left of sx. For example, a
                    // bonus of 1500 has 4 digits, so an sx below 76 is raised to 76. The new sx
                    // only moves the number, since everything drawn after it uses cell positions
                    // or cursorX and cursorY.
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                }
                for (int i = 0; i < comboCount2; i++) {
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - rect_width/2, y + spreadY + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + spreadX + rect_width/2, y + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX + 10, y + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + spreadX + 10, y + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX, y + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - spreadX - 15, y + spreadY + rect_height/2, 3, 3);
                    g.fillRect(x - spreadX - 20, y + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - 10, y + spreadY - 10, anchor);
                }
                // The big number is hidden in menus 21 and 12 and once boardFull is set. Over
                // frames 1 to 7 its y steps through cy, cy+20, cy+10, cy+20, cy+15, cy+20 and
                // cy+20.
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY);
                clearFrame++;
            }else if(clearFrame == 2){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImage(10, (byte) -1, 50);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);

                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                }

                for (int i = 0; i < comboCount2; i++) {
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - rect_width/2, y + spreadY + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + spreadX + rect_width/2, y + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX + 10, y + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + spreadX + 10, y + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX, y + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - spreadX - 15, y + spreadY + rect_height/2, 3, 3);
                    g.fillRect(x - spreadX - 20, y + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - 10, y + spreadY - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY+20);
                clearFrame++;
            }else if(clearFrame == 3){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy-10, anchor);
                MahjongGame.otherImages.getImage(11, (byte) -1, 50);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                }

                // spreadX grows by 5 in each of frames 3 to 6 (20 in all), and spreadY grows by 5 in
                // frames 5 and 6 (10 in all), which spreads the particles apart. This method only
                // ever adds to them.
                spreadX += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - rect_width/2, y + spreadY + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + spreadX + rect_width/2, y + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX + 10, y + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + spreadX + 10, y + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + spreadX, y + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - spreadX - 15, y + spreadY + rect_height/2, 3, 3);
                    g.fillRect(x - spreadX - 20, y + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - spreadX - 10, y + spreadY - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY+10);
                clearFrame++;
            }else if(clearFrame == 4){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy-10, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                }
                spreadX += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - spreadX - rect_width/2, hiddenY + spreadY + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(hiddenX + spreadX + rect_width/2, hiddenY + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + spreadX + 10, hiddenY + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(hiddenX + spreadX + 10, hiddenY + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + spreadX, hiddenY + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(hiddenX - spreadX - 15, hiddenY + spreadY + rect_height/2, 3, 3);
                    g.fillRect(hiddenX - spreadX - 20, hiddenY + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - spreadX - 10, hiddenY + spreadY - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY+20);
                clearFrame++;
            }else if(clearFrame == 5){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,   sy-20, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                }
                spreadX += 5;
                spreadY += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    g.setColor(upcolor);
                    g.fillRect(hiddenX + spreadX + rect_width/2, hiddenY + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + spreadX + 10, hiddenY + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(hiddenX + spreadX + 10, hiddenY + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + spreadX, hiddenY + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(hiddenX - spreadX - 15, hiddenY + spreadY + rect_height/2, 3, 3);
                    g.fillRect(hiddenX - spreadX - 20, hiddenY + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - spreadX - 10, hiddenY + spreadY - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY+15);
                clearFrame++;
            }else if(clearFrame == 6){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy+30, anchor);
                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,   sy-10, anchor);

                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - clearFrame - 33 - 5, 100);
                }
                spreadX += 5;
                spreadY += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = clearedX[i] * 25 + offsetX - 12;
                    int y = clearedY[i] * 30 + offsetY - 15;
                    g.setColor(upcolor);
                    g.fillRect(hiddenX + spreadX + rect_width/2, hiddenY + spreadY - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + spreadX + 10, hiddenY + spreadY + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(hiddenX + spreadX + 10, hiddenY + spreadY - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + spreadX, hiddenY + spreadY, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(hiddenX - spreadX - 15, hiddenY + spreadY + rect_height/2, 3, 3);
                    g.fillRect(hiddenX - spreadX - 20, hiddenY + spreadY - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - spreadX - 10, hiddenY + spreadY - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY+20);
                clearFrame++;
            }else if(clearFrame == 7){
                if (MahjongGame.currentMenu != 21 && !boardFull && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cursorX, cursorY+20);

                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,   sy+30, anchor);

                // Frame 7 does not advance clearFrame. It sets clearPhase to 1 instead, so this
                // frame is drawn exactly once, and later calls skip all drawing while clearPhase
                // stays 1.
                clearPhase = 1;
            }
        }else if(clearPhase == 1){
            // This runs on every call while clearPhase is 1. Menu 12 checks the result instead of
            // running updateLogic.
            copyBoardGrid();
            if (MahjongGame.currentMenu != 12) updateLogic();
            else checkResult();
        }
    }

    // ── 棋盘尺寸 ──
    public static int boardOption = 0;
    public static BinFile binFile;




    // ── 屏幕/绘制 ──
    public boolean         ready     = false;

    // ── 资源 ──
    Image backgroundImage = null;
    Image backImage;
    Image bonusImage;

    // ── 特效 ──
    int[][] starX = new int[80][4];
    int[][] starY = new int[80][4];
    int cellIndex      = 0;
    int[][] starSpread = new int[80][4];

    public int          tickInterval      = 0;
    public int             bgShift      = 0;
    public int             backColor      = 0;

    Image stageImage     = null; // 按关卡加载的底图
    public int cloudFrame      = 0;
    public int birdFrame      = 0;
    public int bannerX     = 0;
    public int bannerY     = 0;
    public int bannerStep      = 0;
    public int bannerLoops      = 0;
    public int clearedCount        = 0;


    // ═══════════════════════════════════════════════════════════════════════════
    // 结算 / 图像加载
    // ═══════════════════════════════════════════════════════════════════════════

    /** AI 模式结算：判断胜负 */
    public void checkResult() {
        if (isHost) {
            if (isBoardEmpty()) {
                if (pairCount - aiScore > 0) {
                    loadImages();
                    String text = this.textFormatter.appendPrefixed("", "w", 15);
                    game.session.sendData(text);
                    requestState(4);
                } else if (pairCount - aiScore < 0) {
                    String text = this.textFormatter.appendPrefixed("", "l", 15);
                    game.session.sendData(text);
                    requestState(5);
                } else if (pairCount == aiScore) {
                    String text = this.textFormatter.appendPrefixed("", "l", 15);
                    game.session.sendData(text);
                    requestState(4);
                }
            } else {
                requestState(50);
            }
        } else {
            requestState(50);
        }
        // aiClearing picks which side's selection is cleared.
        if (!aiClearing) { resetSelection(); }
        else                    { resetAiSelection();      }
    }

    /** 重置 AI 选区 */
    public void resetAiSelection() {
        for (int i = 0; i < clearedCount; i++) {
            if (firstPickX == clearedX[i] && firstPickY == clearedY[i]) {
                System.out.println("AI重复");
                firstPickX = -1; firstPickY = -1; secondPickX = -1; secondPickY = -1;
                firstPickKey = -1; secondPickKey = -1;
            }
        }
        firstAiX = -1; firstAiY = -1; secondAiX = -1; secondAiY = -1;
        aiPathKey1 = -1; aiPathKey2 = -1; aiPathResult = -1;
        aiClearing = false; clearPhase = 0; clearedCount = 0;
        spreadX = 0; spreadY = 0;
        clearFrame = 0; itemPicked = false;
        // clearedCount is already 0 when computeTargets runs.
        computeTargets(); clearFlags(); blinkTicks = 0;
    }

    /** 重置普通选区 */
    public void resetSelection() {
        for (int i = 0; i < clearedCount; i++) {
            if (firstAiX == clearedX[i] && firstAiY == clearedY[i]) {
                System.out.println("重复 ");
                firstAiX = -1; firstAiY = -1; secondAiX = -1; secondAiY = -1;
                aiPathKey1 = -1; aiPathKey2 = -1; computeTargets();
            }
        }
        clearedCount = 0; spreadX = 0; spreadY = 0; losses = 0;
        clearFrame = 0; clearPhase = 0;
        firstPickX = -1; firstPickY = -1; secondPickX = -1; secondPickY = -1;
        firstPickKey = -1; secondPickKey = -1;
        itemPicked = false; clearFlags(); blinkTicks = 0;
    }

    /** 加载结算用图片 */
    private void loadImages() {
        bannerImage = ImageFader.fade(game.anotherImages.getImageById(13), 30);
        floorImage      = game.anotherImages.getImageById(0);
        overlayImage     = SpriteGroup.sharedResource.getImage(107, (byte)-1, 20);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 各界面绘制
    // ═══════════════════════════════════════════════════════════════════════════

    /** 按当前菜单绘制游戏界面，菜单 10 时绘制菜单界面 */
    private void drawHud(Graphics g) {
        // Menus 9, 21 and 12 are the play screens. Menu 10 also clears boardFull before the menu
        // is painted.
        if (game.currentMenu == 9 || game.currentMenu == 21 || game.currentMenu == 12) {
            paintStageA(g, screenWidth, screenHeight);
        }
        if (game.currentMenu == 10) { boardFull = false; paintMenu(g); }
    }

    /** 按当前菜单绘制游戏叠加层 */
    private void drawOverlay(Graphics g) {
        if (game.currentMenu==9 || game.currentMenu==21 || game.currentMenu==12) {
            paintStageB(g, screenWidth, screenHeight);
        }
    }

    /** 初始化随机星星位置 */
    private void initRandomSprites() {
        random = new Random();
        for (int r = 0; r < 80; r++) {
            for (int c = 0; c < 4; c++) {
                if (game.currentMenu == 9 || game.currentMenu == 12) {
                    starX[r][c] = random.nextInt(480);
                    starY[r][c] = random.nextInt(240);
                } else {
                    starX[r][c] = random.nextInt(240);
                    starY[r][c] = random.nextInt(480);
                }
                starSpread[r][c] = random.nextInt(random.nextInt(30) + 5);
            }
        }
    }

    /** 绘制游戏界面：底图、边框、计时条与关卡数字 */
    private void drawGame(Graphics g) {
        g.setColor(0x000000); g.fillRect(0, 0, screenWidth, screenHeight);
        if (stageImage == null) {
            try { stageImage = Image.createImage("/jd_base" + (stageIndex+1) + ".ag"); }
            catch (IOException e) { e.printStackTrace(); }
        }
        g.drawImage(stageImage, 3, 18, Graphics.LEFT | Graphics.TOP);
        MahjongGame.fillRect(0, 0, screenWidth, screenHeight, backColor, 170 + bgShift);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFBE5A);
        g.fillRect(0, 0, screenWidth, 18);            // 顶部边框
        g.fillRect(0, screenHeight-7, screenWidth, 7); // 底部边框
        g.fillRect(0, 0, 3, screenHeight);             // 左边框
        g.fillRect(screenWidth-3, 0, 3, screenHeight); // 右边框

        // While clockIconY is negative the icon climbs back 2 px per frame. clockFrame = 6 selects
        // image 42 for this frame, and the wrap on the increment below sends it back to 0.
        if (clockIconY < 0) { clockIconY += 2; clockFrame = 6; clockBlink = !clockBlink; }
        // Past 102 elapsed ticks the icon flips every frame. Otherwise clockBlink is forced false,
        // which overrides the toggle on the line above.
        if (-idleTicks > 102) { clockBlink = !clockBlink; } else { clockBlink = false; }
        if (clockBlink) { game.otherImages.getImageById(19); }
        else         { game.otherImages.getImageById(18); }
        g.drawImage(game.otherImages.image, 8, 9, Graphics.LEFT | Graphics.VCENTER);
        game.otherImages.getImageById(16);
        g.drawImage(game.otherImages.image, 0, 0, Graphics.LEFT | Graphics.TOP);

        if (gameState == 50) {
            if (!timeFrozen) {
                timerFrames++;
                // tickInterval must be non-zero here, since % by zero throws ArithmeticException.
                // The timer ticks on frames where timerFrames % tickInterval == 1, e.g. interval 20
                // gives frames 1, 21, 41. An interval of 1 never ticks.
                if (timerFrames % tickInterval == 1) {
                    clockBlink = false; idleTicks--;
                    if (-idleTicks >= 120) { saveScores(); requestState(5); }
                }
            } else {
                // The timer is frozen in debug mode. The mode ends after 200 frames, when frozenFrames /
                // 200 reaches 1.
                frozenFrames++;
                if (frozenFrames / 200 == 1) { timeFrozen = false; frozenFrames = 0; }
            }
        }

        for (int i = 0; i < -idleTicks / 8 + 1; i++) {
            g.setColor(0xC9C7C7); g.fillRect((167 - i * 8) + 1, 6, 6, 7);
        }
        // clockFrame cycles 0..4, so the ids shown are 39, 39, 40, 40, 41.
        game.otherImages.getImageById(39 + clockFrame / 2);
        clockFrame++; if (clockFrame > 4) clockFrame = 0;
        g.drawImage(game.otherImages.image, 175 + idleTicks, clockIconY, Graphics.RIGHT | Graphics.TOP);
        game.otherImages.getImageById(17);
        g.drawImage(game.otherImages.image, 177, 9, Graphics.VCENTER | Graphics.LEFT);
        drawNumber(g, score, screenWidth - 3 - 16 - 4 - 8 - 20, 3);

        game.setViewport(screenWidth, screenHeight - 20);
        game.setCamera(screenWidth, 0);
        game.otherImages.getImageById(34);
        MahjongGame.drawRegion(g, game.otherImages.image, screenWidth-3-16-4, 9,  8*(stageIndex+1), 0, 8, 11, Graphics.VCENTER | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        MahjongGame.drawRegion(g, game.otherImages.image, screenWidth-3-8-2, 9, 80, 0, 8, 11, Graphics.VCENTER | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        MahjongGame.drawRegion(g, game.otherImages.image, screenWidth-3, 9, 8*fallDirection, 0, 8, 11, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // ── 数字渲染 ──

    /** 绘制小数字，从个位起向左绘制 */
    public void drawNumber(Graphics g, int value, int x, int y) {
        game.otherImages.getImageById(34);
        if (value == 0) {
            MahjongGame.drawRegion(g, game.otherImages.image, x, y, 0, 0, 8, 11, Graphics.TOP | Graphics.LEFT);
        } else {
            while (value > 0) {
                MahjongGame.drawRegion(g, game.otherImages.image, x, y, (value%10)*8, 0, 8, 11, Graphics.TOP | Graphics.LEFT);
                value /= 10; x -= 9;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 绘制大数字，从个位起向左绘制 */
    public void drawBigNumber(Graphics g, int value, int x, int y) {
        // Nothing is drawn while aiClearing or for values of 0 or below. Digits are 21 px wide
        // with no gap. Image 12 then goes right-aligned just past the last, leftmost digit.
        if (!aiClearing && value != 0) {
            while (value > 0) {
                game.anotherImages.getImageById(7);
                MahjongGame.drawRegion(GameCanvas.screenGraphics, game.anotherImages.image, x, y,
                        (value%10)*21, 0, 21, 36, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                value /= 10; x -= 21;
            }
            if (game.currentMenu == 10) { g.setClip(0, 0, 0xF0, 0x140); }
            else if (game.currentMenu==9 || game.currentMenu==21) { g.setClip(0,0,screenWidth,screenHeight); }
            else if (game.currentMenu == 12) { g.setClip(0, 0, screenWidth, screenHeight); }
            game.anotherImages.getImageById(12);
            g.drawImage(game.anotherImages.image, x+10, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // ── 三连匹配检测 ──
    public boolean findMatches() {
        dirty = false;
        for (int i = 1; i < rows+1; i++) {
            for (int j = 1; j < columns+1; j++) {
                for (int k = 0; k < clearedCount; k++) {
                    // 沿第一维三格相同
                    if (board.grid[i][j] == board.grid[i+1][j]
                        && board.grid[i-1][j] == board.grid[i][j]
                        && board.grid[i][j] > 0 && j <= clearedY[k]+1) {
                        boolean[] cur = marked[i]; boolean[] dn = marked[i+1];
                        marked[i-1][j] = true; dn[j] = true; cur[j] = true; dirty = true;
                    }
                    // 已标记的格子沿第二维扩展到相同的相邻格
                    if (marked[i][j]) {
                        if (board.grid[i][j+1] == board.grid[i][j]) marked[i][j+1] = true;
                        if (board.grid[i][j] == board.grid[i][j-1]) marked[i][j-1] = true;
                    }
                    // 沿第二维三格相同
                    if (board.grid[i][j] == board.grid[i][j+1]
                        && board.grid[i][j-1] == board.grid[i][j]
                        && board.grid[i][j] > 0 && i == clearedX[k]) {
                        boolean[] m1 = marked[i]; boolean[] m2 = marked[i];
                        marked[i][j-1] = true; m2[j+1] = true; m1[j] = true; dirty = true;
                    }
                    // 已标记的格子沿第一维扩展到相同的相邻格
                    if (marked[i][j]) {
                        if (board.grid[i+1][j] == board.grid[i][j]) marked[i+1][j] = true;
                        if (board.grid[i-1][j] == board.grid[i][j]) marked[i-1][j] = true;
                    }
                }
            }
        }
        return dirty;
    }

    /** 绘制对战界面：底图、边框与双方分数 */
    public void drawHeader(Graphics g) {
        g.setColor(0x000000); g.fillRect(0, 0, screenWidth, screenHeight);
        if (stageImage == null) {
            try { stageImage = Image.createImage("/jd_base" + (stageIndex+1) + ".ag"); }
            catch (IOException e) { e.printStackTrace(); }
        }
        g.drawImage(stageImage, 3, 18, Graphics.LEFT | Graphics.TOP);
        MahjongGame.fillRect(0, 0, screenWidth, screenHeight, backColor, 170 + bgShift);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFBE5A);
        g.fillRect(0, 0, screenWidth, 18);
        g.fillRect(0, screenHeight-7, screenWidth, 7);
        g.fillRect(0, 0, 3, screenHeight);
        g.fillRect(screenWidth-3, 0, 3, screenHeight);

        if (game.currentMenu == 12) {
            // In menu 12 the portraits and scores swap sides with isHost. pairCount sits 50 px
            // left of centre when isHost is set.
            if (isHost) {
                game.anotherImages.getImageById(11);
                g.drawImage(game.anotherImages.image, 0, 0, Graphics.LEFT | Graphics.TOP);
                game.anotherImages.getImageById(10);
                g.drawImage(game.anotherImages.image, screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
            } else {
                game.anotherImages.getImageById(10);
                g.drawImage(game.anotherImages.image, 0, 0, Graphics.LEFT | Graphics.TOP);
                game.anotherImages.getImageById(11);
                g.drawImage(game.anotherImages.image, screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
            }
        } else {
            game.anotherImages.getImageById(11);
            g.drawImage(game.anotherImages.image, 0, 0, Graphics.LEFT | Graphics.TOP);
            game.anotherImages.getImageById(9);
            g.drawImage(game.anotherImages.image, screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        }
        game.anotherImages.getImageById(39);
        g.drawImage(game.anotherImages.image, screenWidth/2, 16, Graphics.BOTTOM | Graphics.HCENTER);

        if (game.currentMenu == 12) {
            if (isHost) {
                drawSmallNumber(g, pairCount, screenWidth/2 - 42 - 8, 2);
                drawSmallNumber(g, aiScore, screenWidth/2 + 42 + 8, 2);
            } else {
                drawSmallNumber(g, aiScore, screenWidth/2 - 42 - 8, 2);
                drawSmallNumber(g, pairCount, screenWidth/2 + 42 + 8, 2);
            }
        } else {
            drawSmallNumber(g, pairCount, screenWidth/2 - 42 - 8, 2);
            drawSmallNumber(g, aiScore, screenWidth/2 + 42 + 8, 2);
        }
        game.setViewport(screenWidth, screenHeight - 20);
        game.setCamera(screenWidth, 0);
    }

    // ── 场景动画 ──
    private void drawCloudScene(Graphics g) {
        game.otherImages.getImageById(23);
        g.drawImage(game.otherImages.image, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (this.gameState == 50) {
            timerFrames++;
            if (timerFrames % 20 == 1) { idleTicks--; }
        }
        game.anotherImages.getImageById(1);
        g.drawImage(game.anotherImages.image, 0xD5, 0x2B, Graphics.HCENTER | Graphics.VCENTER);
        if (this.gameState == 50) {
            cloudFrame++;
            if (cloudFrame / 3 > 3) { cloudFrame = 0; }
            if (cloudFrame / 3 < 3) {
                game.anotherImages.getImageById(2 + cloudFrame / 3);
                g.drawImage(game.anotherImages.image, 0xD4, 0x29, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (cloudFrame % 6 == 1) { if (birdFrame == 0) birdFrame = 1; else birdFrame = 0; }
            cloudX -= 2;
        }
        game.anotherImages.getImageById(27 + birdFrame);
        g.drawImage(game.anotherImages.image, 0xE3, 0x74, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < 3; i++) {
            game.anotherImages.getImageById(8);
            if (216 + cloudX + 216 <= 0) cloudX = 0;
            g.drawImage(game.anotherImages.image, i*216+cloudX, 0x140, Graphics.LEFT | Graphics.BOTTOM);
            game.anotherImages.getImageById(5);
            g.drawImage(game.anotherImages.image, i*180+cloudX, 0xE1, Graphics.RIGHT | Graphics.BOTTOM);
            game.anotherImages.getImageById(6);
            g.drawImage(game.anotherImages.image, i*160+cloudX, 0xFE, Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(12, 30, 184, 274);
        g.setColor(0x00); g.fillRect(12, 30, 184, 274);
        for (int i = 0; i < 40; i++) {
            game.otherImages.getImageById(35);
            g.drawImage(game.otherImages.image, starX[i][0]+cellIndex, starY[i][0]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            game.otherImages.getImageById(36);
            g.drawImage(game.otherImages.image, starX[i][1]+starSpread[i][1]+cellIndex, starY[i][1]+starSpread[i][1]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            game.otherImages.getImageById(37);
            g.drawImage(game.otherImages.image, starX[i][2]+starSpread[i][2]+cellIndex, starY[i][2]+starSpread[i][2]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            game.otherImages.getImageById(38);
            g.drawImage(game.otherImages.image, starX[i][3]+starSpread[i][3]+cellIndex, starY[i][3]+starSpread[i][3]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            for (int j = 0; j < 4; j++) {
                starX[i][j]--; starY[i][j]++;
                if (starX[i][j]<0 || starY[i][j]>0x140) {
                    starX[i][j] = random.nextInt(0x1E0);
                    starY[i][j] -= 0x140;
                }
            }
        }
        g.setClip(0, 0, 0xF0, 0x140);
        game.otherImages.getImageById(22);
        g.drawImage(game.otherImages.image, 21, 29, Graphics.LEFT | Graphics.BOTTOM);
        game.otherImages.getImageById(16);
        g.drawImage(game.otherImages.image, 30, 25, Graphics.LEFT | Graphics.BOTTOM);
        game.otherImages.getImageById(32);
        g.drawImage(game.otherImages.image, 50, 29-game.otherImages.getImageById(22).getHeight()/2, Graphics.VCENTER | Graphics.LEFT);
        drawSmallNumber(g, score, 173, 11);
        drawScrollingRow(g);
    }

    /** 绘制滚动横幅贴片 */
    public void drawScrollingRow(Graphics g) {
        for (int i = 0; i < 6; i++) {
            game.otherImages.getImageById(15);
            g.drawImage(game.otherImages.image, i*58-bannerX, 0x140+bannerY, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (gameState == 50) {
            // One cycle is 15 frames: 9 frames of bannerY+1, then 6 frames of bannerY-1, with bannerX
            // rising 4 per frame to 60. On the third frame of case 4, bannerLoops exceeds 2 and
            // everything returns to 0.
            switch (bannerStep/3) {
                case 0: bannerX += 4; bannerY++; bannerStep++; break;
                case 1: bannerX += 4; bannerY++; bannerStep++; break;
                case 2: bannerX += 4; bannerY++; bannerStep++; break;
                case 3: bannerX += 4; bannerY--; bannerStep++; break;
                case 4: bannerX += 4; bannerY--; bannerStep++;
                    if (++bannerLoops > 2) { bannerStep = 0; bannerLoops = 0; bannerX = 0; bannerY = 0; }
                    break;
            }
        }
    }
   public static int boardHeight = 0;
   public static int boardWidth = 0;
   public static int savedHeight = 0;
   public static int savedWidth = 0;
   public static BinFile tileImages;
   public static int[][] savedGrid = null;
   public int[][] spareGrid = null;
   public static int level = 0;
   public long elapsedTime = 0L;
   private int partnerX1 = -1;
   private int partnerY1 = -1;
   private int partnerX2 = -1;
   private int partnerY2 = -1;
   private int partnerKey1 = -1;
   private int partnerKey2 = -1;
   private int streak = 0;
   private int streakCount = 0;
   private int tries = 3;
   private int basePoints = 300;
   private int bonusPoints = 1000;
   private int bonusTime = 15;
   private int bonusCounter = 0;
   private int tickCount = 0;
   public int[][] previousGrid = null;
   public int theme = 0;
   public int roundCount = 3;
   public int step = 0;
   public int direction = 1;
   private int timeUsed = 0;
   public boolean locked = false;
   private static int lastColumn = 0;
   public int stage = 0;
   public boolean noScore = false;
   private int streakScore = 0;
   public int partnerRemoved = 0;
   public int stepDelay = 0;
   public int ownX1 = -1;
   public int ownY1 = -1;
   public int ownX2 = -1;
   public int ownY2 = -1;
   public int ownKey1 = -1;
   public int ownKey2 = -1;
   public int lastPoints = 0;
   public int roundTime = 0;
   public int backgroundColor = 0;
   public int[] removedX = null;
   public int[] removedY = null;
   public int ownRemoved = 0;
   public int removedCount = 0;
   public int tileCount = 0;
   int tileKinds = 0;
   public Image tileSheet = null;
   public GridCodec codec;
   public int[] specialIds = new int[]{-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12};
   public int[][] specials = null;
   public int specialKinds = 12;
   public int specialX = 0;
   public int specialY = 0;
   public int specialRoll = 0;
   public int specialChance = 0;
   public int tileWidth = 0;
   public int tileHeight = 0;
   public Image tileBack;
   public int[][] selectMarks;
   public int[][] tileOffsetX;
   public int extraScore = 0;
   public boolean connected;

   public void scoreRound(boolean byPartner) {
      if(MahjongGame.currentMenu != 12 || this.isHost) {
         this.clearedX = new int[(rows + 2) * (columns + 2)];
         this.clearedY = new int[(rows + 2) * (columns + 2)];
         this.clearedCount = 0;
         int removed = 0;

         for(int x = 0; x < rows; ++x) {
            for(int y = 0; y < columns; ++y) {
               if(this.board.grid[x + 1][y + 1] == 0 && this.board.grid[x + 1][y + 1] != this.previousGrid[x + 1][y + 1]) {
                  if(byPartner) {
                     if(this.partnerX1 == x + 1 && this.partnerY1 == y + 1 || this.partnerX2 == x + 1 && this.partnerY2 == y + 1) {
                        this.partnerX1 = -1;
                        this.partnerY1 = -1;
                        this.partnerX2 = -1;
                        this.partnerY2 = -1;
                        this.partnerKey1 = -1;
                        this.partnerKey2 = -1;
                     }
                  } else if(this.ownX1 == x + 1 && this.ownY1 == y + 1 || this.ownX2 == x + 1 && this.ownY2 == y + 1) {
                     this.ownX1 = -1;
                     this.ownY1 = -1;
                     this.ownX2 = -1;
                     this.ownY2 = -1;
                     this.ownKey1 = -1;
                     this.ownKey2 = -1;
                  }

                  if(this.itemLayer[x + 1][y + 1] != 0) {
                     if(MahjongGame.currentMenu == 12) {
                        if(this.itemLayer[x + 1][y + 1] != -9 && this.itemLayer[x + 1][y + 1] != -10) {
                           this.board.grid[x + 1][y + 1] = this.itemLayer[x + 1][y + 1];
                        }
                     } else {
                        this.board.grid[x + 1][y + 1] = this.itemLayer[x + 1][y + 1];
                     }
                  } else {
                     this.clearedX[this.clearedCount] = x + 1;
                     this.clearedY[this.clearedCount] = y + 1;
                     ++this.clearedCount;
                  }

                  ++removed;
               }

               if(this.board.grid[x + 1][y + 1] > 0) {
                  ++this.tileCount;
               }
            }
         }

         if(MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
            if(byPartner) {
               this.aiScore += removed;
            } else {
               this.pairCount += removed;
               this.lastPoints = removed * 300;
               this.score = this.lastPoints;
            }
         } else if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 10) {
            if(!this.noScore) {
               if(this.streak > 0) {
                  ++this.streakCount;
                  this.lastPoints = 300 * (this.streakCount + 1);
                  this.score += this.lastPoints;
               } else {
                  this.streakCount = 0;
                  this.streakScore = 0;
                  this.lastPoints = 300 * this.clearedCount;
                  this.score += this.lastPoints;
               }
            }
         }
      }

      if(this.isHost) {
         ;
      }

      // In menu 12 only the host (isHost) scores; on the other side the message stays empty and
      // is still sent.
      if(MahjongGame.currentMenu == 12) {
         String message = "";
         if(this.isHost) {
            // board, both removal counts and the removed cells, each under its own tag
            message = this.textFormatter.appendPrefixed(message, this.textFormatter.gridToString(this.board.grid), 1);
            message = this.textFormatter.appendPrefixed(message, this.textFormatter.intToString(this.pairCount), 10);
            message = this.textFormatter.appendPrefixed(message, this.textFormatter.intToString(this.aiScore), 14);
            message = this.textFormatter.appendPrefixed(message, this.textFormatter.bombsToString(this.clearedCount, this.clearedX, this.clearedY), 4);
         }

         MahjongGame.session.sendData(message);
      }

   }

   public void shiftDown(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = 0; index < this.clearedCount; ++index) {
         for(int row = this.clearedY[index]; row > 0; --row) {
            this.board.grid[this.clearedX[index]][row] = this.board.grid[this.clearedX[index]][row - 1];
            if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
               this.itemLayer[this.clearedX[index]][row] = this.itemLayer[this.clearedX[index]][row - 1];
            }
         }
      }

   }

   public void shiftUp(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = this.clearedCount; index > 0; --index) {
         for(int row = this.clearedY[index - 1]; row < columns + 1; ++row) {
            this.board.grid[this.clearedX[index - 1]][row] = this.board.grid[this.clearedX[index - 1]][row + 1];
            if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
               this.itemLayer[this.clearedX[index - 1]][row] = this.itemLayer[this.clearedX[index - 1]][row + 1];
            }
         }
      }

   }

   /**
    * Runs backwards so the rightmost hole in a row is closed first and holes to its left keep
    * their recorded column.
    */
   public void shiftLeft(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = this.clearedCount; index > 0; --index) {
         for(int column = this.clearedX[index - 1]; column < rows + 1; ++column) {
            this.board.grid[column][this.clearedY[index - 1]] = this.board.grid[column + 1][this.clearedY[index - 1]];
            if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
               this.itemLayer[column][this.clearedY[index - 1]] = this.itemLayer[column + 1][this.clearedY[index - 1]];
            }
         }
      }

   }

   public void shiftRight(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = 0; index < this.clearedCount; ++index) {
         for(int column = this.clearedX[index]; column > 0; --column) {
            this.board.grid[column][this.clearedY[index]] = this.board.grid[column - 1][this.clearedY[index]];
            if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
               this.itemLayer[column][this.clearedY[index]] = this.itemLayer[column - 1][this.clearedY[index]];
            }
         }
      }

   }

   public void reset() {
      this.startTime = 0L;
      this.elapsedTime = 0L;
      this.timeUsed = 0;
      this.tickCount = 0;
      this.game.paused = false;
      this.locked = false;
      if(this.game.difficulty == 0) {
         this.roundTime = 15;
         this.specialChance = 2;
      } else {
         this.roundTime = 20;
         this.timeLimit = 120;
         this.specialChance = 3;
      }

      GameCanvas.stopMusic();
      this.score = 0;
      this.extraScore = 0;
      // the pair counts of a round left through the pause menu start again too
      this.pairCount = this.aiScore = 0;
      this.streak = 0;
      this.streakCount = 0;
      this.tries = 3;
      this.basePoints = 300;
      this.bonusPoints = 1000;
      this.bonusTime = 15;
      this.bonusCounter = 0;
      stageIndex = this.game.selectedLevel;
      // Menu choices 0 to 3 map to the fall directions 1 to 4 (fallDirection), and choice 4 maps to 0, no
      // fall. Any other value leaves fallDirection as it was.
      switch(this.game.selectedSpeed) {
      case 0:
         fallDirection = 1;
         break;
      case 1:
         fallDirection = 2;
         break;
      case 2:
         fallDirection = 3;
         break;
      case 3:
         fallDirection = 4;
         break;
      case 4:
         fallDirection = 0;
      }

      this.partnerY1 = -1;
      this.partnerY2 = -1;
      this.partnerX1 = -1;
      this.partnerX2 = -1;

      try {
         tileImages = new BinFile("animal", 11, 2);
      } catch (Exception e) {
         e.printStackTrace();
      }

      tileImages.closeStream();
      this.loadSprites();
   }

   public void loadSprites() {
      this.theme = this.game.selectedTheme;
      switch(this.theme) {
      case 0:
         this.tileWidth = 21;
         this.tileHeight = 21;
         this.tileSheet = tileImages.getImageById(2);
         this.tileBack = tileImages.getImageById(0);
         this.backgroundColor = 9223668;
         break;
      case 1:
         this.tileWidth = 21;
         this.tileHeight = 21;
         this.tileSheet = tileImages.getImageById(7);
         this.tileBack = tileImages.getImageById(8);
         this.backgroundColor = 16038961;
         break;
      case 2:
         this.tileWidth = 21;
         this.tileHeight = 21;
         this.tileSheet = tileImages.getImageById(3);
         this.tileBack = tileImages.getImageById(4);
         this.backgroundColor = 16615832;
         break;
      case 3:
         this.tileWidth = 23;
         this.tileHeight = 28;
         this.tileSheet = tileImages.getImageById(9);
         this.tileBack = tileImages.getImageById(10);
         this.backgroundColor = 7782082;
         break;
      case 4:
         this.tileWidth = 22;
         this.tileHeight = 28;
         this.tileSheet = tileImages.getImageById(5);
         this.tileBack = tileImages.getImageById(6);
         this.backgroundColor = 13800471;
      }

   }

   private void setupBoard() {
      if(MahjongGame.currentMenu != 9 && MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12) {
         if(MahjongGame.currentMenu == 10) {
            savedWidth = -1;
            savedHeight = -1;
            switch(stageIndex) {
            case 0:
               columns = 1;
               rows = 7;
               this.tileKinds = 12;
               this.timeLimit = 70;
               break;
            case 1:
               columns = 1;
               rows = 7;
               this.tileKinds = 12;
               this.timeLimit = 75;
               break;
            case 2:
               columns = 1;
               rows = 7;
               this.tileKinds = 12;
               this.timeLimit = 80;
               break;
            case 3:
               columns = 1;
               rows = 7;
               this.tileKinds = 17;
               this.timeLimit = 85;
               break;
            case 4:
               columns = 1;
               rows = 7;
               this.tileKinds = 23;
               this.timeLimit = 90;
               break;
            case 5:
               columns = 1;
               rows = 7;
               this.tileKinds = 27;
               this.timeLimit = 95;
               break;
            case 6:
               columns = 1;
               rows = 7;
               this.tileKinds = 32;
               this.timeLimit = 100;
               break;
            case 7:
               columns = 1;
               rows = 7;
               this.tileKinds = 36;
               this.timeLimit = 105;
            }

            this.tileOffsetX = new int[rows + 2][columns + 2];
            this.tileOffsetY = new int[rows + 2][columns + 2];
            this.cellX = new int[rows + 2][columns + 2];
            this.cellY = new int[rows + 2][columns + 2];
            this.board = new PuzzleGrid(rows, columns, false);
            this.board.filledCount = this.board.rows * this.board.cols;
            this.board.shuffleWithLimit(this.tileKinds, true);
            this.board.level = 9;
            int left = 12 + (92 - 23 * rows / 2) / 2;
            int top = 304 - 30 * columns;

            for(int x = 0; x < rows + 2; ++x) {
               for(int y = 0; y < columns + 2; ++y) {
                  this.cellX[x][y] = left + x * 25 - 25 - 2 + 12;
                  this.cellY[x][y] = top + y * 30 - 30 - 2 + 15;
                  this.tileOffsetX[x][y] = 0;
                  this.tileOffsetY[x][y] = 0;
               }
            }

            lastColumn = rows - 1;
            this.board.mode = 0;
            this.board.fillFromMasks();
            boardGrid = this.board.grid;
            this.marked = new boolean[rows + 2][columns + 2];

            for(int x = 0; x < rows + 2; ++x) {
               for(int y = 0; y < columns + 2; ++y) {
                  this.marked[x][y] = false;
               }
            }
         }
      } else {
         switch(stageIndex) {
         case 0:
            columns = 6;
            rows = 12;
            this.tileKinds = 20;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 12;
            break;
         case 1:
            columns = 6;
            rows = 12;
            this.tileKinds = 25;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 11;
            break;
         case 2:
            columns = 6;
            rows = 12;
            this.tileKinds = 30;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 10;
            break;
         case 3:
            columns = 6;
            rows = 12;
            this.tileKinds = 30;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 9;
            break;
         case 4:
            columns = 6;
            rows = 12;
            this.tileKinds = 25;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 8;
            break;
         case 5:
            columns = 6;
            rows = 12;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.tileKinds = 30;
            this.aiDelay = 7;
            break;
         case 6:
            columns = 6;
            rows = 12;
            this.tileKinds = 30;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 6;
            break;
         case 7:
            columns = 6;
            rows = 12;
            this.tileKinds = 36;
            if(MahjongGame.currentMenu != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.aiDelay = 5;
         }

         this.tileOffsetX = new int[rows + 2][columns + 2];
         this.tileOffsetY = new int[rows + 2][columns + 2];
         this.cellX = new int[rows + 2][columns + 2];
         this.cellY = new int[rows + 2][columns + 2];
         this.tileOffsetY = new int[rows + 2][columns + 2];
         this.board = new PuzzleGrid(rows, columns, false);
         this.board.filledCount = this.board.rows * this.board.cols;
         this.board.shuffleValuesPaired(this.tileKinds);
         this.board.level = stageIndex + 1;
         // centre the board on the screen
         this.offsetX = (screenWidth - 25 * rows) / 2;
         this.offsetY = (screenHeight - 30 * columns) / 2 + 5;

         for(int x = 0; x < rows + 2; ++x) {
            for(int y = 0; y < columns + 2; ++y) {
               this.cellX[x][y] = this.offsetX + x * 25 - 25 + 12;
               this.cellY[x][y] = this.offsetY + y * 30 - 30 + 15;
               this.tileOffsetX[x][y] = 0;
               this.tileOffsetY[x][y] = 0;
               this.tileOffsetY[x][y] = 0;
            }
         }

         this.board.mode = 0;
         this.board.fillFromMasks();
         this.previousGrid = new int[rows + 2][columns + 2];

         for(int x = 0; x < rows + 2; ++x) {
            for(int y = 0; y < columns + 2; ++y) {
               this.previousGrid[x][y] = this.board.grid[x][y];
            }
         }
      }

      this.previousGrid = new int[rows + 2][columns + 2];

      for(int x = 0; x < rows + 2; ++x) {
         for(int y = 0; y < columns + 2; ++y) {
            this.previousGrid[x][y] = this.board.grid[x][y];
         }
      }

   }

   public void placeSpecials() {
      this.itemLayer = new int[rows + 2][columns + 2];
      if(this.game.difficulty == 0) {
         for(int kind = 0; kind < this.specialKinds; ++kind) {
            if((kind < 2 || kind > 6) && kind != 11 && kind != 10 && kind != 9) {
               this.specialCounts[kind] = RandomUtil.between(0, 2);
            }
         }
      }

      for(int kind = 0; kind < this.specialKinds; ++kind) {
         for(int count = 0; count < this.specialCounts[kind]; ++count) {
            this.specialX = RandomUtil.between(1, rows);
            this.specialY = RandomUtil.between(1, columns);
            this.itemLayer[this.specialX][this.specialY] = this.specialIds[kind];
         }
      }

   }

   public void loadBoard() {
      this.itemLayer = new int[rows + 2][columns + 2];
      this.specialRoll = RandomUtil.between(0, this.specialChance);
      this.specialKinds = 10;
      if(this.specialRoll > 0) {
         this.pendingSpecial = 0;
      } else {
         this.specialX = RandomUtil.between(1, rows);
         this.specialY = columns;
         this.pendingSpecial = this.specialIds[RandomUtil.between(0, 9)];
      }

      this.tileOffsetX = new int[rows + 2][columns + 2];
      this.tileOffsetY = new int[rows + 2][columns + 2];
      this.cellX = new int[rows + 2][columns + 2];
      this.cellY = new int[rows + 2][columns + 2];
      this.board = new PuzzleGrid(rows, columns, false);
      this.board.filledCount = this.board.rows * this.board.cols;
      this.board.shuffleWithLimit(this.tileKinds, true);
      this.board.level = 9;
      this.board.mode = 0;
      this.board.fillFromMasks();
      int left = 12 + (92 - 23 * rows / 2) / 2;
      int top = 304 - 30 * columns;

      for(int x = 0; x < rows + 2; ++x) {
         for(int y = 0; y < columns + 2; ++y) {
            this.cellX[x][y] = left + x * 25 - 25 - 2 + 12;
            this.cellY[x][y] = top + y * 30 - 30 - 2 + 15;
            this.tileOffsetX[x][y] = 0;
            this.tileOffsetY[x][y] = 0;
         }
      }

      if(boardGrid != null) {
         if(this.isFirstLineEmpty()) {
            // carry the previous board over, moved up by one row
            for(int x = 0; x < savedWidth; ++x) {
               for(int y = 0; y < savedHeight - 1; ++y) {
                  this.board.grid[x + 1][y + 1] = boardGrid[x + 1][y + 2];
               }
            }

            if(this.partnerX1 != -1 && this.partnerY1 != -1) {
               --this.partnerY1;
               // x in the low 7 bits, y above
               this.partnerKey1 = this.partnerX1 | this.partnerY1 << 7;
            }
         } else {
            for(int x = 0; x < savedWidth; ++x) {
               for(int y = 0; y < savedHeight; ++y) {
                  this.board.grid[x + 1][y + 1] = boardGrid[x + 1][y + 1];
               }
            }
         }
      }

      if(this.pendingSpecial < 0) {
         this.board.grid[this.specialX][columns] = this.pendingSpecial;
      }

      this.marked = new boolean[rows + 2][columns + 2];
      this.previousGrid = new int[rows + 2][columns + 2];

      for(int x = 0; x < rows + 2; ++x) {
         for(int y = 0; y < columns + 2; ++y) {
            this.previousGrid[x][y] = this.board.grid[x][y];
         }
      }

      this.dirty = false;
   }

   public void drawSprite(Graphics graphics, int x, int y, int tile) {
      graphics.drawImage(this.tileBack, x, y, 1 | 2);
      // the sheet holds 9 tiles per row
      MahjongGame.drawRegion(graphics, this.tileSheet, x - this.tileWidth / 2 - 1, y - this.tileHeight / 2, tile % 9 * this.tileWidth, tile / 9 * this.tileHeight, this.tileWidth, this.tileHeight, 0);
      if(MahjongGame.currentMenu != 10) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
      }

   }

   public void clearFlags() {
      for(int x = 0; x < rows + 2; ++x) {
         for(int y = 0; y < columns + 2; ++y) {
            this.tileOffsetY[x][y] = 0;
            this.tileOffsetX[x][y] = 0;
         }
      }

   }

    private void drawBoard(Graphics g, int x, int y) {
        int slide;
        int pos;
        int row;
        int col;
        int cell;
        if (this.firstPickBouncing && this.firstPickX != -1 && this.firstPickY != -1) {
            // While firstPickBouncing is on, the cursor cell's vertical offset swings between -5 and 1. It
            // falls by one per frame to -5, the sign flips, it rises to 1, and it flips again.
            this.tileOffsetY[this.firstPickX][this.firstPickY] -= this.bounceDelta;
            if (this.tileOffsetY[this.firstPickX][this.firstPickY] < -4) {
                this.bounceDelta = -1 * this.bounceDelta;
            }

            if (this.tileOffsetY[this.firstPickX][this.firstPickY] > 0) {
                this.bounceDelta = -1 * this.bounceDelta;
            }
        }

        if (MahjongGame.currentMenu == 10) {
            for(slide = 0; slide < this.clearedCount; ++slide) {
                pos = clearedY[slide];
                while(pos > 0) {
                    this.tileOffsetY[clearedX[slide]][pos] += this.shakeSign;
                    --pos;
                }
            }
        } else {
            switch (fallDirection) {
                case 0:
                default:
                    break;
                case 1:
                    for(slide = 0; slide < this.clearedCount; ++slide) {
                        pos = clearedY[slide];
                        while(pos > 0) {
                            this.tileOffsetY[clearedX[slide]][pos] += this.shakeSign;
                            --pos;
                        }
                    }
                    break;
                case 2:
                    for(slide = this.clearedCount; slide > 0; --slide) {
                        pos = clearedY[slide - 1];
                        while(pos < columns + 1) {
                            this.tileOffsetY[clearedX[slide - 1]][pos] += this.shakeSign;
                            ++pos;
                        }
                    }
                    break;
                case 3:
                    for(slide = this.clearedCount; slide > 0; --slide) {
                        pos = clearedX[slide - 1];
                        while(pos < rows + 1) {
                            this.tileOffsetX[pos][clearedY[slide - 1]] += this.shakeSign;
                            ++pos;
                        }
                    }
                    break;
                case 4:
                    for(slide = 0; slide < this.clearedCount; ++slide) {
                        for(pos = clearedX[slide]; pos > 0; --pos) {
                            this.tileOffsetX[pos][clearedY[slide]] += this.shakeSign;
                        }
                    }
            }
        }

        if (this.shakeSign == 1) {
            this.shakeSign = -1;
        } else {
            this.shakeSign = 1;
        }

        for(row = 0; row < rows; ++row) {
            for(col = 0; col < columns; ++col) {
                if (this.board.grid[row + 1][col + 1] != 0) {
                    if (this.board.grid[row + 1][col + 1] < 0 && this.board.grid[row + 1][col + 1] > -13) {
                        // tileOffsetX shifts cells on x and tileOffsetY shifts them on y. Both use 1-based
                        // grid indices.
                        this.drawBonusIcon(g, this.board.grid[row + 1][col + 1], this.cellX[row + 1][col + 1] + this.tileOffsetX[row + 1][col + 1], this.cellY[row + 1][col + 1] + this.tileOffsetY[row + 1][col + 1], 0);
                    } else if (this.hintPairShown || (row + 1 != this.hintFirstX || col + 1 != this.hintFirstY) && (row + 1 != this.hintSecondX || col + 1 != this.hintSecondY)) {
                        this.drawSprite(g, this.cellX[row + 1][col + 1] + this.tileOffsetX[row + 1][col + 1], this.cellY[row + 1][col + 1] + this.tileOffsetY[row + 1][col + 1], this.board.grid[row + 1][col + 1]);
                    }
                }
            }
        }

        // Codes from 20480 on address board cells
        if (GameCanvas.pointerKey >= 20480 && GameCanvas.pointerKey <= 20480 + rows * columns) {
            MahjongGame.screenFlag = true;
            cell = GameCanvas.pointerKey - 20480;
            row = cell / columns;
            col = cell % columns;
            this.onCellTap(row, col);
            // Clears the vertical offsets only. Horizontal offsets in tileOffsetX are kept.
            this.resetOffsets();
        }

        if (this.showAiPick && this.firstAiX != -1 && this.firstAiY != -1) {
            this.frontierSize = this.firstAiX;
            this.cursorSteps = this.firstAiY;
            g.setColor(16711731);
            g.drawRect(this.cellX[this.firstAiX][this.firstAiY] - 12, this.cellY[this.firstAiX][this.firstAiY] - 15, 25, 30);
            g.drawRect(this.cellX[this.firstAiX][this.firstAiY] - 12 + 1, this.cellY[this.firstAiX][this.firstAiY] - 15 + 1, 23, 28);
        }

    }

    /**
     * Zeroes only the vertical offsets of the playable cells. The border cells and tileOffsetX are left
     * as they are.
     */
    public void resetOffsets() {
        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < columns; ++col) {
                this.tileOffsetY[row + 1][col + 1] = 0;
            }
        }

    }

    /**
     * Applies the move of the given (negated) type at the given cell.
     */
    public void useItem(int type, int row, int col, boolean send) {
        if (this.isHost && MahjongGame.currentMenu == 12 || send) {
            String move = this.textFormatter.encodeTriple(type + "", row, col, send);
            String message = this.textFormatter.appendPrefixed("", move, 9);
            MahjongGame.session.sendData(message);
        }

        this.blinkFrames = 0;
        this.comboCount2 = -1;
        this.lastOperation = -type;
        int i;
        int j;
        // Operations 1 to 8 clear a line or area, then finish the round: updateLogic if the board
        // is empty, otherwise a reshuffled board and state 74 when sending or 51 when not. Operations
        // 9 and 10 clear one cell and look for a pair at once.
        switch(this.lastOperation) {
            case 1:
                for(i = 0; i < rows; ++i) {
                    for(j = 0; j < columns; ++j) {
                        this.board.grid[row][j + 1] = 0;
                        this.board.grid[i + 1][col] = 0;
                        this.itemLayer[row][j + 1] = 0;
                        this.itemLayer[i + 1][col] = 0;
                    }
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 2:
                for(i = 0; i < columns; ++i) {
                    this.board.grid[row][i + 1] = 0;
                    this.itemLayer[row][i + 1] = 0;
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 3:
                for(i = 0; i < rows; ++i) {
                    this.board.grid[i + 1][col] = 0;
                    this.itemLayer[i + 1][col] = 0;
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 4:
                for(i = row; i > 0; --i) {
                    this.board.grid[i][col] = 0;
                    this.itemLayer[i][col] = 0;
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 5:
                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                for(i = row; i < rows + 1; ++i) {
                    this.board.grid[i][col] = 0;
                    this.itemLayer[i][col] = 0;
                }

                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 6:
                for(i = col; i > 0; --i) {
                    this.board.grid[row][i] = 0;
                    this.itemLayer[row][i] = 0;
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 7:
                for(i = col; i < columns + 1; ++i) {
                    this.board.grid[row][i] = 0;
                    this.itemLayer[row][i] = 0;
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 8:
                for(i = row - 1; i < row + 2; ++i) {
                    for(j = col - 1; j < col + 2; ++j) {
                        this.board.grid[i][j] = 0;
                        this.itemLayer[i][j] = 0;
                    }
                }

                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.reshuffleBoard();
                    if (send) {
                        if (this.isHost && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.session.sendData(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 9:
                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                this.itemLayer[row][col] = 0;
                this.board.grid[row][col] = 0;
                this.tryPickPair();
                break;
            case 10:
                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                this.board.grid[row][col] = 0;
                this.itemLayer[row][col] = 0;
                this.tryPickPair();
                // Same as operation 9, but also raises the autoPickPending flag.
                this.autoPickPending = true;
                break;
            case 11:
                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                this.itemLayer[row][col] = 0;
                this.board.grid[row][col] = 0;
                // Clears the cell and sets timeFrozen, without running the pair search.
                this.timeFrozen = true;
                if (send) {
                    this.requestState(74);
                } else {
                    this.requestState(51);
                }
                break;
            case 12:
                MahjongGame.playEffect(MahjongGame.sfxLink, false);
                this.itemLayer[row][col] = 0;
                this.board.grid[row][col] = 0;
                this.idleTicks += 24;
                if (this.idleTicks > 0) {
                    this.idleTicks = 0;
                }

                if (send) {
                    this.requestState(74);
                } else {
                    this.requestState(51);
                }
        }
    }

    public void reshuffleBoard() {
        int i;
        int j;
        this.checking = false;
        this.litCells = new boolean[rows + 2][columns + 2];

        for(i = 1; i < rows + 1; ++i) {
            for(j = 1; j < columns + 1; ++j) {
                this.litCells[i][j] = false;
            }
        }

        if (MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
            switch (fallDirection) {
                default:
                    break;
                case 0:
                    for(i = 0; i < rows; ++i) {
                        for(j = 0; j < columns; ++j) {
                            // positiveTiles is only incremented here. It relies on starting at 0,
                            // which the code below restores after every use.
                            if (this.board.grid[i + 1][j + 1] > 0) {
                                ++this.positiveTiles;
                            } else if (this.board.grid[i + 1][j + 1] == 0) {
                                this.emptyRow = i + 1;
                                this.emptyCol = j + 1;
                            }
                        }
                    }
                    break;
                case 1:
                    for(i = 0; i < rows; ++i) {
                        for(j = 0; j < columns; ++j) {
                            if (this.board.grid[i + 1][j + 1] > 0) {
                                ++this.positiveTiles;
                            } else if (this.board.grid[i + 1][j + 1] == 0) {
                                this.emptyRow = i + 1;
                                this.emptyCol = j + 1;
                            }
                        }
                    }
                    break;
                case 2:
                    for(i = columns; i > 0; --i) {
                        for(j = rows; j > 0; --j) {
                            if (this.board.grid[j][i] > 0) {
                                ++this.positiveTiles;
                            } else if (this.board.grid[j][i] == 0) {
                                this.emptyRow = j;
                                this.emptyCol = i;
                            }
                        }
                    }
                    break;
                case 3:
                    for(i = rows; i > 0; --i) {
                        for(j = columns; j > 0; --j) {
                            if (this.board.grid[i][j] > 0) {
                                ++this.positiveTiles;
                            } else if (this.board.grid[i][j] == 0) {
                                this.emptyRow = i;
                                this.emptyCol = j;
                            }
                        }
                    }
                    break;
                case 4:
                    for(i = 0; i < rows; ++i) {
                        for(j = 0; j < columns; ++j) {
                            if (this.board.grid[i + 1][j + 1] > 0) {
                                ++this.positiveTiles;
                            } else if (this.board.grid[i + 1][j + 1] == 0) {
                                this.emptyRow = i + 1;
                                this.emptyCol = j + 1;
                            }
                        }
                    }
            }

            // An odd tile count gets one tile added on an empty cell
            if (this.positiveTiles % 2 == 0) {
                this.board.fillFromGrid();
                this.positiveTiles = 0;
            } else {
                this.board.grid[this.emptyRow][this.emptyCol] = 1;
                this.board.fillFromGrid();
                this.positiveTiles = 0;
            }
        }

        if (MahjongGame.currentMenu == 12) {
            String encoded = this.textFormatter.gridToString(this.board.grid);
            this.textFormatter.appendPrefixed("", encoded, 1);
        }

    }

    public void tryPickPair() {
        if (this.board.findMove() == -1) {
            this.requestState(51);
        } else {
            this.firstPickX = PuzzleGrid.hintRow;
            this.firstPickY = PuzzleGrid.hintCol;
            this.secondPickX = PuzzleGrid.hintRow2;
            this.secondPickY = PuzzleGrid.hintCol2;
            // Row and column packed into 7 bits each
            this.firstPickKey = this.firstPickX | this.firstPickY << 7;
            this.secondPickKey = this.secondPickX | this.secondPickY << 7;
            if (this.firstPickKey != -1 && this.secondPickKey != -1) {
                this.pathResult = this.board.findPath(this.firstPickKey & 127, this.firstPickKey >> 7 & 127, this.secondPickKey & 127, this.secondPickKey >> 7 & 127);
                if (this.pathResult == -1) {
                    PuzzleGrid.hintRow = -1;
                    PuzzleGrid.hintCol = -1;
                    PuzzleGrid.hintRow2 = -1;
                    PuzzleGrid.hintCol2 = -1;
                    this.firstPickX = this.firstPickY = this.secondPickX = this.secondPickY = this.firstPickKey = this.secondPickKey = -1;
                } else {
                    PuzzleGrid.hintRow = -1;
                    PuzzleGrid.hintCol = -1;
                    PuzzleGrid.hintRow2 = -1;
                    PuzzleGrid.hintCol2 = -1;
                    this.blinkFrames = 0;
                    this.comboCount2 = -1;
                    // Each pair found this way lowers clockIconY by 4.
                    this.clockIconY -= 4;
                    // secondPickX is scaled by the 25-pixel step on x and secondPickY by the
                    // 30-pixel step on y. The -12 and -15 match the highlight box offsets used in
                    // drawBoard.
                    this.cursorX = this.secondPickX * 25 + this.offsetX - 12;
                    this.cursorY = this.secondPickY * 30 + this.offsetY - 15;
                    if (this.cursorX - 70 < 0) {
                        this.cursorX = 75;
                    }

                    int bottom = 0;
                    if (MahjongGame.currentMenu == 10) {
                        bottom = 320;
                    } else {
                        bottom = screenHeight;
                    }

                    if (this.cursorY + 33 >= bottom) {
                        this.cursorY = bottom - 33 - 30;
                    }

                    // hintFirstX and hintSecondX hold rows, while hintFirstY and hintSecondY hold columns.
                    // drawBoard reads them to blink this pair.
                    this.hintFirstX = this.firstPickX;
                    this.hintFirstY = this.firstPickY;
                    this.hintSecondX = this.secondPickX;
                    this.hintSecondY = this.secondPickY;
                    this.clearFlags();
                    if (MahjongGame.currentMenu == 12 && this.isHost) {
                        String first = this.textFormatter.pairToString(this.firstPickX, this.firstPickY);
                        String message = this.textFormatter.appendPrefixed("", first, 12);
                        String second = this.textFormatter.pairToString(this.secondPickX, this.secondPickY);
                        message = this.textFormatter.appendPrefixed(message, second, 13);
                        String value = this.textFormatter.intToString(1);
                        message = this.textFormatter.appendPrefixed(message, value, 3);
                        MahjongGame.session.sendData(message);
                    }

                    this.requestState(62);
                }
            }
        }
    }
    public static int savedColumns = 0;
    public static int savedRows = 0;
    public int[][] contentMatrix = null;
    public static int scoreTable = 0;
    public int fps = 3;
    public long lastInputTime = 0L;
    public PuzzleGrid levelManager = null;
    public int round = 0;
    public int play = 0;
    public int targetY = 0;
    public int startRow = -1;
    public int startCol = -1;
    public int endRow = -1;
    public int endCol = -1;
    public GridCodec showNumCls;
    private int highlight = 0;
    private int flashCount = 0;
    private boolean flashOn = false;
    private int emptyCellCount = 0;
    private int emptyRowCount = 0;
    public static int[][] highScores = new int[8][5];
    public int newRank = -1;
    private int blinkTick;
    public int timeSlot = 0;
    private int _usingbk;
    private int drumCnt2;
    public boolean isAi;

    public void drawBonusIcon(Graphics graphics, int bonusType, int x, int y, int alpha) {
        game.anotherImages.getImageById(29);
        graphics.drawImage(game.anotherImages.image, x, y, 3);
        GameCanvas.graphics = graphics;
        switch (-bonusType) {
            case 1:
                game.anotherImages.getImageById(30);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 2:
                game.anotherImages.getImageById(31);
                GameCanvas.drawTransformed(game.anotherImages.image, x, y, 3, 5);
                break;
            case 3:
                game.anotherImages.getImageById(31);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 4:
                game.anotherImages.getImageById(32);
                GameCanvas.drawTransformed(game.anotherImages.image, x, y, 3, 6);
                break;
            case 5:
                game.anotherImages.getImageById(32);
                GameCanvas.drawTransformed(game.anotherImages.image, x, y, 3, 5);
                break;
            case 6:
                game.anotherImages.getImageById(32);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 7:
                game.anotherImages.getImageById(32);
                GameCanvas.drawTransformed(game.anotherImages.image, x, y, 3, 3);
                break;
            case 8:
                game.anotherImages.getImageById(33);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 9:
                game.anotherImages.getImageById(35);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 10:
                game.anotherImages.getImageById(36);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 11:
                game.anotherImages.getImageById(34);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            case 12:
                game.anotherImages.getImageById(37);
                graphics.drawImage(game.anotherImages.image, x, y, 3);
                break;
            default:
                // No overlay for other types
                break;
        }
    }

    public void drawCells(Graphics graphics, int offsetX, int offsetY) {
        switch (this.animStep2 / 4) {
            case 0:
                game.anotherImages.getImageById(19);
                this.animStep2++;
                break;
            case 1:
                game.anotherImages.getImageById(14);
                this.animStep2++;
                break;
            case 2:
                game.anotherImages.getImageById(19);
                this.animStep2++;
                break;
            case 3:
                requestState(50);
                this.animStep2 = 0;
                break;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (board.grid[row + 1][col + 1] != 0) {
                    if (firstPickX == row + 1 && firstPickY == col + 1) {
                        this.highlight = 1;
                    } else {
                        this.highlight = 0;
                    }
                    graphics.drawImage(game.anotherImages.image, this.cellX[row + 1][col + 1], this.cellY[row + 1][col + 1], 3);
                }
            }
        }
    }

    /**
     * flashCount runs from 0 to 10, toggling hintPairShown on counts 1, 3, 5, 7 and 9. Five toggles
     * leave it inverted; the call after reaching 10 clears the edges and moves to the next state.
     */
    public void blinkHintPair(Graphics graphics, boolean byAi) {
        drawBoard(graphics, offsetX, offsetY);
        if (game.currentMenu == 21) {
            drawPulsing(graphics, this.aiY, this.aiX, offsetX, offsetY);
        }
        drawFlashing(graphics, cursorCellY, cursorCellX, offsetX, offsetY);
        if (this.flashCount < 10) {
            this.flashCount++;
            if (this.flashCount % 2 == 1) {
                this.hintPairShown = !this.hintPairShown;
            }
        } else if (this.flashCount == 10) {
            this.hintFirstX = -1;
            this.hintFirstY = -1;
            this.hintSecondX = -1;
            this.hintSecondY = -1;
            this.flashCount = 0;

            if (byAi) {
                requestState(74);
            } else {
                requestState(51);
            }
        }
    }

    private boolean isBoardEmpty() {
        for (int i = 0; i < columns; i++) {
            for (int i2 = 0; i2 < rows; i2++) {
                if (board.grid[i2 + 1][i + 1] > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void drawPath(Graphics graphics, int startRow, int startCol, int endRow, int endCol, int fromPoint, int pathData, int toPoint) {
        if (blinkTick % 2 != 0) {
            return;
        }

        if (startRow == -1 || endRow == -1) {
            return;
        }

        int originX = offsetX;
        int originY = offsetY;
        int stepX = 25;
        int stepY = 30;

        // The low two bits of pathData give the path shape, the rest its corner data
        if (pathData == 0) { // Simple direct path
            int x1 = originX + ((startRow - 1) * stepX) + stepX / 2;
            int y1 = originY + ((startCol - 1) * stepY) + stepY / 2;
            int x2 = originX + ((endRow - 1) * stepX) + stepX / 2;
            int y2 = originY + ((endCol - 1) * stepY) + stepY / 2;
            drawPathSegment(graphics, x1, y1, x2, y2);
            clearPair(startRow, startCol, endRow, endCol);
        } else if ((pathData & 3) == 1) { // Path with one corner; both ends are packed 7 bits per coordinate
            int cornerRow = (pathData >> 2) & 0x3FF;
            int cornerCol = (pathData >> 12) & 0x3FF;

            // Line from the first point to the corner
            int x1_1 = originX + (((fromPoint & 0x7F) - 1) * stepX) + stepX / 2;
            int y1_1 = originY + ((((fromPoint >> 7) & 0x7F) - 1) * stepY) + stepY / 2;
            int x2_1 = originX + ((cornerRow - 1) * stepX) + stepX / 2;
            int y2_1 = originY + ((cornerCol - 1) * stepY) + stepY / 2;
            drawPathSegment(graphics, x1_1, y1_1, x2_1, y2_1);

            // Line from the second point to the corner
            int x1_2 = originX + (((toPoint & 0x7F) - 1) * stepX) + stepX / 2;
            int y1_2 = originY + ((((toPoint >> 7) & 0x7F) - 1) * stepY) + stepY / 2;
            int x2_2 = originX + ((cornerRow - 1) * stepX) + stepX / 2;
            int y2_2 = originY + ((cornerCol - 1) * stepY) + stepY / 2;
            drawPathSegment(graphics, x1_2, y1_2, x2_2, y2_2);
            clearPair(startRow, startCol, endRow, endCol);
        } else if ((pathData & 3) == 2) { // Z-Shape path (two corners)
            int joint = pathData >> 2;
            int x_start = originX + ((startRow - 1) * stepX) + stepX / 2;
            int y_start = originY + ((startCol - 1) * stepY) + stepY / 2;
            int x_end = originX + ((endRow - 1) * stepX) + stepX / 2;
            int y_end = originY + ((endCol - 1) * stepY) + stepY / 2;

            // Line in Z shape
            drawPathSegment(graphics, x_start, y_start, originX + (joint - 1) * stepX + stepX / 2, y_start);
            drawPathSegment(graphics, x_end, y_end, originX + (joint - 1) * stepX + stepX / 2, y_end);
            drawPathSegment(graphics, originX + (joint - 1) * stepX + stepX / 2, y_start, originX + (joint - 1) * stepX + stepX / 2, y_end);
            clearPair(startRow, startCol, endRow, endCol);
        } else if ((pathData & 3) == 3) { // C-Shape path (two corners)
            int joint = pathData >> 2;
            int y_start = originY + ((startCol - 1) * stepY) + stepY / 2;
            int x_start = originX + ((startRow - 1) * stepX) + stepX / 2;
            int y_end = originY + ((endCol - 1) * stepY) + stepY / 2;
            int x_end = originX + ((endRow - 1) * stepX) + stepX / 2;
            int joined_y = originY + (joint - 1) * stepY + stepY / 2;
            drawPathSegment(graphics, x_start, y_start, x_start, joined_y);
            drawPathSegment(graphics, x_end, y_end, x_end, joined_y);
            drawPathSegment(graphics, x_start, joined_y, x_end, joined_y);
            clearPair(startRow, startCol, endRow, endCol);
        }
    }

    private void clearPair(int startRow, int startCol, int endRow, int endCol) {
        board.grid[startRow][startCol] = 0;
        board.grid[endRow][endCol] = 0;
        savedWidth = rows;
        savedHeight = columns;
    }

    private boolean isFirstLineEmpty() {

        for (int i = 0; i < rows; i++) {
            this.emptyCellCount = 0;
            for (int i2 = 0; i2 < columns; i2++) {
                if (boardGrid[i + 1][i2 + 1] == 0) {
                    this.emptyCellCount++;
                }
                if (this.emptyCellCount == columns) {
                    this.emptyRowCount++;
                }
            }
        }

        for (int i = 0; i < rows; i++) {
            if (boardGrid[i + 1][1] != 0) {
                return false;
            }
        }
        return true;
    }

    private void drawPathSegment(Graphics g, int startX, int startY, int endX, int endY) {
        int startXX = startX > endX ? endX : startX;
        int startYY = startY > endY ? endY : startY;
        int endXX = startXX == endX ? startX : endX;
        int endYY = startYY == endY ? startY : endY;
        if (startX == endX) {
            g.setColor(255,255,255);
            g.setColor(0xFF0033);
            for (int i = startYY; i < endYY; i += 7) {
                g.fillRect(startXX, startYY, 3, (endYY - startYY) + 3);
            }
            return;
        } else {
            g.setColor(0xFF0033);
            for (int i = startXX; i < endXX; i += 7) {
                g.fillRect(startXX, startYY, (endXX - startXX) + 3, 3);
            }
        }
    }

    public void drawBackground(Graphics g) {
        if (fullScreen) {
            MahjongGame.fillRect(0, 0, 240, 320, 16777215, 70);
            game.otherImages.getImageById(8);
            g.drawImage(game.otherImages.image, 120, 160, 3);
        } else {

            MahjongGame.fillRect(0, 0, screenWidth, screenHeight, 16777215, 70);
            g.setClip(0, 0, screenWidth, screenHeight);
            game.otherImages.getImageById(8);
            g.drawImage(game.otherImages.image, screenWidth / 2, screenHeight / 2, 3);
        }
    }

    protected void reset(boolean fromPause) {
        SpriteGroup.sharedResource.clearCache();
        game.menuImages.clearCache();
        this.startRow = -1;
        this.startCol = -1;
        this.endCol = -1;
        this.endRow = -1;
        this.linkTipArmed = false;
        this.showAiPick = false;
        this.firstAiX = this.firstAiY = -1;
        game.wenziImages.clearCache();
        initBuffers();
        cursorCellX = 0;
        cursorCellY = 0;
        this.matchCount = 0;
        this.play = 0;
        game.bgIndex = 0;
        this._usingbk = 0;
        this.drumCnt2 = 0;
        switch (game.lastDialog) {
            case 3:
                reset();
                setupBoard();
                placeSpecials();
                aiX = rows - 1;
                computeTargets();
                requestState(7);
                break;
            case 0:
                reset();
                setupBoard();
                placeSpecials();
                requestState(7);
                break;
            case 2:
                reset();
                setupBoard();
                placeSpecials();
                mode = 0;

                textFormatter = new GridCodec(rows, columns);
                if (game.currentMenu == 12) {
                    if (this.isHost) {
                        cursorCellY = 0;
                        cursorCellX = 0;
                        aiX = 0;
                        aiY = 1;
                        String means = "";
                        String gridString = textFormatter.gridToString(board.grid);
                        String message = textFormatter.appendPrefixed(means, gridString, 0);
                        game.session.sendData(message);
                        requestState(7);
                    } else {
                        cursorCellY = 1;
                        cursorCellX = 0;
                        aiX = 0;
                        aiY = 0;
                    }
                }
                break;
            case 1:
                reset();
                setupBoard();
                placeSpecials();
                // The last round's end at nine rows left boardFull set.
                boardFull = false;
                requestState(7);
                break;
        }
        if (game.gameMode == 5) {
            this.timeSlot = game.currentTimeSlot();
        } else if (game.gameMode == 0) {
            this.timeSlot = RandomUtil.between(0, 3);
        }
    }

    public void insertScore() {

        newRank = -1; // Default to no rank
        for (int i = 0; i < 5; i++) {
            if (game.levelScores[stageIndex][i] < score) {
                newRank = i;
                if (i == 4) {
                    game.levelScores[stageIndex][i] = score;
                } else {
                    for (int j = 4; j > i; j--) {
                        game.levelScores[stageIndex][j] = game.levelScores[stageIndex][j - 1];
                    }
                    game.levelScores[stageIndex][i] = score;
                    return;
                }
                return;
            }

        }
        saveScores();
    }


    /**
     * Each table is 5 ints, with level tables 320 apart: table k lives at 8692 + 320 * k, so table
     * 7 is at 10932. saveScores must use the same offsets.
     */
    public void loadScores() {

        for (int i = 0; i < 5; i++) {
            highScores[scoreTable][i] = GameCanvas.readInt(8372, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[0][i] = GameCanvas.readInt(8692, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[1][i] = GameCanvas.readInt(9012, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[2][i] = GameCanvas.readInt(9332, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[3][i] = GameCanvas.readInt(9652, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[4][i] = GameCanvas.readInt(9972, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[5][i] = GameCanvas.readInt(10292, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[6][i] = GameCanvas.readInt(10612, i);
        }
        for (int i = 0; i < 5; i++) {
            game.levelScores[7][i] = GameCanvas.readInt(10932, i);
        }

        game.lastLevel = GameCanvas.readByte(12177);
    }

    /**
     * Must run before loadSettings: enabled starts true and stays true only if every saved classic and
     * versus progress entry is 0, and loadSettings forces menuIndex to 1 while it is still true.
     */
    public void loadLevels() {
        game.savedClassicTopRoom = GameCanvas.readByte(11249);
        game.savedVersusTopRoom = GameCanvas.readByte(11265);
        for (int i = 0; i < 8; i++) {
            game.savedClassicProgress[i] = GameCanvas.readInt(11281, i);
            if (game.savedClassicProgress[i] > 5) {
                game.savedClassicProgress[i] = -1;
            }
        }
        for (int i = 0; i < 8; i++) {

            game.savedVersusProgress[i] = GameCanvas.readInt(11409, i);

            if (game.savedVersusProgress[i] > 5) {
                game.savedVersusProgress[i] = -1;
            }
        }
        for (int i = 0; i < 8; i++) {
            if (game.savedClassicProgress[i] != 0 || game.savedVersusProgress[i] != 0) {
                enabled = false;
            }
        }
        if (enabled) {
            game.resetStats();
        }
    }

    public int toInt(boolean b) {
        if (b) {
            return 0;
        } else {
            return -1;
        }
    }

    public boolean toBool(int i) {
        boolean b = false;
        switch (i) {
            case -1:
                b = false;
                break;
            case 0:
                b = true;
                break;
        }
        return b;
    }

    public void saveSettings() {
        GameCanvas.writeByte((byte) toInt(game.isChannelActive[0]), 12321);
        GameCanvas.writeByte((byte) toInt(game.isChannelActive[1]), 12337);
        GameCanvas.writeByte((byte) toInt(game.isChannelActive[2]), 12353);
        GameCanvas.writeByte((byte) toInt(game.isChannelActive[3]), 12369);
        GameCanvas.writeByte((byte) toInt(showLinkTip), 12385);
        GameCanvas.writeByte((byte) toInt(showTutorial), 12401);
        GameCanvas.flush();
    }

    public void saveFlags() {
        GameCanvas.writeByte((byte) game.menuIndex, 12193);
        GameCanvas.writeByte((byte) game.soundLevel, 12209);
        GameCanvas.flush();
    }

    public void loadSettings() {
        game.menuIndex = GameCanvas.readByte(12193);
        game.soundLevel = GameCanvas.readByte(12209);
        game.isChannelActive[0] = toBool(GameCanvas.readByte(12321));
        game.isChannelActive[1] = toBool(GameCanvas.readByte(12337));
        game.isChannelActive[2] = toBool(GameCanvas.readByte(12353));
        game.isChannelActive[3] = toBool(GameCanvas.readByte(12369));
        System.out.println(game.isChannelActive[3] + "=channel");
        showLinkTip = toBool(GameCanvas.readByte(12385));
        showTutorial = toBool(GameCanvas.readByte(12401));
        if (game.soundLevel == 0) {
            game.soundLevel = 1;
        }
        if (enabled) {
            game.menuIndex = 1;
        }
    }

    public void saveScores() {
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(highScores[scoreTable][i], 8372, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[0][i], 8692, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[1][i], 9012, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[2][i], 9332, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[3][i], 9652, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[4][i], 9972, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[5][i], 10292, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[6][i], 10612, i);
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.writeInt(game.levelScores[7][i], 10932, i);
        }
        GameCanvas.writeByte((byte) game.lastLevel, 12177);
        GameCanvas.writeByte((byte) game.menuIndex, 12193);
        GameCanvas.writeByte((byte) game.soundLevel, 12209);
        GameCanvas.flush();
    }

    public void saveLevels() {
        GameCanvas.writeByte((byte) game.savedClassicTopRoom, 11249);
        GameCanvas.writeByte((byte) game.savedVersusTopRoom, 11265);
        for (int i = 0; i < 8; i++) {
            GameCanvas.writeInt(game.savedClassicProgress[i], 11281, i);
        }
        for (int i = 0; i < 8; i++) {
            GameCanvas.writeInt(game.savedVersusProgress[i], 11409, i);
        }
        GameCanvas.flush();
    }

    public static int cursorFrames = 0;
    public static BinFile sceneFile;               // resource file for this scene
    public static int[][] baseGrid = null;  // cached base grid
    public static int worldIndex = 0; // row of levelScores shown in the level menu
    private int selectionRow = -1; // pending selection
    private int selectionCol = -1;
    public int[][] backgroundGrid = null;
    public PuzzleGrid grid = null; // main tile grid

    public int pendingIndex = -1;
    private int playerScore = 0;
    public int moveRow = 0;
    public int moveCol = 0;
    public boolean falling = false;
    Image bannerImage = null;
    Image floorImage;
    public int[] bombRows = null;
    public int[] bombCols = null;
    public int bombCount = 0;
    private int[][] firstTargetGrid = null;
    private int[][] secondTargetGrid = null;
    int backgroundIndex = -1;  // background scene index to load
    public int[][] colorGrid = null;
    public boolean cursorPending = false;
    public boolean timerExpired = false;
    public static int[][] levelScores = new int[8][5];
    public int selectedLevel = -1;
    public int bounceStep = 0;
    public boolean showIntro = true;
    public int blinkCounter = 0;   // blink/flash counter
    public boolean humanPlayer;

    public void drawWinScreen(Graphics graphics, int width, int height) {
        drawBackground(graphics);
        MahjongGame.fillRect(0, 0, width, height, 0, 70);
        graphics.setClip(0, 0, width, height);
        if (!showIntro) {
            ImageFader.fade(MahjongGame.menuImages.getImageById(13), 30);
            graphics.drawImage(bannerImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            graphics.drawImage(floorImage, width / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
            if (animStep / 2 > 0) {
                graphics.drawImage(overlayImage, screenWidth / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
                game.roleData.selectGroup(40 + frame);
                game.roleData.draw(screenWidth / 2 - game.roleData.getAnchorX(), animY - game.roleData.getAnchorY(), 0);
            }
            switch (animStep / 2) {
                case 0:
                    animStep++;
                    break;
                case 1:
                    // drop in, then bounce a few times before settling
                    animY += screenHeight / 3;
                    if (animY >= 166) {
                        switch (bounceStep) {
                            case 0:
                                animY = 168;
                                break;
                            case 1:
                                animY = 164;
                                break;
                            case 2:
                                animY = 168;
                                break;
                            case 3:
                                animY = 164;
                                break;
                            case 4:
                                animY = 166;
                                animStep += 2;
                                bounceStep = 0;
                                break;
                            default:
                                break;
                        }
                        bounceStep++;
                    }
                    break;
                case 2:
                    frame++;
                    if (frame >= 13) {
                        animStep += 2;
                    }
                    break;
                case 3:
                    if (bounceStep % 2 == 1) {
                        if (frame == 13) {
                            frame = 12;
                        } else {
                            frame = 13;
                        }
                    }
                    bounceStep++;
                    break;
                default:
                    break;
            }
        }
        if (showIntro) {
            SpriteGroup.sharedResource.getImageById(110);
            graphics.drawImage(SpriteGroup.sharedResource.image, screenWidth / 2, animY, Graphics.HCENTER | Graphics.VCENTER);
            switch (animStep / 2) {
                case 0:
                    animY = -20;
                    animStep++;
                    break;
                case 1:
                    animY += 20;
                    if (animY >= screenHeight / 2) {
                        animY = screenHeight / 2;
                    }
                    break;
                default:
                    break;
            }
        }
        drawBottomLeftIcon(graphics, screenWidth - 48, screenHeight);
        switch (GameCanvas.keyCode) {
            case -6:
            case -5:
            case 53:
                {
                    // releaseRound releases the scene file and image sets and calls
                    // GameCanvas.stopMusic, so the menu scene is loaded only after it.
                    releaseRound();
                    GameCanvas.playMusic(MahjongGame.menuScene);
                    game.keyState = 0;
                    requestState(50);
                    subState = 2;
                    if (MahjongGame.currentMenu == 12) {
                        MahjongGame.session.stop();
                    }
                    MahjongGame.requestState(20);
                    break;
                }
            default:
                break;
        }
    }

    public void drawLoseScreen(Graphics graphics, int width, int height) {
        drawBackground(graphics);
        MahjongGame.fillRect(0, 0, screenWidth, screenHeight, 0, 70);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (!showIntro) {
            graphics.drawImage(ImageFader.fade(MahjongGame.menuImages.getImageById(13), 30), width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            MahjongGame.menuImages.getImageById(0);
            graphics.drawImage(MahjongGame.menuImages.image, width / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
            if (animStep / 2 > 0) {
                SpriteGroup.sharedResource.getImage(107, (byte) -1, 20);
                graphics.drawImage(SpriteGroup.sharedResource.image, screenWidth / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
                game.roleData.selectGroup(56 + frame);
                game.roleData.draw(screenWidth / 2 - game.roleData.getAnchorX(), animY - game.roleData.getAnchorY(), 0);
            }
            switch (animStep / 2) {
                case 0:
                    animStep++;
                    break;
                case 1:
                    // drop in, then bounce a few times before settling
                    animY += screenHeight / 3;
                    if (animY >= 166) {
                        switch (bounceStep) {
                            case 0:
                                animY = 168;
                                break;
                            case 1:
                                animY = 164;
                                break;
                            case 2:
                                animY = 168;
                                break;
                            case 3:
                                animY = 164;
                                break;
                            case 4:
                                animY = 166;
                                animStep += 2;
                                bounceStep = 0;
                                break;
                            default:
                                break;
                        }
                        bounceStep++;
                    }
                    break;
                case 2:
                    frame++;
                    if (frame >= 8) {
                        animStep += 2;
                    }
                    break;
                case 3:
                    if (bounceStep % 2 == 1) {
                        if (frame == 8) {
                            frame = 7;
                        } else {
                            frame = 8;
                        }
                    }
                    bounceStep++;
                    break;
                default:
                    break;
            }
        }
        if (showIntro) {
            SpriteGroup.sharedResource.getImageById(105);
            graphics.drawImage(SpriteGroup.sharedResource.image, screenWidth / 2, animY, Graphics.HCENTER | Graphics.VCENTER);
            switch (animStep / 2) {
                case 0:
                    animY = -20;
                    animStep++;
                    break;
                case 1:
                    animY += 20;
                    if (animY >= screenHeight / 2) {
                        animY = screenHeight / 2;
                    }
                    break;
                default:
                    break;
            }
        }
        drawBottomLeftIcon(graphics, screenWidth - 48, screenHeight);
        switch (GameCanvas.keyCode) {
            case -6:
            case -5:
            case 53:
                {
                    releaseRound();
                    requestState(50);
                    subState = 2;
                    if (MahjongGame.currentMenu == 12) {
                        MahjongGame.session.stop();
                    }
                    GameCanvas.playMusic(MahjongGame.menuScene);
                    game.keyState = 0;
                    MahjongGame.requestState(20);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Clears per-round scores, animation state and grids, and frees the scene file and image sets.
     * tileImages and board must be set before this is called. showIntro, selectedLevel, blinkCounter
     * and the cursor and selection fields are left as they are.
     */
    public void releaseRound() {
        roundCount = 0;
        pairCount = 0;
        aiScore = 0;
        bonus = 0;
        animStep = 0;
        frame = 0;
        bounceStep = 0;
        animY = 0;
        timerExpired = false;
        tileImages.release();
        MahjongGame.gameImages.release();
        MahjongGame.menuImages.release();
        System.gc();
        GameCanvas.stopMusic();
        board.grid = null;
        firstTargetGrid = null;
        secondTargetGrid = null;
        cellGrid = null;
        // boardGrid is static, so clearing it here affects every instance.
        boardGrid = null;
        backgroundGrid = null;
        colorGrid = null;
    }

    public void drawBottomLeftIcon(Graphics graphics, int x, int y) {
        MahjongGame.uiImages.getImageById(31);
        graphics.drawImage(MahjongGame.uiImages.image, x, y, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void drawBottomRightIcon(Graphics graphics, int x, int y) {
        MahjongGame.uiImages.getImageById(13);
        graphics.drawImage(MahjongGame.uiImages.image, x, y, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawLevelMenu(Graphics graphics, boolean flag, int labelIndex, int y) {
        int centerX = 120;
        game.drawDialogBox(graphics, 120, 104, "", false, false, 2);
        MahjongGame.uiImages.getImageById(32);
        Image panel = MahjongGame.uiImages.image;
        graphics.drawImage(MahjongGame.uiImages.image, centerX, y + 19 + 2, Graphics.HCENTER | Graphics.TOP);
        MahjongGame.labelImages.getImageById(4);
        MahjongGame.drawRegion(graphics, MahjongGame.labelImages.image, centerX, y + 19 + 2 + panel.getHeight() / 2 - 12, 0, labelIndex * 24, 119, 24, Graphics.HCENTER | Graphics.TOP);
        int gap = 1;
        int margin = 75;
        int rowsTop = y + 33 + panel.getHeight() + 5;
        int selected = this.selectedLevel;
        int cursorY = rowsTop + selected * (MahjongGame.uiImages.getImageById(8).getHeight() + 3);
        int cursorMid = cursorY + MahjongGame.uiImages.getImageById(8).getHeight() / 2 - 4;
        for (int row = 0; row < 6; row++) {
            MahjongGame.uiImages.getImage(8, (byte) 17);
            Image rowImage = MahjongGame.uiImages.image;
            graphics.drawImage(rowImage, 120, 126 + panel.getHeight() + row * (MahjongGame.uiImages.image.getHeight() + gap) + 2, Graphics.TOP | Graphics.HCENTER);
            MahjongGame.labelImages.getImageById(5);
            graphics.drawImage(MahjongGame.labelImages.image, 120, 126 + panel.getHeight() + gap, Graphics.TOP | Graphics.HCENTER);
            if (row > 0) {
                if (this.selectedLevel == row - 1) {
                    // blink the selected row for a while, then keep it lit
                    if (blinkCounter % 2 == 1) {
                        MahjongGame.uiImages.getImageById(8);
                    } else {
                        MahjongGame.uiImages.getImage(8, (byte) 17);
                    }
                    if (blinkCounter > 20) {
                        MahjongGame.uiImages.getImageById(8);
                    }
                    blinkCounter++;
                    Image highlight = MahjongGame.uiImages.image;
                    graphics.drawImage(highlight, 120, 126 + panel.getHeight() + row * (MahjongGame.uiImages.image.getHeight() + gap) + 3, Graphics.TOP | Graphics.HCENTER);
                }
                game.drawNumber(row, margin, 126 + panel.getHeight() + row * (MahjongGame.uiImages.image.getHeight() + gap) + 2, -1);
                game.drawNumber(game.levelScores[worldIndex][row - 1], 240 - margin, 126 + panel.getHeight() + row * (MahjongGame.uiImages.getImageById(8).getHeight() + gap) + 3, -1);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        game.drawSoftKeys(0, 320);
    }

    public void drawLevelSelect(Graphics graphics) {
        drawBackground(graphics);
        MahjongGame.fillRect(0, 0, 240, 320, 255, 70);
        MahjongGame.uiImages.getImageById(45);
        game.drawTitle(graphics, 120, 20, "", 0, 6);
        int currentLevelId = 9;
        if (selectedLevel != -1) {
            currentLevelId = 8;
        }
        drawLevelMenu(graphics, false, currentLevelId, 104);
        switch (GameCanvas.keyCode) {
            case -6:
            case -5:
            case 53:
                {
                    // Unlike the result screens, leaving here clears the scores without calling
                    // releaseRound, so loaded images and grids are kept.
                    GameCanvas.playMusic(MahjongGame.menuScene);
                    game.keyState = 0;
                    blinkCounter = 0;
                    roundCount = 0;
                    pairCount = 0;
                    aiScore = 0;
                    bonus = 0;
                    MahjongGame.requestState(10);
                    break;
                }
            default:
                break;
        }
    }

    public void loadBackground() {
        try {
            switch (bgMusicIndex) {
                case 0:
                    GameCanvas.playMusic(new SceneLoader("bg1"));
                    break;
                case 1:
                    GameCanvas.playMusic(new SceneLoader("bg2"));
                    break;
                case 2:
                    GameCanvas.playMusic(new SceneLoader("bg3"));
                    break;
                case 3:
                    GameCanvas.playMusic(new SceneLoader("bg4"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleMessage(String scriptLine) {
        System.out.println(scriptLine + "=decompositionstr");
        String[] commandSplit = this.textFormatter.splitSemicolons(scriptLine);
        for (int index = 0; index < commandSplit.length; index++) {
            // each command has the form "<name>.<arguments>"
            String cmd = commandSplit[index].substring(0, commandSplit[index].indexOf("."));
            String cmdArgs = commandSplit[index].substring(commandSplit[index].indexOf(".") + 1, commandSplit[index].length());
            if (cmd.equals("a")) {
                game.tipText = game.statusText;
                System.out.println(game.statusText + "=shuju");
                game.showTip = true;
            }
            if (cmd.equals("f")) {
                this.textFormatter.parseGrid(cmdArgs);
                board.grid = this.textFormatter.grid;
                requestState(7);
                System.out.println(cmdArgs + "=ostrFFF");
            } else if (cmd.equals("d")) {
                this.textFormatter.parseGrid(cmdArgs);
                board.grid = this.textFormatter.grid;
            } else if (cmd.equals("p")) {
                this.textFormatter.parseIndexed(cmdArgs, 1);
                if (isHost) {
                    // On the host, a negative cell at the picked position is applied as a move.
                    // Otherwise, and always on the other side, the cell is picked. The pick is
                    // 0-based, the grid 1-based, as aiPickCell adds.
                    if (board.grid[this.textFormatter.secondRow + 1][this.textFormatter.secondCol + 1] < 0) {
                        itemPicked = true;
                        falling = false;
                        useItem(board.grid[this.textFormatter.secondRow + 1][this.textFormatter.secondCol + 1], this.textFormatter.secondRow + 1, this.textFormatter.secondCol + 1, true);
                    } else {
                        aiPickCell(this.textFormatter.secondRow, this.textFormatter.secondCol);
                    }
                } else {
                    aiPickCell(this.textFormatter.secondRow, this.textFormatter.secondCol);
                }
                this.textFormatter.state = 2;
            } else if (cmd.equals("rp")) {
                this.textFormatter.parseIndexed(cmdArgs, 1);
                firstPickX = this.textFormatter.secondRow;
                firstPickY = this.textFormatter.secondCol;
                cursorPending = true;
                this.textFormatter.state = 2;
            } else if (cmd.equals("rpc")) {
                this.textFormatter.parseIndexed(cmdArgs, 1);
                secondPickX = this.textFormatter.secondRow;
                secondPickY = this.textFormatter.secondCol;
                if (secondPickX != -1 && secondPickY != -1) {
                    resolveSelection();
                }
            } else if (cmd.equals("b")) {
                this.textFormatter.setState(cmdArgs);
                System.out.println(this.textFormatter.state + "=sss");
                switch (this.textFormatter.state) {
                    case 0:
                        requestState(51);
                        break;
                    case 1:
                        requestState(62);
                        break;
                    case 2:
                        requestState(51);
                        break;
                    default:
                        break;
                }
            } else if (cmd.equals("v")) {
                this.textFormatter.parseBombs(cmdArgs);
                clearedCount = this.textFormatter.bombCount;
                clearedX = this.textFormatter.bombRow;
                clearedY = this.textFormatter.bombCol;
                this.textFormatter.state = 4;
                // "d." just before brought the host's board as it was before its tiles fell: they
                // fall here now; clearedCount back at 0 keeps this side's own clear animation, before
                // or after this message, from letting them fall again
                switch (fallDirection) {
                    case 1: shiftDown(null, board.grid, 0, 0); break;
                    case 2: shiftUp(null, board.grid, 0, 0); break;
                    case 3: shiftLeft(null, board.grid, 0, 0); break;
                    case 4: shiftRight(null, board.grid, 0, 0); break;
                    default: break;
                }
                clearedCount = 0;
            } else if (cmd.equals("m")) {
                this.textFormatter.parseRowCol(cmdArgs);
                aiX = this.textFormatter.rowIndex;
                aiY = this.textFormatter.colIndex;
            } else if (cmd.equals("re")) {
                if (cmdArgs.equals("w")) {
                    requestState(5);
                } else if (cmdArgs.equals("l")) {
                    loadImages();
                    requestState(4);
                }
            } else if (cmd.equals("t")) {
                this.textFormatter.parseTriple(cmdArgs);
                // Read in the order useItem writes it: the value first, then row and column.
                useItem(this.textFormatter.itemType, this.textFormatter.itemRow, this.textFormatter.itemCol, false);
                colorGrid = this.textFormatter.grid;
            } else if (cmd.equals("s")) {
                this.textFormatter.setNumber(cmdArgs);
                aiScore = this.textFormatter.number;
                System.out.println(aiScore + "=AIscore");
            } else if (cmd.equals("cs")) {
                // This uses the same parser as "s": the host's count of this side's pairs, shown
                // as this side's own count.
                this.textFormatter.setNumber(cmdArgs);
                pairCount = this.textFormatter.number;
            } else if (cmd.equals("cl")) {
                subState = 6;
                requestState(10);
            } else if (cmd.equals("w")) {
                String prefix = "";
                String gridText = this.textFormatter.gridToString(board.grid);
                String message = this.textFormatter.appendPrefixed(prefix, gridText, 0);
                MahjongGame.session.sendData(message);
                requestState(7);
            } else if (cmd.equals("pass")) {
                String prefix = "";
                String gridText = this.textFormatter.gridToString(board.grid);
                String message = this.textFormatter.appendPrefixed(prefix, gridText, 0);
                MahjongGame.session.sendData(message);
            }
        }
    }

    /** Sets the values that nothing else sets before the first round. */
    private void initDefaults() {
        textFormatter = new GridCodec(0, 0);
        tickInterval = 20;
        initRandomSprites();
    }

    private void drawSplash(Graphics g) {
        drawBackground(g);
    }

    /** Keeps the room progress of the round just won, so it survives a restart. */
    private void finishRound() {
        game.savedClassicTopRoom = MahjongGame.classicTopRoom;
        game.savedVersusTopRoom = MahjongGame.versusTopRoom;
        for (int i = 0; i < 8; i++) {
            game.savedClassicProgress[i] = MahjongGame.classicProgress[i];
            game.savedVersusProgress[i] = MahjongGame.versusProgress[i];
        }
        saveLevels();
    }

    /** After the board was re-paired, the computer aims at the new pairs. */
    private void syncBoard() {
        computeTargets();
    }

    private void paintMenu(Graphics g) {
        paintBackdrop(g);
        drawBoard(g, offsetX, offsetY);
    }

    private void paintStageA(Graphics g, int width, int height) {
        g.setClip(0, 0, width, height);
        paintBackdrop(g);
        drawBoard(g, offsetX, offsetY);
    }

    private void paintStageB(Graphics g, int width, int height) {
        g.setClip(0, 0, width, height);
        drawPanels(g);
    }
}
