package app.bluetooth2;

import app.welvatix.BinFile;
import app.image.GridCodec;
import app.image.PuzzleGrid;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas2 {
   MahjongGame game;
   public static int boardHeight = 0;
   public static int boardWidth = 0;
   public static int savedHeight = 0;
   public static int savedWidth = 0;
   public static BinFile images;
   public static int[][] savedGrid = (int[][])null;
   public int[][] spareGrid = (int[][])null;
   public static int level = 0;
   public static int speed = 0;
   public long startTime = 0L;
   public long elapsedTime = 0L;
   /**
    * -1 means no partner selection. Coordinates are padded grid indices, so interior cells start
    * at 1.
    */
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
   public int[][] previousGrid = (int[][])null;
   public int theme = 0;
   public int roundCount = 3;
   public boolean active = false;
   public static boolean firstRun = true;
   public int step = 0;
   public int direction = 1;
   private int timeLimit = 100;
   private int timeUsed = 0;
   public boolean locked = false;
   public PuzzleGrid board = null;
   private static int lastColumn = 0;
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   int offsetX = 0;
   int offsetY = 0;
   public boolean dirty = false;
   public int stage = 0;
   public int moves = 0;
   public boolean noScore = false;
   private int score = 0;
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
   public boolean[][] marked = (boolean[][])null;
   public int ownRemoved = 0;
   public int removedCount = 0;
   public int tileCount = 0;
   public int[][] flags;
   int tileKinds = 0;
   private int[][] cellX = (int[][])null;
   private int[][] cellY = (int[][])null;
   public Image tileSheet = null;
   public GridCodec codec;
   /**
    * Special ids are negative so they never clash with the positive tile values.
    */
   public int[] specialIds = new int[]{-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12};
   public int[][] specials = (int[][])null;
   public int specialKinds = 12;
   public int specialX = 0;
   public int specialY = 0;
   public int specialRoll = 0;
   public int[] specialCounts = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   public int pendingSpecial = 0;
   public int specialChance = 0;
   public int tileWidth = 0;
   public int tileHeight = 0;
   public Image tileBack;
   public int[][] selectMarks;
   public int[][] hintMarks;
   public int extraScore = 0;
   public boolean connected;

   public void scoreRound(boolean byPartner) {
      if(MahjongGame.gameMode != 12 || this.connected) {
         // Sized for the whole padded grid. For the 12 by 6 board that is 14 * 8 = 112 entries.
         this.removedX = new int[(boardWidth + 2) * (boardHeight + 2)];
         this.removedY = new int[(boardWidth + 2) * (boardHeight + 2)];
         int removed = 0;

         for(int x = 0; x < boardWidth; ++x) {
            for(int y = 0; y < boardHeight; ++y) {
               // A cell counts as removed only if it is empty now and was not empty in the
               // previousGrid snapshot. The +1 skips the one-cell border around the board.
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

                  // A cleared cell that carried a special gets the special's negative id written
                  // back into it. It does not join the removed list, so the shifts leave it where
                  // it is. In mode 12, ids -9 and -10 are not written back and the cell stays
                  // empty.
                  if(this.specials[x + 1][y + 1] != 0) {
                     if(MahjongGame.gameMode == 12) {
                        if(this.specials[x + 1][y + 1] != -9 && this.specials[x + 1][y + 1] != -10) {
                           this.board.grid[x + 1][y + 1] = this.specials[x + 1][y + 1];
                        }
                     } else {
                        this.board.grid[x + 1][y + 1] = this.specials[x + 1][y + 1];
                     }
                  } else {
                     this.removedX[this.removedCount] = x + 1;
                     this.removedY[this.removedCount] = y + 1;
                     ++this.removedCount;
                  }

                  ++removed;
               }

               // Specials are negative, so only real tiles add to tileCount. The count is added to
               // on every call.
               if(this.board.grid[x + 1][y + 1] > 0) {
                  ++this.tileCount;
               }
            }
         }

         if(MahjongGame.gameMode == 21 || MahjongGame.gameMode == 12) {
            if(byPartner) {
               this.partnerRemoved += removed;
            } else {
               this.ownRemoved += removed;
               // The round score replaces the earlier one here rather than adding to it: two
               // cleared cells give 600.
               this.lastPoints = removed * 300;
               this.score = this.lastPoints;
            }
         } else if(MahjongGame.gameMode == 9 || MahjongGame.gameMode == 10) {
            if(!this.noScore) {
               if(this.streak > 0) {
                  ++this.streakCount;
                  // streakCount is raised before it is used, so the first streak round pays 600
                  // and the next one 900.
                  this.lastPoints = 300 * (this.streakCount + 1);
                  this.score += this.lastPoints;
               } else {
                  this.streakCount = 0;
                  this.streakScore = 0;
                  // Pays by removedCount, which leaves out cleared cells that turned into
                  // specials.
                  this.lastPoints = 300 * this.removedCount;
                  this.score += this.lastPoints;
               }
            }
         }
      }

      if(this.connected) {
         ;
      }

      // When not connected the message stays empty and is still sent.
      if(MahjongGame.gameMode == 12) {
         String message = "";
         if(this.connected) {
            // board, both removal counts and the removed cells, each under its own tag
            message = this.codec.appendPrefixed(message, this.codec.gridToString(this.board.grid), 1);
            message = this.codec.appendPrefixed(message, this.codec.valueToString(this.ownRemoved), 10);
            message = this.codec.appendPrefixed(message, this.codec.valueToString(this.partnerRemoved), 14);
            message = this.codec.appendPrefixed(message, this.codec.bombsToString(this.removedCount, this.removedX, this.removedY), 4);
         }

         MahjongGame.link.send(message);
      }

   }

   /**
    * Holes are handled in list order, which scoreRound fills column by column with y rising, so
    * the upper hole in a column goes first. Each shift moves only rows at or above the hole, so a
    * lower hole still sits at its recorded row. In reverse order the upper hole would already have
    * dropped one row and its stored y would be stale.
    */
   public void shiftDown(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = 0; index < this.removedCount; ++index) {
         // Row 0 is the top border, so whatever it holds is pulled into the top interior row.
         for(int row = this.removedY[index]; row > 0; --row) {
            this.board.grid[this.removedX[index]][row] = this.board.grid[this.removedX[index]][row - 1];
            if(MahjongGame.gameMode == 9 || MahjongGame.gameMode == 21 || MahjongGame.gameMode == 12) {
               this.specials[this.removedX[index]][row] = this.specials[this.removedX[index]][row - 1];
            }
         }
      }

   }

   /**
    * Runs the hole list backwards so the lowest hole in a column is closed first. Rows at or below
    * a hole move up by one, which leaves higher holes where they were recorded. The last step
    * reads row boardHeight + 1, the bottom border.
    */
   public void shiftUp(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = this.removedCount; index > 0; --index) {
         for(int row = this.removedY[index - 1]; row < boardHeight + 1; ++row) {
            this.board.grid[this.removedX[index - 1]][row] = this.board.grid[this.removedX[index - 1]][row + 1];
            if(MahjongGame.gameMode == 9 || MahjongGame.gameMode == 21 || MahjongGame.gameMode == 12) {
               this.specials[this.removedX[index - 1]][row] = this.specials[this.removedX[index - 1]][row + 1];
            }
         }
      }

   }

   /**
    * Runs backwards so the rightmost hole in a row is closed first and holes to its left keep
    * their recorded column. Here specials move along only in modes 9 and 21, so in mode 12 they
    * stay in place while tiles slide under them.
    */
   public void shiftLeft(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = this.removedCount; index > 0; --index) {
         for(int column = this.removedX[index - 1]; column < boardWidth + 1; ++column) {
            this.board.grid[column][this.removedY[index - 1]] = this.board.grid[column + 1][this.removedY[index - 1]];
            if(MahjongGame.gameMode == 9 || MahjongGame.gameMode == 21) {
               this.specials[column][this.removedY[index - 1]] = this.specials[column + 1][this.removedY[index - 1]];
            }
         }
      }

   }

   /**
    * Runs forwards so the leftmost hole in a row goes first. Columns at or left of it move right
    * by one, and column 0, the left border, feeds in at the edge.
    */
   public void shiftRight(Graphics graphics, int[][] cells, int x, int y) {
      for(int index = 0; index < this.removedCount; ++index) {
         for(int column = this.removedX[index]; column > 0; --column) {
            this.board.grid[column][this.removedY[index]] = this.board.grid[column - 1][this.removedY[index]];
            if(MahjongGame.gameMode == 9 || MahjongGame.gameMode == 21 || MahjongGame.gameMode == 12) {
               this.specials[column][this.removedY[index]] = this.specials[column - 1][this.removedY[index]];
            }
         }
      }

   }

   /**
    * Difficulty 0 sets round time 15 and special chance 2 and leaves timeLimit as it was. Any
    * other difficulty sets 20, 120 and 3.
    */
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

      MahjongGame.timer.reset();
      this.score = 0;
      this.extraScore = 0;
      this.streak = 0;
      this.streakCount = 0;
      this.tries = 3;
      this.basePoints = 300;
      this.bonusPoints = 1000;
      this.bonusTime = 15;
      this.bonusCounter = 0;
      level = this.game.selectedLevel;
      // Menu choices 0 to 3 map to speeds 1 to 4, and choice 4 maps to speed 0. Any other value
      // leaves speed as it was.
      switch(this.game.selectedSpeed) {
      case 0:
         speed = 1;
         break;
      case 1:
         speed = 2;
         break;
      case 2:
         speed = 3;
         break;
      case 3:
         speed = 4;
         break;
      case 4:
         speed = 0;
      }

      this.partnerY1 = -1;
      this.partnerY2 = -1;
      this.partnerX1 = -1;
      this.partnerX2 = -1;

      try {
         images = new BinFile("animal", 11, 2);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // loadSprites reads its images from this file, so the load must come first.
      images.load();
      this.loadSprites();
   }

   /**
    * A theme outside 0 to 4 keeps the previous sheet, back, sizes and colour.
    */
   public void loadSprites() {
      this.theme = this.game.selectedTheme;
      switch(this.theme) {
      case 0:
         this.tileWidth = 21;
         this.tileHeight = 21;
         this.tileSheet = images.getImage(2);
         this.tileBack = images.getImage(0);
         this.backgroundColor = 9223668;
         break;
      case 1:
         this.tileWidth = 21;
         this.tileHeight = 21;
         this.tileSheet = images.getImage(7);
         this.tileBack = images.getImage(8);
         this.backgroundColor = 16038961;
         break;
      case 2:
         this.tileWidth = 21;
         this.tileHeight = 21;
         this.tileSheet = images.getImage(3);
         this.tileBack = images.getImage(4);
         this.backgroundColor = 16615832;
         break;
      case 3:
         this.tileWidth = 23;
         this.tileHeight = 28;
         this.tileSheet = images.getImage(9);
         this.tileBack = images.getImage(10);
         this.backgroundColor = 7782082;
         break;
      case 4:
         this.tileWidth = 22;
         this.tileHeight = 28;
         this.tileSheet = images.getImage(5);
         this.tileBack = images.getImage(6);
         this.backgroundColor = 13800471;
      }

   }

   /**
    * Modes 9, 21 and 12 get a 12 by 6 board, and mode 10 gets a single row of 7. Other modes keep
    * the current board. In every case previousGrid is rebuilt from this.board at the end, so board
    * must already exist.
    */
   private void setupBoard() {
      if(MahjongGame.gameMode != 9 && MahjongGame.gameMode != 21 && MahjongGame.gameMode != 12) {
         if(MahjongGame.gameMode == 10) {
            // With -1 saved sizes, loadBoard's copy loops run zero times even though savedGrid is
            // set below.
            savedWidth = -1;
            savedHeight = -1;
            switch(level) {
            case 0:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 12;
               this.timeLimit = 70;
               break;
            case 1:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 12;
               this.timeLimit = 75;
               break;
            case 2:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 12;
               this.timeLimit = 80;
               break;
            case 3:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 17;
               this.timeLimit = 85;
               break;
            case 4:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 23;
               this.timeLimit = 90;
               break;
            case 5:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 27;
               this.timeLimit = 95;
               break;
            case 6:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 32;
               this.timeLimit = 100;
               break;
            case 7:
               boardHeight = 1;
               boardWidth = 7;
               this.tileKinds = 36;
               this.timeLimit = 105;
            }

            // Every per-cell array is two larger in each direction to hold the border the grid
            // uses.
            this.hintMarks = new int[boardWidth + 2][boardHeight + 2];
            this.selectMarks = new int[boardWidth + 2][boardHeight + 2];
            this.cellX = new int[boardWidth + 2][boardHeight + 2];
            this.cellY = new int[boardWidth + 2][boardHeight + 2];
            this.board = new PuzzleGrid(boardWidth, boardHeight, false);
            this.board.filledCount = this.board.rows * this.board.cols;
            this.board.shuffleWithLimit(this.tileKinds, true);
            this.board.level = 9;
            // With boardWidth 7: 23 * 7 / 2 = 80 and (92 - 80) / 2 = 6, so left = 18, and top =
            // 304 - 30 = 274. Column 1 then lands at x 28 and row 1 at y 287.
            int left = 12 + (92 - 23 * boardWidth / 2) / 2;
            int top = 304 - 30 * boardHeight;

            for(int x = 0; x < boardWidth + 2; ++x) {
               for(int y = 0; y < boardHeight + 2; ++y) {
                  this.cellX[x][y] = left + x * 25 - 25 - 2 + 12;
                  this.cellY[x][y] = top + y * 30 - 30 - 2 + 15;
                  this.hintMarks[x][y] = 0;
                  this.selectMarks[x][y] = 0;
               }
            }

            lastColumn = boardWidth - 1;
            this.board.mode = 0;
            this.board.fillFromMasks();
            savedGrid = this.board.grid;
            this.marked = new boolean[boardWidth + 2][boardHeight + 2];

            for(int x = 0; x < boardWidth + 2; ++x) {
               for(int y = 0; y < boardHeight + 2; ++y) {
                  this.marked[x][y] = false;
               }
            }
         }
      } else {
         switch(level) {
         case 0:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 20;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 12;
            break;
         case 1:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 25;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 11;
            break;
         case 2:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 30;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 10;
            break;
         case 3:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 30;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 9;
            break;
         case 4:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 25;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 8;
            break;
         case 5:
            boardHeight = 6;
            boardWidth = 12;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.tileKinds = 30;
            this.stepDelay = 7;
            break;
         case 6:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 30;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 6;
            break;
         case 7:
            boardHeight = 6;
            boardWidth = 12;
            this.tileKinds = 36;
            if(MahjongGame.gameMode != 9) {
               this.specialKinds = 10;
            } else {
               this.specialKinds = 12;
            }

            this.stepDelay = 5;
         }

         this.hintMarks = new int[boardWidth + 2][boardHeight + 2];
         this.selectMarks = new int[boardWidth + 2][boardHeight + 2];
         this.cellX = new int[boardWidth + 2][boardHeight + 2];
         this.cellY = new int[boardWidth + 2][boardHeight + 2];
         this.flags = new int[boardWidth + 2][boardHeight + 2];
         this.board = new PuzzleGrid(boardWidth, boardHeight, false);
         this.board.filledCount = this.board.rows * this.board.cols;
         this.board.shuffleValuesPaired(this.tileKinds);
         this.board.level = level + 1;
         // centre the board on the screen
         this.offsetX = (screenWidth - 25 * boardWidth) / 2;
         this.offsetY = (screenHeight - 30 * boardHeight) / 2 + 5;

         for(int x = 0; x < boardWidth + 2; ++x) {
            for(int y = 0; y < boardHeight + 2; ++y) {
               this.cellX[x][y] = this.offsetX + x * 25 - 25 + 12;
               this.cellY[x][y] = this.offsetY + y * 30 - 30 + 15;
               this.hintMarks[x][y] = 0;
               this.selectMarks[x][y] = 0;
               this.flags[x][y] = 0;
            }
         }

         this.board.mode = 0;
         this.board.fillFromMasks();
         this.previousGrid = new int[boardWidth + 2][boardHeight + 2];

         for(int x = 0; x < boardWidth + 2; ++x) {
            for(int y = 0; y < boardHeight + 2; ++y) {
               this.previousGrid[x][y] = this.board.grid[x][y];
            }
         }
      }

      this.previousGrid = new int[boardWidth + 2][boardHeight + 2];

      for(int x = 0; x < boardWidth + 2; ++x) {
         for(int y = 0; y < boardHeight + 2; ++y) {
            this.previousGrid[x][y] = this.board.grid[x][y];
         }
      }

   }

   /**
    * A random cell is picked for each copy, so a later special landing on the same cell overwrites
    * an earlier one.
    */
   public void placeSpecials() {
      this.specials = new int[boardWidth + 2][boardHeight + 2];
      if(this.game.difficulty == 0) {
         for(int kind = 0; kind < this.specialKinds; ++kind) {
            if(kind < 2 && kind > 6 && kind != 11 && kind != 10 && kind != 9) {
               this.specialCounts[kind] = MahjongGame.randomInt(0, 2);
            }
         }
      }

      for(int kind = 0; kind < this.specialKinds; ++kind) {
         for(int count = 0; count < this.specialCounts[kind]; ++count) {
            this.specialX = MahjongGame.randomInt(0, boardWidth);
            this.specialY = MahjongGame.randomInt(0, boardHeight);
            this.specials[this.specialX][this.specialY] = this.specialIds[kind];
         }
      }

   }

   /**
    * Builds a fresh shuffled board and lays the saved board over it, either as it is or raised by
    * one row. It may then drop one special into the bottom row.
    */
   public void loadBoard() {
      this.specials = new int[boardWidth + 2][boardHeight + 2];
      // Only a roll of 0 or below arms a special. A higher roll leaves pendingSpecial at 0, and
      // then nothing is placed.
      this.specialRoll = MahjongGame.randomInt(0, this.specialChance);
      this.specialKinds = 10;
      if(this.specialRoll > 0) {
         this.pendingSpecial = 0;
      } else {
         this.specialX = MahjongGame.randomInt(1, boardWidth + 1);
         this.specialY = boardHeight;
         this.pendingSpecial = this.specialIds[MahjongGame.randomInt(0, 9)];
      }

      this.hintMarks = new int[boardWidth + 2][boardHeight + 2];
      this.selectMarks = new int[boardWidth + 2][boardHeight + 2];
      this.cellX = new int[boardWidth + 2][boardHeight + 2];
      this.cellY = new int[boardWidth + 2][boardHeight + 2];
      this.board = new PuzzleGrid(boardWidth, boardHeight, false);
      this.board.filledCount = this.board.rows * this.board.cols;
      this.board.shuffleWithLimit(this.tileKinds, true);
      this.board.level = 9;
      this.board.mode = 0;
      this.board.fillFromMasks();
      int left = 12 + (92 - 23 * boardWidth / 2) / 2;
      int top = 304 - 30 * boardHeight;

      for(int x = 0; x < boardWidth + 2; ++x) {
         for(int y = 0; y < boardHeight + 2; ++y) {
            this.cellX[x][y] = left + x * 25 - 25 - 2 + 12;
            this.cellY[x][y] = top + y * 30 - 30 - 2 + 15;
            this.hintMarks[x][y] = 0;
            this.selectMarks[x][y] = 0;
         }
      }

      if(savedGrid != null) {
         if(this.shouldShift()) {
            // carry the previous board over, moved up by one row
            for(int x = 0; x < savedWidth; ++x) {
               for(int y = 0; y < savedHeight - 1; ++y) {
                  // Row y + 1 takes saved row y + 2, so the top saved row is dropped and the
                  // bottom row keeps the freshly shuffled tiles.
                  this.board.grid[x + 1][y + 1] = savedGrid[x + 1][y + 2];
               }
            }

            if(this.partnerX1 != -1 && this.partnerY1 != -1) {
               // The partner's selected tile moved up with the board, so its row drops by one and
               // the key is rebuilt. With x 5 and new y 3 the key is 5 | 384 = 389.
               --this.partnerY1;
               // x in the low 7 bits, y above
               this.partnerKey1 = this.partnerX1 | this.partnerY1 << 7;
            }
         } else {
            for(int x = 0; x < savedWidth; ++x) {
               for(int y = 0; y < savedHeight; ++y) {
                  this.board.grid[x + 1][y + 1] = savedGrid[x + 1][y + 1];
               }
            }
         }
      }

      // Placed after the carry-over so that the copy cannot overwrite it.
      if(this.pendingSpecial < 0) {
         this.board.grid[this.specialX][boardHeight] = this.pendingSpecial;
      }

      this.marked = new boolean[boardWidth + 2][boardHeight + 2];
      // The snapshot is taken after the special is placed, so scoreRound treats only later changes
      // as removals.
      this.previousGrid = new int[boardWidth + 2][boardHeight + 2];

      for(int x = 0; x < boardWidth + 2; ++x) {
         for(int y = 0; y < boardHeight + 2; ++y) {
            this.previousGrid[x][y] = this.board.grid[x][y];
         }
      }

      this.dirty = false;
   }

   public void drawSprite(Graphics graphics, int x, int y, int tile) {
      // Anchor 1 | 2 is HCENTER | VCENTER, so (x, y) is the centre of the tile back.
      graphics.drawImage(this.tileBack, x, y, 1 | 2);
      // the sheet holds 9 tiles per row
      MahjongGame.drawRegion(graphics, this.tileSheet, x - this.tileWidth / 2 - 1, y - this.tileHeight / 2, tile % 9 * this.tileWidth, tile / 9 * this.tileHeight, this.tileWidth, this.tileHeight, 0);
      if(MahjongGame.gameMode != 10) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
      }

   }

   public void clearFlags() {
      for(int x = 0; x < boardWidth + 2; ++x) {
         for(int y = 0; y < boardHeight + 2; ++y) {
            this.selectMarks[x][y] = 0;
            this.hintMarks[x][y] = 0;
         }
      }

   }
}
