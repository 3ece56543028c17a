/*
 * Does the same outline tracing as BlobDetector, but on a w-by-h array of BlobCell objects that
 * the constructor wires once to their 8 neighbours, with null past the grid edge. setValues copies
 * values into the cells. calculateBlobs resets the checked flags, then scans column by column and
 * traces from every unchecked border cell, running checkIfBorder afresh at each step instead of
 * keeping a border array. Bounds are gathered during the trace and stored on each Blob through its
 * setters, because setBorders does not go through Blob.add.
 */
package obvivo.blobDetector;

import java.util.Vector;

public class BlobDetectorGrid {
    BlobCell[][] grid;
    int w, h;
    Vector<Blob> blobs;
    float minIso, maxIso;

    public BlobDetectorGrid(int w, int h) {
        minIso = 0;
        maxIso = 200;
        this.w = w;
        this.h = h;
        // Indexed grid[x][y]. The cells last as long as the detector; only their values and
        // checked flags change.
        grid = new BlobCell[w][h];
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                BlobCell myCell = new BlobCell(x, y);
                grid[x][y] = myCell;
            }
        }

        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                BlobCell cell = grid[x][y];
                // The neighbour order differs from BlobDetector: here 0 is x + 1, 2 is y + 1, 4 is
                // x - 1 and 6 is y - 1, with odd slots the diagonals. getCell returns null past
                // the edge, and checkIfBorder later treats that null as outside.
                BlobCell[] nbs = new BlobCell[8];
                nbs[0] = getCell(x + 1, y);
                nbs[1] = getCell(x + 1, y + 1);
                nbs[2] = getCell(x, y + 1);
                nbs[3] = getCell(x - 1, y + 1);
                nbs[4] = getCell(x - 1, y);
                nbs[5] = getCell(x - 1, y - 1);
                nbs[6] = getCell(x, y - 1);
                nbs[7] = getCell(x + 1, y - 1);
                cell.setNbs(nbs);
            }
        }
        blobs = new Vector<Blob>();
    }

    public void setValues(float[][] values) {
        // Loops over the input's own extents, so a smaller array leaves the remaining cells with
        // their earlier values, and a wider one runs past the grid and throws
        // ArrayIndexOutOfBoundsException.
        for (int x = 0; x < values.length; x++) {
            float[] valueCol = values[x];
            BlobCell[] cellCol = grid[x];
            for (int y = 0; y < valueCol.length; y++) {
                BlobCell cell = cellCol[y];
                cell.setValue(valueCol[y]);
            }
        }
    }

    public void setValues(int[][] values) {
        for (int x = 0; x < values.length; x++) {
            int[] valueCol = values[x];
            BlobCell[] cellCol = grid[x];
            for (int y = 0; y < valueCol.length; y++) {
                BlobCell cell = cellCol[y];
                cell.setValue(valueCol[y]);
            }
        }
    }

    public void setValues(float[] values) {
        for (int x = 0; x < grid.length; x++) {
            BlobCell[] cellCol = grid[x];
            for (int y = 0; y < cellCol.length; y++) {
                // Flat input is read row-major; e.g. with w = 10, cell (3, 2) reads values[23].
                int index = x + w * y;
                BlobCell cell = cellCol[y];
                cell.setValue(values[index]);
            }
        }
    }

    public void setValues(int[] values) {
        for (int x = 0; x < grid.length; x++) {
            BlobCell[] cellCol = grid[x];
            for (int y = 0; y < cellCol.length; y++) {
                int index = x + w * y;
                BlobCell cell = cellCol[y];
                cell.setValue(values[index]);
            }
        }
    }

    public boolean checkIfInside(BlobCell cell) {
        if (cell.getValue() > maxIso || cell.getValue() < minIso)
            return false;
        return true;
    }

    public boolean checkIfBorder(BlobCell cell) {
        if (!checkIfInside(cell))
            return false;
        BlobCell[] nbs = cell.getNbs();
        // Missing neighbours count as outside, so an inside cell on the grid edge is always a
        // border. As in BlobDetector, only the four straight neighbours are tested.
        for (int i = 0; i < nbs.length; i += 2) {
            BlobCell nb = nbs[i];
            if (nb == null)
                return true;
            if (!checkIfInside(nb))
                return true;
        }
        return false;
    }

    public int inverseDirection(int i) {
        return (i + 4) % 8;
    }

    /**
     * The argument order is (lastDir, cell), the reverse of BlobDetector. Each candidate runs the
     * full border test, which costs up to five inside checks.
     */
    public int getNextDirection(int lastDir, BlobCell cell) {
        BlobCell[] nbs = cell.getNbs();
        int cDir = lastDir + 1;
        cDir %= 8;
        BlobCell cCell = nbs[cDir];
        int counter = 0;
        while (true) {
            // try each of the 8 neighbouring directions at most once
            if (counter >= 8)
                return -1;
            if (cCell != null) {
                if (checkIfBorder(cCell)) {
                    break;
                }
            }
            cDir++;
            cDir %= 8;
            cCell = nbs[cDir];
            counter++;
        }
        return cDir;
    }

    public BlobCell getCell(int x, int y) {
        if (x < 0 || x >= grid.length)
            return null;
        if (y < 0 || y >= grid[x].length)
            return null;
        return grid[x][y];
    }

    /**
     * Uses 0 as the lower bound, replacing any earlier minIso.
     */
    public void calculateBlobs(float maxIso) {
        calculateBlobs(0, maxIso);
    }

    public void calculateBlobs(float minIso, float maxIso) {
        this.minIso = minIso;
        this.maxIso = maxIso;

        blobs = new Vector<Blob>();
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                BlobCell cell = grid[x][y];
                cell.setChecked(false);
            }
        }

        // Scans x in the outer loop and y in the inner one, so blobs come out in column order
        // rather than the row order BlobDetector uses.
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                BlobCell cell = grid[x][y];
                if (checkIfBorder(cell) && !cell.isChecked()) {
                    int startDir = -1;
                    BlobCell[] nbs = cell.getNbs();
                    // The first missing or outside neighbour becomes the direction behind the
                    // start. Every border cell has such a neighbour, so startDir is never left at
                    // -1.
                    for (int i = 0; i < nbs.length; i++) {
                        BlobCell nb = nbs[i];
                        if (nb == null) {
                            startDir = i;
                            break;
                        }
                        if (!checkIfInside(nb)) {
                            startDir = i;
                            break;
                        }
                    }

                    BlobCell nextCell = cell;
                    int nextDir = inverseDirection(startDir);

                    //create blob
                    Blob blob = new Blob();
                    // These start values lie beyond every valid coordinate, so the first visited
                    // cell sets all four bounds.
                    int minX = w + 1;
                    int minY = h + 1;
                    int maxX = -1;
                    int maxY = -1;
                    Vector<BlobCell> borders = new Vector<BlobCell>();

                    do {
                        int inverseDir = inverseDirection(nextDir);
                        nextDir = getNextDirection(inverseDir, nextCell);
                        // On -1 (no border neighbour), nextCell stays at the start, the loop ends
                        // after one pass and the one-cell blob is dropped below.
                        if (nextDir != -1)
                            nextCell = nextCell.getNbs()[nextDir];

                        // The bounds are updated on every step, before the checked test.
                        if (nextCell.getX() > maxX)
                            maxX = nextCell.x;
                        if (nextCell.getY() > maxY)
                            maxY = nextCell.y;
                        if (nextCell.getX() < minX)
                            minX = nextCell.x;
                        if (nextCell.getY() < minY)
                            minY = nextCell.y;

                        // Each cell enters the list once. The start cell is added when the trace
                        // returns to it, so it comes last.
                        if (!nextCell.isChecked()) {
                            nextCell.setChecked(true);
                            borders.add(nextCell);
                        }
                    }
                    while (nextCell != cell);

                    // setBorders leaves the bounds untouched, so they are copied over explicitly.
                    blob.setBorders(borders);
                    blob.setMinX(minX);
                    blob.setMaxX(maxX);
                    blob.setMinY(minY);
                    blob.setMaxY(maxY);

                    //if blob is not just a single cell
                    if (borders.size() > 1)
                        blobs.add(blob);
                }
            }
        }
    }

    public Vector<Blob> getBlobs() {
        return blobs;
    }
}
