package app.bluetooth2;

import javax.microedition.lcdui.Graphics;

import app.canvas.GameCanvas;
import app.groups.SpriteGroup;
import app.image.GridCodec;
import app.image.PuzzleGrid;

public class MenuCanvas2 {
    MahjongGame game;
    public static int columns = 0;
    public static int rows = 0;
    public static int savedColumns = 0;
    public static int savedRows = 0;
    public static int[][] boardGrid = null;
    public int[][] contentMatrix = null;
    public static int scoreTable = 0;
    public static int mode = 0;
    private int cursorRow = -1;
    private int cursorCol = -1;
    public int fps = 3;
    public boolean paused = false;
    public static boolean fullScreen = true;
    public boolean ended = false;
    public long startTime = 0L;
    public long lastInputTime = 0L;
    public boolean musicOn = true;
    public boolean active = true;
    public int nextScreen = -1;
    public int stepCount = 0;
    boolean enabled = true;
    public PuzzleGrid levelManager = null;
    private static int cursorRow2 = 0;
    private static int cursorCol2 = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    int offsetX = 0;
    int offsetY = 0;
    public int level = 0;
    public int stage = 0;
    public int round = 0;
    private int score = 0;
    public int play = 0;
    public int targetY = 0;
    public int targetX = 0;
    public int startRow = -1;
    public int startCol = -1;
    public int endRow = -1;
    public int endCol = -1;
    public int matchCount = 0;
    private int[][] cellX = null;
    private int[][] cellY = null;
    public GridCodec showNumCls;
    private int highlight = 0;
    private int flashCount = 0;
    private boolean flashOn = false;
    public boolean hasSelection = false;
    public int animStep2 = 0;
    public int edgeLeft = -1;
    public int edgeTop = -1;
    public int edgeRight = -1;
    public int edgeBottom = -1;
    private int emptyCellCount = 0;
    private int emptyRowCount = 0;
    /**
     * 8 score tables of 5 entries each.
     */
    public static int[][] highScores = new int[8][5];
    public int newRank = -1;
    private int blinkTick;
    public int timeSlot = 0;
    private int _usingbk;
    private int drumCnt2;
    public boolean isAi;

    public void drawBonusIcon(Graphics graphics, int bonusType, int x, int y, int alpha) {
        game.anotherImages.selectFrame(29);
        graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
        GameCanvas.graphics = graphics;
        // Bonus types are negative, from -1 to -12. Frame 29 is always drawn under the overlay,
        // and types sharing a frame differ only in the transform passed.
        switch (-bonusType) {
            case 1:
                game.anotherImages.selectFrame(30);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 2:
                game.anotherImages.selectFrame(31);
                GameCanvas.drawTransformed(game.anotherImages.currentImage, x, y, 3, 5);
                break;
            case 3:
                game.anotherImages.selectFrame(31);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 4:
                game.anotherImages.selectFrame(32);
                GameCanvas.drawTransformed(game.anotherImages.currentImage, x, y, 3, 6);
                break;
            case 5:
                game.anotherImages.selectFrame(32);
                GameCanvas.drawTransformed(game.anotherImages.currentImage, x, y, 3, 5);
                break;
            case 6:
                game.anotherImages.selectFrame(32);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 7:
                game.anotherImages.selectFrame(32);
                GameCanvas.drawTransformed(game.anotherImages.currentImage, x, y, 3, 3);
                break;
            case 8:
                game.anotherImages.selectFrame(33);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 9:
                game.anotherImages.selectFrame(35);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 10:
                game.anotherImages.selectFrame(36);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 11:
                game.anotherImages.selectFrame(34);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            case 12:
                game.anotherImages.selectFrame(37);
                graphics.drawImage(game.anotherImages.currentImage, x, y, 3);
                break;
            default:
                // No overlay for other types
                break;
        }
    }

    /**
     * Each frame lasts 4 calls: 0-3 use frame 19, 4-7 frame 14 and 8-11 frame 19; at 12 the state
     * changes and the counter restarts.
     */
    public void drawCells(Graphics graphics, int offsetX, int offsetY) {
        switch (this.animStep2 / 4) {
            case 0:
                game.anotherImages.selectFrame(19);
                this.animStep2++;
                break;
            case 1:
                game.anotherImages.selectFrame(14);
                this.animStep2++;
                break;
            case 2:
                game.anotherImages.selectFrame(19);
                this.animStep2++;
                break;
            case 3:
                requestState(50);
                this.animStep2 = 0;
                break;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // The grid is 1-based, with row 0 and column 0 outside the play area, hence the +1
                // on both indices.
                if (levelManager.grid[row + 1][col + 1] != 0) {
                    if (cursorRow == row + 1 && cursorCol == col + 1) {
                        this.highlight = 1;
                    } else {
                        this.highlight = 0;
                    }
                    graphics.drawImage(game.anotherImages.currentImage, this.cellX[row + 1][col + 1], this.cellY[row + 1][col + 1], 3);
                }
            }
        }
    }

    /**
     * flashCount runs from 0 to 10, toggling flashOn on counts 1, 3, 5, 7 and 9. Five toggles
     * leave it inverted; the call after reaching 10 clears the edges and moves to the next state.
     */
    public void drawFrame(Graphics graphics, boolean isInitialLoad) {
        paintBoard(graphics, offsetX, offsetY);
        if (game.currentMenu == 21) {
            drawPulsing(graphics, this.targetX, this.targetY, offsetX, offsetY);
        }
        drawFlashing(graphics, cursorRow2, cursorCol2, offsetX, offsetY);
        if (this.flashCount < 10) {
            this.flashCount++;
            if (this.flashCount % 2 == 1) {
                this.flashOn = !this.flashOn;
            }
        } else if (this.flashCount == 10) {
            this.edgeLeft = -1;
            this.edgeTop = -1;
            this.edgeRight = -1;
            this.edgeBottom = -1;
            this.flashCount = 0;

            if (isInitialLoad) {
                requestState(74);
            } else {
                requestState(51);
            }
        }
    }

    /**
     * Only positive cells count as tiles, so negative values are treated as empty.
     */
    private boolean isBoardEmpty() {
        for (int i = 0; i < columns; i++) {
            for (int i2 = 0; i2 < rows; i2++) {
                if (levelManager.grid[i2 + 1][i + 1] > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * pathData's low two bits pick the shape: an exact 0 is a straight line, 1 one corner, 2 and 3
     * two corners. Every drawn shape also removes the pair from the grid.
     */
    private void drawPath(Graphics graphics, int startRow, int startCol, int endRow, int endCol, int fromPoint, int pathData, int toPoint) {
        // On odd ticks nothing is drawn and the pair is not cleared.
        if (blinkTick % 2 != 0) {
            return;
        }

        // A start or end of -1 means no selected pair, so nothing is drawn or cleared.
        if (startRow == -1 || endRow == -1) {
            return;
        }

        int originX = offsetX;
        int originY = offsetY;
        int stepX = 25;
        int stepY = 30;

        // The low two bits of pathData give the path shape, the rest its corner data
        if (pathData == 0) { // Simple direct path
            // Rows map to x and columns to y, 1-based; stepX / 2 is 12, so row 3 is offsetX + 50 +
            // 12.
            int x1 = originX + ((startRow - 1) * stepX) + stepX / 2;
            int y1 = originY + ((startCol - 1) * stepY) + stepY / 2;
            int x2 = originX + ((endRow - 1) * stepX) + stepX / 2;
            int y2 = originY + ((endCol - 1) * stepY) + stepY / 2;
            drawStripedLine(graphics, x1, y1, x2, y2);
            clearPair(startRow, startCol, endRow, endCol);
        } else if ((pathData & 3) == 1) { // Path with one corner; both ends are packed 7 bits per coordinate
            // Corner row is bits 2-11 and corner column bits 12-21: pathData 16397 = (4 << 12) |
            // (3 << 2) | 1 gives corner row 3, column 4.
            int cornerRow = (pathData >> 2) & 0x3FF;
            int cornerCol = (pathData >> 12) & 0x3FF;

            // Line from the first point to the corner
            int x1_1 = originX + (((fromPoint & 0x7F) - 1) * stepX) + stepX / 2;
            int y1_1 = originY + ((((fromPoint >> 7) & 0x7F) - 1) * stepY) + stepY / 2;
            int x2_1 = originX + ((cornerRow - 1) * stepX) + stepX / 2;
            int y2_1 = originY + ((cornerCol - 1) * stepY) + stepY / 2;
            drawStripedLine(graphics, x1_1, y1_1, x2_1, y2_1);

            // Line from the second point to the corner
            int x1_2 = originX + (((toPoint & 0x7F) - 1) * stepX) + stepX / 2;
            int y1_2 = originY + ((((toPoint >> 7) & 0x7F) - 1) * stepY) + stepY / 2;
            int x2_2 = originX + ((cornerRow - 1) * stepX) + stepX / 2;
            int y2_2 = originY + ((cornerCol - 1) * stepY) + stepY / 2;
            drawStripedLine(graphics, x1_2, y1_2, x2_2, y2_2);
            clearPair(startRow, startCol, endRow, endCol);
        } else if ((pathData & 3) == 2) { // Z-Shape path (two corners)
            // Here the joint is a row index, so the shared leg is vertical at that row's x.
            int joint = pathData >> 2;
            int x_start = originX + ((startRow - 1) * stepX) + stepX / 2;
            int y_start = originY + ((startCol - 1) * stepY) + stepY / 2;
            int x_end = originX + ((endRow - 1) * stepX) + stepX / 2;
            int y_end = originY + ((endCol - 1) * stepY) + stepY / 2;

            // Line in Z shape
            drawStripedLine(graphics, x_start, y_start, originX + (joint - 1) * stepX + stepX / 2, y_start);
            drawStripedLine(graphics, x_end, y_end, originX + (joint - 1) * stepX + stepX / 2, y_end);
            drawStripedLine(graphics, originX + (joint - 1) * stepX + stepX / 2, y_start, originX + (joint - 1) * stepX + stepX / 2, y_end);
            clearPair(startRow, startCol, endRow, endCol);
        } else if ((pathData & 3) == 3) { // C-Shape path (two corners)
            // Here the joint is a column index, so the shared leg is horizontal at that column's
            // y.
            int joint = pathData >> 2;
            int y_start = originY + ((startCol - 1) * stepY) + stepY / 2;
            int x_start = originX + ((startRow - 1) * stepX) + stepX / 2;
            int y_end = originY + ((endCol - 1) * stepY) + stepY / 2;
            int x_end = originX + ((endRow - 1) * stepX) + stepX / 2;
            int joined_y = originY + (joint - 1) * stepY + stepY / 2;
            drawStripedLine(graphics, x_start, y_start, x_start, joined_y);
            drawStripedLine(graphics, x_end, y_end, x_end, joined_y);
            drawStripedLine(graphics, x_start, joined_y, x_end, joined_y);
            clearPair(startRow, startCol, endRow, endCol);
        }
    }

    /**
     * Both cells become 0, which isBoardEmpty treats as empty.
     */
    private void clearPair(int startRow, int startCol, int endRow, int endCol) {
        levelManager.grid[startRow][startCol] = 0;
        levelManager.grid[endRow][endCol] = 0;
        savedRows = rows;
        savedColumns = columns;
    }

    /**
     * emptyRowCount is not reset here and keeps growing across calls. A row adds 1 only when its
     * last column brings its empty count up to columns.
     */
    private boolean countEmptyRows() {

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

        // The result depends only on column 1 of each row, not on the counts above.
        for (int i = 0; i < rows; i++) {
            if (boardGrid[i + 1][1] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callers pass segments that share an x or a y. A shared x draws a vertical bar; anything else
     * draws a horizontal bar at the smaller y.
     */
    private void drawStripedLine(Graphics g, int startX, int startY, int endX, int endY) {
        int startXX = startX > endX ? endX : startX;
        int startYY = startY > endY ? endY : startY;
        int endXX = startXX == endX ? startX : endX;
        int endYY = startYY == endY ? startY : endY;
        if (startX == endX) {
            g.setColor(255,255,255);
            g.setColor(0xFF0033);
            // Equal end points give a zero length, and the loop then draws nothing.
            for (int i = startYY; i < endYY; i += 7) {
                // The bar is 3 pixels wide and 3 pixels longer than the span, so the far end is
                // covered too.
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
        // Full screen centres the image on a fixed 240x320 area; otherwise on the current screen
        // size, with a clip to match.
        if (fullScreen) {
            MahjongGame.drawOverlay(0, 0, 240, 320, 16777215, 70);
            game.otherImages.selectFrame(8);
            g.drawImage(game.otherImages.currentImage, 120, 160, 3);
        } else {

            MahjongGame.drawOverlay(0, 0, screenWidth, screenHeight, 16777215, 70);
            g.setClip(0, 0, screenWidth, screenHeight);
            game.otherImages.selectFrame(8);
            g.drawImage(game.otherImages.currentImage, screenWidth / 2, screenHeight / 2, 3);
        }
    }

    /**
     * Selection and counters are cleared before the board is rebuilt. A lastDialog other than 0-3
     * rebuilds nothing.
     */
    protected void reset(boolean fromPause) {
        SpriteGroup.sharedResource.clear();
        game.menuImages.clear();
        this.startRow = -1;
        this.startCol = -1;
        this.endCol = -1;
        this.endRow = -1;
        this.hasSelection = false;
        game.wenziImages.clear();
        initBuffers();
        cursorCol2 = 0;
        cursorRow2 = 0;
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
                // Must be set before computeTargets runs.
                targetY = rows - 1;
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

                // Built after setupBoard, so it uses the new rows and columns.
                showNumCls = new GridCodec(rows, columns);
                if (game.currentMenu == 12) {
                    if (this.isAi) {
                        cursorRow2 = 0;
                        cursorCol2 = 0;
                        targetY = 0;
                        targetX = 1;
                        String means = "";
                        String gridString = showNumCls.gridToString(levelManager.grid);
                        // The AI side sends the freshly set up grid with an empty prefix.
                        String message = showNumCls.appendPrefixed(means, gridString, 0);
                        game.activeMenu.send(message);
                        requestState(7);
                    } else {
                        cursorRow2 = 1;
                        cursorCol2 = 0;
                        targetY = 0;
                        targetX = 0;
                    }
                }
                break;
            case 1:
                reset();
                setupBoard();
                placeSpecials();
                requestState(7);
                break;
        }
        // Any other game mode leaves timeSlot unchanged.
        if (game.gameMode == 5) {
            this.timeSlot = game.currentTimeSlot();
        } else if (game.gameMode == 0) {
            this.timeSlot = GameCanvas.randomInt(0, 3);
        }
    }

    public void insertScore() {

        newRank = -1; // Default to no rank
        // Index 0 holds the best score. A score must be strictly greater to take a place, so a tie
        // does not displace an entry. newRank stays -1 when no place is found.
        for (int i = 0; i < 5; i++) {
            if (highScores[scoreTable][i] < score) {
                newRank = i;
                if (i == 4) {
                    highScores[scoreTable][i] = score;
                } else {
                    highScores[scoreTable][i + 1] = highScores[scoreTable][i];
                    highScores[scoreTable][i] = score;
                    return;
                }
                return;
            }

        }
        saveAll();
    }


    /**
     * Each table is 5 ints, with level tables 320 apart: table k lives at 8692 + 320 * k, so table
     * 7 is at 10932. saveAll must use the same offsets.
     */
    public void loadScores() {

        for (int i = 0; i < 5; i++) {
            // Only the row of the current scoreTable is loaded into this slot; the other rows of
            // highScores are left as they were.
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
     * Must run before loadSettings: enabled starts true and stays true only if every saved C1 and
     * C2 entry is 0, and loadSettings forces menuIndex to 1 while it is still true.
     */
    public void loadLevels() {
        int v = GameCanvas.readByte(11249);
        game.g1 = v;
        game.g2 = GameCanvas.readByte(11265);
        for (int i = 0; i < 8; i++) {
            game.savedC1[i] = GameCanvas.readInt(11281, i);
            // Values above 5 are replaced by -1; negative values are kept as read.
            if (game.savedC1[i] > 5) {
                game.savedC1[i] = -1;
            }
        }
        for (int i = 0; i < 8; i++) {

            game.savedC2[i] = GameCanvas.readInt(11409, i);

            if (game.savedC2[i] > 5) {
                game.savedC2[i] = -1;
            }
        }
        for (int i = 0; i < 8; i++) {
            if (game.savedC1[i] != 0 || game.savedC2[i] != 0) {
                enabled = false;
            }
        }
        if (enabled) {
            game.resetStats();
        }
    }

    /**
     * Stored flags use 0 for true and -1 for false; the byte cast turns -1 into 0xFF, and toBool
     * must read the same slots back.
     */
    public int toInt(boolean b) {
        if (b) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Only 0 reads back as true; -1 and any other stored value read as false.
     */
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
        GameCanvas.writeByte((byte) toInt(active), 12385);
        GameCanvas.writeByte((byte) toInt(musicOn), 12401);
        GameCanvas.flush();
    }

    public void saveFlags() {
        GameCanvas.writeByte((byte) game.menuIndex, 12193);
        GameCanvas.writeByte((byte) game.soundLevel, 12209);
        GameCanvas.flush();
    }

    /**
     * Slot offsets here must match saveFlags and saveSettings, or settings will read from the
     * wrong slots.
     */
    public void loadSettings() {
        game.menuIndex = GameCanvas.readByte(12193);
        game.soundLevel = GameCanvas.readByte(12209);
        game.isChannelActive[0] = toBool(GameCanvas.readByte(12321));
        game.isChannelActive[1] = toBool(GameCanvas.readByte(12337));
        game.isChannelActive[2] = toBool(GameCanvas.readByte(12353));
        game.isChannelActive[3] = toBool(GameCanvas.readByte(12369));
        System.out.println(game.isChannelActive[3] + "=channel");
        active = toBool(GameCanvas.readByte(12385));
        musicOn = toBool(GameCanvas.readByte(12401));
        // A stored sound level of 0 is raised to 1.
        if (game.soundLevel == 0) {
            game.soundLevel = 1;
        }
        if (enabled) {
            game.menuIndex = 1;
        }
    }

    public void saveAll() {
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

    public void saveSound() {
        GameCanvas.writeByte((byte) game.g1, 11249);
        GameCanvas.writeByte((byte) game.g2, 11265);
        for (int i = 0; i < 8; i++) {
            GameCanvas.writeInt(game.savedC1[i], 11281, i);
        }
        for (int i = 0; i < 8; i++) {
            GameCanvas.writeInt(game.savedC2[i], 11409, i);
        }
        GameCanvas.flush();
    }
}
