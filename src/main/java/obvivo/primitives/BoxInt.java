/*
 * Integer version of the axis-aligned box, with the same low and high corners and the same
 * operations. Sizes, centers and overlaps are returned as floats, so centers can fall on .5.
 * Operations that take float factors store their results back into int fields. scaleAroundCenter
 * rounds those results, and the compound assignments in scale, translate and offset drop the
 * fractional part.
 */
package obvivo.primitives;

import processing.core.PGraphics;
import processing.core.PVector;

public class BoxInt {
	public int x1;
	public int y1;
	public int z1;
	
	public int x2;
	public int y2;
	public int z2;
	
	/**
	 * Integer extremes stand in for infinity, so the first addPoint or add replaces every corner.
	 */
	public BoxInt() {
		this.x1 = Integer.MAX_VALUE;
		this.y1 = Integer.MAX_VALUE;
		this.z1 = Integer.MAX_VALUE;
		
		this.x2 = Integer.MIN_VALUE;
		this.y2 = Integer.MIN_VALUE;
		this.z2 = Integer.MIN_VALUE;
		
	}
	
	public BoxInt(int x1, int y1, int z1, int x2, int y2, int z2) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}
	
	public BoxInt(BoxInt b) {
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
	 * The sum is an int but the halving is done in float, e.g. 1..4 gives 2.5.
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

	public void display3D(PGraphics g3d) {
		g3d.pushMatrix();
		g3d.translate(getCenterX(), getCenterY(), getCenterZ());
		g3d.box(getDimX(), getDimY(), getDimZ());
		g3d.popMatrix();
	}


	/**
	 * Swaps per axis so each low value is at most its high value.
	 */
	public void reOrient() {
		// sort them in order
		if (this.x1 > this.x2) {
			int tmp = this.x1;
			this.x1 = this.x2;
			this.x2 = tmp;
		}

		if (this.y1 > this.y2) {
			int tmp = this.y1;
			this.y1 = this.y2;
			this.y2 = tmp;
		}
		
		if (this.z1 > this.z2) {
			int tmp = this.z1;
			this.z1 = this.z2;
			this.z2 = tmp;
		}
		
	}
	
	/**
	 * Enlarges this AABB so that it contains the passed-in box.
	 * @param box the box to merge with this one.
	 */
	public void add(BoxInt box) {
		// Union with the other box; on an empty box the result is the other box's bounds.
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
	public void intersect(BoxInt box) {
		// If the boxes are disjoint on an axis, the result has x1>x2 there, and no check is made.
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
	public void addPoint(int x, int y, int z) {
		// Separate min and max checks let the first point set both corners of an empty box.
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
	 * Results are rounded with Math.round, which rounds halves up, e.g. x 0..3 with s=2 gives
	 * center 1.5 and half-size 3, so -1.5 becomes -1 and 4.5 becomes 5, giving -1..5.
	 */
	public void scaleAroundCenter(float s){
		float cX = getCenterX();
		float cY = getCenterY();
		float cZ = getCenterZ();
		float dX = getDimX()*s*0.5f;
		float dY = getDimY()*s*0.5f;
		float dZ = getDimZ()*s*0.5f;
		
		this.x1 = Math.round(cX - dX);
		this.x2 = Math.round(cX + dX);

		this.y1 = Math.round(cY - dY);
		this.y2 = Math.round(cY + dY);
		
		this.z1 = Math.round(cZ - dZ);
		this.z2 = Math.round(cZ + dZ);
	}
	
	
	/**
	 * Compound assignment casts the float product back to int and truncates toward zero, e.g. x1=3
	 * with sx=0.5 gives 1.
	 */
	public void scale(float sx, float sy, float sz){
		this.x1 *= sx;
		this.x2 *= sx;
		
		this.y1 *= sy;
		this.y2 *= sy;
		
		this.z1 *= sz;
		this.z2 *= sz;
	}
	
	/**
	 * Fractions are dropped by the int cast, e.g. x1=2 with tx=0.7 stays 2.
	 */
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
	 * Distance to the nearest face plane over all axes, computed in float.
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
	 * Same truncation as translate, so an offset below 1 leaves positive bounds unchanged.
	 */
	public void offset(float offset){
		this.x1 -= offset;
		this.y1 -= offset;
		this.z1 -= offset;
		
		this.x2 += offset;
		this.y2 += offset;
		this.z2 += offset;
	}
	
	public BoxInt getOffsetBox(int offset){
		return new BoxInt(this.x1 - offset, this.y1 - offset, this.z1 - offset, this.x2 + offset, this.y2 + offset, this.z2 + offset);
	}
	
	/**
	 * The int bounds widen to double, so the result is exact for box coordinates.
	 */
	public static float getOverlap(double a1, double a2, double b1, double b2){
		double v1 = Math.max(a1, b1);
		double v2 = Math.min(a2, b2);
		return (float)(v2 - v1);
	}
	
	/**
	 * Returns 0 when any axis overlap is zero or negative.
	 */
	public float getOverlapVolume(BoxInt r){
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
	 * Boxes that only share a face count as overlapping here.
	 */
	public boolean isOverlap(BoxInt r){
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
	 * Half-open test against int bounds, so in a box with x from 0 to 4, x=3.9 is inside and x=4
	 * is not.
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
