package app.image;

import app.bluetooth2.RandomUtil;

/** An n-by-m grid of block values, plus path-finding logic. Uses a 1-cell ring of
 *      empty blocks around the board so path finding has a border it can route along.
 *      findMove writes the first move it finds into the static hintRow..hintCol2 fields. */
public class PuzzleGrid
{
    // per-level layouts: one bitmask per row, a set bit places a block
    private final int masks[][] = 
    { 
      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},
      
      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),((1<<6)-1),
       ((1<<6)-1),((1<<6)-1),((1<<6)-1), ((1<<6)-1),((1<<6)-1),((1<<6)-1)},

      {((1<<9)-1),((1<<9)-1),((1<<9)-1),((1<<9)-1),((1<<9)-1),((1<<9)-1),
       ((1<<9)-1),}
    };

    // playable grid dimensions; grid has a ring of padding around them
    public int rows, cols;
    /**
     * Indexed [0..rows+1][0..cols+1], with playable cells 1..rows and 1..cols. The shown code
     * writes the ring only while findPath tests a path, and restores it afterward.
     */
    public int grid[][];
    private int shuffled[], values[];
    public int filledCount, level, spare, mode;
    public final int reserve = 10;
    public int kinds = 0;
    /**
     * Static, so shared by every PuzzleGrid. findMove resets them on each call.
     */
    public static int hintRow = -1, hintCol = -1, hintRow2 = -1, hintCol2 = -1;
    public int moveCount = 0;
    public int rowTemp[], colTemp[];
    public int cursor = 0, altHintRow = -1, altHintCol = -1, altHintRow2 = -1, altHintCol2 = -1;

    public PuzzleGrid(int rows, int cols, boolean randomize)
    {
        // randomize is unused
        this.rows = rows;
        this.cols = cols;
        // grid gets two extra rows/columns: a 1-cell ring of
        // empty blocks around the playable area, so adjacent cells just past the edge are always 0
        grid = new int[this.rows + 2][this.cols + 2];
        allocateGrid();
        shuffled = new int[this.rows * this.cols];
        values = new int[this.rows * this.cols];
        filledCount = rows * cols;
        rowTemp = new int[this.rows * this.cols];
        colTemp = new int[this.rows * this.cols];
    }

    private void allocateGrid()
    {
        // allocates every row of the ring-padded grid (the loops below
        // walk from row 1 to rows, skipping row 0 and the bottom extra row)
        for (int i = 0; i < rows + 2; i++)
            grid[i] = new int[cols + 2];
    }

    /* Fill the grid from the current level's mask */
    public void fillFromMasks()
    {
        // Each value goes to two consecutive blocks, and grp wraps to 1 once it reaches kinds, so
        // values run 1..kinds-1. Example: kinds 4 gives 1,1,2,2,3,3,1,1. With kinds below 2 every
        // block gets 1.
        int grp = 1, run = 0;
        filledCount = 0;
        // level must be 1..masks.length, and each row index must exist in that level's masks; the
        // last level lists only 7 rows. Example: (1<<6)-1 = 63 sets bits 0..5, filling columns
        // 1..6 and leaving higher columns empty.
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
            {
                // bit c of masks[level-1][r] being 1 means there is a block here
                if (((masks[level - 1][r] >> c) & 1) != 1)
                {
                    setCell(r + 1, c + 1, 0);
                } else
                {
                    filledCount++;
                    grid[r + 1][c + 1] = grp;
                    run++;
                    if (run >= 2)
                    {
                        run = 0;
                        grp++;
                        if (grp >= this.kinds)
                            grp = 1;
                    }
                }
            }
        // scramble until the layout actually has at least one legal move
        shuffleNonEmpty();
        // With no non-zero cell, or no arrangement that has a move, findMove keeps returning -1
        // and this loop does not end.
        while (findMove() == -1)
            shuffleNonEmpty();
    }

    /* Renumber the blocks already on the grid into pairs and shuffle them */
    public void fillFromGrid()
    {
        // This is the same pairing as fillFromMasks, but over the blocks already present. Zero and
        // negative cells keep their value and are not counted in filledCount.
        int grp = 1, run = 0;
        filledCount = 0;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
            {
                // a value <= 0 here is not a block and is written back unchanged
                if (grid[r + 1][c + 1] <= 0)
                {
                    setCell(r + 1, c + 1, grid[r + 1][c + 1]);
                } else
                {
                    filledCount++;
                    grid[r + 1][c + 1] = grp;
                    run++;
                    if (run >= 2)
                    {
                        run = 0;
                        grp++;
                        if (grp >= kinds)
                            grp = 1;
                    }
                }
            }
        shuffleFilledCells();
        // shuffleFilledCells moves only positive values, so negative cells stay in place through
        // every retry.
        while (findMove() == -1)
        {
            shuffleFilledCells();
        }

    }

    /* reset block frequencies */
    public void shuffleWithLimit(int limit, boolean undo)
    {
        kinds = limit;
        // seed values[] with -10 up to limit, then 1..limit repeating
        int grp = -10;
        // Example: limit 3 seeds -10..-1, then 0, then 1,2,3,1,2,3 and so on. The negative values
        // become negative cells, which findPath never joins.
        for (int g = 0; g < values.length; g++)
        {
            values[g] = grp;
            grp++;
            if (grp > limit)
                grp = 1;

        }
        // pull out shuffled.length-10 entries at random into shuffled[]
        for (int g = 0; g < shuffled.length - reserve; g++)
        {
            // A zero marks a taken slot, so redraws skip it. The seeded 0 is never drawn, and
            // fewer entries are drawn than there are non-zero ones, so this loop always finds one.
            int z = RandomUtil.between(0, values.length - 1);
            while (values[z] == 0)
            {
                z = RandomUtil.between(0, values.length - 1);
            }
            shuffled[g] = values[z];
            values[z] = 0;
        }
        // copy every remaining (non-zero) leftover value into shuffled[] after the drawn ones
        int p = Math.max(0, shuffled.length - reserve);
        // Example: 72 cells seed 71 non-zero values and 62 are drawn, so 9 remain and fill
        // shuffled[62..70]; with fewer than 10 cells nothing is drawn and all go from shuffled[0].
        for (int g = 0; g < values.length; g++)
        {
            if (values[g] != 0)
            {
                shuffled[p] = values[g];
                values[g] = 0;
                p++;
            }
        }
        // copy shuffled[] into the playable cells
        int index = 0;
        // Every method leaves shuffled[] all zero, so with a seeded 0 the last slot stays 0 and the
        // last playable cell ends up empty.
        for (int i = 1; i < rows + 1; i++)
        {
            for (int j = 1; j < cols + 1; j++)
            {
                grid[i][j] = shuffled[index];
                shuffled[index] = 0;
                index++;
            }
        }
    }

    /* reset block frequencies */
    public void shuffleValuesPaired(int limit)
    {
        // seed values[] as limit adjacent pairs (1,1, 2,2, 3,3, ...)
        kinds = limit;
        int grp = 1;
        // Example: limit 3 seeds 1,1,2,2,3,3,1,1. With an odd length the last slot stays 0,
        // leaving one empty cell.
        for (int g = 0; g < values.length; g += 2)
        {
            if (g + 1 < values.length)
            {
                values[g] = grp;
                values[g + 1] = grp;
                grp++;
                if (grp > limit)
                {
                    grp = 1;
                }
            }
        }
        // shuffle into shuffled[], as shuffleWithLimit does
        for (int g = 0; g < shuffled.length - reserve; g++)
        {
            int z = RandomUtil.between(0, values.length - 1);
            while (values[z] == 0)
            {
                z = RandomUtil.between(0, values.length - 1);
            }
            shuffled[g] = values[z];
            values[z] = 0;
        }
        // leftover values go into the last 10 slots of shuffled[]
        int p = shuffled.length - reserve;
        // With an even length every slot is non-zero, so exactly 10 values remain after the draw
        // and fill those 10 slots.
        for (int g = 0; g < values.length; g++)
        {
            if (values[g] != 0)
            {
                shuffled[p] = values[g];
                values[g] = 0;
                p++;
            }
        }
        // copy shuffled[] into the playable cells
        int index = 0;
        for (int i = 1; i < rows + 1; i++)
            for (int j = 1; j < cols + 1; j++)
            {
                grid[i][j] = shuffled[index];
                shuffled[index] = 0;
                index++;
            }
    }


    /* shuffle just the positive blocks left in game */
    public void shuffleFilledCells()
    {
        // clear values[] and shuffled[]
        for (int g = 0; g < values.length; g++)
        {
            values[g] = 0;
        }
        for (int g = 0; g < shuffled.length; g++)
        {
            shuffled[g] = 0;
        }
        // collect only the positive values (normal blocks) from the grid into values[]
        int p = 0;
        for (int i = 1; i < rows + 1; i++)
        {
            for (int j = 1; j < cols + 1; j++)
            {
                if (grid[i][j] > 0)
                {
                    values[p] = grid[i][j];
                    p++;
                }

            }
        }
        // move those positive values into shuffled[] in random order
        for (int g = 0; g < p; g++)
        {
            // Draws only from the first p slots, the ones just collected. With p 0 neither loop
            // runs.
            int z = RandomUtil.between(0, p - 1);
            while (values[z] == 0)
            {
                z = RandomUtil.between(0, p - 1);
            }


            shuffled[g] = values[z];
            values[z] = 0;

        }


        // copy shuffled[] back, but only into cells that hold a block (grid[i][j] > 0) -
        // empty and negative cells are left untouched
        int index = 0;
        for (int i = 1; i < rows + 1; i++)
        {
            for (int j = 1; j < cols + 1; j++)
            {
                // index advances only on a write, and the number of positive cells equals p, so
                // each positive cell takes exactly one shuffled value.
                if (grid[i][j] > 0 && shuffled[index] > 0)
                {
                    grid[i][j] = shuffled[index];
                    shuffled[index] = 0;
                    index++;
                }
            }
        }

    }

    /* shuffle just the values left in game */
    public void shuffleNonEmpty()
    {
        for (int g = 0; g < values.length; g++)
        {
            values[g] = 0;
        }
        for (int g = 0; g < shuffled.length; g++)
        {
            shuffled[g] = 0;
        }
        // collect every non-zero cell
        int p = 0;
        for (int i = 1; i < rows + 1; i++)
        {
            for (int j = 1; j < cols + 1; j++)
            {
                if (grid[i][j] != 0)
                {
                    values[p] = grid[i][j];
                    p++;
                }

            }
        }
        // unlike shuffleFilledCells, negative cells are shuffled too,
        // since both the collection above and the copy-back below key off "!= 0"
        for (int g = 0; g < p; g++)
        {
            int z = RandomUtil.between(0, p - 1);
            while (values[z] == 0)
            {
                z = RandomUtil.between(0, p - 1);
            }
            shuffled[g] = values[z];
            values[z] = 0;
        }
        int index = 0;
        for (int i = 1; i < rows + 1; i++)
        {
            for (int j = 1; j < cols + 1; j++)
            {
                if (grid[i][j] != 0)
                {
                    grid[i][j] = shuffled[index];
                    shuffled[index] = 0;
                    index++;
                }
            }
        }

    }

    /** True if the two distinct cells lie on one row or column, hold the same non-negative
     *      value, and have no blocks (> 0) between them. */
    private boolean isPathClear(int row1, int col1, int row2, int col2)
    {
        // Two cells holding 0 also pass the equal-value test, so callers must reject empty
        // endpoints themselves.
        if (row1 == row2 || col1 == col2)
        {
            // impossible to move if same position.
            if (row1 == row2 && col1 == col2)
                return false;
            // a negative cell is not allowed on either side
            if (grid[row1][col1] < 0 || grid[row2][col2] < 0)
                return false;
            // make sure values are same
            if (grid[row1][col1] == grid[row2][col2])
            {
            } else
                return false;
            // same row: check all in between
            if (row1 == row2)
            {
                int minCol = col1 > col2 ? col2 : col1;
                int maxCol = col1 > col2 ? col1 : col2;
                // no obstacle may sit between minCol and maxCol on this row
                for (int k = minCol + 1; k < maxCol; k++)
                {
                    // Only positive cells obstruct. Empty and negative cells between the endpoints
                    // are passable, though a negative endpoint is refused above.
                    if (grid[row1][k] > 0)
                        return false;
                }
            } else
            {
                int minRow = row1 > row2 ? row2 : row1;
                int maxRow = row1 > row2 ? row1 : row2;
                // no obstacle may sit between minRow and maxRow on this column
                for (int k = minRow + 1; k < maxRow; k++)
                {
                    if (grid[k][col1] > 0)
                        return false;
                }
            }
        } else
            return false;
        return true;
    }

    /** Checks whether two cells with the same non-zero value can be joined. Returns 0 for a
     *      straight path, 1 | row << 2 | col << 12 for a path with one corner at (row, col),
     *      2 | row << 2 for a path through an intermediate row, 3 | col << 2 for a path
     *      through an intermediate column, or -1 if there is none.
     *      Candidate corner cells are written into the grid while testing and restored after. */
    public int findPath(int row1, int col1, int row2, int col2)
    {
        // make sure values are same and not empty
        if (grid[row1][col1] == grid[row2][col2])
        {
            // An empty start cell is refused here because isPathClear would accept two empty cells
            // on one line.
            if (grid[row1][col1] == 0)
                return -1;
        } else
            return -1;
        if (isPathClear(row1, col1, row2, col2))
        {
            return 0;
        }
        // direct path failed - try pivoting off the corner at (row1, col2)
        int temp = grid[row1][col2];
        if (grid[row1][col2] > 0)
        {
            // nothing
        } else
        {
            // Copying the start value into the empty corner lets isPathClear's equal-value test
            // pass on both legs. Every exit restores the cell first, so the grid is unchanged when
            // findPath returns.
            grid[row1][col2] = grid[row1][col1];
            // make sure both legs are clear
            if (isPathClear(row1, col2, row1, col1) && isPathClear(row1, col2, row2, col2))
            {
                grid[row1][col2] = temp;
                // The row sits in bits 2 to 11 and the column from bit 12 up. Example: corner
                // (3,5) gives 1 | 12 | 20480 = 20493.
                return 1 | (row1 << 2) | (col2 << 12);
            }
            grid[row1][col2] = temp;
        }
        // that corner path failed too - try pivoting off the opposite corner instead
        temp = grid[row2][col1];
        if (grid[row2][col1] > 0)
        {
            // nothing
        } else
        {
            grid[row2][col1] = grid[row1][col1];
            // make sure both legs are clear
            if (isPathClear(row2, col1, row1, col1) && isPathClear(row2, col1, row2, col2))
            {
                grid[row2][col1] = temp;
                return 1 | (row2 << 2) | (col1 << 12);
            }
            grid[row2][col1] = temp;
        }
        // still nothing - try routing through an intermediate row (u = row index)...
        // u also covers the padding rows 0 and rows+1, so a path may leave the board and run along
        // the empty ring.
        for (int u = 0; u < rows + 2; u++)
        {
            // Both turning cells must be empty or negative; a block (> 0) in either ends this
            // candidate.
            if (grid[u][col1] < 1 && grid[u][col2] < 1)
            {
                temp = grid[u][col1];
                int temp2 = grid[u][col2];
                grid[u][col1] = grid[row1][col1];
                grid[u][col2] = grid[row1][col1];
                if (isPathClear(u, col1, u, col2) && isPathClear(u, col1, row1, col1) && isPathClear(u, col2, row2, col2))
                {
                    grid[u][col1] = temp;
                    grid[u][col2] = temp2;
                    return 2 | (u << 2);
                }
                grid[u][col1] = temp;
                grid[u][col2] = temp2;
            }
        }
        // ...or through an intermediate column (u = col index) instead
        for (int u = 0; u < cols + 2; u++)
        {
            temp = grid[row1][u];
            int temp2 = grid[row2][u];
            if (grid[row1][u] < 1 && grid[row2][u] < 1)
            {
                grid[row1][u] = grid[row1][col1];
                grid[row2][u] = grid[row1][col1];
                if (isPathClear(row1, u, row2, u) && isPathClear(row1, u, row1, col1) && isPathClear(row2, u, row2, col2))
                {
                    grid[row1][u] = temp;
                    grid[row2][u] = temp2;
                    return 3 | (u << 2);
                }
                grid[row1][u] = temp;
                grid[row2][u] = temp2;
            }
        }
        return -1;
    }

    /** Scans the whole grid for legal moves. The first one found is stored in the static
     *      hintRow..hintCol2 fields; a later one on other rows is stored in
     *      altHintRow..altHintCol2 if those are still unset. Returns the last move found,
     *      packed as row1 + (col1 << 7) + (row2 << 14) + (col2 << 21), or -1 if none exists. */
    public int findMove()
    {
        int row1, col1, row2, col2, moveable = -1;
        // These are static, so they are shared by all instances, and the latest findMove on any
        // grid sets the hint.
        hintRow = -1;
        hintCol = -1;
        hintRow2 = -1;
        hintCol2 = -1;
        // Each unordered pair is visited once. On later rows col2 starts at 0, the padding column,
        // which holds 0 and is rejected by findPath.
        for (row1 = 1; row1 < rows + 1; row1++)
            for (col1 = 1; col1 < cols + 1; col1++)
                if (grid[row1][col1] != 0)
                    for (row2 = row1; row2 < rows + 1; row2++)
                        for (col2 = row2 == row1 ? col1 + 1 : 0; col2 < cols + 1; col2++)
                        {
                            if (findPath(row1, col1, row2, col2) != -1)
                            {
                                // Only the first move becomes the hint. A later move fills the
                                // other hint only while it is unset and neither row matches the
                                // hint's rows. The altHint fields are not reset here, so they keep a move
                                // from an earlier call until something resets them.
                                if (hintRow != -1 || hintCol != -1 || hintRow2 != -1 || hintCol2 != -1)
                                {
                                    if (row1 != hintRow && row2 != hintRow2)
                                    {
                                        if (altHintRow != -1 || altHintCol != -1)
                                        {
                                        } else
                                        {
                                            altHintRow = row1;
                                            altHintCol = col1;
                                            altHintRow2 = row2;
                                            altHintCol2 = col2;
                                        }
                                    }
                                } else
                                {
                                    hintRow = row1;
                                    hintCol = col1;
                                    hintRow2 = row2;
                                    hintCol2 = col2;
                                }

                                // Each coordinate gets 7 bits, so every index must stay below 128
                                // or the fields overlap. Example: (1,2) to (1,5) packs to 1 + 256
                                // + 16384 + 10485760 = 10502401. Each hit overwrites moveable, so
                                // the last move found is returned, not the hint.
                                moveable = row1 + (col1 << 7) + (row2 << 14) + (col2 << 21);
                            }
                        }
        return moveable;

    }

    /** Writes a value into the padded grid. */
    public void setCell(int r, int c, int value)
    {
        grid[r][c] = value;
    }
}
