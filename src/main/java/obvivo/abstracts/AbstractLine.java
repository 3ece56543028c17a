/*
 * Supplies segment geometry for shapes defined by two endpoints read through x1() to z2(): deltas,
 * midpoint, length, interpolation, perpendicular offsets, intersection and distance queries,
 * drawing and bounds. Every method rereads the endpoint accessors rather than caching, so results
 * follow any change to the endpoints. Intersection and distance work is handed to
 * LineLineIntersections and LinePointDistance, and offsets return new Edge objects.
 */
package obvivo.abstracts;

import obvivo.geom.Geom;
import obvivo.interfaces.IsLine;
import obvivo.line.LineLineIntersections;
import obvivo.line.LinePointDistance;
import obvivo.mesh.Edge;
import obvivo.primitives.Box;

import java.awt.geom.Line2D;

import processing.core.PGraphics;
import processing.core.PVector;

public abstract class AbstractLine  extends AbstractShape implements IsLine{


	public float dX() {
		return x2()-x1();
	}

	public float dY() {
		return y2()-y1();
	}

	public float dZ() {
		return z2()-z1();
	}

	public float cX() {
		return (x1()+x2())*0.5f;
	}

	public float cY() {
		return (y1()+y2())*0.5f;
	}

	public float cZ() {
		return (z1()+z2())*0.5f;
	}


	public float getLengthSqr() {
		return (dX()*dX() + dY()*dY() + dZ()*dZ());
	}

	public float getLength() {
		return Geom.distance(x1(), y1(), z1(), x2(), y2(), z2());
	}
	
	/**
	 * A lambda of 0 gives the start and 1 gives the end, and values outside 0 to 1 extrapolate
	 * along the line; for (0,0,0) to (4,2,0), 0.25 gives (1,0.5,0).
	 */
	public PVector getBetweenRel(float lambda) {
		return new PVector(x1()+(x2()-x1())*lambda, y1()+(y2()-y1())*lambda, z1()+(z2()-z1())*lambda);
	}
	
	public PVector getBetweenAbs(float dAbs) {
		// Converts a distance into a fraction of the length; 5 on a segment of length 10 gives
		// 0.5, the midpoint, while a zero-length segment makes this division infinite or NaN.
		float lambda = dAbs / getLength();
		return getBetweenRel(lambda);
	}


	public PVector getVector() {
		return new PVector(x2() - x1(), y2() - y1(), z2() - z1());
	}


	/**
	 * Turns the xy part of the direction a quarter turn and keeps dz, so (dx,dy,dz) becomes
	 * (-dy,dx,dz); (1,0,0) becomes (0,1,0).
	 */
	public PVector getVectorRot90Z() {
		return new PVector(-y2() + y1(), x2() - x1(), z2() - z1());
	}


	public PVector getCenter() {
		return new PVector((x1() + x2()) * 0.5f, (y1() + y2()) * 0.5f, (z1() + z2()) * 0.5f);
	}
	
	
	/**
	 * Ignores z and uses java.awt's convention of 1, -1 or 0 for which side of the directed
	 * segment the point lies on.
	 */
	public int relativeCCW(float x, float y) {
		return Line2D.relativeCCW(x1(),y1(),x2(),y2(),x,y);
	}


	public Edge getOffsetLine(float offset) {
		// (-dY, dX) is the xy direction turned a quarter turn; it is scaled to the offset length
		// and added to both ends with z kept. For (0,0) to (2,0) with offset 1, fac is 0.5 and the
		// result is (0,1) to (2,1); a segment with no xy extent divides by zero.
		float vy = dX();  
		float vx = -dY();
		float fac = offset/(float) Math.sqrt(vx*vx + vy*vy);
		vx*=fac;
		vy*=fac;

		return new Edge(x1() + vx,y1() + vy, z1(),x2() + vx, y2() + vy, z2());
	}


	public Edge getOffsetLine(float offset1, float offset2) {
		float vy = dX();
		float vx = -dY();
		float d  = (float) Math.sqrt(vx*vx + vy*vy);
		
		// Each end moves by its own distance along the same unit perpendicular, so (0,0) to (2,0)
		// with offsets 1 and 3 gives (0,1) to (2,3).
		float fac1 = offset1/d;
		float fac2 = offset2/d;
		
		float v1x = vx*fac1, v1y = vy*fac1;
		float v2x = vx*fac2, v2y = vy*fac2;

		return new Edge(x1() + v1x,y1() + v1y, z1(), x2() + v2x, y2() + v2y, z2());
	}


	/**
	 * The parameters are the other line's coordinates; x1() and the other calls still read this
	 * segment's endpoints, because a method call and a parameter of the same name do not clash.
	 */
	public PVector segmentLineIntersection(float x1, float y1, float x2, float y2) {
		return LineLineIntersections.segmentLineIntersection(x1(), y1(), x2(), y2(), x1, y1, x2, y2);
	}

	public PVector segmentSegmentIntersection(AbstractLine l) {
		return LineLineIntersections.segmentSegmentIntersection(x1(), y1(), x2(), y2(), l.x1(), l.y1(), l.x2(), l.y2());
	}

	public PVector segmentSegmentIntersection(float x1, float y1, float x2, float y2) {
		return LineLineIntersections.segmentSegmentIntersection(x1(), y1(), x2(), y2(), x1, y1, x2, y2);
	}

	/**
	 * The 2D variants pass only x and y, so z plays no part in their distances.
	 */
	public float distToSeg2DT(float x, float y) {
		return LinePointDistance.distToSeg2DT(x1(), y1(), x2(), y2(), x, y);
	}

	public float distToSeg2D(float x, float y) {
		return LinePointDistance.distToSeg2D(x1(), y1(), x2(), y2(), x, y);
	}

	public float distToSegSqr(float x, float y, float z) {
		return LinePointDistance.distToSegSqr(x1(), y1(), z1(), x2(), y2(), z2(), x, y, z);
	}

	public float distToSeg(float x, float y, float z) {
		return LinePointDistance.distToSeg(x1(), y1(), z1(), x2(), y2(), z2(), x, y, z);
	}

	public float distToSeg2DSq(float x, float y) {
		return LinePointDistance.distToSegSq(x1(), y1(), x2(), y2(), x, y);
	}

	public float distToLine(float x, float y, float z) {
		return LinePointDistance.distToLine(x1(), y1(), z1(), x2(), y2(), z2(), x, y, z);
	}

	/**
	 * Fixed at two endpoints; AbstractShape's loops over getNumPoints and getPoint depend on this
	 * count.
	 */
	@Override
	public int getNumPoints() {
		return 2;
	}
	
	@Override
	public void display2D(PGraphics g) {
		g.line(x1(), y1(), x2(), y2());
	}

	@Override
	public void display3D(PGraphics g) {
		g.line(x1(), y1(), z1(), x2(), y2(), z2());
	}
	
	
	@Override
	public String toString() {
		String s = super.toString();
		// Appends only the x and y of each endpoint to the superclass text.
		s+="x1:"+x1()+" y1:"+y1()+" x2:"+x2()+" y2:"+y2();
		return s;
	}
	
	
	@Override
	public Box getBounds() {
		// Built straight from the two endpoints, passing the per-axis minima first and the maxima
		// second, instead of growing a Box point by point as AbstractShape does.
		return new Box(
				Math.min(x1(), x2()),
				Math.min(y1(), y2()),
				Math.min(z1(), z2()),
				Math.max(x1(), x2()),
				Math.max(y1(), y2()),
				Math.max(z1(), z2())
		);
	}
	
}
