/*
 * Transforms and measures any shape that exposes its points by index. Moves, scalings and
 * rotations are built as a PMatrix3D and applied to every point through transform, while the axis
 * swaps rewrite each point via setPoint. The sizing and centring methods first read the
 * axis-aligned Box from getBounds, which subclasses may override.
 */
package obvivo.abstracts;

import obvivo.interfaces.HasBounds;
import obvivo.interfaces.IsDrawable;
import obvivo.interfaces.IsShape;
import obvivo.interfaces.IsShapeFactory;
import obvivo.primitives.Box;

import processing.core.PMatrix3D;
import processing.core.PVector;

public abstract class AbstractShape implements IsShapeFactory, IsShape, HasBounds, IsDrawable{


	public void alignToCenter() {
		Box b = getBounds();

		translate(-b.getCenterX(),-b.getCenterY(),-b.getCenterZ());
	}


	public void normaliseSize(float size) {
		// Scales uniformly so the largest extent becomes size; bounds of 2 by 4 by 1 with size 1
		// scale by 0.25, and if every extent is zero the factor is infinite.
		Box bounds = getBounds();
		float sX = bounds.getDimX();
		float sY = bounds.getDimY();
		float sZ = bounds.getDimZ();
		float maxS = sX;
		maxS = Math.max(maxS, sY);
		maxS = Math.max(maxS, sZ);
		scale(size/maxS);
	}

	public void normaliseSize() {
		normaliseSize(1);
	}

	
	public void transform(PMatrix3D matrix) {
		for (int i=0; i<getNumPoints(); i++) {
			PVector v = getPoint(i);
			// The matrix writes its result into v itself, so points change only if getPoint
			// returns the stored objects.
			v = matrix.mult(v, v);
		}
	}


	public void translate(float x, float y, float z) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.translate(x, y, z);
		transform(matrix);
	}


	public void scale(float scale) {
		scale(scale, scale, scale);
	}


	public void scale(float x, float y, float z) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.scale(x, y, z);
		transform(matrix);
	}


	public void scaleToBox(float x1, float y1, float z1, float x2, float y2, float z2) {
		Box b3d = getBounds();

		// An axis of zero extent keeps its size and is only moved to the box's minimum.
		float sX = b3d.getDimX() == 0 ? 1 : (x2-x1)/b3d.getDimX();
		float sY = b3d.getDimY() == 0 ? 1 : (y2-y1)/b3d.getDimY();
		float sZ = b3d.getDimZ() == 0 ? 1 : (z2-z1)/b3d.getDimZ();

		scale(sX, sY, sZ);
		translate(x1-b3d.x1*sX, y1-b3d.y1*sY, z1-b3d.z1*sZ);
	}


	public void rotateX(float angle) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.rotateX(angle);
		transform(matrix);
	}


	public void rotateY(float angle) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.rotateY(angle);
		transform(matrix);
	}


	public void rotateZ(float angle) {
		PMatrix3D matrix = new PMatrix3D();
		matrix.rotateZ(angle);
		transform(matrix);
	}


	public void rotateZAroundPoint(float angle, PVector o) {
		// The order matters: moving o to the origin first makes the rotation turn about o rather
		// than about the origin.
		translate(-o.x, -o.y, -o.z);
		rotateZ(angle);
		translate(o.x, o.y, o.z);
	}


	public void rotateZAroundCenter(float angle) {
		rotateZAroundPoint(angle, getBounds().getCenter());
	}


	public void XToZ() {
		// setPoint receives the point with x and z exchanged, and likewise y and z or x and y in
		// the two methods below.
		for (int i=0; i<getNumPoints(); i++) {
			PVector v = getPoint(i);
			setPoint(i, v.z, v.y, v.x);
		}
	}


	public void YToZ() {
		for (int i=0; i<getNumPoints(); i++) {
			PVector v = getPoint(i);
			setPoint(i, v.x, v.z, v.y);
		}
	}


	public void XToY() {
		for (int i=0; i<getNumPoints(); i++) {
			PVector v = getPoint(i);
			setPoint(i, v.y, v.x, v.z);
		}
	}


	@Override
	public Box getBounds() {
		// Grows from an empty Box one point at a time, so with no points the Box is returned as
		// constructed.
		Box bounds = new Box();
		
		for (int i=0; i<getNumPoints(); i++) {
			PVector v = getPoint(i);
			bounds.addPoint(v.x, v.y, v.z);
		}
		return bounds;
	}
	
	
	

}
