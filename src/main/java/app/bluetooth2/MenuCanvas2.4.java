package app.bluetooth2;

import app.welvatix.BinFile;
import app.image.PuzzleGrid;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas2{
    public int gameState;

    MahjongGame     game;

    /**
     * rows and columns are static, so all instances share one board size.
     */
    public static int columns = 0;
    public static int rows = 0;

    public static BinFile resources;

    public static int animType = 0;

    private int pending_row = -1;
    private int pending_column = -1;
    private int screenShiftValue = 0;

    public int[][] board0 = null;
    public PuzzleGrid board = null;

    int offs_x  = 0;
    int offs_y  = 0;

    public int cx = -1;
    public int cy = -1;

    public boolean confirmed = false;

    public int list_start = -1;
    public int list_end = -1;

    public int bonus = 0;
    private int comboTimer = 0;
    private int comboWait = 0;

    /**
     * cellRows and cellCols are read as pairs for the first comboCount2 entries, so both need at
     * least that many. cellRows sets the horizontal position and cellCols the vertical.
     */
    public int[] cellRows = null;
    public int[] cellCols = null;

    public boolean dirty = false;
    public boolean[][] marked = (boolean[][])null;

    public int comboCount2 = 0;

    int hintx = 0;
    int hinty = 0;

    // comboWait steps through the frames of the clear animation; afterwards comboTimer runs the follow-up logic
    public void drawFrame(Graphics g, int sx, int sy, int transform){
        int rect_width  = 25;
        int rect_height = 30;
        // off-screen position used to hide the particles in the last frames
        int hiddenX     = -400;
        int hiddenY     = -400;
        String text     = "";
        int count       = 0;
        // Images and particles are centred on their point. Image 22 is the only one anchored at
        // its left edge.
        int anchor      = Graphics.HCENTER | Graphics.VCENTER;
        int upcolor     = 0xFFFF18;
        int rightcolor  = 0x4AFF08;
        int downcolor   = 0x29BEFF;

        // Only frame 0 changes the board: it clears, scores and collapses. Frames 1 to 7 only
        // draw, so comboWait must start at 0 or the round is never scored.
        if(comboTimer == 0){
            if(comboWait == 0){
                if(MahjongGame.currentMenu == 10){
                    if(dirty){
                        // Cells are indexed from 1, so marked and board.grid need at least rows+1
                        // rows and columns+1 columns. Row 0 and column 0 are never cleared here.
                        // Each cleared cell also has its mark reset, so the next round starts
                        // unmarked.
                        for(int y = 0; y < rows; y++)
                            for(int x = 0; x < columns; x++)
                                if (marked[y + 1][x + 1]) {
                                    board.grid[y + 1][x + 1] = 0;
                                    marked[y + 1][x + 1] = false;
                                }
                    }
                    // The round is scored after the marked cells are set to 0 but before the grid
                    // collapses.
                    scoreRound(false);
                    collapseDown(g, board.grid, pending_row, pending_column);
                } else if(MahjongGame.currentMenu == 9 || MahjongGame.currentMenu == 21 || MahjongGame.currentMenu == 12){
                    if(gameState == 52){
                        scoreRound(false);
                        // animType 1 to 4 picks the collapse direction. Any other value scores the
                        // round but leaves the grid as it is.
                        switch (animType) {
                            case 1: collapseDown(g, board.grid, pending_row, pending_column); break;
                            case 2: collapseUp(g, board.grid, pending_column, pending_column); break;
                            case 3: collapseLeft(g, board.grid, pending_column, pending_column); break;
                            case 4: collapseRight(g, board.grid, pending_column, pending_column); break;
                            default: break;
                        }
                    } else if(gameState == 73){
                        // Here the round is scored with true, and the collapse runs over
                        // list_start and list_end. In these menus a gameState other than 52 or 73
                        // neither scores nor collapses.
                        scoreRound(true);
                        switch (animType) {
                            case 1: collapseDown(g, board.grid, list_start, list_end); break;
                            case 2: collapseUp(g, board.grid, list_end, list_end); break;
                            case 3: collapseLeft(g, board.grid, list_end, list_end); break;
                            case 4: collapseRight(g, board.grid, list_end, list_end); break;
                            default: break;
                        }
                    }
                }
                // Menus 21 and 12 never show the bonus; the same test guards it in every frame.
                // Its y is sy - comboWait - 38, so it climbs one pixel per frame, from sy-38 here
                // to sy-44 in frame 6.
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12) drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                MahjongGame.otherImages.getImageById(9);
                // Each drawImage draws the image left by the get call just before it, so keep
                // every get and draw pair together and in order.
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImage(10, (byte) -1, 70);
                g.drawImage(MahjongGame.otherImages.image, sx,                                sy, anchor);
                // Every frame before 7 ends by advancing comboWait, so each call draws exactly one
                // frame of the sequence.
                comboWait++;
            }else if(comboWait == 1){
                for (int i = 0; i < comboCount2; i++) {
                    // A cell index is scaled by 25 across and 30 down. The -12 and -15 are
                    // rect_width/2 and rect_height/2 rounded down. For example, cellRows[i] 3 and
                    // cellCols[i] 2 with both offsets 0 give x 63 and y 45.
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - rect_width/2, y + hinty + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + hintx + rect_width/2, y + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx + 10, y + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + hintx + 10, y + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx, y + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - hintx - 15, y + hinty + rect_height/2, 3, 3);
                    g.fillRect(x - hintx - 20, y + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - 10, y + hinty - 10, anchor);
                }
                MahjongGame.otherImages.getImageById(13);
                // Image 13 is drawn at sy - comboWait, which is sy-1 here because comboWait is
                // still 1.
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy - comboWait, anchor);
                MahjongGame.otherImages.getImage(10, (byte) -1, 70);
                g.drawImage(MahjongGame.otherImages.image, sx,                                sy, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus +"";
                    // This keeps bns.length()*19 pixels free to the left of sx. For example, a
                    // bonus of 1500 has 4 digits, so an sx below 76 is raised to 76. The new sx
                    // only moves the number, since everything drawn after it uses cell positions
                    // or cx and cy.
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                }
                for (int i = 0; i < comboCount2; i++) {
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - rect_width/2, y + hinty + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + hintx + rect_width/2, y + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx + 10, y + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + hintx + 10, y + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx, y + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - hintx - 15, y + hinty + rect_height/2, 3, 3);
                    g.fillRect(x - hintx - 20, y + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - 10, y + hinty - 10, anchor);
                }
                // The big number is hidden in menus 21 and 12 and once confirmed is set. Over
                // frames 1 to 7 its y steps through cy, cy+20, cy+10, cy+20, cy+15, cy+20 and
                // cy+20.
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy);
                comboWait++;
            }else if(comboWait == 2){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImage(10, (byte) -1, 50);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);

                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                }

                for (int i = 0; i < comboCount2; i++) {
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - rect_width/2, y + hinty + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + hintx + rect_width/2, y + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx + 10, y + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + hintx + 10, y + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx, y + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - hintx - 15, y + hinty + rect_height/2, 3, 3);
                    g.fillRect(x - hintx - 20, y + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - 10, y + hinty - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy+20);
                comboWait++;
            }else if(comboWait == 3){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy-10, anchor);
                MahjongGame.otherImages.getImage(11, (byte) -1, 50);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                }

                // hintx grows by 5 in each of frames 3 to 6 (20 in all), and hinty grows by 5 in
                // frames 5 and 6 (10 in all), which spreads the particles apart. This method only
                // ever adds to them.
                hintx += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - rect_width/2, y + hinty + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(x + hintx + rect_width/2, y + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx + 10, y + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(x + hintx + 10, y + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, x + hintx, y + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(x - hintx - 15, y + hinty + rect_height/2, 3, 3);
                    g.fillRect(x - hintx - 20, y + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, x - hintx - 10, y + hinty - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy+10);
                comboWait++;
            }else if(comboWait == 4){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy-10, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                }
                hintx += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    MahjongGame.anotherImages.getImageById(20);
                    // From frame 4 on, the particles are placed around hiddenX and hiddenY instead
                    // of their cells, which puts them off screen.
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - hintx - rect_width/2, hiddenY + hinty + 5, anchor);
                    g.setColor(upcolor);
                    g.fillRect(hiddenX + hintx + rect_width/2, hiddenY + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + hintx + 10, hiddenY + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(hiddenX + hintx + 10, hiddenY + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + hintx, hiddenY + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(hiddenX - hintx - 15, hiddenY + hinty + rect_height/2, 3, 3);
                    g.fillRect(hiddenX - hintx - 20, hiddenY + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - hintx - 10, hiddenY + hinty - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy+20);
                comboWait++;
            }else if(comboWait == 5){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy, anchor);
                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,   sy-20, anchor);
                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                }
                hintx += 5;
                hinty += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    g.setColor(upcolor);
                    g.fillRect(hiddenX + hintx + rect_width/2, hiddenY + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + hintx + 10, hiddenY + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(hiddenX + hintx + 10, hiddenY + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + hintx, hiddenY + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(hiddenX - hintx - 15, hiddenY + hinty + rect_height/2, 3, 3);
                    g.fillRect(hiddenX - hintx - 20, hiddenY + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - hintx - 10, hiddenY + hinty - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy+15);
                comboWait++;
            }else if(comboWait == 6){
                MahjongGame.otherImages.getImageById(13);
                g.drawImage(MahjongGame.otherImages.image, sx,                                   sy+30, anchor);
                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,   sy-10, anchor);

                if (MahjongGame.currentMenu != 21 && MahjongGame.currentMenu != 12){
                    String bns = bonus+"";
                    if(sx - bns.length() * 19 < 0){
                        sx = bns.length() * 19;
                    }
                    drawLargeNumber(g, bonus, sx, sy - comboWait - 33 - 5, 100);
                }
                hintx += 5;
                hinty += 5;
                for (int i = 0; i < comboCount2; i++) {
                    int x = cellRows[i] * 25 + offs_x - 12;
                    int y = cellCols[i] * 30 + offs_y - 15;
                    g.setColor(upcolor);
                    g.fillRect(hiddenX + hintx + rect_width/2, hiddenY + hinty - 5, 3, 3);
                    MahjongGame.anotherImages.getImageById(21);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + hintx + 10, hiddenY + hinty + rect_height/2, anchor);
                    g.setColor(rightcolor);
                    g.fillRect(hiddenX + hintx + 10, hiddenY + hinty - rect_height/2, 3, 3);
                    MahjongGame.anotherImages.getImageById(22);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX + hintx, hiddenY + hinty, Graphics.LEFT | Graphics.VCENTER);
                    g.setColor(downcolor);
                    g.fillRect(hiddenX - hintx - 15, hiddenY + hinty + rect_height/2, 3, 3);
                    g.fillRect(hiddenX - hintx - 20, hiddenY + hinty - 10, 3, 3);
                    MahjongGame.anotherImages.getImageById(23);
                    g.drawImage(MahjongGame.anotherImages.image, hiddenX - hintx - 10, hiddenY + hinty - 10, anchor);
                }
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy+20);
                comboWait++;
            }else if(comboWait == 7){
                if (MahjongGame.currentMenu != 21 && !confirmed && MahjongGame.currentMenu != 12) drawBigNumber(g, screenShiftValue, cx, cy+20);

                MahjongGame.otherImages.getImageById(12);
                g.drawImage(MahjongGame.otherImages.image, sx,   sy+30, anchor);

                // Frame 7 does not advance comboWait. It sets comboTimer to 1 instead, so this
                // frame is drawn exactly once, and later calls skip all drawing while comboTimer
                // stays 1.
                comboTimer = 1;
            }
        }else if(comboTimer == 1){
            // This runs on every call while comboTimer is 1. Menu 12 checks the result instead of
            // running updateLogic.
            copyBoardGrid();
            if (MahjongGame.currentMenu != 12) updateLogic();
            else checkResult();
        }
    }
}
