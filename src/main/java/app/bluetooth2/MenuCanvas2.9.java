package app.bluetooth2;

import com.nokia.mid.ui.DirectGraphics;

import app.welvatix.BinFile;
import app.canvas.GameCanvas;
import app.canvas.SceneLoader;
import app.groups.SpriteGroup;
import app.image.GridCodec;
import app.image.ImageFader;
import app.image.PuzzleGrid;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas2 {

    MahjongGame game;       // back-reference to the main game canvas
    public static int cursorFrames = 0;
    public static BinFile sceneFile;               // resource file for this scene
    public static int[][] baseGrid = (int[][]) null;  // cached base grid
    public int[][] cellGrid = (int[][]) null;
    public static int worldIndex = 0; // row of levelScores shown in the level menu
    public long startTime = 0L;
    private int cursorRow = -1;
    private int cursorCol = -1;
    private int selectionRow = -1; // pending selection
    private int selectionCol = -1;
    public int[][] backgroundGrid = (int[][]) null;
    public boolean animating2 = false; // true while swap animation is playing
    public PuzzleGrid grid = null; // main tile grid
    DirectGraphics directGraphics;

    // Screen size
    public static int screenWidth  = 0;
    public static int screenHeight = 0;
    public int pendingIndex = -1;
    private int playerScore = 0;
    public int aiScore = 0;
    public int moveRow = 0;
    public int moveCol = 0;
    public boolean falling = false;
    public int bonus = 0;
    Image bannerImage = null;
    Image floorImage;
    Image overlayImage;
    public int[] bombRows = null;
    public int[] bombCols = null;
    public int roundCount = 0;
    public int bombCount = 0;
    private int[][] firstTargetGrid = (int[][]) null;
    private int[][] secondTargetGrid = (int[][]) null;
    int backgroundIndex = -1;  // background scene index to load
    public GridCodec codec;
    public int[][] colorGrid = (int[][]) null;
    public boolean cursorPending = false;
    public boolean timerExpired = false;
    /**
     * There are eight rows, selected by worldIndex, with five level scores in each.
     */
    public static int[][] levelScores = new int[8][5];
    public int selectedLevel = -1;
    public int subState = 0;
    public int animStep = 0;   // step within the result animation
    public int bounceStep = 0;
    public int animY = 0;
    public int frame = 0; // current animation frame index
    public boolean showIntro = true;
    public int blinkCounter = 0;   // blink/flash counter
    public boolean humanPlayer;

    public void drawResultWithBanner(Graphics graphics, int width, int height) {
        drawBackground(graphics);
        MahjongGame.fillRect(0, 0, width, height, 0, 70);
        graphics.setClip(0, 0, width, height);
        if (!showIntro) {
            ImageFader.fade(MahjongGame.menuImages.getImageById(13), 30);
            graphics.drawImage(bannerImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            graphics.drawImage(floorImage, width / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
            if (animStep / 2 > 0) {
                graphics.drawImage(overlayImage, screenWidth / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
                game.roleData.setFrame(40 + frame);
                game.roleData.draw(screenWidth / 2 - game.roleData.getOffsetX(), animY - game.roleData.getOffsetY(), 0);
            }
            // The phase is animStep / 2, so every phase change adds 2. Phase 0 only increments, so
            // it lasts two ticks (animStep 0, then 1) before phase 1 starts.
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
                                // bounceStep is cleared here and then incremented below, so phase
                                // 3 starts with bounceStep 1 and toggles on its first tick.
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
                    // Role frames 40 to 53 play once. Phase 3 then alternates frames 12 and 13
                    // (role frames 52 and 53).
                    frame++;
                    if (frame >= 13) {
                        animStep += 2;
                    }
                    break;
                case 3:
                    // bounceStep serves as a tick counter here. frame flips only on odd counts, so
                    // each pose lasts two ticks.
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
        // The intro shares animStep and animY with the result animation, so the phase and position
        // the intro reached carry over when showIntro turns false. The intro itself never leaves
        // phase 1: it slides down 20 pixels per tick and stops at screenHeight / 2.
        if (showIntro) {
            SpriteGroup.images.getImageById(110);
            graphics.drawImage(SpriteGroup.images.image, screenWidth / 2, animY, Graphics.HCENTER | Graphics.VCENTER);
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
            // 53 is the MIDP key code for the '5' key.
            case 53:
                {
                    // resetRound releases the scene file and image sets and calls
                    // GameCanvas.reset, so the menu scene is loaded only after it.
                    resetRound();
                    GameCanvas.load(MahjongGame.menuScene);
                    game.keyState = 0;
                    requestState(50);
                    subState = 2;
                    // The peer link is stopped only in game mode 12.
                    if (MahjongGame.gameMode == 12) {
                        MahjongGame.peer.stop();
                    }
                    MahjongGame.setState(20);
                    break;
                }
            default:
                break;
        }
    }

    public void drawResultWithMenuImages(Graphics graphics, int width, int height) {
        drawBackground(graphics);
        MahjongGame.fillRect(0, 0, screenWidth, screenHeight, 0, 70);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (!showIntro) {
            graphics.drawImage(ImageFader.fade(MahjongGame.menuImages.getImageById(13), 30), width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            MahjongGame.menuImages.getImageById(0);
            graphics.drawImage(MahjongGame.menuImages.image, width / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
            if (animStep / 2 > 0) {
                SpriteGroup.images.getEffectImage(107, (byte) -1, 20);
                graphics.drawImage(SpriteGroup.images.image, screenWidth / 2, 191, Graphics.HCENTER | Graphics.VCENTER);
                game.roleData.setFrame(56 + frame);
                game.roleData.draw(screenWidth / 2 - game.roleData.getOffsetX(), animY - game.roleData.getOffsetY(), 0);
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
                    // This is the same sequence as the banner version, but it uses role frames 56
                    // to 64 and ends by toggling frames 7 and 8.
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
            SpriteGroup.images.getImageById(105);
            graphics.drawImage(SpriteGroup.images.image, screenWidth / 2, animY, Graphics.HCENTER | Graphics.VCENTER);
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
                    resetRound();
                    requestState(50);
                    subState = 2;
                    if (MahjongGame.gameMode == 12) {
                        MahjongGame.peer.stop();
                    }
                    GameCanvas.load(MahjongGame.menuScene);
                    game.keyState = 0;
                    MahjongGame.setState(20);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Clears per-round scores, animation state and grids, and frees the scene file and image sets.
     * sceneFile and grid must be set before this is called. showIntro, selectedLevel, blinkCounter
     * and the cursor and selection fields are left as they are.
     */
    public void resetRound() {
        roundCount = 0;
        playerScore = 0;
        aiScore = 0;
        bonus = 0;
        animStep = 0;
        frame = 0;
        bounceStep = 0;
        animY = 0;
        timerExpired = false;
        sceneFile.release();
        MahjongGame.gameImages.release();
        MahjongGame.menuImages.release();
        System.gc();
        GameCanvas.reset();
        grid.grid = (int[][]) null;
        firstTargetGrid = (int[][]) null;
        secondTargetGrid = (int[][]) null;
        cellGrid = (int[][]) null;
        // baseGrid is static, so clearing it here affects every instance.
        baseGrid = (int[][]) null;
        backgroundGrid = (int[][]) null;
        colorGrid = (int[][]) null;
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
        game.drawDialog(graphics, 120, 104, "", false, false, 2);
        MahjongGame.uiImages.getImageById(32);
        Image panel = MahjongGame.uiImages.image;
        graphics.drawImage(MahjongGame.uiImages.image, centerX, y + 19 + 2, Graphics.HCENTER | Graphics.TOP);
        MahjongGame.labelImages.getImageById(4);
        // Labels are 24-pixel strips in label image 4. labelIndex 8, for example, reads the strip
        // that starts at y 192.
        MahjongGame.drawRegion(graphics, MahjongGame.labelImages.image, centerX, y + 19 + 2 + panel.getHeight() / 2 - 12, 0, labelIndex * 24, 119, 24, Graphics.HCENTER | Graphics.TOP);
        int gap = 1;
        int margin = 75;
        int rowsTop = y + 33 + panel.getHeight() + 5;
        int selected = this.selectedLevel;
        int cursorY = rowsTop + selected * (MahjongGame.uiImages.getImageById(8).getHeight() + 3);
        int cursorMid = cursorY + MahjongGame.uiImages.getImageById(8).getHeight() / 2 - 4;
        // Row 0 is the header. Rows 1 to 5 map to levels 0 to 4, matching the five columns of
        // levelScores.
        for (int row = 0; row < 6; row++) {
            MahjongGame.uiImages.getTransformedImage(8, (byte) 17);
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
                        MahjongGame.uiImages.getTransformedImage(8, (byte) 17);
                    }
                    if (blinkCounter > 20) {
                        MahjongGame.uiImages.getImageById(8);
                    }
                    // The counter advances only while a level is selected. drawLevelSelect clears
                    // it on exit, so the next visit blinks again.
                    blinkCounter++;
                    Image highlight = MahjongGame.uiImages.image;
                    graphics.drawImage(highlight, 120, 126 + panel.getHeight() + row * (MahjongGame.uiImages.image.getHeight() + gap) + 3, Graphics.TOP | Graphics.HCENTER);
                }
                game.drawNumber(row, margin, 126 + panel.getHeight() + row * (MahjongGame.uiImages.image.getHeight() + gap) + 2, -1);
                // worldIndex must stay within 0 to 7, the rows of levelScores.
                game.drawNumber(levelScores[worldIndex][row - 1], 240 - margin, 126 + panel.getHeight() + row * (MahjongGame.uiImages.getImageById(8).getHeight() + gap) + 3, -1);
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
        // Label 9 is shown while no level is chosen (selectedLevel is -1), and label 8 once one
        // is.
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
                    // resetRound, so loaded images and grids are kept.
                    GameCanvas.load(MahjongGame.menuScene);
                    game.keyState = 0;
                    blinkCounter = 0;
                    roundCount = 0;
                    playerScore = 0;
                    aiScore = 0;
                    bonus = 0;
                    MahjongGame.setState(10);
                    break;
                }
            default:
                break;
        }
    }

    public void loadBackground() {
        try {
            // Only indexes 0 to 3 load a scene. The initial -1, and any other value, loads
            // nothing.
            switch (backgroundIndex) {
                case 0:
                    GameCanvas.load(new SceneLoader("bg1"));
                    break;
                case 1:
                    GameCanvas.load(new SceneLoader("bg2"));
                    break;
                case 2:
                    GameCanvas.load(new SceneLoader("bg3"));
                    break;
                case 3:
                    GameCanvas.load(new SceneLoader("bg4"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processScript(String scriptLine) {
        System.out.println(scriptLine + "=decompositionstr");
        String[] commandSplit = this.codec.splitSemicolons(scriptLine);
        for (int index = 0; index < commandSplit.length; index++) {
            // each command has the form "<name>.<arguments>"
            String cmd = commandSplit[index].substring(0, commandSplit[index].indexOf("."));
            String cmdArgs = commandSplit[index].substring(commandSplit[index].indexOf(".") + 1, commandSplit[index].length());
            // "a" is tested outside the else-if chain below, so an "a" command only copies
            // statusText into the tip and matches none of the other checks.
            if (cmd.equals("a")) {
                game.tipText = game.statusText;
                System.out.println(game.statusText + "=shuju");
                game.showTip = true;
            }
            if (cmd.equals("f")) {
                // "f" and "d" both replace the grid with the parsed cells. Only "f" also requests
                // state 7.
                this.codec.parseGrid(cmdArgs);
                grid.grid = this.codec.cells;
                requestState(7);
                System.out.println(cmdArgs + "=ostrFFF");
            } else if (cmd.equals("d")) {
                this.codec.parseGrid(cmdArgs);
                grid.grid = this.codec.cells;
            } else if (cmd.equals("p")) {
                this.codec.parseIndexed(cmdArgs, 1);
                if (humanPlayer) {
                    // For the human side, a negative cell at the picked position is applied as a
                    // move. Otherwise, and always for the other side, the cell is picked.
                    if (grid.grid[this.codec.secondRow][this.codec.secondCol] < 0) {
                        animating2 = true;
                        falling = false;
                        applyMove(grid.grid[this.codec.secondRow][this.codec.secondCol], this.codec.secondRow, this.codec.secondCol, true);
                    } else {
                        pickCell(this.codec.secondRow, this.codec.secondCol);
                    }
                } else {
                    pickCell(this.codec.secondRow, this.codec.secondCol);
                }
                this.codec.state = 2;
            } else if (cmd.equals("rp")) {
                this.codec.parseIndexed(cmdArgs, 1);
                cursorRow = this.codec.secondRow;
                cursorCol = this.codec.secondCol;
                cursorPending = true;
                this.codec.state = 2;
            } else if (cmd.equals("rpc")) {
                this.codec.parseIndexed(cmdArgs, 1);
                selectionRow = this.codec.secondRow;
                selectionCol = this.codec.secondCol;
                // A -1 in either coordinate means there is no selection, so nothing is resolved.
                if (selectionRow != -1 && selectionCol != -1) {
                    resolveSelection();
                }
            } else if (cmd.equals("b")) {
                this.codec.setSelected(cmdArgs);
                System.out.println(this.codec.selected + "=sss");
                // Choices 0 and 2 both lead to state 51, and 1 leads to state 62. Any other value
                // changes nothing.
                switch (this.codec.selected) {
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
                this.codec.parseBombs(cmdArgs);
                bombCount = this.codec.bombCount;
                bombRows = this.codec.bombRows;
                bombCols = this.codec.bombCols;
                this.codec.state = 4;
            } else if (cmd.equals("m")) {
                this.codec.parseRowCol(cmdArgs);
                moveRow = this.codec.rowIndex;
                moveCol = this.codec.colIndex;
            } else if (cmd.equals("re")) {
                // Only "w" and "l" are handled. "l" loads images before the state change.
                if (cmdArgs.equals("w")) {
                    requestState(5);
                } else if (cmdArgs.equals("l")) {
                    loadImages();
                    requestState(4);
                }
            } else if (cmd.equals("t")) {
                this.codec.parseTriple(cmdArgs);
                // The argument order matches the "p" call: the value first, then row and column.
                // Here the third field is the value.
                applyMove(this.codec.thirdField, this.codec.firstField, this.codec.secondField, false);
                colorGrid = this.codec.cells;
            } else if (cmd.equals("s")) {
                this.codec.setDifficulty(cmdArgs);
                aiScore = this.codec.difficulty;
                System.out.println(aiScore + "=AIscore");
            } else if (cmd.equals("cs")) {
                // This uses the same parser as "s", but the number goes into roundCount instead of
                // aiScore.
                this.codec.setDifficulty(cmdArgs);
                roundCount = this.codec.difficulty;
            } else if (cmd.equals("cl")) {
                subState = 6;
                requestState(10);
            } else if (cmd.equals("w")) {
                // "w" and "pass" send the same message: the grid text with an empty prefix. Only
                // "w" also requests state 7.
                String prefix = "";
                String gridText = this.codec.gridToString(grid.grid);
                String message = this.codec.appendPrefixed(prefix, gridText, 0);
                MahjongGame.peer.submit(message);
                requestState(7);
            } else if (cmd.equals("pass")) {
                String prefix = "";
                String gridText = this.codec.gridToString(grid.grid);
                String message = this.codec.appendPrefixed(prefix, gridText, 0);
                MahjongGame.peer.submit(message);
            }
        }
    }
}
