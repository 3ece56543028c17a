package obvivo.voxel.functions;

public class PixelThinning {

    boolean[][] grid;

    /**
     * Thins the grid in place through two alternating sub-iterations until no pixel changes.
     * Border rows and columns are never tested or cleared.
     */
    public void thin(boolean[][] grid) {
        
        this.grid = grid; 

        int nX = grid.length - 1; //minus one, to not test boundaries
        int nY = grid[0].length - 1; //minus one, to not test boundaries
        boolean changed = true;

        // Removals are only marked during a pass and applied afterwards, so every test in a pass
        // sees the same unchanged grid.
        boolean flip[][] = new boolean[grid.length][grid[0].length]; //flip array

        while (changed) {
            // loop over pixels 

            changed = false;

            for (int x = 1; x < nX; x++) {
                for (int y = 1; y < nY; y++) {
                    //first pass. 

                    if (test(x, y)) {
                        //we got a good candidate. let's test more. 

                        if (nOff(x, y, 0, 2, 4) && nOff(x, y, 2, 4, 6)) {
                            //got a great candidate, we can flip it off. 
                            changed       = true;
                            flip[x][y]    = true;
                        }

                    }
                }
            }

            flip(flip); //executes the flip. 

            //second pass duplicates the first pass, but with slightly different rules.

            for (int x = 1; x < nX; x++) {
                for (int y = 1; y < nY; y++) {

                    if (test(x, y)) {
                        // This pass uses the mirrored conditions {0,2,6} and {0,4,6}, so thinning
                        // stays symmetric.
                        if (nOff(x, y, 0, 2, 6) && nOff(x, y, 0, 4, 6)) {
                            changed = true;
                            flip[x][y] = true;
                        }
                    }
                }
            }

            flip(flip); //executes the flip. 

        }

    }

    void flip(boolean[][] flip) {
        for (int x = 0; x < flip.length; x++) {
            // The loop starts at y=1. Column 0 is never marked, so skipping it loses nothing.
            for (int y = 1; y < flip[0].length; y++) {
                if (flip[x][y]) {
                    grid[x][y] = false;
                    flip[x][y] = false;
                }
            }
        }
    }

    boolean test(int x, int y) {

        if (!grid[x][y]) {
            return false; //not lit, does not count. 
        }
        //1. test if there is exactly one white->black transition around the pixel. 
        if (numberOfTransitions(x, y) != 1) {
            return false;
        }
        //2. test if number of neighbours is between 2 and 6. 
        int nT = numberOfBlackNeighbours(x, y);
        if (nT < 2 || nT > 6) {
            return false;
        }
        return true;
    }

    boolean get(int x, int y) {
        return grid[x][y];
    }

    boolean getNb(int x, int y, int dir) {
        if (dir == 0) {
            return get(x, y + 1);
        }
        if (dir == 1) {
            return get(x + 1, y + 1);
        }
        if (dir == 2) {
            return get(x + 1, y);
        }
        if (dir == 3) {
            return get(x + 1, y - 1);
        }
        if (dir == 4) {
            return get(x, y - 1);
        }
        if (dir == 5) {
            return get(x - 1, y - 1);
        }
        if (dir == 6) {
            return get(x - 1, y);
        }
        if (dir == 7) {
            return get(x - 1, y + 1);
        }
        // Any other direction counts as set.
        return true;
    }

    int numberOfBlackNeighbours(int x, int y) {
        int nT = 0;
        for (int i = 0; i < 8; i++) {
            if (getNb(x, y, i)) {
                nT++;
            }
        }
        return nT;
    }

    /**
     * Counts the white->black transitions in the sequence of the 8 neighbours around the pixel. 
     * @param x
     * @param y
     * @return
     */
    int numberOfTransitions(int x, int y) {
        int nT = 0;
        for (int i = 0; i < 8; i++) {
            // Wraps from direction 7 back to 0 so that the ring is closed.
            int next = (i + 1) % 8;
            if (!getNb(x, y, i) && getNb(x, y, next)) // white->black transit
            {
                nT++;
            }
        }
        return nT;
    }

    boolean nOff(int x, int y, int dir1, int dir2, int dir3) {
        if (getNb(x, y, dir1) && getNb(x, y, dir2) && getNb(x, y, dir3)) {
            return false;
        }
        return true;
    }

}
