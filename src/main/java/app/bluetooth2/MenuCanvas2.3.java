package app.bluetooth2;

import javax.microedition.lcdui.Graphics;
import app.image.GridCodec;
import app.image.PuzzleGrid;

public class MenuCanvas2 {

    public long startTime = 0;
    public long lastTime = 0;

    //访问MahjongGame类
    MahjongGame game;

    public static int columns = 0;
    public static int rows = 0;
    public static int cellCount2 = 0;
    public static int cursorDir = 0;
    public static int[][] boardGrid = null;
    public int[][] cellGrid = null;

    public static int stageIndex = 0;
    public static int mode2 = 0;

    /**
     * 1-based grid indices of the player's first and second taps; -1 means none.
     */
    private int cursorRow = -1;
    private int cursorCol = -1;
    private int pendingRow = -1;
    private int pendingCol = -1;
    private int cursorX2 = -1;
    private int cursorY2 = -1;
    private int pathResult = -1;
    private int blinkFrames = 0; //闪烁效果计数器
    private int idleTicks = 0;
    private int hintBudget = 0;
    public int[][] baseBoard = null;

    public boolean animating2 = false;
    public boolean paused = false;
    public int moves = 0;
    public int speed = 1;

    public int gameState;

    private int blinkPeriod = 100;

    private int hintCount = 0;
    public int stepSize = 1;
    public boolean animating3 = false;

    public boolean ended = false;

    public long elapsed = 0;

    public boolean musicOn = true;
    public boolean active = true;

    public int frameCount = 0;

    public PuzzleGrid board = null;

    //屏幕尺寸
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private static int cursorRow2 = 0;
    int offsetX = 0;
    int offsetY = 0;

    public int cursorX = -1;
    public int cursorY = -1;
    public boolean needsRedraw = false;

    public int bonusB = 0;
    public int bonusC = 0;

    public boolean confirmed = false;

    public int comboCount = 0;
    private int comboBonus = 0;
    private boolean dragging = false;
    public boolean hasSelection = false;

    //AI寻路变量
    public int aiX = 0;
    public int aiY = 0;
    //AI变量
    public int aiDelay = 0;
    public int minX = -1;
    public int minY = -1;
    public int maxX = -1;
    public int maxY = -1;

    public int aiTicks = 0;
    public boolean aiFlag = false;
    public int frameCount2 = 0;
    private int aiStep = 0;
    private int frameDelay = 0;
    private boolean drawnOnce = false;
    private int menuIndex = 0;
    public int moveRepeat = 0;

    //AI选中的两个点坐标
    public int firstAiX = -1;
    public int firstAiY = -1;
    public int listStart = -1;
    public int listEnd = -1;
    public int aiPathKey1 = -1;
    public int aiPathKey2 = -1;
    public int aiPathResult = -1;

    private boolean firstRun = true;

    public GridCodec textFormatter;
    public int[][] flags;

    public int lastCellX = 0;
    public int closedCount = 0;
    public boolean fastMode = false;
    public boolean aiMoving = false;
    public int subState = 0;
	public boolean aiMode;

    private void paintState2(Graphics g) {
        switch (MahjongGame.currentMenu) {

            case 9:
                // Centres the board. Example: width 240 with 8 columns gives (240 - 200) / 2 = 20.
                offsetX = (screenWidth - columns * 25) / 2;
                offsetY = (screenHeight - rows * 30) / 2 + 5;
                drawGame(g);
                break;
            case 10: {
                offsetX = 12;
                // The board's bottom edge stays fixed at y 304, so it grows upward as rows
                // increase. Example: 5 rows gives 304 - 150 = 154.
                offsetY = 304 - rows * 30;
                drawCloudScene(g);
                if (gameState == 50) {
                    // Reaching 9 rows ends the round: the score is stored, the grid is emptied,
                    // and the game moves to state 51.
                    if (rows >= 9) {
                        confirmed = true;
                        insertScore(); //分数插入数组
                        saveAll();
                        loadScores();
                        for (int q = 0; q < columns; q++) { //清空地图
                            for (int b = 0; b < rows; b++) {
                                // The grid has a one-cell border, so the play cells start at index
                                // 1.
                                board.grid[q + 1][b + 1] = 0;
                            }
                        }

                        requestState(51);
                    } else {
                        hintCount++;
                        // Fires every blinkPeriod ticks (101, 201, ...) and skips the very first
                        // tick.
                        if ((hintCount % blinkPeriod) == 1 && hintCount != 1) {
                            needsRedraw = true;
                            firstRun = false;

                            // Static copies of the board size and grid, read by countEmptyRows.
                            cursorDir = columns;
                            cellCount2 = rows;
                            boardGrid = board.grid;

                            if (boardGrid != null) {
                                // If countEmptyRows is true, cursorRow2 moves back; otherwise the
                                // board grows by stepSize rows.
                                if (countEmptyRows()) {
                                    cursorRow2--;
                                } else {
                                    rows += stepSize;
                                }
                            }
                            loadBoard();
                        }
                    }
                }
                break;
            }

            case 12: {
                offsetX = (screenWidth - columns * 25) / 2;
                offsetY = (screenHeight - rows * 30) / 2 + 5;
                drawHeader(g);

                // findMove returns -1 when no pair can be linked; if tiles remain, the board is
                // refilled so play can go on.
                if (board.findMove() == -1) {
                    if (!isBoardEmpty()) {
                        board.fillFromGrid();
                    }
                }
                break;
            }

            case 21:
                offsetX = (screenWidth - columns * 25) / 2;
                offsetY = (screenHeight - rows * 30) / 2 + 5;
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
        // Tile pitch is 25 px across and 30 px down; +12 and +15 move half a tile. Example: r 2,
        // c2 10 gives 2*25 + 10 + 12 = 72. The anchor 4 is Graphics.LEFT.
        int id = r * 25 + c2 + 12;
        int id2 = c * (60 / 2) + r2 + 15;
        if (comboCount >= 0 && comboCount <= 2) {
            if (!dragging) {
                MahjongGame.otherImages.requestState(5);
            } else {
                MahjongGame.otherImages.requestState(4);
            }
            g.drawImage(MahjongGame.otherImages.view, id, id2, 4 | Graphics.BOTTOM);
        }
        if (comboCount >= 3 && comboCount <= 5) {
            if (!dragging) {
                MahjongGame.otherImages.requestState(7);
            } else {
                MahjongGame.otherImages.requestState(6);
            }
            g.drawImage(MahjongGame.otherImages.view, id, id2, 4 | Graphics.BOTTOM);
            if (comboCount == 5) {
                comboCount = 0;
            }
        }
        // While blinkFrames is nonzero, comboCount is pinned at 4, so the 3..5 images are used and
        // swap each frame through dragging. blinkFrames drops once every 10 calls, so a value of
        // 10 lasts about 100 frames.
        if (blinkFrames != 0) {
            // Runs once only, because active and hasSelection are cleared here.
            if (active && (MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 10)) {
                if (hasSelection) {
                    requestState(10);
                    subState = 4;
                    active = false;
                    hasSelection = false;
                    saveSettings();
                }
            }
            comboCount = 4;
            comboBonus++;
            if (comboBonus % 10 == 1) {
                blinkFrames--;
            }
            dragging = !dragging;
        } else {
            comboCount++;
            dragging = false;
        }

        // Draws the image last requested above a second time.
        g.drawImage(MahjongGame.otherImages.view, id, id2, 4 | Graphics.BOTTOM);
    }

    //绘制
    public void drawPulsing(Graphics g, int c, int r, int c2, int r2) {
        int id = r * 25 + c2 + 12;
        int id2 = c * (60 / 2) + r2 + 15;
        if (frameCount2 >= 0 && frameCount2 <= 2) {
            if (!drawnOnce) {
                MahjongGame.otherImages.requestState(1);
            } else {
                MahjongGame.otherImages.requestState(0);
            }
            g.drawImage(MahjongGame.otherImages.view, id, id2, 4 | Graphics.BOTTOM);
        }
        if (frameCount2 >= 3 && frameCount2 <= 5) {
            if (!drawnOnce) {
                MahjongGame.otherImages.requestState(3);
            } else {
                MahjongGame.otherImages.requestState(2);
            }
            g.drawImage(MahjongGame.otherImages.view, id, id2, 4 | Graphics.BOTTOM);
            if (frameCount2 == 5) {
                frameCount2 = 0;
            }
        }
        frameCount2++;
        // menuIndex is set to 10 when an AI pair is linked; it counts down once every 10 frames,
        // the same as blinkFrames.
        if (menuIndex != 0) {
            frameDelay++;
            if (frameDelay % 10 == 1) {
                menuIndex--;
            }
            drawnOnce = !drawnOnce;
        } else {
            drawnOnce = false;
        }

        g.drawImage(MahjongGame.otherImages.view, id, id2, 4 | Graphics.BOTTOM);
    }

    //计算AI要移动到的两个方块的位置
    public void computeTargets() {
        int i = 0;
        PuzzleGrid.hintRow = -1;
        PuzzleGrid.hintCol = -1;
        PuzzleGrid.hintRow2 = -1;
        PuzzleGrid.hintCol2 = -1;

        // 获取提示或备用方案路径
        i = board.findMove();

        // 重置方块初始点
        firstAiX = -1;
        firstAiY = -1;
        listStart = -1;
        listEnd = -1;

        // 提示方块是否与玩家选中的点重合
        if (PuzzleGrid.hintRow - 1 == cursorRow && PuzzleGrid.hintCol - 1 == cursorCol) {
            if (board.pendingRow != -1 || board.pendingCol != -1) {
                minX = board.pendingRow - 1;
                minY = board.pendingCol - 1;
                maxX = board.pendingRow2 - 1;
                maxY = board.pendingCol2 - 1;
            } else {
                // 备用方案定位
                minX = PuzzleGrid.hintRow2 - 1;
                minY = PuzzleGrid.hintCol2 - 1;
                maxX = PuzzleGrid.hintRow - 1;
                maxY = PuzzleGrid.hintCol - 1;
            }
        } else {
            // 主方案定位
            minX = PuzzleGrid.hintRow - 1;
            minY = PuzzleGrid.hintCol - 1;
            maxX = PuzzleGrid.hintRow2 - 1;
            maxY = PuzzleGrid.hintCol2 - 1;
        }

        // 重置第一步标志
        aiStep = 0;

        // 选择最近的方块
        if (Math.abs(aiX - minX) >= Math.abs(aiX - maxX)) {
            minX = PuzzleGrid.hintRow2 - 1;
            minY = PuzzleGrid.hintCol2 - 1;
            maxX = PuzzleGrid.hintRow - 1;
            maxY = PuzzleGrid.hintCol - 1;
        }
    }

    public void moveToFirstTarget() {
        // One step per call, x first, then y; the cell is picked only once both match.
        if ((aiX - minX) > 0) {
            // 向左移动
            aiX--;
        } else if ((aiX - minX) < 0) {
            // 向右移动
            aiX++;
        } else if ((aiX - minX) == 0) {
            if ((aiY - minY) > 0) {
                // 向上移动
                aiY--;
            } else if ((aiY - minY) < 0) {
                // 向下移动
                aiY++;
            } else if ((aiY - minY) == 0) {
                // 已到达目标点
                aiPickCell(aiX, aiY);
            }
        }
    }

    public void moveToSecondTarget() {
        if ((aiX - maxX) > 0) {
            // 向左移动
            aiX--;
        } else if ((aiX - maxX) < 0) {
            // 向右移动
            aiX++;
        } else if ((aiX - maxX) == 0) {
            if ((aiY - maxY) > 0) {
                // 向上移动
                aiY--;
            } else if ((aiY - maxY) < 0) {
                // 向下移动
                aiY++;
            } else if ((aiY - maxY) == 0) {
                // 已到达目标点
                aiPickCell(aiX, aiY);
            }
        }
    }

    public void updateAi() {
        aiTicks++;
        // aiDelay is the number of ticks per AI step and must not be 0, or the modulo throws
        // ArithmeticException.
        if (aiTicks % aiDelay == 0) {
            // The targets are stored 0-based, hence the +1. If either target tile has already been
            // cleared, aim again. Before the first aim minX and maxX are -1, so index 0 is read.
            if (board.grid[minX + 1][minY + 1] == 0 || board.grid[maxX + 1][maxY + 1] == 0) {
                computeTargets();
            }

            // 状态机移动
            if (firstAiX == -1 && firstAiY == -1) {
                // 初始状态：移动到第一个目标
                moveToFirstTarget();
            } else if ((firstAiX != -1 && firstAiY != -1) && (listStart == -1 && listEnd == -1)) {
                // 第一个点击后：移动到第二个目标
                moveToSecondTarget();
            }
        }
    }

    public void showHint(int yHint, int t, int hintType) {
        String resultText = "";
        // 生成提示文本并发送
        String coordStr = textFormatter.pairToString(yHint, t);
        // Types 0, 1 and 2 use prefix codes 2, 12 and 13. Any other type leaves resultText empty,
        // and that is what gets sent.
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
        MahjongGame mahjongForm = MahjongGame.activeMenu;
        mahjongForm.sendText(resultText);
    }

    public void onCellTap(int yy, int x) {
        // 检查游戏状态是否允许点击
        if (gameState != 50) {
            return;
        }

        if (cursorRow != -1 || cursorCol != -1) {
            // 已有第一个选中点，选择第二个点
            if (cursorRow != -1 && cursorCol != -1 && pendingRow == -1 && pendingCol == -1) {
                // 获取当前方块值
                int val = board.grid[yy + 1][x + 1];
                if (val == 0) {
                    // 点击空格子，不处理
                    pendingRow = -1;
                    pendingCol = -1;
                } else if (val < 0) {
                    // 点击道具方块
                    cursorRow = yy + 1;
                    cursorCol = x + 1;
                    animating2 = true;
                    MahjongGame.setPendingState(MahjongGame.imgItem, false);
                    applyMove(board.grid[cursorRow][cursorCol], cursorRow, cursorCol, false);
                    pendingRow = -1;
                    pendingCol = -1;
                    return;
                } else {
                    // 点击普通方块，记录第二个点
                    pendingRow = yy + 1;
                    pendingCol = x + 1;
                    MahjongGame.setPendingState(MahjongGame.imgClick, false);
                }
            }
        } else {
            // 选择第一个点（不能与AI的第一个选中点相同）
            if (yy + 1 != firstAiX || x + 1 != firstAiY) {
                fastMode = true;
                // 设置当前选中点
                cursorRow = yy + 1;
                cursorCol = x + 1;

                // 检查点击位置是否为空格子
                if (board.grid[cursorRow][cursorCol] == 0) {
                    cursorRow = -1;
                    cursorCol = -1;
                } else {
                    MahjongGame.setPendingState(MahjongGame.imgClick, false);
                    // 检查是否为道具方块
                    if (board.grid[cursorRow][cursorCol] < 0) {
                        animating2 = true;
                        MahjongGame.setPendingState(MahjongGame.imgItem, false);
                        applyMove(board.grid[cursorRow][cursorCol], cursorRow, cursorCol, false);
                        return;
                    }
                }
            }
        }

        // 选择方块
        if (MahjongGame.currentMenu != 12) {
            // In menu 12 a selection is resolved only in AI mode.
            resolveSelection();
        } else if (MahjongGame.currentMenu == 12) {
            if (aiMode) {
                resolveSelection();
            }
        }
    }

    public void resolveSelection() {//把两个点编码后交给寻路
        // 处理点击相同点的情况
        if (cursorRow == pendingRow && cursorCol == pendingCol && pendingRow != -1 && pendingCol != -1) {
            cursorRow = -1;
            cursorCol = -1;
            pendingRow = -1;
            pendingCol = -1;
            MahjongGame.setPendingState(MahjongGame.imgClick, false);
            return;
        }

        // 存储坐标
        if ((cursorX2 == -1 && cursorRow != -1 && cursorCol != -1) || (cursorY2 == -1 && pendingRow != -1 && pendingCol != -1)) {
            // Packs a cell as row | col << 7, so each part must stay in 0..127; findSwap gets them
            // back with & 127 and >> 7. Example: row 3, col 5 gives 3 | 640 = 643. An unset point
            // (-1) packs to -1, so the both-chosen check below stays false.
            cursorX2 = (cursorRow | (cursorCol << 7));
            cursorY2 = (pendingRow | (pendingCol << 7));
        }

        // 如果两个点都已选择，开始寻路
        if (cursorX2 != -1 && cursorY2 != -1) {
            // 尝试找到路径
            pathResult = board.findSwap(cursorX2 & 127, (cursorX2 >> 7) & 127, cursorY2 & 127, (cursorY2 >> 7) & 127);
            // With no path, the second tap becomes the new first selection, and lastCellX and
            // closedCount keep the old one. The cannot-link sound plays only when the two tiles
            // match.
            if (pathResult == -1) {
                // 路径未找到
                lastCellX = cursorRow;
                closedCount = cursorCol;
                if (board.grid[cursorRow][cursorCol] == board.grid[pendingRow][pendingCol]) {
                    MahjongGame.setPendingState(MahjongGame.imgCannotLink, false);
                }
                // 切换点状态
                cursorRow = pendingRow;
                cursorCol = pendingCol;
                fastMode = true;
                pendingRow = -1;
                pendingCol = -1;
                cursorY2 = cursorX2 = -1;
            } else {
                // 路径找到
                clearFlags();
                if (MahjongGame.currentMenu == 12) {
                    if (aiMode) {
                        requestState(51);
                    }
                } else {
                    requestState(51);
                }
                // 重置状态
                fastMode = false;
                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                // idleTicks is capped at 0 after the +4, while hintBudget always drops by 4.
                idleTicks += 4;
                hintBudget -= 4;
                if (idleTicks > 0) idleTicks = 0;
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12)
                    blinkFrames = 10;

                // 更新显示位置
                cursorX = pendingRow * 25 + offsetX - 12;
                cursorY = pendingCol * (60 / 2) + offsetY - 15;

                // 边界处理
                if (cursorX - 70 < 5) cursorX = 70 + 10;
                int clippedScreenHeight = 0;
                // Menu 10 uses a fixed 320 px height, matching its bottom-anchored board.
                if (MahjongGame.currentMenu == 10) {
                    clippedScreenHeight = 320;
                } else {
                    clippedScreenHeight = screenHeight;
                }
                if (cursorY + 30 + 3 >= clippedScreenHeight - 20) {
                    // Keeps the cursor 73 px above the bottom edge.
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
        for (int i = 0; i <xx;i++) {
            for (int j = 0; j <yy; j++) {
                flags[i + 1][j + 1] = 0;
            }
        }

        // 初始选择状态（firstAiX == -1 && firstAiY == -1）
        if (firstAiX == -1 && firstAiY == -1) {
            // 检查是否与玩家选中的点相同
            if (xx + 1 == cursorRow && yy + 1 == cursorCol) {
                minX = board.pendingRow - 1;
                minY = board.pendingCol - 1;
                maxX = board.pendingRow2 - 1;
                maxY = board.pendingCol2 - 1;

                // 重置 AI 相关标记
                aiPathKey2 = -1;
                aiPathKey1 = -1;
            } else {
                aiMoving = true;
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
                    // If the item check throws, the AI drops its first pick and aims again rather
                    // than stopping.
                    try {
                        if (board.grid[firstAiX][firstAiY] < 0) {
                            // 道具方块
                            animating2 = true;
                            aiFlag = false;
                            applyMove(board.grid[firstAiX][firstAiY], firstAiX, firstAiY, true);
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
        } else if (listStart == -1 && listEnd == -1) {
            // 第二个点（listStart, listEnd）
            listStart = xx + 1;
            listEnd = yy + 1;
            if (board.grid[listStart][listEnd] == 0) {
                listStart = -1;
                listEnd = -1;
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
        if ((aiPathKey1 == -1 && firstAiX != -1 && firstAiY != -1) || (aiPathKey2 == -1 && listStart != -1 && listEnd != -1)) {
            // Same 7-bit packing as in resolveSelection; while listStart is -1 the second key
            // stays -1.
            aiPathKey1 = firstAiX | (firstAiY << 7);
            aiPathKey2 = (listStart | (listEnd << 7));
        }

        if (aiPathKey1 != -1 && aiPathKey2 != -1) {
            aiPathResult = board.findSwap(aiPathKey1 & 127, (aiPathKey1 >> 7) & 127, aiPathKey2 & 127, (aiPathKey2 >> 7) & 127);

            if (aiPathResult == -1) {
                // 路径未找到
                if (MahjongGame.currentMenu != 12) {
                    aiMoving = true;
                    // 销毁第二个可连接点
                    listStart = -1;
                    listEnd = -1;
                    aiPathKey1 = -1;
                    aiPathKey2 = -1;
                    System.out.println("lanya");
                    computeTargets();
                } else {
                    if (board.grid[firstAiX][firstAiY] == board.grid[listStart][listEnd]) {
                        MahjongGame.setPendingState(MahjongGame.imgCannotLink, false);
                    }
                    firstAiX = listStart;
                    firstAiY = listEnd;
                    aiMoving = true;
                    listStart = -1;
                    listEnd = -1;
                    aiPathKey2 = -1;
                    aiPathKey1 = -1;
                }
            } else {
                // 路径找到
                aiMoving = false;
                if (menuIndex > 0) {
                    moveRepeat++;
                } else {
                    moveRepeat = 0;
                    frameDelay = 0;
                }

                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12) {
                    menuIndex = 10;
                }

                animating3 = true;

                if (MahjongGame.currentMenu == 12) {
                    if (aiMode) {
                        String resultText = "";
                        String coordStr = textFormatter.intToString(0);
                        resultText = textFormatter.appendPrefixed(resultText + "", coordStr, 3);
                        MahjongGame.activeMenu.sendText(resultText);
                    }
                }
                // 进入状态机处理
                requestState(74);
            }
        }

        // 发送提示
        if ((MahjongGame.currentMenu == 12) && aiMode) {
            if (firstAiX != -1 && firstAiY != -1) {
                showHint(firstAiX, firstAiY, 1);
            } else {
                showHint(-1, -1, 1);
            }

            if (listStart != -1 && listEnd != -1) {
                showHint(listStart, listEnd, 2);
            } else {
                showHint(-1, -1, 2);
            }
        }
    }

    //光标：绘制
    public void drawCursor(Graphics g, int idx, int t, int t2, int t3) {
        // -400 places the frame off screen when no cell is selected.
        int i2 = -400;
        int j2 = -400;
        if (!animating2) {
            if (!(idx == -1) && !(t == -1)) {
                i2 = t2 * 25 + offsetX - 12;
                j2 = t3 * (60 / 2) + offsetY - 15;
            }
        } else {
            i2 = idx * 25 + offsetX - 12;
            j2 = t * (60 / 2) + offsetY - 15;
        }
        drawFrame(g, i2, j2, 0);//绘制动画帧
    }
}
