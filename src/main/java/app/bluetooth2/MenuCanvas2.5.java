package app.bluetooth2;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.welvatix.BinFile;
import app.canvas.GameCanvas;
import app.groups.SpriteGroup;
import app.image.GridCodec;
import app.image.ImageFader;
import app.image.PuzzleGrid;

public class MenuCanvas2 {
    public int gameState;
    MahjongGame game;

    // ── 棋盘尺寸 ──
    public static int columns  = 0;  // 列数
    public static int rows = 0;  // 行数
    public static int boardOption = 0;
    public static BinFile binFile;

    // ── 核心数据 ──
    public static int[][] boardGrid    = null;
    public int[][] cellGrid  = null;

    public static int stageIndex  = 0;
    public static int mode2  = 0;

    public long startTime = 0;
    public long lastTime = 0;
    private int cursorRow = -1;
    private int cursorCol = -1;
    private int pendingRow = -1;
    private int pendingCol = -1;
    private int cursorDx    = -1;

    private int cursorDy    = -1;
    private int idleTicks   =  0;  // 递减计时，-idleTicks 达到 120 时超时
    private int hintBudget = 0;     // 计时图标的纵向偏移
    public int[][]         baseBoard         = null;
    public boolean         animating2        = false;
    public int             comboCount3         = 0;
    public int             matchCount = 0;
    public boolean         paused       = false;
    public int             speed       = 1;
    public boolean         animating3           = false;
    public int frameCount        = 0;
    public PuzzleGrid      board         = null;
    // ── 屏幕/绘制 ──
    public static int      screenWidth    = 0;                      // 屏幕宽
    public static int      screenHeight   = 0;                      // 屏幕高
    public int             cursorY         = -1;
    public boolean         ready     = false;
    public int             bonusB      = 0;
    public boolean         confirmed  = false;
    private int score        = 0;
    public int       aiScore   = 0;

    public int             firstAiX          = -1;
    public int             firstAiY          = -1;
    public int             listStart    = -1;
    public int             listEnd       = -1;
    public int             aiPathKey1     = -1;
    public int             aiPathKey2     = -1;
    public int             aiPathResult       = -1;
    private int comboTimer     = 0;
    private int comboWait       = 0;
    // ── 资源 ──
    Image backgroundImage = null;
    Image backImage;
    Image bonusImage;

    // ── 特效 ──
    int[][] cellsA = new int[80][4];
    int[][] cellsB = new int[80][4];
    int cellIndex      = 0;
    int[][] cellsC = new int[80][4];

    public Random          random       = null;
    private int            animFrame2     = 0;
    private int              nudgeY   = 0;
    public int          tickInterval      = 0;
    private boolean        blinkOn    = false;
    public int             bgShift      = 0;
    public int             backColor      = 0;

    Image logoImage     = null; // 按关卡加载的底图
    public int[] cellRows = null;
    public int[] cellCols = null;
    public boolean dirty     = false; // 是否找到三连
    public boolean[][]     marked    = null;
    public int pairCount  = 0;
    public int cloudFrame      = 0;
    public int cloudX        = 0;
    public int birdFrame      = 0;
    public int gridX     = 0;
    public int gridY     = 0;
    public int stepCount      = 0;
    public int loopCount      = 0;
    public int cellCount        = 0;
    public int blinkTicks     = 0;
    public GridCodec       textFormatter;
    public boolean         debugMode    = false;
    public int             sumRow   = 0;
    public int         losses   = 0;

    int hintX = 0;
    int hintY = 0;
    public boolean aiMode;

    // ═══════════════════════════════════════════════════════════════════════════
    // 结算 / 图像加载
    // ═══════════════════════════════════════════════════════════════════════════

    /** AI 模式结算：判断胜负 */
    public void checkResult() {
        if (aiMode) {
            if (isBoardEmpty()) {
                if (pairCount - aiScore > 0) {
                    loadImages();
                    String text = this.textFormatter.appendPrefixed("", "w", 15);
                    game.activeMenu.showMessage(text);
                    requestState(4);
                } else if (pairCount - aiScore < 0) {
                    String text = this.textFormatter.appendPrefixed("", "l", 15);
                    game.activeMenu.showMessage(text);
                    requestState(5);
                } else if (pairCount == aiScore) {
                    String text = this.textFormatter.appendPrefixed("", "l", 15);
                    game.activeMenu.showMessage(text);
                    requestState(4);
                }
            } else {
                requestState(50);
            }
        } else {
            requestState(50);
        }
        // animating3 picks which side's selection is cleared.
        if (!animating3) { resetSelection(); }
        else                    { resetRound();      }
    }

    /** 重置 AI 选区 */
    public void resetRound() {
        for (int i = 0; i < cellCount; i++) {
            // The player's cursor is dropped only if it lands on a recorded cell. The AI fields
            // below are always cleared.
            if (cursorRow == cellRows[i] && cursorCol == cellCols[i]) {
                System.out.println("AI重复");
                cursorRow = -1; cursorCol = -1; pendingRow = -1; pendingCol = -1;
                cursorDx = -1; cursorDy = -1;
            }
        }
        firstAiX = -1; firstAiY = -1; listStart = -1; listEnd = -1;
        aiPathKey1 = -1; aiPathKey2 = -1; aiPathResult = -1;
        animating3 = false; comboTimer = 0; cellCount = 0;
        hintX = 0; hintY = 0;
        comboWait = 0; animating2 = false;
        // cellCount is already 0 when computeTargets runs.
        computeTargets(); clearFlags(); blinkTicks = 0;
    }

    /** 重置普通选区 */
    public void resetSelection() {
        for (int i = 0; i < cellCount; i++) {
            // The AI's first pick is dropped and targets recomputed only when it lands on a
            // recorded cell. The player's cursor is always cleared.
            if (firstAiX == cellRows[i] && firstAiY == cellCols[i]) {
                System.out.println("重复 ");
                firstAiX = -1; firstAiY = -1; listStart = -1; listEnd = -1;
                aiPathKey1 = -1; aiPathKey2 = -1; computeTargets();
            }
        }
        cellCount = 0; hintX = 0; hintY = 0; losses = 0;
        comboWait = 0; comboTimer = 0;
        cursorRow = -1; cursorCol = -1; pendingRow = -1; pendingCol = -1;
        cursorDx = -1; cursorDy = -1;
        animating2 = false; clearFlags(); blinkTicks = 0;
    }

    /** 加载结算用图片 */
    private void loadImages() {
        backgroundImage = ImageFader.fade(game.anotherImages.getImageById(13), 30);
        backImage      = game.anotherImages.getImageById(0);
        bonusImage     = SpriteGroup.sharedResource.getImage(107, (byte)-1, 20);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 各界面绘制
    // ═══════════════════════════════════════════════════════════════════════════

    /** 按当前菜单绘制游戏界面，菜单 10 时绘制菜单界面 */
    private void drawHud(Graphics g) {
        // Menus 9, 21 and 12 are the play screens. Menu 10 also clears confirmed before the menu
        // is painted.
        if (game.currentMenu == 9 || game.currentMenu == 21 || game.currentMenu == 12) {
            paintStageA(g, screenWidth, screenHeight);
        }
        if (game.currentMenu == 10) { confirmed = false; paintMenu(g); }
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
                // Menus 9 and 12 spread stars over 480 by 240, other menus over 240 by 480. Only
                // the first 40 of the 80 rows are drawn.
                if (game.currentMenu == 9 || game.currentMenu == 12) {
                    cellsA[r][c] = random.nextInt(480);
                    cellsB[r][c] = random.nextInt(240);
                } else {
                    cellsA[r][c] = random.nextInt(240);
                    cellsB[r][c] = random.nextInt(480);
                }
                // The offset ranges over 0..33, because the inner nextInt(30) + 5 gives a bound of
                // 5..34.
                cellsC[r][c] = random.nextInt(random.nextInt(30) + 5);
            }
        }
    }

    /** 绘制游戏界面：底图、边框、计时条与关卡数字 */
    private void drawGame(Graphics g) {
        g.setColor(0x000000); g.fillRect(0, 0, screenWidth, screenHeight);
        // The stage base image is loaded once and kept. After an IOException it stays null, and
        // the load is retried next frame.
        if (logoImage == null) {
            try { logoImage = Image.createImage("/jd_base" + (stageIndex+1) + ".ag"); }
            catch (IOException e) { e.printStackTrace(); }
        }
        g.drawImage(logoImage, 3, 18, Graphics.LEFT | Graphics.TOP);
        MahjongGame.draw(0, 0, screenWidth, screenHeight, backColor, 170 + bgShift);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFBE5A);
        g.fillRect(0, 0, screenWidth, 18);            // 顶部边框
        g.fillRect(0, screenHeight-7, screenWidth, 7); // 底部边框
        g.fillRect(0, 0, 3, screenHeight);             // 左边框
        g.fillRect(screenWidth-3, 0, 3, screenHeight); // 右边框

        // While hintBudget is negative the icon climbs back 2 px per frame. animFrame2 = 6 selects
        // image 42 for this frame, and the wrap on the increment below sends it back to 0.
        if (hintBudget < 0) { hintBudget += 2; animFrame2 = 6; blinkOn = !blinkOn; }
        // Past 102 elapsed ticks the icon flips every frame. Otherwise blinkOn is forced false,
        // which overrides the toggle on the line above.
        if (-idleTicks > 102) { blinkOn = !blinkOn; } else { blinkOn = false; }
        if (blinkOn) { game.otherImages.getImageById(19); }
        else         { game.otherImages.getImageById(18); }
        g.drawImage(game.otherImages.image, 8, 9, Graphics.LEFT | Graphics.VCENTER);
        game.otherImages.getImageById(16);
        g.drawImage(game.otherImages.image, 0, 0, Graphics.LEFT | Graphics.TOP);

        if (gameState == 50) {
            if (!debugMode) {
                nudgeY++;
                // tickInterval must be non-zero here, since % by zero throws ArithmeticException.
                // The timer ticks on frames where nudgeY % tickInterval == 1, e.g. interval 20
                // gives frames 1, 21, 41. An interval of 1 never ticks.
                if (nudgeY % tickInterval == 1) {
                    blinkOn = false; idleTicks--;
                    // idleTicks only counts down, so -idleTicks is the elapsed tick count. At 120
                    // the round saves and moves to state 5.
                    if (-idleTicks >= 120) { saveAll(); requestState(5); }
                }
            } else {
                // The timer is frozen in debug mode. The mode ends after 200 frames, when sumRow /
                // 200 reaches 1.
                sumRow++;
                if (sumRow / 200 == 1) { debugMode = false; sumRow = 0; }
            }
        }

        // One 8 px segment per 8 elapsed ticks, plus one, drawn leftwards from x 168. For example,
        // 17 elapsed ticks gives 3 segments at x 168, 160 and 152.
        for (int i = 0; i < -idleTicks / 8 + 1; i++) {
            g.setColor(0xC9C7C7); g.fillRect((167 - i * 8) + 1, 6, 6, 7);
        }
        // animFrame2 cycles 0..4, so the ids shown are 39, 39, 40, 40, 41.
        game.otherImages.getImageById(39 + animFrame2 / 2);
        animFrame2++; if (animFrame2 > 4) animFrame2 = 0;
        // The icon's x moves left 1 px per elapsed tick, from 175 when no time has passed.
        g.drawImage(game.otherImages.image, 175 + idleTicks, hintBudget, Graphics.RIGHT | Graphics.TOP);
        game.otherImages.getImageById(17);
        g.drawImage(game.otherImages.image, 177, 9, Graphics.VCENTER | Graphics.LEFT);
        drawNumber(g, score, screenWidth - 3 - 16 - 4 - 8 - 20, 3);

        game.setViewport(screenWidth, screenHeight - 20);
        game.setCamera(screenWidth, 0);
        game.otherImages.getImageById(34);
        // The stage digit comes from source x 8 * (stageIndex + 1) in the 8 px wide strip 34.
        // Source x 80 below is the strip's eleventh cell.
        MahjongGame.drawTile(g, game.otherImages.image, screenWidth-3-16-4, 9,  8*(stageIndex+1), 0, 8, 11, Graphics.VCENTER | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        MahjongGame.drawTile(g, game.otherImages.image, screenWidth-3-8-2, 9, 80, 0, 8, 11, Graphics.VCENTER | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        MahjongGame.drawTile(g, game.otherImages.image, screenWidth-3, 9, 8*mode2, 0, 8, 11, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // ── 数字渲染 ──

    /** 绘制小数字，从个位起向左绘制 */
    public void drawNumber(Graphics g, int value, int x, int y) {
        game.otherImages.getImageById(34);
        if (value == 0) {
            MahjongGame.drawTile(g, game.otherImages.image, x, y, 0, 0, 8, 11, Graphics.TOP | Graphics.LEFT);
        } else {
            // Digits go right to left, 9 px apart. 305 draws 5 at x, 0 at x-9 and 3 at x-18.
            // Negative values draw nothing.
            while (value > 0) {
                MahjongGame.drawTile(g, game.otherImages.image, x, y, (value%10)*8, 0, 8, 11, Graphics.TOP | Graphics.LEFT);
                value /= 10; x -= 9;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 绘制大数字，从个位起向左绘制 */
    public void drawBigNumber(Graphics g, int value, int x, int y) {
        // Nothing is drawn while animating3 or for values of 0 or below. Digits are 21 px wide
        // with no gap. Image 12 then goes right-aligned just past the last, leftmost digit.
        if (!animating3 && value != 0) {
            while (value > 0) {
                game.anotherImages.getImageById(7);
                MahjongGame.drawTile(GameCanvas.screenGraphics, game.anotherImages.image, x, y,
                        (value%10)*21, 0, 21, 36, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                value /= 10; x -= 21;
            }
            // 0xF0 by 0x140 is a 240 by 320 clip.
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
                for (int k = 0; k < cellCount; k++) {
                    // 沿第一维三格相同
                    if (board.grid[i][j] == board.grid[i+1][j]
                        && board.grid[i-1][j] == board.grid[i][j]
                        && board.grid[i][j] > 0 && j <= cellCols[k]+1) {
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
                        && board.grid[i][j] > 0 && i == cellRows[k]) {
                        // m1 and m2 are the same row array.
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
        if (logoImage == null) {
            try { logoImage = Image.createImage("/jd_base" + (stageIndex+1) + ".ag"); }
            catch (IOException e) { e.printStackTrace(); }
        }
        g.drawImage(logoImage, 3, 18, Graphics.LEFT | Graphics.TOP);
        MahjongGame.draw(0, 0, screenWidth, screenHeight, backColor, 170 + bgShift);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFBE5A);
        g.fillRect(0, 0, screenWidth, 18);
        g.fillRect(0, screenHeight-7, screenWidth, 7);
        g.fillRect(0, 0, 3, screenHeight);
        g.fillRect(screenWidth-3, 0, 3, screenHeight);

        if (game.currentMenu == 12) {
            // In menu 12 the portraits and scores swap sides with aiMode. pairCount sits 50 px
            // left of centre when aiMode is set.
            if (aiMode) {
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
            if (aiMode) {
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
            nudgeY++;
            // This scene decrements idleTicks every 20 frames but never checks for the timeout.
            if (nudgeY % 20 == 1) { idleTicks--; }
        }
        game.anotherImages.getImageById(1);
        g.drawImage(game.anotherImages.image, 0xD5, 0x2B, Graphics.HCENTER | Graphics.VCENTER);
        if (this.gameState == 50) {
            cloudFrame++;
            // cloudFrame runs 0..11. Frames 0..8 show images 2, 3, 4 for three frames each, and
            // frames 9..11 show none.
            if (cloudFrame / 3 > 3) { cloudFrame = 0; }
            if (cloudFrame / 3 < 3) {
                game.anotherImages.getImageById(2 + cloudFrame / 3);
                g.drawImage(game.anotherImages.image, 0xD4, 0x29, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The bird image flips when cloudFrame is 1 and 7, twice per 12-frame cycle.
            if (cloudFrame % 6 == 1) { if (birdFrame == 0) birdFrame = 1; else birdFrame = 0; }
            cloudX -= 2;
        }
        game.anotherImages.getImageById(27 + birdFrame);
        g.drawImage(game.anotherImages.image, 0xE3, 0x74, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < 3; i++) {
            game.anotherImages.getImageById(8);
            // Resets once cloudX reaches -432, two strip widths of 216.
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
            g.drawImage(game.otherImages.image, cellsA[i][0]+cellIndex, cellsB[i][0]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            game.otherImages.getImageById(36);
            g.drawImage(game.otherImages.image, cellsA[i][1]+cellsC[i][1]+cellIndex, cellsB[i][1]+cellsC[i][1]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            game.otherImages.getImageById(37);
            g.drawImage(game.otherImages.image, cellsA[i][2]+cellsC[i][2]+cellIndex, cellsB[i][2]+cellsC[i][2]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            game.otherImages.getImageById(38);
            g.drawImage(game.otherImages.image, cellsA[i][3]+cellsC[i][3]+cellIndex, cellsB[i][3]+cellsC[i][3]+cellIndex, Graphics.VCENTER | Graphics.HCENTER);
            for (int j = 0; j < 4; j++) {
                cellsA[i][j]--; cellsB[i][j]++;
                // Stars drift 1 px left and down per frame. When one leaves the area, x is
                // re-seeded in 0..479 and y is lifted by 320.
                if (cellsA[i][j]<0 || cellsB[i][j]>0x140) {
                    cellsA[i][j] = random.nextInt(0x1E0);
                    cellsB[i][j] -= 0x140;
                }
            }
        }
        g.setClip(0, 0, 0xF0, 0x140);
        game.otherImages.getImageById(22);
        g.drawImage(game.otherImages.image, 21, 29, Graphics.LEFT | Graphics.BOTTOM);
        game.otherImages.getImageById(16);
        g.drawImage(game.otherImages.image, 30, 25, Graphics.LEFT | Graphics.BOTTOM);
        game.otherImages.getImageById(32);
        // Arguments evaluate left to right, so the image drawn is the one loaded by id 32.
        // getImageById(22) runs afterwards, only to supply a height for the y position.
        g.drawImage(game.otherImages.image, 50, 29-game.otherImages.getImageById(22).getHeight()/2, Graphics.VCENTER | Graphics.LEFT);
        drawSmallNumber(g, score, 173, 11);
        drawScrollingRow(g);
    }

    /** 绘制滚动横幅贴片 */
    public void drawScrollingRow(Graphics g) {
        for (int i = 0; i < 6; i++) {
            game.otherImages.getImageById(15);
            g.drawImage(game.otherImages.image, i*58-gridX, 0x140+gridY, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (gameState == 50) {
            // One cycle is 15 frames: 9 frames of gridY+1, then 6 frames of gridY-1, with gridX
            // rising 4 per frame to 60. On the third frame of case 4, loopCount exceeds 2 and
            // everything returns to 0.
            switch (stepCount/3) {
                case 0: gridX += 4; gridY++; stepCount++; break;
                case 1: gridX += 4; gridY++; stepCount++; break;
                case 2: gridX += 4; gridY++; stepCount++; break;
                case 3: gridX += 4; gridY--; stepCount++; break;
                case 4: gridX += 4; gridY--; stepCount++;
                    if (++loopCount > 2) { stepCount = 0; loopCount = 0; gridX = 0; gridY = 0; }
                    break;
            }
        }
    }
}
