package obvivo.primitives;

import processing.core.PVector;

/**
 * Axis-aligned rectangle from the corner (x1,y1) to (x2,y2), the 2D counterpart of Box.
 */
public class Rect {
	public float x1;
	public float y1;

	public float x2;
	public float y2;

	public Rect() {
		// The empty rect is inverted, as in Box, so the first addPos2D sets both corners.
		this.x1 = Float.POSITIVE_INFINITY;
		this.y1 = Float.POSITIVE_INFINITY;

		this.x2 = Float.NEGATIVE_INFINITY;
		this.y2 = Float.NEGATIVE_INFINITY;
	}

	public float getX1() {
		return this.x1;
	}

	public float getY1() {
		return this.y1;
	}

	public float getDimX() {
		// An empty rect gives negative infinity here, as -inf - +inf.
		return this.x2 - this.x1;
	}

	public float getDimY() {
		return this.y2 - this.y1;
	}

	/**
	 * Enlarges the rect so that it contains the specified point.
	 */
	public void addPos2D(float x, float y) {
		// A NaN coordinate turns the corner into NaN, as Math.min and max return NaN.
		this.x1 = Math.min(x, this.x1);
		this.y1 = Math.min(y, this.y1);
		this.x2 = Math.max(x, this.x2);
		this.y2 = Math.max(y, this.y2);
	}

	public void addPos2D(PVector v) {
		addPos2D(v.x, v.y);
	}

	@Override
	public String toString() {
		// Prints the size, not the far corner.
		return "x1:"+x1+" y1:"+y1+" dX:"+getDimX()+" dY:"+getDimY();
	}
}
