package obvivo.voxel;

/**
 * Super-fast voxel-based boolean values. 
 * Access methods without the "Checked" suffix do no bounds-checking. 
 * The set() method can be overidden by sub-classes. 
 *
 */
public class BooleanGrid extends AbstractGrid {

    public boolean arr[];

    /**
     * Position and dim keep their defaults of 0 and 1. The array length is fixed here, so resizing
     * needs a new grid.
     */
    public BooleanGrid(int nX, int nY, int nZ) {
        this.nX = nX;
        this.nY = nY;
        this.nZ = nZ;
        nYZ = nY*nZ;
        n   = nX*nY*nZ;

        arr = new boolean[n];
    }

    /**
     * This set method can be overridden by sub-classes. 
     * @param object
     * @param index 
     */
    public void set(boolean object, int index) {
          // No bounds check is done. An out-of-range index throws, but an out-of-range x, y or z
          // may wrap into another cell's index.
          arr[index] = object;
    }

    public boolean get(int index) {
       return arr[index];
    }

    /**
     * gets the voxel-value at x, y, z. 
     */
    public boolean get(int x, int y, int z) {
        return arr[getIndex(x, y, z)];
    }

    /**
     * Gets the value of this boolean at x, y, z.
     * If x, y, z are outside the field, it will return false.
     *
     * @return
     */
    public boolean getChecked(int x, int y, int z) {
        if (isInside(x, y, z)) {
            return arr[getIndex(x, y, z)];
        }
        return false;
    }

    /**
     * Sets the boolean to object, if x, y, z are inside bounds.
     *
     * @param object
     * @return true if the value was set
     */
    public boolean setChecked(boolean object, int x, int y, int z) {
        // Goes through the overridable set(), so subclasses see every in-bounds write.
        if (isInside(x, y, z)) {
            set(object, x, y, z);
            return true;
        }
        return false;
    }

    /**
     * This set method can be overridden by sub-classes.
     *
     * @param object
     */
    public void set(boolean object, int x, int y, int z) {
        arr[getIndex(x, y, z)] = object;
    }

    public boolean isInside(int x, int y, int z) {
        if (x >= 0 && x <= nX - 1) {
            if (y >= 0 && y <= nY - 1) {
                if (z >= 0 && z <= nZ - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    

}
