package obvivo.blobDetector;

/**
 * One cell of a BlobDetectorGrid, or one border vertex of a Blob: integer position, sampled
 * value, its 8 neighbours (index = direction, null off the grid) and a visited flag.
 */
public class BlobCell {
    int x, y;
    float value;
    /**
     * Null until setNbs is called; code walking neighbours needs the grid to have wired them
     * first.
     */
    BlobCell[] nbs;
    /**
     * Nothing here clears it again, so a second pass must reset it.
     */
    boolean checked;

    public BlobCell(int x, int y) {
	this.x = x;
	this.y = y;
    }

    public int getX() {
	return x;
    }

    public int getY() {
	return y;
    }

    public float getValue() {
	return value;
    }

    public void setValue(float value) {
	this.value = value;
    }

    public BlobCell[] getNbs() {
	return nbs;
    }

    public void setNbs(BlobCell[] nbs) {
	this.nbs = nbs;
    }

    public boolean isChecked() {
	return checked;
    }

    public void setChecked(boolean checked) {
	this.checked = checked;
    }
}
