package app.bluetooth2;

import app.image.GridCodec;
import app.image.PuzzleGrid;
import app.welvatix.BinFile;
import app.core.ui.GameCanvas;
import app.core.ui.SceneLoader;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints and drives one game screen. gameState picks what paintState draws each frame, and the
 * static fields are shared by every instance.
 */
public class MenuCanvas2 {

    public int gameState;

    private int pendingAction = -1;

    MahjongGame game;

    /** 地图的长宽 */
    public static int columns = 0;
    /**
     * Grids built on these sizes carry one extra row and column on each side.
     */
    public static int rows = 0;

    public static int cursorDir = 0;
    public static BinFile resources;
    public static int boardGrid[][] = null;
    public int cellGrid[][] = null;
    /**
     * 当前正在玩的第几关
     */
    public static int stageIndex = 0;
    public static int mode2 = 0;

    public long startTime = 0;

    public long lastTime = 0;

    private int cursorRow = -1;

    private int cursorCol = -1;

    private int pendingRow = -1;

    private int pendingCol = -1;

    private int cursorDx = -1;

    private int cursorDy = -1;

    private int pathResult = -1;

    private int comboCount2 = 0;

    private int idleTicks = 0;

    public int baseBoard[][] = null;
    public boolean animating2 = false;

    public int comboCount3 = 0;

    public int matchCount = 0;

    public boolean paused = false;

    /**
     * 是否全屏
     */
    public static boolean fullScreen = true;

    public boolean animating3 = false;
    public boolean bgLoading = false;
    public long elapsed = 0;
    public long lastTickMillis;
    public boolean musicOn = true;

    public boolean active = true;

    public int nextScreen = -1;

    /**
     * 动画帧数
     */
    public int frameCount = 0;
    boolean enabled = true;

    public PuzzleGrid board = null;
    /**
     * 当前选中的点
     */
    private static int cursorRow2 = 0;
    private static int cursorCol2 = 0;

    DirectGraphics directGraphics;
    /**
     * 缓存的图像
     */
    public static Image buffer;
    /**
     * 缓存的图像Graphics
     */
    public static Graphics bufferGraphics;

    private Graphics screenGraphics;

    /**
     * 屏幕宽度
     */
    public static int screenWidth = 0;
    /**
     * 屏幕高度
     */
    public static int screenHeight = 0;

    /*
     *  游戏界面的X偏移
     *  游戏界面的Y偏移
     */
    int offsetX = 0;
    int offsetY = 0;

    public int cursorY = -1;

    public int bonusB = 0;

    public int lastResult = -1;

    public boolean confirmed = false;

    private int score = 0;

    public boolean hasSelection = false;

    public int aiScore = 0;
    public int aiX = 0;
    public int aiY = 0;
    public int firstAiX = -1;
    public int firstAiY = -1;
    public int listStart = -1;
    public int listEnd = -1;
    public int aiPathKey1 = -1;
    public int aiPathKey2 = -1;
    public int aiPathResult = -1;

    public int pairCount = 0;
    public int cloudX = 0;
    public int blinkTicks = 0;

    /**
     * 当前背景设置
     */
    int bgIndex2 = -1;

    public GridCodec textFormatter;

    public boolean animating = false;

    public int subState = 0;
    protected int menuState = 0;

    public int animStep = 0;

    public boolean aiMode;

    public boolean resumeFlag;

    /**
     * Reads the key code from GameCanvas.state. -7 cancels: subState -1 returns to
     * MahjongGame.prevState, and 0 to 2 go to state 6. -6, -5 and 53 (KEY_NUM5 in MIDP) confirm
     * for the current subState.
     */
    public void handleKeys() {
        switch (GameCanvas.state) {
            case -7:
                game.dialogActive = false;
                game.dialogBlink = false;
                switch (subState) {
                    case -1:
                        MahjongGame.changeMenu(MahjongGame.prevState);
                        break;
                    case 0:
                    case 1:
                    case 2:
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
                        GameCanvas.clearScreen();
                        break;
                    case 1:
                        GameCanvas.showImage(MahjongGame.imgCover);
                        if (MahjongGame.currentMenu != 10) {
                            requestState(50);
                            MahjongGame.changeMenu(20);
                        } else {
                            requestState(50);
                            MahjongGame.changeMenu(2);
                        }

                        // This test reads currentMenu after changeMenu has run. In menu 12 it
                        // sends code 16 and then closes activeMenu.
                        if (MahjongGame.currentMenu == 12) {
                            String str = "";
                            str = textFormatter.appendPrefixed(str, "", 16);
                            MahjongGame.activeMenu.send(str);
                            System.out.println(str + "=str");
                            MahjongGame.activeMenu.close();
                        }
                        break;

                    case 2:
                        GameCanvas.showImage(MahjongGame.imgCover);
                        if (MahjongGame.currentMenu != 10) {
                            requestState(50);
                            MahjongGame.changeMenu(20);
                        } else {
                            requestState(50);
                            MahjongGame.changeMenu(10);
                        }

                        if (MahjongGame.currentMenu == 12) {
                            String str = "";
                            str = textFormatter.appendPrefixed(str, "", 16);
                            MahjongGame.activeMenu.send(str);
                            System.out.println(str + "=str");
                            MahjongGame.activeMenu.close();
                        }
                        break;

                    case 6:
                        requestState(50);
                        MahjongGame.changeMenu(20);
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
     * In menu 12 aiMode swaps which marker flashes and which pulses. Case 21 falls through to
     * default, so it draws both the pulsing ai marker and the flashing cursor. Other menus draw
     * only the flashing cursor. The row argument takes aiY and the column argument aiX.
     */
    public void drawPanels(Graphics g) {
        switch (MahjongGame.currentMenu) {
            case 12:
                if (aiMode) {
                    drawFlashing(g, cursorRow2, cursorCol2, offsetX, offsetY);
                    drawPulsing(g, aiY, aiX, offsetX, offsetY);
                } else {
                    drawPulsing(g, cursorRow2, cursorCol2, offsetX, offsetY);
                    drawFlashing(g, aiY, aiX, offsetX, offsetY);
                }
                break;
            case 21:
                drawPulsing(g, aiY, aiX, offsetX, offsetY);
            default:
                drawFlashing(g, cursorRow2, cursorCol2, offsetX, offsetY);
        }
    }

    /**
     * Copies rows + 2 by columns + 2 cells, the board plus a one-cell border on every side.
     * baseBoard and board.grid must be at least that size.
     */
    public void copyBoardGrid() {
        for (int i = 0; i < rows + 2; i++) {
            for (int j = 0; j < columns + 2; j++) {
                baseBoard[i][j] = board.grid[i][j];
            }
        }
    }

    public void paintState(Graphics g) {
        // 等待 6 秒后加载背景
        if (!bgLoading) {
            if (lastTime - startTime > 6000) {
                // bgLoading latches, so the scene loads at most once, and both timers are zeroed.
                // bgIndex2 0 to 3 loads bg1 to bg4 and sets game.bgIndex to 1 to 4. Any other
                // value loads nothing but still latches, and a failed load is only printed, with
                // no retry.
                bgLoading = true;

                lastTime = 0;
                startTime = 0;
                try {
                    switch (bgIndex2) {
                        case 0:
                            GameCanvas.loadScene(new SceneLoader("bg1"));
                            game.bgIndex = 1;
                            break;

                        case 1:
                            GameCanvas.loadScene(new SceneLoader("bg2"));
                            game.bgIndex = 2;
                            break;

                        case 2:
                            GameCanvas.loadScene(new SceneLoader("bg3"));
                            game.bgIndex = 3;
                            break;

                        case 3:
                            GameCanvas.loadScene(new SceneLoader("bg4"));
                            game.bgIndex = 4;
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // While waiting, lastTime follows the clock and is measured against startTime.
                lastTime = System.currentTimeMillis();
            }
        }

        // Several states are one-frame steps that chain: 90 to 51, 51 to 52, 74 back to 73, and 7
        // to 50.
        switch (gameState) {
            case 2:
                drawSplash(g);
                break;
            case 3:
                paintState2(g);
                break;
            case 4:
                drawWinScreen(g);
                break;
            case 5:
                drawLoseScreen(g);
                break;
            case 6:
                drawMenu(g, fullScreen);
                break;
            case 7:
                if (!aiMode) {
                    resumeFlag = true;
                }
                paintState2(g);
                paintBoard(g, offsetX, offsetY);
                drawPanels(g);
                requestState(50);
                break;
            case 8:
                paintState2(g);
                break;
            case 9:
                // animStep counts frames in state 9. The background is drawn only on the first
                // frame, and key -7 resets the count and returns to state 50.
                if (animStep == 0) {
                    drawBackground(g);
                }
                animStep++;
                switch (GameCanvas.state) {
                    case -7:
                        GameCanvas.showImage(MahjongGame.imgLink, false);
                        animStep = 0;
                        requestState(50);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                drawExitDialog(g);
                break;
            case 49:
            case 60:
            case 70:
                paintState2(g);
                break;
            case 50:
                paintState2(g);
                paintBoard(g, offsetX, offsetY);
                drawPanels(g);

                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }

                // In menu 9 the help pages open once, on the first frame in state 50: subState 3
                // in state 10. musicOn is then cleared and saved so this does not repeat.
                if (musicOn && MahjongGame.currentMenu == 9) {
                    subState = 3;
                    requestState(10);
                    musicOn = false;
                    saveSettings();
                }
                break;
            case 51:
                paintState2(g);
                drawCursorScreen(g);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                requestState(52);
                break;
            case 52:
                paintState2(g);
                paintBoard(g, offsetX, offsetY);
                drawPanels(g);
                drawCursor(g, cursorRow, cursorCol, pendingRow, pendingCol);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                break;
            case 61:
            case 71:
                paintState2(g);
                paintBoard(g, offsetX, offsetY);
                drawPanels(g);
                drawCells(g, 0, 0);
                break;
            case 62:
                paintState2(g);
                drawFrame(g, animating3);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                break;
            case 73:
                paintState2(g);
                paintBoard(g, offsetX, offsetY);
                drawPanels(g);
                drawCursor(g, firstAiX, firstAiY, listStart, listEnd);
                if (MahjongGame.currentMenu == 10) {
                    game.setLeftKeyPos(48, 300);
                    game.setRightKeyPos(240, 320);
                }
                break;
            case 74:
                paintState2(g);
                drawPath(g, firstAiX, firstAiY, listStart, listEnd, aiPathKey1, aiPathResult, aiPathKey2);
                paintBoard(g, offsetX, offsetY);
                drawPanels(g);
                requestState(73);
                break;
            case 75:
                paintState2(g);
                break;
            case 90:
                paintState2(g);
                requestState(51);
                break;
            default:
                break;
        }

        // The transfer notice shows only on the non-aiMode side in menu 12.
        if (!aiMode && MahjongGame.currentMenu == 12) {
            drawTransferStatus(g);
        }

        // The transition is drawn last, over everything painted this frame.
        game.drawTransition(g, nextScreen);
    }

    public void drawTransferStatus(Graphics g) {
        if (!resumeFlag) {
            game.drawNotice("数据传输中", g);
        }
        // An elapsed of 0 means no start time yet, and the first call only records it. After that,
        // while resumeFlag is false, code 17 is sent on each call once more than 3000 ms have
        // passed since that start, since elapsed is not moved forward here.
        if (elapsed == 0) {
            this.elapsed = System.currentTimeMillis();
        } else {
            if (!resumeFlag) {
                lastTickMillis = System.currentTimeMillis();
                // 超过 3 秒仍未完成则再次发送
                if (lastTickMillis - elapsed > 3000) {
                    String str = "";
                    str = textFormatter.appendPrefixed(str, "", 17);

                    MahjongGame.activeMenu.send(str);
                }
            }
        }
    }

    /**
     * 绘制确认对话框或帮助文字页
     */
    public void drawExitDialog(Graphics g) {

        int bgOffsetX = 0;
        int bgOffsetY = 0;
        boolean flip = false;

        int nx = 0;
        int ny = 0;

        // Menu 10 lays out on a fixed 240x320 area. Other menus use the buffer size, which is
        // 320x240 after initBuffers, and place the dialog 85 pixels above the middle.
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
        // subStates 0, 1, 2 and 6 are yes/no or notice dialogs whose keys go through handleKeys.
        // Any other value shows the help text pages.
        if (subState < 3 || subState == 6) {

            game.drawDialogBox(g, nx, ny, msg, false, flip, 2);

            g.setColor(0xAF7E15);
            g.drawString(msg, nx, ny + 85, Graphics.TOP | Graphics.HCENTER);

            game.dialogActive = true;
            drawTopLeftIcon(g, screenWidth - 48, screenHeight);
            handleKeys();
        } else {

            game.drawDialogBox(g, bgOffsetX / 2, bgOffsetY / 2 - 85, "", true, false, 1);

            int top = bgOffsetY / 2 - 85;
            GameCanvas.font.getHeight();

            int sy = top + 19 + 4;

            int startIdx = game.helpScrollOffset;
            if (MahjongGame.currentMenu == 10) {
                game.drawScrollBar(g, bgOffsetX / 2 + 80 - 4, top + 85, game.helpScrollOffset, game.helpLineCount, sy, 6, false);
            } else {
                game.drawScrollBar(g, bgOffsetX / 2 + 80 - 4, top + 85, game.helpScrollOffset, game.helpLineCount, sy, 6, true);
            }

            // For a 240-wide area the left margin is (240 - 144) / 2 - 20 + 18 - 10 = 36.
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

            // The arrow image is skipped when frameCount % 4 == 1, one frame in four, so it
            // blinks.
            if (frameCount % 4 != 1) {
                g.drawImage(MahjongGame.menuImages.image, bgOffsetX / 2, top + 170 - 9, Graphics.HCENTER | Graphics.VCENTER);
            }

            switch (GameCanvas.state) {

                case -4:
                case 54:
                    MahjongGame.showImage(MahjongGame.imgClick, false);
                    // Paging back moves only while the offset is above 0. Paging forward moves
                    // only while a line lies past the six shown.
                    if (game.helpScrollOffset > 0) {
                        game.helpScrollOffset = GameCanvas.previousPage(game.helpScrollOffset,
                                game.helpLineCount, false);
                    }
                    break;
                case -3:
                case 52:
                    MahjongGame.showImage(MahjongGame.imgClick, false);
                    if (game.helpScrollOffset + 6 < game.helpLineCount) {
                        game.helpScrollOffset = GameCanvas.nextPage(game.helpScrollOffset,
                                game.helpLineCount, false);
                    }
                    break;
                case 48:
                    switch (subState) {
                        case 3:
                            // Key 48 on subState 3 loads text page 8 + dialogSubIndex and leaves
                            // for state 50 once the index passes 2. subState 4 leaves at once.
                            game.dialogSubIndex++;
                            game.helpScrollOffset = 0;
                            game.loadTextPage(8 + game.dialogSubIndex);
                            if (game.dialogSubIndex > 2) {
                                requestState(50);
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
        // Digits are 8x11 cells side by side in image 34, with digit d at source x d * 8. Drawing
        // starts at the lowest digit and moves left: 305 puts 5 at x, 0 at x - 8 and 3 at x - 16.
        // Zero draws a single 0, and a negative number draws nothing.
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

                // The clip is reset to the full area after each digit and again at the end. For
                // menu 10 that area is the fixed 240x320.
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
        // Large digits are 19x22 cells from image 33, tinted with color. 42 puts 2 (source x 38)
        // at x and 4 (source x 76) at x - 19.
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

    /**
     * Full mode uses a fixed 240x320 with items from y 80. Otherwise the panel is the screen width
     * minus a 48-pixel right column, with items from 40. Menu 12 shows three items from
     * shortMenuLabels starting at 80, and other menus show five, 40 pixels apart.
     */
    private void drawMenu(Graphics g, boolean fullMode) {
        int itemHeight = 20;
        int menuStartY;
        int panelX = 0;
        int panelWidth = 0;
        int panelHeight = 0;

        resolveSelection();
        menuStartY = itemHeight * 6 + 3;
        menuStartY += itemHeight;

        if (fullMode) {
            drawCloudScene(g);
            panelWidth = 240;
            panelHeight = 320;

            MahjongGame.drawBackdrop(0, 0, 240, 320, 0, 70);

            game.drawLogo(g, 120, 45);

            g.setClip(0, 0, panelWidth, panelHeight);

            panelX = 80;

            drawTopLeftIcon(g, 0, 320);
            drawTopRightIcon(g, 240, 320);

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
            MahjongGame.drawBackdrop(0, 0, screenWidth, screenHeight, 0, 70);

            g.setClip(0, 0, panelWidth + 48, panelHeight);

            panelX = 40;

            game.drawLogo(g, panelWidth / 2 + 75 + 30, 120);

            drawTopLeftIcon(g, screenWidth - 48, screenHeight);
            drawTopRightIcon(g, screenWidth, 20);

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
     * The off-screen buffer is 320x240, and screenWidth and screenHeight are read from it, so
     * non-full layouts are 320 wide and 240 high.
     */
    public void initBuffers() {
        buffer = Image.createImage(320, 240);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(GameCanvas.font);
        screenGraphics = null;
        directGraphics = null;
        screenWidth = buffer.getWidth();
        screenHeight = buffer.getHeight();
    }

    public void drawCursorScreen(Graphics g) {
        drawPath(g, cursorRow, cursorCol, pendingRow, pendingCol, cursorDx, pathResult, cursorDy);
        paintBoard(g, offsetX, offsetY);
        drawPanels(g);
    }

    public void checkResult() {
        // hasSelection is set only while active and is not cleared in this method.
        if (active) {
            hasSelection = true;
        }

        switch (MahjongGame.currentMenu) {
            case 9:
            case 12:
            case 21:
                if (isBoardEmpty()) {
                    if (MahjongGame.currentMenu == 21) {

                        // A cleared board wins when pairCount is above aiScore and adds stageIndex
                        // + 1 to scoreTotal. Otherwise the same amount is taken away and the total
                        // floors at 0. With stageIndex 2 that is plus or minus 3.
                        if (pairCount - aiScore > 0) {
                            loadImages();

                            MahjongGame.scoreTotal += (stageIndex + 1);
                            saveAll();

                            // The counter rises only when the finished cell equals this room's
                            // counter and the chosen slot is this room.
                            if (MahjongGame.scoreSecond[MahjongGame.roomCountAlt] == game.selectedCell) {
                                if (game.selectedSlot == MahjongGame.roomCountAlt) {
                                    MahjongGame.scoreSecond[MahjongGame.roomCountAlt]++;
                                    MahjongGame.slotProgress[game.selectedSlot]++;

                                    lastResult = 1;
                                }
                            }

                            // 通过次数超过 4 时进入下一关
                            if (MahjongGame.scoreSecond[MahjongGame.roomCountAlt] > 4) {

                                System.out.println("passBG");
                                // Once the counter passes 4 it is pinned at 4 and the next room
                                // opens. roomCountAlt stops at 7, and only a room that really
                                // opens has its counter reset to 0.
                                MahjongGame.scoreSecond[MahjongGame.roomCountAlt] = 4;

                                MahjongGame.roomCountAlt++;
                                MahjongGame.unlockedLevel++;
                                lastResult = 2;
                                // 关卡索引最大为 7
                                if (MahjongGame.roomCountAlt > 7) {
                                    MahjongGame.roomCountAlt = 7;
                                } else {
                                    MahjongGame.scoreSecond[MahjongGame.roomCountAlt] = 0;
                                }
                                if (MahjongGame.roomCountAlt > 8) {

                                }
                            }

                            requestState(4);
                        } else {
                            MahjongGame.scoreTotal -= (stageIndex + 1);
                            if (MahjongGame.scoreTotal < 0) {
                                MahjongGame.scoreTotal = 0;
                            }

                            saveAll();
                            requestState(5);
                        }
                    } else if (MahjongGame.currentMenu == 9) {
                        loadImages();
                        // The best score per stage and cell is only ever raised, never lowered.
                        if (MahjongGame.initCloudOffsets[stageIndex][game.selectedCell] < score) {
                            MahjongGame.initCloudOffsets[stageIndex][game.selectedCell] = score;
                        }

                        saveAll();
                        requestState(4);

                        // Progress counts only when the finished cell equals the room's counter
                        // and the chosen slot is that room, so other cells never advance it. Here
                        // requestState(4) has already run before this update, unlike the menu 21
                        // branch.
                        if (MahjongGame.scoreFirst[MahjongGame.roomCount] == game.selectedCell) {
                            if (game.selectedSlot == MahjongGame.roomCount) {

                                MahjongGame.scoreFirst[MahjongGame.roomCount]++;
                                MahjongGame.slotProgress[game.selectedSlot]++;

                                lastResult = 1;
                            }
                        }
                        // 通过次数超过 4 时进入下一关
                        if (MahjongGame.scoreFirst[MahjongGame.roomCount] > 4) {

                            MahjongGame.roomCount++;
                            // Menu 9 increments the counter of the room it has just moved into
                            // before the clamp below. So scoreFirst needs an entry at index 8 when
                            // roomCount reaches 8. For rooms up to 7 that increment is then
                            // overwritten with 0.
                            MahjongGame.scoreFirst[MahjongGame.roomCount]++;
                            MahjongGame.unlockedLevel++;
                            lastResult = 2;
                            // 关卡索引最大为 7
                            if (MahjongGame.roomCount > 7) {
                                MahjongGame.roomCount = 7;
                            } else {
                                MahjongGame.scoreFirst[MahjongGame.roomCount] = 0;
                            }
                            if (MahjongGame.roomCount > 7) {

                            }
                        }
                    }
                    finishRound();
                } else if (idleTicks * -1 >= 142) {
                    requestState(5);
                } else {
                    // A hint cell is chosen only on odd blinkTicks values.
                    if (MahjongGame.currentMenu != 10 && blinkTicks % 2 == 1) {
                        System.out.println("单数");
                        chooseHintCell();
                    }
                    // 无可消的对子时重新排列
                    if (board.findMove() == -1) {

                        // When findMove reports -1 the board is refilled. In menu 21 syncBoard
                        // then runs on the new layout.
                        board.fillFromGrid();

                        if (MahjongGame.currentMenu == 21) {
                            syncBoard();
                        }
                    }
                    requestState(50);
                }
                break;
            case 10:
                // Menu 10: confirmed goes straight to state 4. A matched pair adds to comboCount2
                // and moves to state 51 to draw the path. A miss clears the selection and returns
                // to 50.
                if (confirmed) {
                    requestState(4);
                } else if (isPairMatched()) {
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

        // After any outcome, animating3 decides between resetRound and resetSelection.
        if (!animating3) {
            resetSelection();
        } else {
            resetRound();
        }
        // tryPickPair runs only when pendingAction is not 4 or 5, the numbers requested above for
        // the win and lose screens. animating is cleared only in that case.
        if (animating && pendingAction != 4 && pendingAction != 5) {
            tryPickPair();
            animating = false;
        }
    }

}
