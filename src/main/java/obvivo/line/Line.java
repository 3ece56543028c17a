package obvivo.line;

import obvivo.abstracts.AbstractLine;
import obvivo.abstracts.AbstractShape;

import processing.core.PMatrix3D;
import processing.core.PVector;

/**
 * A segment from (x1,y1,z1) to (x2,y2,z2) held in plain floats.
 */
public class Line extends AbstractLine {

	public float x1, y1, z1;
	public float x2, y2, z2;

	public Line() {
	}

	public Line(float x1, float y1, float z1, float x2, float y2, float z2) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}

	public Line(PVector p0, PVector p1) {
		this(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z);
	}

	public float x1() {
		return x1;
	}

	public float y1() {
		return y1;
	}

	public float z1() {
		return z1;
	}

	public float x2() {
		return x2;
	}

	public float y2() {
		return y2;
	}

	public float z2() {
		return z2;
	}

	public PVector p0() {
		// A new vector each call, so changing it does not move the line.
		return new PVector(x1, y1, z1);
	}

	public PVector p1() {
		return new PVector(x2, y2, z2);
	}

	/**
	 * A copy of the end point: write it back with setPoint.
	 */
	public PVector getPoint(int i) {
		if (i == 0) {
			return p0();
		} else if (i == 1) {
			return p1();
		}
		// Indices other than 0 and 1 give null, and setPoint ignores them.
		return null;
	}

	public void setPoint(int i, float x, float y, float z) {
		if (i == 0) {
			x1 = x;
			y1 = y;
			z1 = z;
		} else if (i == 1) {
			x2 = x;
			y2 = y;
			z2 = z;
		}
	}

	/**
	 * getPoint gives copies, so the moved points are written back here.
	 */
	@Override
	public void transform(PMatrix3D matrix) {
		for (int i = 0; i < getNumPoints(); i++) {
			// With a null target, mult returns a new vector and leaves the copy from getPoint as
			// it was.
			PVector v = matrix.mult(getPoint(i), null);
			setPoint(i, v.x, v.y, v.z);
		}
	}

	public AbstractShape fabricate() {
		return new Line();
	}

	public PVector fabricatePoint(float x, float y, float z) {
		// A plain PVector, unlike HEdge, which makes HENodes.
		return new PVector(x, y, z);
	}
}
