/*
 * Converts game data to and from comma- and semicolon-delimited strings: grids, coordinate pairs,
 * triples, bomb lists and tagged fields. The encoders only build strings, while the parsers store
 * their results in public fields (grid, rowIndex/colIndex, firstRow..secondCol, itemType..itemCol,
 * bombRow/bombCol/bombCount, state, number) for the caller to read afterward. rows and cols are
 * static, so every constructor call resets the dimensions that gridToString and parseGrid use for
 * all instances. A field written by appendPrefixed ends in ';', the separator that splitSemicolons
 * splits on.
 */
package app.image;

public class GridCodec
{

    public int grid[][];
    /**
     * Static, so shared by all instances; -1 until a constructor runs, then whatever the most
     * recent constructor set.
     */
    public static int rows = -1, cols = -1;
    /**
     * Start index for every substring parse below; at 0 each field is read from the start of the
     * remaining text.
     */
    public int offset = 0;
    public int firstRow, firstCol, rowIndex, colIndex, secondRow, secondCol;
    public String key[] = new String[5];
    public int state = -1, last = -1, number = 0;
    public static boolean debug = false;
    public int itemType, itemRow, itemCol;
    public int bombRow[], bombCol[], bombCount;

    public GridCodec(int rowCount, int colCount)
    {
        // ring-padded grid, same as PuzzleGrid's
        grid = new int[rowCount + 2][colCount + 2];
        // Overwrites the shared dimensions, which also changes them for earlier instances.
        rows = rowCount;
        cols = colCount;

    }

    
    // same as pairToString
    public String coordToString(int row, int col)
    {
        return "" + row + "," + col;
    }

    /* convert block grid to string */
    /* Only start at 1 since padded with empty */
    public String gridToString(int grid[][])
    {
        // "padded" with an empty block on each side
        String temp = "";
        // Walks only the playable cells 1..rows and 1..cols, skipping the padding ring, and sizes
        // the loop by the static dimensions rather than the argument's length. Each value gets a
        // trailing comma: a 2x2 grid holding 1,2,3,4 gives "1,2,3,4,".
        for (int i = 1; i < rows + 1; i++)
            for (int s = 1; s < cols + 1; s++)
            {
                temp = temp + grid[i][s] + ",";
            }
        return temp;
    }

    /* Drop everything up to and including the first ; */
    private String dropPrefix(int len, String temps)
    {
        // When there is no ';', indexOf returns -1, so the whole string comes back unchanged.
        return temps.substring((temps.indexOf(';') + 1));
    }

    /* Parse three comma-separated ints into itemType, itemRow and itemCol */
    public void parseTriple(String gridString1)
    {
        int temp;
        temp = gridString1.indexOf(",");
        // Every field, the third included, must end in a comma: "3,4,5," from encodeTriple parses,
        // but "3,4,5" makes the last substring call throw.
        itemType = Integer.parseInt(gridString1.substring(offset, temp));
        gridString1 = gridString1.substring((gridString1.indexOf(",") + 1), gridString1.length());
                  temp = gridString1.indexOf(",");
           itemRow = Integer.parseInt(gridString1.substring(offset, temp));
        gridString1 = gridString1.substring((gridString1.indexOf(",") + 1), gridString1.length());
           temp = gridString1.indexOf(",");
                    itemCol = Integer.parseInt(gridString1.substring(offset, temp));
    }

    /* convert int to string */
    public String intToString(int i)
    {
        return "" + i;
    }

    /* convert int to string */
    public String numberToString(int i)
    {
        return "" + i;
    }

    /* append a prefixed field, ended by ; */
    public String appendPrefixed(String message, String value, int code)
    {
        // Codes 6, 7 and any unlisted code add no prefix, so only the value and ';' are appended.
        // Example: ("", "12", 9) gives "t.12;".
        switch(code)
        {
            case 0:  message= message+"f."; break;
            case 1:  message= message+"d."; break;
            case 2:  message= message+"p."; break;
            case 3:  message= message+"b."; break;
            case 4:  message= message+"v."; break;
            case 5:  message= message+"m."; break;
            case 8:  message= message+"vl."; break;
            case 9:  message= message+"t."; break;
            case 10: message= message+"s."; break;
            case 11: message= message+"pc."; break;
            case 12: message= message+"rp."; break;
            case 13: message= message+"rpc."; break;
            case 14: message= message+"cs."; break;
            case 15: message= message+"re."; break;
            case 16: message= message+"cl."; break;
            case 17: message= message+"w."; break;
            case 18: message= message+"pass."; break;
        }
        return message + value + ";";
    }

    /* convert pair to string */
    public String pairToString(int row, int col)
    {
        return "" + row + "," + col;
    }
    
    /* convert bombs to string */
    public String bombsToString(int length, int row[],int col[])
    {
        String temp = "";
        // Count, then '-', then row/col pairs that each end in a comma: length 2, rows {1,3}, cols
        // {4,5} gives "2-1/4,3/5,". Both arrays need at least length entries.
        temp = "" + length + "-";
        for(int i = 0; i < length; i++)
            temp = temp + row[i] + "/" + col[i] + ",";
        return temp;
    }

    /* join a string and a row,col pair with commas */
    public String encodeTriple(String type, int row, int col,boolean send)
    {
        // The trailing comma is what parseTriple needs to read the third field.
        return ""+type+","+row+","+col+",";
    }


    /* set state from string */
    public void setState(String temp)
    {
        // Throws NumberFormatException when the text is not an integer.
        state = Integer.parseInt(temp);
    }

    /* set number from string */
    public void setNumber(String temp)
    {
        number = Integer.parseInt(temp);
    }

    /* Convert string into 2d grid with padding */
    public void parseGrid(String gridString)
    {
        int k = 0;
        // k fills cells in row-major order and stops after rows*cols values or when one character
        // or less remains. With cols 3, k=4 maps to r=2, c=2.
        while(gridString.length() > 1 && k < rows * cols)
        {
            int p = gridString.indexOf(",");
            int r = (k/cols)+1, c = (k%cols)+1;
            // Stops when the static dimensions, set by a later constructor, exceed this instance's
            // grid.
            if (r >= grid.length || c >= grid[r].length)
                break;
            grid[r][c] = Integer.parseInt(gridString.substring(offset, p));
            gridString = gridString.substring((gridString.indexOf(",") + 1), gridString.length());
            k++;
        }
    }

    /* Parse a row,col pair into rowIndex and colIndex */
    public void parseRowCol(String gridString)
    {
            // Splits at the first comma, and the rest must be one integer: "2,3" gives 2 and 3,
            // while "2,3," throws.
            int p = gridString.indexOf(",");
            rowIndex = Integer.parseInt(gridString.substring(offset, p));
            colIndex = Integer.parseInt(gridString.substring(p + 1, gridString.length()));
    }
    
    /* Parse "count-row/col,row/col,..." into the bomb arrays */
    public void parseBombs(String gridString)
    {
        int k = 0;
            bombCount = Integer.parseInt(gridString.substring(0,gridString.indexOf("-")));
            gridString = gridString.substring(gridString.indexOf("-") + 1);
            int entries = 0;
            for (int i = 0; i < gridString.length(); i++)
                if (gridString.charAt(i) == '/')
                    entries++;
            // Clamps the declared count to the number of '/' pairs actually present, and raises a
            // negative count to 0: "5-1/4,3/5," gives bombCount 2.
            bombCount = Math.max(0, Math.min(bombCount, entries));
            bombRow = new int[bombCount];
            bombCol = new int[bombCount];
            // Each column value needs a trailing comma, or the indexOf(",") below returns -1 and
            // the substring throws.
            while(k < bombCount && gridString.length() > 1)
            {
                int p = gridString.indexOf("/");
                bombRow[k] = Integer.parseInt(gridString.substring(offset, p));
                 // Prints to standard output for every pair, regardless of the debug flag.
                 System.out.println(""+bombRow[k]+"=bombrow");
                gridString = gridString.substring((gridString.indexOf("/") + 1), gridString.length());
                System.out.println(""+gridString+"=s");
                bombCol[k] = Integer.parseInt(gridString.substring(offset, gridString.indexOf(",")));
                System.out.println(""+bombCol[k]+"=bombcol");
                System.out.println(""+gridString+"=s");
                gridString = gridString.substring((gridString.indexOf(",") + 1), gridString.length());
                k++;
        }
    }
    /* Parse a row,col pair into the first (mark 0) or second (mark 1) selection */
    public void parseIndexed(String gridString,int mark)
    {
        int p = gridString.indexOf(",");
        // A mark other than 0 or 1 parses nothing and leaves both selections unchanged.
        switch(mark)
        {
            case 0: firstRow = Integer.parseInt(gridString.substring(offset, p));
                    firstCol = Integer.parseInt(gridString.substring((p + 1),
                    gridString.length()));
            break;
            case 1: secondRow = Integer.parseInt(gridString.substring(offset,
                   p));
                    secondCol = Integer.parseInt(gridString.substring((p + 1),
                   gridString.length()));
            break;
        }

    }

    /* Split string based on ; */
    public String[] splitSemicolons(String gridString)
    {
        String temps2[] = null;
        int p = 0;
        // The number of ';' sets the array size, so text after the last ';' is dropped: "f.1;t.2"
        // gives ["f.1"], and "a;;b;" gives ["a","","b"].
        for(int k = 0; k < gridString.length(); k++)
            if(gridString.charAt(k) == ';')
                p++;
        temps2 = new String[p];
        for(int k = 0; k < p; k++)
        {

            temps2[k] = gridString.substring(0, gridString.indexOf(";"));
            gridString = dropPrefix(0, gridString);
        }
        return temps2;
    }

}
