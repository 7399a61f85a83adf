package app.bluetooth2;

import app.welvatix.BinFile;
import app.canvas.GameCanvas;
import app.image.GridCodec;
import app.image.PuzzleGrid;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a tile board with per-cell slide offsets and applies bonus-tile moves. Board arrays are
 * 1-based, and row and column 0 and rows + 1 / columns + 1 form a border.
 */
public class MenuCanvas2 {
    MahjongGame game;
    public static int columns = 0;
    public static int rows = 0;
    public static int cursorDir = 0;
    public static BinFile resources;
    public int[][] cellGrid = (int[][]) null;
    public static int mode2 = 0;
    private int cursorRow = -1;
    private int cursorCol = -1;
    private int pendingRow = -1;
    private int pendingCol = -1;
    private int cursorDx = -1;
    private int cursorDy = -1;
    private int pathResult = -1;
    private int blinkFrames = 0;
    private int comboCount2 = 0;
    private int idleTicks = 0;
    private int hintBudget = 0;
    public boolean paused = false;
    public int speed = 1;
    public int stepSize = 1;
    public boolean animating3 = false;
    public boolean bgLoading = false;
    public long lastTickMillis = 0L;
    public PuzzleGrid board = null;
    public static int screenHeight = 0;
    int offsetX = 0;
    int offsetY = 0;
    public int cursorX = -1;
    public int cursorY = -1;
    public int bonusB = 0;
    public int firstAiX = -1;
    public int firstAiY = -1;
    public int[] cellRows = null;
    public int[] cellCols = null;
    public int cellCount = 0;
    private int[][] cellX = (int[][]) null;
    private int[][] cellY = (int[][]) null;
    public GridCodec textFormatter;
    public int[][] gridC = (int[][]) null;
    private boolean blinkOn2 = false;
    public int pulseStep = 1;
    /**
     * Per-cell vertical pixel offset added to cellY when drawing.
     */
    public int[][] flags;
    /**
     * Per-cell horizontal pixel offset added to cellX when drawing.
     */
    public int[][] gridF;
    public int frontierSize = 0;
    public int cursorSteps = 0;
    public int multiplier = 1;
    public boolean fastMode = false;
    public boolean aiMoving = false;
    public boolean debugMode = false;
    public int lastOperation = 0;
    public boolean animating = false;
    public int candidateCount = 0;
    public int emptyRow = -1;
    public int emptyCol = -1;
    public boolean[][] litCells;
    public boolean checking = false;
    public int edgeLeft = -1;
    public int edgeRight = -1;
    public int edgeTop = -1;
    public int edgeBottom = -1;
    public boolean aiMode;

    private void drawBoard(Graphics g, int x, int y) {
        int slide;
        int pos;
        int row;
        int col;
        int cell;
        if (this.fastMode && this.cursorRow != -1 && this.cursorCol != -1) {
            // While fastMode is on, the cursor cell's vertical offset swings between -5 and 1. It
            // falls by one per frame to -5, the sign flips, it rises to 1, and it flips again.
            this.flags[this.cursorRow][this.cursorCol] -= this.pulseStep;
            if (this.flags[this.cursorRow][this.cursorCol] < -4) {
                this.pulseStep = -1 * this.pulseStep;
            }

            if (this.flags[this.cursorRow][this.cursorCol] > 0) {
                this.pulseStep = -1 * this.pulseStep;
            }
        }

        if (MahjongGame.currentMenu == 10) {
            // Each listed cell shakes every cell left of it in its row. A cell covered by several
            // listed cells gets several steps added.
            for(slide = 0; slide < this.cellCount; ++slide) {
                pos = cellCols[slide];
                while(pos > 0) {
                    this.flags[cellRows[slide]][pos] += this.multiplier;
                    --pos;
                }
            }
        } else {
            switch (mode2) {
                case 0:
                default:
                    break;
                case 1:
                    for(slide = 0; slide < this.cellCount; ++slide) {
                        pos = cellCols[slide];
                        while(pos > 0) {
                            this.flags[cellRows[slide]][pos] += this.multiplier;
                            --pos;
                        }
                    }
                    break;
                case 2:
                    for(slide = this.cellCount; slide > 0; --slide) {
                        pos = cellCols[slide - 1];
                        while(pos < columns + 1) {
                            // Indexes pos - 1, so this loop shakes the columns from one left of
                            // the listed cell up to columns - 1.
                            this.flags[cellRows[slide - 1]][pos - 1] += this.multiplier;
                            ++pos;
                        }
                    }
                    break;
                case 3:
                    for(slide = this.cellCount; slide > 0; --slide) {
                        pos = cellRows[slide - 1];
                        while(pos < rows + 1) {
                            this.gridF[pos][cellCols[slide - 1]] += this.multiplier;
                            ++pos;
                        }
                    }
                    break;
                case 4:
                    for(slide = 0; slide < this.cellCount; ++slide) {
                        for(pos = cellRows[slide]; pos > 0; --pos) {
                            this.gridF[pos][cellCols[slide]] += this.multiplier;
                        }
                    }
            }
        }

        // The sign flips every frame, so each slide offset goes +1 then -1 and the affected cells
        // shake in place instead of drifting.
        if (this.multiplier == 1) {
            this.multiplier = -1;
        } else {
            this.multiplier = 1;
        }

        for(row = 0; row < rows; ++row) {
            for(col = 0; col < columns; ++col) {
                if (this.board.grid[row + 1][col + 1] != 0) {
                    // Values from -1 to -12 are bonus tiles and are drawn as icons. All other
                    // nonzero values are tile sprites.
                    if (this.board.grid[row + 1][col + 1] < 0 && this.board.grid[row + 1][col + 1] > -13) {
                        // gridF shifts cells on x and flags shifts them on y. Both use 1-based
                        // grid indices.
                        this.drawBonusIcon(g, this.board.grid[row + 1][col + 1], this.cellX[row + 1][col + 1] + this.gridF[row + 1][col + 1], this.cellY[row + 1][col + 1] + this.flags[row + 1][col + 1], 0);
                    } else if (this.blinkOn2 || (row + 1 != this.edgeLeft || col + 1 != this.edgeTop) && (row + 1 != this.edgeRight || col + 1 != this.edgeBottom)) {
                        this.drawSprite(g, this.cellX[row + 1][col + 1] + this.gridF[row + 1][col + 1], this.cellY[row + 1][col + 1] + this.flags[row + 1][col + 1], this.board.grid[row + 1][col + 1]);
                    }
                }
            }
        }

        // Codes from 20480 on address board cells
        if (GameCanvas.lastKey >= 20480 && GameCanvas.lastKey <= 20480 + rows * columns) {
            MahjongGame.screenFlag = true;
            // The code is 20480 + row * columns + col, with 0-based row and col. For example, with
            // 8 columns, 20490 gives row 1, col 2.
            cell = GameCanvas.lastKey - 20480;
            row = cell / columns;
            col = cell % columns;
            this.onCellTap(row, col);
            // Clears the vertical offsets only. Horizontal offsets in gridF are kept.
            this.resetOffsets();
        }

        if (this.aiMoving && this.firstAiX != -1 && this.firstAiY != -1) {
            this.frontierSize = this.firstAiX;
            this.cursorSteps = this.firstAiY;
            g.setColor(16711731);
            // The outer box is 25 by 30, the cell step, and the inner box is inset by one pixel on
            // each side, giving a 2-pixel border.
            g.drawRect(this.cellX[this.firstAiX][this.firstAiY] - 12, this.cellY[this.firstAiX][this.firstAiY] - 15, 25, 30);
            g.drawRect(this.cellX[this.firstAiX][this.firstAiY] - 12 + 1, this.cellY[this.firstAiX][this.firstAiY] - 15 + 1, 23, 28);
        }

    }

    /**
     * Zeroes only the vertical offsets of the playable cells. The border cells and gridF are left
     * as they are.
     */
    public void resetOffsets() {
        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < columns; ++col) {
                this.flags[row + 1][col + 1] = 0;
            }
        }

    }

    /**
     * Applies the move of the given (negated) type at the given cell.
     */
    public void applyMove(int type, int row, int col, boolean send) {
        // The move is reported when sending, or in AI mode on menu 12.
        if (this.aiMode && MahjongGame.currentMenu == 12 || send) {
            String move = this.textFormatter.moveToString(type + "", row, col, send);
            String message = this.textFormatter.appendPrefixed("", move, 9);
            MahjongGame.activeMenu.display(message);
        }

        this.blinkFrames = 0;
        this.comboCount2 = -1;
        // Bonus tiles are stored as negative grid values and passed in as they are, so a tile of
        // -8 gives operation 8.
        this.lastOperation = -type;
        int i;
        int j;
        // Operations 1 to 8 clear a line or area, then finish the round: updateLogic if the board
        // is empty, otherwise a new hint cell and state 74 when sending or 51 when not. Operations
        // 9 and 10 clear one cell and look for a pair at once.
        switch(this.lastOperation) {
            case 1:
                // Each pass clears the whole of the move's row and the whole of its column.
                for(i = 0; i < rows; ++i) {
                    for(j = 0; j < columns; ++j) {
                        this.board.grid[row][j + 1] = 0;
                        this.board.grid[i + 1][col] = 0;
                        this.gridC[row][j + 1] = 0;
                        this.gridC[i + 1][col] = 0;
                    }
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        // In AI mode on menu 12, a 0 is sent under prefix 3. tryPickPair sends a 1
                        // under the same prefix when it finds a pair.
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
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
                    this.gridC[row][i + 1] = 0;
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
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
                    this.gridC[i + 1][col] = 0;
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 4:
                // Clears the column from the move's row up to row 1.
                for(i = row; i > 0; --i) {
                    this.board.grid[i][col] = 0;
                    this.gridC[i][col] = 0;
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 5:
                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                // Clears the column from the move's row down to the last row.
                for(i = row; i < rows + 1; ++i) {
                    this.board.grid[i][col] = 0;
                    this.gridC[i][col] = 0;
                }

                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 6:
                // Clears the row from the move's column left to column 1.
                for(i = col; i > 0; --i) {
                    this.board.grid[row][i] = 0;
                    this.gridC[row][i] = 0;
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 7:
                // Clears the row from the move's column right to the last column.
                for(i = col; i < columns + 1; ++i) {
                    this.board.grid[row][i] = 0;
                    this.gridC[row][i] = 0;
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 8:
                // Clears row - 1 to row + 1 and col - 1 to col + 1, so a cell on the edge writes
                // into the padding row or column 0 or rows + 1 / columns + 1. The grid must keep
                // that border ring.
                for(i = row - 1; i < row + 2; ++i) {
                    for(j = col - 1; j < col + 2; ++j) {
                        this.board.grid[i][j] = 0;
                        this.gridC[i][j] = 0;
                    }
                }

                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                if (this.isBoardEmpty()) {
                    this.updateLogic();
                } else {
                    this.chooseHintCell();
                    if (send) {
                        if (this.aiMode && MahjongGame.currentMenu == 12) {
                            String value = this.textFormatter.intToString(0);
                            String message = this.textFormatter.appendPrefixed("", value, 3);
                            MahjongGame.activeMenu.display(message);
                        }

                        this.requestState(74);
                    } else {
                        this.requestState(51);
                    }
                }
                break;
            case 9:
                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                this.gridC[row][col] = 0;
                this.board.grid[row][col] = 0;
                this.tryPickPair();
                break;
            case 10:
                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                this.board.grid[row][col] = 0;
                this.gridC[row][col] = 0;
                this.tryPickPair();
                // Same as operation 9, but also raises the animating flag.
                this.animating = true;
                break;
            case 11:
                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                this.gridC[row][col] = 0;
                this.board.grid[row][col] = 0;
                // Clears the cell and sets debugMode, without running the pair search.
                this.debugMode = true;
                if (send) {
                    this.requestState(74);
                } else {
                    this.requestState(51);
                }
                break;
            case 12:
                MahjongGame.setPendingState(MahjongGame.imgLink, false);
                this.gridC[row][col] = 0;
                this.board.grid[row][col] = 0;
                // Adds 24 and then caps the result at 0: -30 becomes -6, while -10 becomes 14 and
                // is then reset to 0.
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

    /**
     * Counts the positive tiles, evens the count if needed, and rebuilds the board from the grid.
     */
    public void chooseHintCell() {
        int i;
        int j;
        this.checking = false;
        // Reallocated on every call with a one-cell border, so hint marks never carry over between
        // boards.
        this.litCells = new boolean[rows + 2][columns + 2];

        for(i = 1; i < rows + 1; ++i) {
            for(j = 1; j < columns + 1; ++j) {
                this.litCells[i][j] = false;
            }
        }

        // Tile counting and the parity top-up happen only in menus 9, 21 and 12.
        if (MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12) {
            switch (mode2) {
                default:
                    break;
                case 0:
                    for(i = 0; i < rows; ++i) {
                        for(j = 0; j < columns; ++j) {
                            // candidateCount is only incremented here. It relies on starting at 0,
                            // which the code below restores after every use.
                            if (this.board.grid[i + 1][j + 1] > 0) {
                                ++this.candidateCount;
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
                                ++this.candidateCount;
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
                                ++this.candidateCount;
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
                                ++this.candidateCount;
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
                                ++this.candidateCount;
                            } else if (this.board.grid[i + 1][j + 1] == 0) {
                                this.emptyRow = i + 1;
                                this.emptyCol = j + 1;
                            }
                        }
                    }
            }

            // An odd tile count gets one tile added on an empty cell
            if (this.candidateCount % 2 == 0) {
                this.board.fillFromGrid();
                this.candidateCount = 0;
            } else {
                this.board.grid[this.emptyRow][this.emptyCol] = 1;
                this.board.fillFromGrid();
                this.candidateCount = 0;
            }
        }

        if (MahjongGame.currentMenu == 12) {
            String encoded = this.textFormatter.gridToString(this.board.grid);
            this.textFormatter.appendPrefixed("", encoded, 1);
        }

    }

    public void tryPickPair() {
        // If no move is found, state 51 is requested and the hint fields are not touched.
        if (this.board.findMove() == -1) {
            this.requestState(51);
        } else {
            this.cursorRow = PuzzleGrid.hintRow;
            this.cursorCol = PuzzleGrid.hintCol;
            this.pendingRow = PuzzleGrid.hintRow2;
            this.pendingCol = PuzzleGrid.hintCol2;
            // Row and column packed into 7 bits each
            this.cursorDx = this.cursorRow | this.cursorCol << 7;
            this.cursorDy = this.pendingRow | this.pendingCol << 7;
            // Packing with OR keeps -1 when the hint row or column is -1: -1 | (c << 7) is still
            // -1, so a missing hint fails this test. The packing assumes row and column are each 0
            // to 127.
            if (this.cursorDx != -1 && this.cursorDy != -1) {
                this.pathResult = this.board.findSwap(this.cursorDx & 127, this.cursorDx >> 7 & 127, this.cursorDy & 127, this.cursorDy >> 7 & 127);
                // When no swap path exists, every hint and cursor field is reset to -1, so the
                // next draw shows no pair.
                if (this.pathResult == -1) {
                    PuzzleGrid.hintRow = -1;
                    PuzzleGrid.hintCol = -1;
                    PuzzleGrid.hintRow2 = -1;
                    PuzzleGrid.hintCol2 = -1;
                    this.cursorRow = this.cursorCol = this.pendingRow = this.pendingCol = this.cursorDx = this.cursorDy = -1;
                } else {
                    PuzzleGrid.hintRow = -1;
                    PuzzleGrid.hintCol = -1;
                    PuzzleGrid.hintRow2 = -1;
                    PuzzleGrid.hintCol2 = -1;
                    this.blinkFrames = 0;
                    this.comboCount2 = -1;
                    // Each pair found this way lowers hintBudget by 4.
                    this.hintBudget -= 4;
                    // pendingRow is scaled by the 25-pixel step on x and pendingCol by the
                    // 30-pixel step on y. The -12 and -15 match the highlight box offsets used in
                    // drawBoard.
                    this.cursorX = this.pendingRow * 25 + this.offsetX - 12;
                    this.cursorY = this.pendingCol * 30 + this.offsetY - 15;
                    // Any x position under 70 is replaced by 75.
                    if (this.cursorX - 70 < 0) {
                        this.cursorX = 75;
                    }

                    int bottom = 0;
                    if (MahjongGame.currentMenu == 10) {
                        bottom = 320;
                    } else {
                        bottom = screenHeight;
                    }

                    // Keeps the box above the bottom edge. With a bottom of 320 and cursorY 300,
                    // cursorY becomes 257.
                    if (this.cursorY + 33 >= bottom) {
                        this.cursorY = bottom - 33 - 30;
                    }

                    // edgeLeft and edgeRight hold rows, while edgeTop and edgeBottom hold columns.
                    // drawBoard reads them to blink this pair.
                    this.edgeLeft = this.cursorRow;
                    this.edgeTop = this.cursorCol;
                    this.edgeRight = this.pendingRow;
                    this.edgeBottom = this.pendingCol;
                    this.clearFlags();
                    // Sends the first cell under prefix 12, the second under prefix 13, then a 1
                    // under prefix 3, all in one message.
                    if (MahjongGame.currentMenu == 12 && this.aiMode) {
                        String first = this.textFormatter.pairToString(this.cursorRow, this.cursorCol);
                        String message = this.textFormatter.appendPrefixed("", first, 12);
                        String second = this.textFormatter.pairToString(this.pendingRow, this.pendingCol);
                        message = this.textFormatter.appendPrefixed(message, second, 13);
                        String value = this.textFormatter.intToString(1);
                        message = this.textFormatter.appendPrefixed(message, value, 3);
                        MahjongGame.activeMenu.display(message);
                    }

                    this.requestState(62);
                }
            }
        }
    }
}
