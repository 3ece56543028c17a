package obvivo.voxel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Float value per voxel, stored in the index layout of AbstractGrid.
 *
 */
public class VoxelSpace extends AbstractGrid {

    public float[] values;

    /**
     * All values start at 0.
     */
    public VoxelSpace(int nX, int nY, int nZ) {
        // The count is an int product, so sizes whose product passes Integer.MAX_VALUE overflow
        // before the array is made.
        this(new float[nX*nY*nZ], nX, nY, nZ);
    }

    /**
     * Uses the given array itself, not a copy; it may be null for a grid that only describes
     * geometry.
     */
    public VoxelSpace(float[] values, int nX, int nY, int nZ) {
        this.values = values;
        this.nX = nX;
        this.nY = nY;
        this.nZ = nZ;
        update();
    }

    /**
     * Reads a grid written by saveValues(String).
     */
    public VoxelSpace(String fileName) {
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            // Fields are split on single spaces, the way saveValues writes them; two spaces in a
            // row give an empty field that fails to parse.
            String[] counts = reader.readLine().trim().split(" ");
            String[] place  = reader.readLine().trim().split(" ");
            nX = Integer.parseInt(counts[0]);
            nY = Integer.parseInt(counts[1]);
            nZ = Integer.parseInt(counts[2]);
            x1  = Float.parseFloat(place[0]);
            y1  = Float.parseFloat(place[1]);
            z1  = Float.parseFloat(place[2]);
            dim = Float.parseFloat(place[3]);
            update();

            // The array is sized by n after update(), so the file needs at least n value lines: a
            // missing one reads null, and parseFloat throws.
            values = new float[n];
            for (int i = 0; i < n; i++) {
                values[i] = Float.parseFloat(reader.readLine());
            }
        } catch (IOException e) {
            // Only read errors are wrapped; a malformed number throws NumberFormatException
            // unwrapped.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Text file: "nX nY nZ", then "x1 y1 z1 dim", then one value per line in index order. Floats
     * are written in their shortest exact form, so reading the file gives the same values back.
     */
    public void saveValues(String fileName) {
        try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)))) {
            writer.println(nX + " " + nY + " " + nZ);
            writer.println(x1 + " " + y1 + " " + z1 + " " + dim);
            for (int i = 0; i < values.length; i++) {
                writer.println(values[i]);
            }
            // PrintWriter swallows write errors; checkError flushes and reports them.
            if (writer.checkError()) {
                // Thrown inside the try, so it is wrapped below like any other IOException.
                throw new IOException("could not write " + fileName);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setValueToAll(float value) {
        Arrays.fill(values, value);
    }

    public float get(int index) {
        return values[index];
    }

    public void set(int index, float value) {
        values[index] = value;
    }

    /**
     * No bounds check, as in BooleanGrid.
     */
    public float get(int x, int y, int z) {
        return values[getIndex(x, y, z)];
    }

    public void set(int x, int y, int z, float value) {
        values[getIndex(x, y, z)] = value;
    }

    public void add(int x, int y, int z, float value) {
        values[getIndex(x, y, z)] += value;
    }

    public float getMin() {
        // No values gives positive infinity, and a NaN value makes the result NaN.
        float min = Float.POSITIVE_INFINITY;
        for (int i = 0; i < values.length; i++) {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    public float getMax() {
        // Likewise, an empty grid gives negative infinity.
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < values.length; i++) {
            max = Math.max(max, values[i]);
        }
        return max;
    }

}
