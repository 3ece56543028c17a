/*
 * Axis-aligned 3D box in float coordinates, stored as a low corner (x1,y1,z1) and a high corner
 * (x2,y2,z2). Most methods assume each low value is at most its high value, and reOrient restores
 * that after corners are set in any order. The no-argument constructor makes an inverted empty box
 * that add and addPoint grow into real bounds. The class also provides size, center, union,
 * intersection, scaling, offsetting, overlap and half-open containment tests, and it can draw
 * itself through a Processing PGraphics.
 */
package obvivo.primitives;

import processing.core.PGraphics;
import processing.core.PVector;

public class Box {
	public float x1;
	public float y1;
	public float z1;
	
	public float x2;
	public float y2;
	public float z2;
	
	/**
	 * Inverted infinite bounds make the first addPoint or add replace every corner value; until
	 * then getDimX is negative infinity.
	 */
	public Box() {
		this.x1 = Float.POSITIVE_INFINITY;
		this.y1 = Float.POSITIVE_INFINITY;
		this.z1 = Float.POSITIVE_INFINITY;
		
		this.x2 = Float.NEGATIVE_INFINITY;
		this.y2 = Float.NEGATIVE_INFINITY;
		this.z2 = Float.NEGATIVE_INFINITY;
		
	}
	
	public Box(float x1, float y1, float z1, float x2, float y2, float z2) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}
	
	public Box(Box b) {
		this.x1 = b.x1;
		this.y1 = b.y1;
		this.z1 = b.z1;
		
		this.x2 = b.x2;
		this.y2 = b.y2;
		this.z2 = b.z2;
	}

	public float getDimX() {
		return this.x2 - this.x1;
	}
	
	public float getDimY() {
		return this.y2 - this.y1;
	}
	
	public float getDimZ() {
		return this.z2 - this.z1;
	}
	
	/**
	 * Midpoint of the two corners, e.g. x1=2, x2=6 gives 4.
	 */
	public float getCenterX() {
		return (this.x1 + this.x2) * 0.5f;
	}
	
	public float getCenterY() {
		return (this.y1 + this.y2) * 0.5f;
	}
	
	public float getCenterZ() {
		return (this.z1 + this.z2) * 0.5f;
	}
	
	public PVector getCenter() {
		return new PVector(getCenterX(), getCenterY(), getCenterZ());
	}

	/**
	 * Processing's box() is drawn centered on the current origin, so the matrix is moved to the
	 * center first and restored afterwards.
	 */
	public void display3D(PGraphics g3d) {
		g3d.pushMatrix();
		g3d.translate(getCenterX(), getCenterY(), getCenterZ());
		g3d.box(getDimX(), getDimY(), getDimZ());
		g3d.popMatrix();
	}


	/**
	 * Each axis is swapped on its own, so a box built from two arbitrary corners ends with x1<=x2,
	 * y1<=y2 and z1<=z2.
	 */
	public void reOrient() {
		// sort them in order
		if (this.x1 > this.x2) {
			float tmp = this.x1;
			this.x1 = this.x2;
			this.x2 = tmp;
		}

		if (this.y1 > this.y2) {
			float tmp = this.y1;
			this.y1 = this.y2;
			this.y2 = tmp;
		}
		
		if (this.z1 > this.z2) {
			float tmp = this.z1;
			this.z1 = this.z2;
			this.z2 = tmp;
		}
		
	}
	
	/**
	 * Enlarges this AABB so that it contains the passed-in box.
	 * @param box the box to merge with this one.
	 */
	public void add(Box box) {
		this.x1 = Math.min(box.x1, this.x1);
		this.y1 = Math.min(box.y1, this.y1);
		this.z1 = Math.min(box.z1, this.z1);
		
		this.x2 = Math.max(box.x2, this.x2);
		this.y2 = Math.max(box.y2, this.y2);
		this.z2 = Math.max(box.z2, this.z2);
		
	}
	
	/**
	 * Reduces this AABB to its intersection with the passed-in box.
	 * @param box the box to intersect with this one.
	 */
	public void intersect(Box box) {
		this.x1 = Math.max(box.x1, this.x1);
		this.y1 = Math.max(box.y1, this.y1);
		this.z1 = Math.max(box.z1, this.z1);
		
		this.x2 = Math.min(box.x2, this.x2);
		this.y2 = Math.min(box.y2, this.y2);
		this.z2 = Math.min(box.z2, this.z2);
		
	}
	
	/**
	 * Enlarges the AABB so that it contains the specified point.
	 */
	public void addPoint(float x, float y, float z) {
		// The min and max checks are separate ifs, not else-if, so on an empty box the first point
		// sets both corners.
		if (x < this.x1) {
			this.x1 = x;
		}
		
		if (y < this.y1) {
			this.y1 = y;
		}

		if (z < this.z1) {
			this.z1 = z;
		}
		
		
		if (x > this.x2) {
			this.x2 = x;
		}
		
		if (y > this.y2) {
			this.y2 = y;
		}

		if (z > this.z2) {
			this.z2 = z;
		}
		
	}

	/**
	 * Keeps the center and multiplies each size by s, e.g. x 0..10 with s=2 gives center 5,
	 * half-size 10, so -5..15.
	 */
	public void scaleAroundCenter(float s){
		float cX = getCenterX();
		float cY = getCenterY();
		float cZ = getCenterZ();
		float dX = getDimX()*s*0.5f;
		float dY = getDimY()*s*0.5f;
		float dZ = getDimZ()*s*0.5f;
		
		this.x1 = cX - dX;
		this.x2 = cX + dX;

		this.y1 = cY - dY;
		this.y2 = cY + dY;
		
		this.z1 = cZ - dZ;
		this.z2 = cZ + dZ;
	}
	
	
	/**
	 * Scales about the world origin, not the center; a negative factor leaves x1>x2 until reOrient
	 * is called.
	 */
	public void scale(float sx, float sy, float sz){
		this.x1 *= sx;
		this.x2 *= sx;
		
		this.y1 *= sy;
		this.y2 *= sy;
		
		this.z1 *= sz;
		this.z2 *= sz;
	}
	
	public void translate(float tx, float ty, float tz){
		this.x1 += tx;
		this.x2 += tx;
		
		this.y1 += ty;
		this.y2 += ty;
		
		this.z1 += tz;
		this.z2 += tz;
	}


	public float getMaxDimension() {
		return Math.max(Math.max(getDimX(), getDimY()), getDimZ());
	}

	/**
	 * Per axis, takes the distance to the nearer face plane, then the smallest over the axes. For
	 * a 0..10 cube and point (2,5,5) that is min(2,5,5)=2. For points outside the box this is not
	 * the Euclidean distance.
	 */
	public float getInnerDistance(float x, float y, float z) {
		float minX = Math.min(Math.abs(x - this.x1), Math.abs(x - this.x2));
		float minY = Math.min(Math.abs(y - this.y1), Math.abs(y - this.y2));
		float minZ = Math.min(Math.abs(z - this.z1), Math.abs(z - this.z2));
		
		float minD = Math.min(minX, minY);
		minD = Math.min(minD, minZ);
		
		return minD;
	}
	
	/**
	 * Grows every face outward by offset, so each size grows by 2*offset; a negative offset
	 * shrinks the box.
	 */
	public void offset(float offset){
		this.x1 -= offset;
		this.y1 -= offset;
		this.z1 -= offset;
		
		this.x2 += offset;
		this.y2 += offset;
		this.z2 += offset;
	}
	
	public Box getOffsetBox(float offset){
		return new Box(this.x1 - offset, this.y1 - offset, this.z1 - offset, this.x2 + offset, this.y2 + offset, this.z2 + offset);
	}
	
	/**
	 * Length of the shared part of [a1,a2] and [b1,b2]; if the intervals are disjoint it is the
	 * negative gap, e.g. [0,4],[3,8] gives 1 and [0,2],[5,6] gives -3.
	 */
	public static float getOverlap(double a1, double a2, double b1, double b2){
		double v1 = Math.max(a1, b1);
		double v2 = Math.min(a2, b2);
		return (float)(v2 - v1);
	}
	
	/**
	 * Returns 0 as soon as any axis overlap is zero or negative, so boxes that only touch have no
	 * volume.
	 */
	public float getOverlapVolume(Box r){
		float oY = this.getOverlap(r.y1, r.y2, this.y1, this.y2);
		if(oY <=0)
			return 0.0f;

		float oX = this.getOverlap(r.x1, r.x2, this.x1, this.x2);
		if(oX <=0)
			return 0.0f;
		
		float oZ = this.getOverlap(r.z1, r.z2, this.z1, this.z2);
		if(oZ <=0)
			return 0.0f;
		
		return oX*oY*oZ;
	}
	
	public float getVolume(){
		return Math.abs(getDimX() * getDimY() * getDimZ());
	}
	
	/**
	 * Strict test: boxes that only share a face give overlap 0 and return false.
	 */
	public boolean isOverlap(float x1, float y1, float z1, float x2, float y2, float z2){
		float oY = this.getOverlap(y1, y2, this.y1, this.y2);
		if(oY <=0)
			return false;

		float oX = this.getOverlap(x1, x2, this.x1, this.x2);
		if(oX <=0)
			return false;
		
		float oZ = this.getOverlap(z1, z2, this.z1, this.z2);
		if(oZ <=0)
			return false;

		return true;
	}
	
	/**
	 * Uses < 0 rather than <= 0, so boxes sharing only a face count as overlapping, unlike the
	 * other overload.
	 */
	public boolean isOverlap(Box r){
		float oY = this.getOverlap(r.y1, r.y2, this.y1, this.y2);
		if(oY < 0)
			return false;

		float oX = this.getOverlap(r.x1, r.x2, this.x1, this.x2);
		if(oX < 0)
			return false;
		
		float oZ = this.getOverlap(r.z1, r.z2, this.z1, this.z2);
		if(oZ < 0)
			return false;

		return true;
	}
	
	@Override
	public String toString() {
		return "x1:"+x1+" y1:"+y1+" z1:"+z1+" dX:"+getDimX()+" dY:"+getDimY()+" dZ:"+getDimZ();
	}
	
	/**
	 * Half-open test: the low bound is inclusive and the high bound exclusive, so a point on a
	 * face shared by two adjoining boxes belongs to one of them only.
	 */
	public boolean contains(float x, float y){
		if((x < this.x2 && x >= this.x1) && (y < this.y2 && y >= this.y1))
			return true;
		return false;
	}
	
	public boolean contains(float x, float y, float z){
		if((x < this.x2 && x >= this.x1) && (y < this.y2 && y >= this.y1) && (z < this.z2 && z >= this.z1))
			return true;
		return false;
	}
	
	public boolean contains(PVector c){
		return this.contains(c.x, c.y, c.z);
	}
}
