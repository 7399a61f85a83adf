package app.bluetooth2;

import com.nokia.mid.ui.DirectGraphics;
import java.util.Random;
import java.util.Vector;

import app.welvatix.BinFile;
import app.core.canvas.GameCanvas;
import app.core.canvas.SceneLoader;
import app.image.GridCodec;
import app.image.PuzzleGrid;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen controller driven by the integer gameState. Transitions are queued and applied in
 * updateState, and key input is routed by gameState and game.currentMenu.
 */
public class MenuCanvas2 {
    public int gameState;
    private int prevState = -1;
    private int pendingAction = -1;
    MahjongGame game;
    /**
     * Shared cursor bounds. cursorCol2 stays below rows and cursorRow2 stays below columns.
     */
    public static int columns, rows;
    public static int cellCount2, cursorDir;
    public static BinFile resources;
    public static int[][] boardGrid = null;
    public int[][] cellGrid = null;
    public static int stageIndex;
    public static int mode2;
    private boolean pendingNow = true;
    public long startTime = 0L;
    public long lastTime = 0L;
    private int cursorRow = -1, cursorCol = -1, pendingRow = -1;
    private int pendingCol = -1;
    private int cursorDx = -1;
    private int cursorDy = -1;
    private int pathResult = -1;
    private int blinkFrames;
    private int comboCount2;
    private int initialLives = 3;
    private int delayMs = 300;
    private int initialScoreLimit = 1000;
    private int initialDelay = 15;
    private int idleTicks;
    private int hintBudget;
    public int[][] baseBoard = null;
    public boolean animating2;
    public int comboCount3, matchCount;
    public int frameInterval = 3;
    public boolean paused;
    public static boolean fullScreen = true;
    public int moves, speed = 1;
    private int blinkPeriod = 100;
    private int hintCount;
    public int stepSize = 1;
    public boolean animating3;
    public boolean bgLoading, ended;
    public long elapsed, lastTickMillis;
    public boolean musicOn = true, active = true;
    public int nextScreen = -1, frameCount;
    private int animPhase, animSpeed;
    boolean enabled = true;
    public PuzzleGrid board = null;
    private static int cursorRow2, cursorCol2;
    DirectGraphics directGraphics;
    public static Image buffer;
    public static Graphics bufferGraphics;
    private Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    int offsetX;
    int offsetY;
    public int cursorX = -1, cursorY = -1;
    public boolean inputBlocked;
    public int bonusA, bonusB, bonusC, targetX = -1, lastResult = -1;
    public boolean confirmed;
    public int comboCount;
    private int aiScore;
    private int aiRound;
    private boolean hasSelection;
    public boolean matchPending;
    public int tileMisses, aiX, aiY, aiDelay, rowSum;
    public int minX = -1, minY = -1, maxX = -1, maxY = -1;
    public int aiTicks, frameCount2;
    public boolean aiFlag;
    public int moveRepeat;
    private int firstAiX;
    private int firstAiY;
    private boolean autoRepeat;
    private int menuIndex;
    public boolean autoRepeatFlag = true;
    public int hoverX = -1, hoverY = -1, pageIndex, listStart;
    public int listEnd = -1, aiPathKey1 = -1, aiPathKey2 = -1, aiPathResult = -1;
    public int lastPickX = -1, lastPickY = -1, lastPickType = -1;
    public int bonus;
    private int aiStep;
    private int frameDelay;
    private int comboWait;
    public boolean drawnOnce;
    Image tileImage = null;
    Image selectImage;
    Image hintImage;
    public boolean blinkOn = true;
    private boolean wasDown, wasUp;
    /**
     * Each array holds up to 80 entries of four ints.
     */
    int[][] pathLines = new int[80][4];
    int[][] hintLines = new int[80][4];
    int pathLineCount;
    int[][] effectLines = new int[80][4];
    int effectStep = 1;
    public Random random = null;
    private int scrollTarget;
    private int animFrame2;
    public int comboTimer;
    private boolean pendingCommit;
    public int nudgeX, nudgeY;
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
    private int[][] cellX = null;
    private int[][] cellY = null;
    public Image mapImage = null;
    int bgIndex2 = -1;
    private boolean firstRun = true;
    public GridCodec textFormatter;
    public int[] obstacleCodes = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12};
    public int[][] gridC = null;
    public int maxLevel = 12, randRow, randCol;
    public boolean[] flags2 = null;
    public int flagCount;
    public int[] specialCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public int[][] gridD = null;
    public int preAiSum, pendingSpecial;
    private int randomRange;
    public int rowCount, colCount;
    public Image shadowImage;
    public int targetRow = -1, targetCol = -1, anchorRow = -1;
    public int anchorCol = -1;
    private int blinkCount2;
    private boolean blinkOn2;
    public int pathSteps;
    public boolean stuck;
    public int speedX = 1, pulseStep = 1;
    public int[][] flags, gridF;
    public int lastCellX, closedCount, frontierSize;
    public int cursorSteps, multiplier = 1;
    public boolean fastMode;
    public boolean aiMoving;
    public boolean debugMode;
    public int sumRow, lastOperation;
    public boolean animating;
    public int wins;
    public int losses, draws;
    int hintX, hintY, padTop;
    int padBottom;
    public int candidateCount, emptyRow = -1, emptyCol = -1;
    public boolean[][] litCells;
    public int litCount;
    public int lastHintRow = -1, lastHintCol = -1;
    public int[] cooldowns = new int[36];
    public boolean checking;
    int cooldownTicks;
    public Image cursorImage = null;
    public int animStep2;
    public int edgeLeft = -1;
    public int edgeRight = -1;
    public int edgeTop = -1;
    public int edgeBottom = -1;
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
    public int subState;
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
    public boolean aiMode;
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
    public boolean resumeFlag = false;

    public MenuCanvas2(MahjongGame mahjong) {
        game = mahjong;
        initDefaults();
    }

    /**
     * Applies the transition queued by queueState, at most one per call. With immediate false, the
     * new state is entered but its entry work below is skipped, and pendingNow goes back to true
     * so the next transition runs normally. System.gc() runs on every call, including calls with
     * nothing queued.
     */
    public void updateState() {
        System.gc();
        if (pendingAction < 0) {
            return;
        }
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
                    GameCanvas.showScene(new SceneLoader("win"), false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The end scene is requested first, and then the image sets and resources are
                // released. Each release is null-guarded because a set may never have been loaded.
                if (game.coverImages != null) {
                    game.coverImages.release();
                }
                if (game.otherImages != null) {
                    game.otherImages.release();
                }
                if (resources != null) {
                    resources.release();
                }
                if (game.anotherImages != null) {
                    game.anotherImages.release();
                }
                mapImage = null;
                break;
            case 5:
                try {
                    GameCanvas.showScene(new SceneLoader("timeout"), false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (game.coverImages != null) {
                    game.coverImages.release();
                }
                if (game.otherImages != null) {
                    game.otherImages.release();
                }
                if (resources != null) {
                    resources.release();
                }
                if (game.anotherImages != null) {
                    game.anotherImages.release();
                }
                mapImage = null;
                break;
            case 7:
                // startTime marks when state 7 was entered.
                startTime = System.currentTimeMillis();
                try {
                    GameCanvas.showScene(new SceneLoader("start"), false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // A new background index is drawn each time state 7 is entered.
                bgIndex2 = GameCanvas.randomInRange(0, 3);
                break;
            case 10:
                game.helpScrollOffset = 0;
                game.cursorC = 0;
                frameCount = 0;
                // Only subStates 3 and 4 load a text page. Any other subState keeps whatever page
                // is already loaded.
                switch (subState) {
                    case 3:
                        // The page number is offset by dialogSubIndex, so dialogSubIndex 2 loads
                        // page 10.
                        game.loadTextPage(8 + game.dialogSubIndex);
                        break;
                    case 4:
                        game.loadTextPage(2);
                        break;
                }
                break;
            // States 49, 60 and 70 only queue their follow-up state. That state is entered on the
            // next updateState call, so one update passes between the two.
            case 49:
                requestState(50);
                break;
            case 50:
                if (aiMode) {
                    if (game.currentMenu == 12) {
                        String prefix2 = "";
                        String suffix2 = "";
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

    /**
     * Queues nextState with its entry work enabled. It overwrites any state that is still pending.
     */
    public void requestState(int nextState) {
        queueState(nextState, true);
    }

    // the queued state is entered on the next updateState() call
    public void queueState(int nextState, boolean immediate) {
        pendingNow = immediate;
        pendingAction = nextState;
    }

    public void handleInput() {
        switch (gameState) {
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
            case 50:
            // In state 50, any key code other than 0x0FFFFFFF resets the promo while game.sending
            // is set. This runs before the key is handled as a map command.
            if (GameCanvas.keyCode != 0x0FFFFFFF && game.sending) {
                game.resetPromo();
            }
                switch (GameCanvas.keyCode) {
                    case -6:
                        requestState(6);
                        break;
                    default: break;
                }
                handleMapInput();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cursor cell in the active menu's text. The column is passed before the row.
     */
    public void showStatus(){
        String prefix = "";
        String suffix = "";
        String steps =  textFormatter.coordToString(cursorCol2, cursorRow2);
        String sstep = textFormatter.appendPrefixed(prefix, steps , 5);
        game.activeMenu.setText(sstep);
    
    }
    private void handleMapInput() {
        if (game.currentMenu != 9 && game.currentMenu != 21 && game.currentMenu != 12) {
        	if (game.currentMenu == 10) {
                if (!inputBlocked) {
                    // Held keys are read from repeatCode and only act on ticks divisible by
                    // frameInterval. With the default of 3, the cursor moves on every third tick.
                    if (GameCanvas.tickCounter % frameInterval == 0) {
                        switch (GameCanvas.repeatCode) {
                            case -4:
                            case 54:
                                // In menu 10, cursorCol2 is bounded by rows and cursorRow2 by
                                // columns. Each wraps to the opposite edge.
                                cursorCol2++;
                                if (cursorCol2 >= rows)
                                    cursorCol2 = 0;
                                break;

                            case -3:
                            case 52:
                                cursorCol2--;
                                if (cursorCol2 < 0)
                                    cursorCol2 = rows - 1;
                                break;

                            case -2:
                            case 56:
                                cursorRow2++;
                                if (cursorRow2 >= columns)
                                    cursorRow2 = 0;
                                break;

                            case -1:
                            case 50:
                                cursorRow2--;
                                if (cursorRow2 < 0)
                                    cursorRow2 = columns - 1;
                                break;

                            default:
                                break;
                        }


                    }
                    switch (GameCanvas.keyCode) {
                        case -5:
                        case 53:
                            onCellTap(cursorCol2, cursorRow2);
                            // flags is addressed with a one-cell offset, so row 0 and column 0 are
                            // never cleared. It needs at least rows+1 by columns+1 entries, or
                            // this loop overruns.
                            for (int r = 0; r < rows; r++) {
                                for (int c = 0; c < columns; c++) {
                                    flags[r + 1][c + 1] = 0;
                                }
                            }
                            break;
                    }
                }

                if (GameCanvas.keyCode >= 4096 && GameCanvas.keyCode <= 4352) {
                    int n = GameCanvas.keyCode - 4096;
                    return;
                }
            }
            return;
        }

        // In menus 9, 21 and 12, the horizontal keys move cursorRow2, with right decrementing and
        // left incrementing. The vertical keys move cursorCol2. The bounds stay as in menu 10,
        // with cursorRow2 below columns and cursorCol2 below rows.
        if (GameCanvas.tickCounter % frameInterval == 0) {


            switch (GameCanvas.repeatCode) {
                case -4:
                case 54:
                    cursorRow2--;
                    if (cursorRow2 < 0) {
                        cursorRow2 = columns - 1;
                    }
                    // Menu 12 shows the cursor position as text, so the text is refreshed after
                    // every move.
                    if(game.currentMenu == 12){
                        showStatus();
                    }
                break; 
                 
                    case -3:
                    case 52:
                    System.out.println("ddd");
                        cursorRow2++;
                        if (cursorRow2 >= columns) {
                            cursorRow2 = 0;
                        }
                        if(game.currentMenu == 12){
                            showStatus();
                        }
                    break;

                case -2: 
                case 56:
                    cursorCol2++;
                    if (cursorCol2 >= rows) {
                        cursorCol2 = 0;
                    }
                    if(game.currentMenu == 12){
                        showStatus();
                    }
                    break;

                case -1:
                case 50:
                    cursorCol2--;
                    if (cursorCol2 < 0) {
                        cursorCol2 = rows - 1;
                    }
                    if(game.currentMenu == 12){
                        showStatus();
                    }
                    break;



            }
        }

        if (gameState == 50) {

            switch (GameCanvas.keyCode) {
            case -7:
                // Both soft keys play imgLink, but only -6 also leaves for state 6.
                game.setPendingState(game.imgLink, false);
                break;
            case -6:
                game.setPendingState(game.imgLink, false);
                requestState(6);
                break;
            case -5:
            case 53:
                // In menu 12 the selected cell is only tapped in aiMode, but a hint is shown
                // either way. Other menus only tap.
                if(game.currentMenu == 12){
                    if (aiMode) {
                        onCellTap(cursorCol2, cursorRow2);
                        showHint(cursorCol2, cursorRow2, 0);
                    } else
                    {
                        System.out.println(cursorCol2+","+cursorRow2);
                        showHint(cursorCol2, cursorRow2,0);
                    }
                }
                else{
                    onCellTap(cursorCol2, cursorRow2);
                }
    
                // Same offset clear as in the menu-10 branch. flags needs at least rows+1 by
                // columns+1 entries.
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < columns; c++) {
                        flags[r + 1][c + 1] = 0;
                    }
                }
                break;


    
            // Key code 42 is '*'. It acts only in menu 9, where it tries to pick a pair.
            case 42:
                if (game.currentMenu == 9) {
                    tryPickPair();
                    // Lowers idleTicks by 16 only while it is above -120. Starting from 0, eight
                    // presses reach -128, and after that it no longer drops.
                    if (-idleTicks < 120) {
                    	idleTicks -= 16;
                    }
                }
                break;
            }
        }
        if (GameCanvas.keyCode >= 4096 && GameCanvas.keyCode <= 4352) {     // 4096 0x1000 4352 0x1100
            int n = GameCanvas.keyCode - 4096;
           
        }
    }

    private void handleMenuInput() {
        switch (GameCanvas.keyCode) {
            case -7:
                game.setPendingState(game.imgLink, false);
                requestState(50);
                break;
            case -6:
            case -5:
            case 53:
                game.setPendingState(game.imgLink, false);
                // lastDialog picks the action table: 0 uses A, 1 uses C, 2 uses D and 3 uses B.
                // Values outside 0..3 do nothing, but the link sound and the key clear still
                // happen.
                switch (game.lastDialog) {
                    case 0:
                        actOnMenuA();
                        break;

                    case 1:
                        actOnMenuC();
                        break;

                    case 2:
                        actOnMenuD();
                        break;

                    case 3:
                        actOnMenuB();
                        break;
                }
                // Clearing the shared keyCode stops anything that reads it later in this tick from
                // acting on the same press.
                GameCanvas.keyCode = 0;
                break;
            case -4:
            case 54:
                game.hoverTicks = 0;
                // In every menu except 10, right steps menuState down and left steps it up. The
                // count is 3 in menu 12 and 5 elsewhere.
                if (game.currentMenu != 10) {
                    game.setPendingState(game.imgClick, false);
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
                    game.setPendingState(game.imgClick, false);
                }
                break;

            case -2:
            case 56:
                game.hoverTicks = 0;
                game.setPendingState(game.imgClick, false);
                // Menu 10 lays its items out vertically, so only there do up and down change
                // menuState.
                if (game.currentMenu == 10) {
                    menuState = GameCanvas.wrapIncrement(menuState, 5, true);
                }
                break;

            case -1:
            case 50:
                game.hoverTicks = 0;
                game.setPendingState(game.imgClick, false);
                if (game.currentMenu == 10) {
                    menuState = GameCanvas.wrapDecrement(menuState, 5, true);
                }
                break;

            
        }
        
        // Codes 4096..4352 select an item directly, so 4098 sets menuState to 2. Tapping the item
        // already selected plays imgLink, while moving to a new one plays imgClick.
        if (GameCanvas.keyCode >= 4096 && GameCanvas.keyCode <= 4352) {
            int oldState = menuState;
            menuState = GameCanvas.keyCode - 4096;
            if (oldState == menuState) {
                game.setPendingState(game.imgLink, false);
            } else {
                game.setPendingState(game.imgClick, false);
            }
        }

    }

    private void actOnMenuA() {
        // menuState 0 returns to the board (state 50). Items 1 and 2 set game.pendingAction with
        // nextScreen 8 or 3. Items 3 to 5 open state 10 with subState 2, 1 or 0.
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

    private void actOnMenuB() {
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
                // Unlike updateState, this release has no null check, so otherImages must already
                // be loaded here.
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

    private void actOnMenuC() {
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
                // C clears the selection before opening state 10 for items 3 to 5. It releases
                // otherImages for items 3 and 4 only.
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
     * D handles only items 0 to 2. Any other menuState does nothing.
     */
    private void actOnMenuD() {
        String prefix = "";
        String suffix = "";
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
}
