/*
 * Polygon geometry over indexed point access: subclasses supply storage and editing, and the
 * methods here derive perimeter, area, normal, orientation angles, planarity and a matrix that
 * lays the polygon onto the xy plane, plus drawing. Most measures read points in index order and
 * wrap from the last point back to point 0. getNormal feeds getHorizontality, getVerticality and
 * getMatrixXY, so its separate handling of three, four and other point counts shapes all of them.
 */
package obvivo.abstracts;

import obvivo.geom.Geom;
import obvivo.geom.Plane;
import obvivo.interfaces.IsPolygon;
import obvivo.polygon.TriangleFunctions;

import java.util.ArrayList;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.core.PVector;

public abstract class AbstractPolygon extends AbstractShape implements IsPolygon{


	//-----ABSTRACT FUNCTIONS-----

	public abstract void inverse();

	public abstract void shift(int i); 

	public abstract void removePoint(int i);

	public abstract void setPoint(int ii, PVector node);




	@Override
	public abstract AbstractPolygon fabricate();


	@Override
	public void setPoint(int i, float x, float y, float z) {
		// Writes through the object getPoint returns, so the change reaches the polygon only if
		// that object is the stored point.
		getPoint(i).set(x,y,z);
	}

	public void addPoints(ArrayList<? extends PVector> pts) {
		// Points are added in list order through the subclass's addPoint(PVector).
		for (int i=0; i<pts.size(); i++) {
			addPoint(pts.get(i));
		}
	}


	public PVector addPoint(float x, float y) {
		return addPoint(x, y, 0);
	}


	/**
	 * The modulo pairs the last point with point 0, closing the loop; a unit square gives four
	 * edges of 1, a sum of 4, and no points gives 0.
	 */
	public float getPerimeter() {
		float sum = 0;
		for (int i=0; i<getNumPoints(); i++) {
			PVector v1 = getPoint(i);
			PVector v2 = getPoint((i+1)%getNumPoints());
			sum +=  v1.dist(v2);
		}
		return sum;
	}


	public float getArea() {
		// Anything that isn't a triangle is treated as a quad split along the 0-2 diagonal, so
		// only points 0 to 3 are counted. Fewer than 3 points throws.
		if (getNumPoints()==3) { return TriangleFunctions.getTriangleArea3D(getPoint(0), getPoint(1), getPoint(2)); }
		else { return TriangleFunctions.getTriangleArea3D(getPoint(0), getPoint(1), getPoint(2))+TriangleFunctions.getTriangleArea3D(getPoint(0), getPoint(2), getPoint(3)); }
	}


	/**
	 * Triangles get one normal, quads average the normals of triangles 0-1-2 and 2-3-0, and any
	 * other count sums the normals of every consecutive wrapped triple and divides by the sum's
	 * length.
	 */
	public PVector getNormal() {

		if (getNumPoints()==3) return(Geom.normal(getPoint(0), getPoint(1), getPoint(2)));
		else if (getNumPoints()==4) {
			PVector n1 = Geom.normal(getPoint(0), getPoint(1), getPoint(2));
			PVector n2 = Geom.normal(getPoint(2), getPoint(3), getPoint(0));
			// flip n2 when it points almost opposite to n1
			if (Geom.getAngleBetween(n1, n2) > 3.1315926538133105) { n2.mult(-1);}
			PVector sum = PVector.add(n1, n2);
			sum.mult(0.5f);
			sum.normalize();
			// When the averaged normal comes out NaN, the component normals (and, if n1 is NaN,
			// its three points) are printed and the normal of triangle 0-1-2 alone is returned.
			if (Float.isNaN(sum.x)) {
				System.out.println("same angle");
				System.out.println("n1"+n1);
				if (Float.isNaN(n1.x)) {
					System.out.println("p0: "+getPoint(0));
					System.out.println("p1: "+getPoint(1));
					System.out.println("p2: "+getPoint(2));
				}
				System.out.println("n2"+n2);
				return Geom.normal(getPoint(0), getPoint(1), getPoint(2));
			}
			return sum;
		}
		else {
			PVector normal= new PVector();
			int nV = getNumPoints();
			// For five points the triples are (0,1,2), (1,2,3), (2,3,4), (3,4,0) and (4,0,1); with
			// no points the loop is skipped and dividing the zero vector by its zero length gives
			// NaN components.
			for (int i=0; i<(nV ); i++) {
				PVector v1 = getPoint(i);
				PVector v2 = getPoint((i+1)%nV);
				PVector v3 = getPoint((i+2)%nV);
				normal.add(Geom.normal(v1, v2, v3));
			}
			normal.div(normal.mag());
			return normal;
		}
	}


	public float getJaggedness() {
		// A unit square gives 4 / 1 = 4; a zero area makes the result infinite.
		return getPerimeter()/getArea();
	}

	
	public float getHorizontality() {
		// Angle in radians between the normal and the xy plane, from 0 to pi/2: a flat polygon
		// with normal (0,0,1) gives pi/2, an upright one gives 0.
		PVector normal = getNormal();
		double cL = Math.sqrt(normal.x*normal.x + normal.y*normal.y);
		return (float) Math.abs(Math.atan2(normal.z, cL));
	}

	
	
	public float getVerticality() {
		PVector normal = getNormal();
		// Squaring both components keeps the atan2 arguments non-negative, so the result lies from
		// 0 to pi/2: a normal along x gives 0, one along y gives pi/2.
		return (float) Math.atan2(normal.y*normal.y, normal.x*normal.x);
	}


	public float getPlanarity() {
		// A triangle always counts as flat; otherwise only points 0 to 3 go to the plane distance,
		// so points after 3 never affect the result.
		if (getNumPoints()==3) { return 0; }
		else return (Plane.getDistanceSignedToPlane(getPoint(0), getPoint(1), getPoint(2), getPoint(3)));
	}


	public PMatrix3D getMatrixXY() {
		PMatrix3D rot = new PMatrix3D();
		PVector zAxis = new PVector(0,0,1);
		PVector normal = getNormal();
        PVector axis = zAxis.cross(normal);
        // When the normal is (nearly) +z nothing rotates; for (nearly) -z it turns half a turn
        // about the x axis.
        float angle = (float) Math.acos(zAxis.dot(normal));
        if (normal.z < 0 && axis.magSq() < PConstants.EPSILON) { axis.set(1, 0, 0); angle = PConstants.PI; }

        rot.rotate(-angle, axis.x,axis.y,axis.z);
        PVector result =new PVector();
        // Point 0 is rotated to learn the height of the polygon's plane after rotation; preApply
        // then makes the translation by minus that height run after the rotation, landing the
        // plane on z = 0.
        rot.mult(getPoint(0), result);
        
        PMatrix3D translate = new PMatrix3D();
        translate.translate(0,0,-result.z);
        rot.preApply(translate);
        
		return rot;
	}


	@Override
	public void display3D(PGraphics g) {

		// Four and three points draw as QUADS and TRIANGLES; any other count draws one shape whose
		// CLOSE joins the last vertex back to the first.
		int nNodes = getNumPoints();
		if (nNodes == 4) {
			g.beginShape(PConstants.QUADS);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getPoint(i);
				g.vertex(v.x, v.y, v.z);
			}
			g.endShape();
		} else if (nNodes == 3) {
			g.beginShape(PConstants.TRIANGLES);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getPoint(i);
				g.vertex(v.x, v.y, v.z);
			}
			g.endShape();
		} else {
			g.beginShape();
			for (int i = 0; i < nNodes; i++) {
				PVector v = getPoint(i);
				g.vertex(v.x, v.y, v.z);
			}
			g.endShape(PConstants.CLOSE);
		}
	}
	
	
	@Override
	public void display2D(PGraphics g) {

		// Same branching as display3D, but vertices pass only x and y.
		int nNodes = getNumPoints();
		if (nNodes == 4) {
			g.beginShape(PConstants.QUADS);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getPoint(i);
				g.vertex(v.x, v.y);
			}
			g.endShape();
		} else if (nNodes == 3) {
			g.beginShape(PConstants.TRIANGLES);
			for (int i = 0; i < nNodes; i++) {
				PVector v = getPoint(i);
				g.vertex(v.x, v.y);
			}
			g.endShape();
		} else {
			g.beginShape();
			for (int i = 0; i < nNodes; i++) {
				PVector v = getPoint(i);
				g.vertex(v.x, v.y);
			}
			g.endShape(PConstants.CLOSE);
		}
	}


}
