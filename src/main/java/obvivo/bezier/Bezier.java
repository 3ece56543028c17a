/*
 * Represents a curve of any degree by its ordered control points and evaluates it by repeated
 * linear interpolation (De Casteljau). getPoint, getTangent and splitBezier each run that
 * interpolation on a copy of the point list. Points and tangents feed the matrix builders, which
 * place a local frame whose z axis follows the curve; getPMatrixUp also spins that frame about the
 * tangent so its orientation follows an up vector. The display methods sample t at evenly spaced
 * steps from 0 to 1. They either draw polylines or sweep a profile outline through consecutive
 * frames as quad strips, with triangle-fan caps at the ends when requested. Static helpers supply
 * angles, 2D distance and rotation about an axis.
 */
package obvivo.bezier;

import obvivo.polygon.Polygon;

import java.util.ArrayList;
import java.util.Collections;

import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.core.PVector;

public class Bezier{

	public short comment;
	/**
	 * Ordered control points, whose count sets the degree (two give a line, four a cubic).
	 * Constructors and addControlPoint store the given PVector references, so later changes to
	 * those vectors move the curve.
	 */
	public ArrayList	<PVector> 	controlPoints;

	public Bezier(){
		controlPoints = new ArrayList<PVector>();
	}
    public Bezier(PVector p1,PVector p2){ // a) Line
        controlPoints = new ArrayList<PVector>();
        controlPoints.add(p1);
        controlPoints.add(p2);
    }
    public Bezier(PVector p1,PVector p2,PVector p3){ //b) Quadratic bezier
        controlPoints = new ArrayList<PVector>();
        controlPoints.add(p1);
        controlPoints.add(p2);
        controlPoints.add(p3);
    }
    public Bezier(PVector p1,PVector p2,PVector p3,PVector p4){ //c) Cubic bezier
    controlPoints = new ArrayList<PVector>();
    controlPoints.add(p1);
    controlPoints.add(p2);
    controlPoints.add(p3);
    controlPoints.add(p4);
}

	public void addControlPoint(PVector v){
		controlPoints.add(v);
	}

	/**
	 * Builds a new curve from fresh PVectors with the same coordinates, so edits to the copy's
	 * points leave this curve unchanged.
	 */
	public Bezier getCopy() {
		Bezier bezier = new Bezier();
		for (int i = 0; i < controlPoints.size(); i++) {
			PVector p = controlPoints.get(i);
			bezier.addControlPoint(p.x, p.y, p.z);
		}
		return bezier;
	}

	public void addControlPoint(float x,float y,float z){
		addControlPoint(new PVector(x,y,z));
	}

	/**
	 * Reverses the point order in place, so the curve is traced from the other end: getPoint(t)
	 * afterwards gives the point the old curve had at 1 - t.
	 */
	public void inverse(){
    	Collections.reverse(controlPoints);
	}

	// De Casteljau evaluation
	public PVector getPoint(float t ){
		// Each pass replaces n points with n-1 points interpolated at t until one remains. New
		// vectors come from PVector.sub, so the control points themselves are never modified. For
		// (0,0,0),(10,0,0),(10,10,0) at t=0.5 the passes give (5,0,0),(10,5,0), then (7.5,2.5,0).
		// An empty point list makes get(0) throw.
		ArrayList<PVector>	cPts = new ArrayList<PVector>(controlPoints);
		while (cPts.size() > 1){
			ArrayList<PVector>	newPts = new ArrayList<PVector>();
			for (int i = 0 ;  i < cPts.size() - 1; i++) {
				PVector p1 = cPts.get(i);
				PVector p2 = cPts.get(i + 1);
				PVector v = PVector.sub(p2,p1);
				v.mult(t);
				v.add(p1);
				newPts.add(v);
			}
			cPts = newPts;
		}
		return cPts.get(0);
	}

	// Reduces to the last segment of De Casteljau and returns its direction
	public PVector getTangent(float t){
		ArrayList<PVector>	cPts = new ArrayList<PVector>(controlPoints);
		// Stops at two points instead of one, because the segment between them is tangent to the
		// curve at t. For the three-point example above at t=0.5 that segment runs from (5,0,0) to
		// (10,5,0), giving (0.707,0.707,0). At least two control points are required.
		while (cPts.size() > 2){
			ArrayList<PVector>	newPts = new ArrayList<PVector>();
			for (int i = 0 ;  i < cPts.size() - 1; i++) {
				PVector p1 = cPts.get(i);
				PVector p2 = cPts.get(i + 1);
				PVector v = PVector.sub(p2,p1);
				v.mult(t);
				v.add(p1);
				newPts.add(v);
			}
			cPts = newPts;
		}
		PVector p1 = cPts.get(0);
		PVector p2 = cPts.get(1);
		PVector v = PVector.sub(p2,p1);
		v.normalize();

		return v;
	}

	/**
	 * Approximates the normal by sampling just before and after t, at 0.9t and 1 - 0.9(1-t) (0.45
	 * and 0.55 for t=0.5). It adds the unit vectors from the curve point toward each sample, so
	 * the sum bisects them and points to the inner side of the bend.
	 */
	public PVector getNormal(float t){
		PVector p1 = getPoint(t);
		PVector p0 = getPoint(t * 0.9f);
		PVector p2 = getPoint(1 - (1 - t) * 0.9f);
		p0 = PVector.sub(p0, p1);
		p0.normalize();
		p2 = PVector.sub(p2, p1);
		p2.normalize();
		p0.add(p2);
		p0.normalize();
		return p0;
	}

    // Get default perpendicular matrix from bezier
	public PMatrix3D getPMatrixUp(float t,PVector up){
		PVector pt = getPoint(t);
		PVector tangent = getTangent(t);
		return getPMatrixPtAxis(pt,tangent, up);
	}

	public static float rZ = 0;
	/**
	 * After translating to pt, rotates the z axis onto the tangent by the angle between them,
	 * about their cross product. That leaves the spin about the tangent open. So the frame's
	 * rotated x axis and up are each crossed with the tangent, and the signed angle between the
	 * results, measured about the tangent, is applied as a local rotateZ. Normalizes the caller's
	 * tangent in place.
	 */
	public static PMatrix3D getPMatrixPtAxis(PVector pt,PVector tangent, PVector up){
		PMatrix3D rot = new PMatrix3D();
		rot.translate(pt.x, pt.y,pt.z);
		PVector   s = new PVector(0,0,1);
		tangent.normalize();
		PVector   r = s.cross(tangent);
		float a = (float) Math.acos(s.dot(tangent));
		rot.rotate(a,r.x,r.y,r.z);


        // rot.mult also applies the translation, so pt is subtracted to keep only the direction of
        // the frame's x axis.
        PVector v = new PVector(1,0,0);
        v = rot.mult(v,v);
        v.sub(pt);
        PVector n1 = v.cross(tangent);
        PVector n2 = up.cross(tangent);

        float angle = signedAngle(n1,n2,tangent);
        rot.rotateZ(angle);

		return rot;
	}

	/**
	 * Same translation and z-to-tangent rotation without the up alignment, so the spin about the
	 * tangent depends only on the chosen rotation axis. Also normalizes the caller's tangent in
	 * place.
	 */
	public static PMatrix3D getPMatrixPtAxis(PVector pt,PVector tangent){
		PMatrix3D rot = new PMatrix3D();
		rot.translate(pt.x, pt.y,pt.z);
		PVector   s = new PVector(0,0,1);
		tangent.normalize();
		PVector   r = s.cross(tangent);
		float a = (float) Math.acos(s.dot(tangent));
		rot.rotate(a,r.x,r.y,r.z);
		return rot;
	}


	/**
	 * Unsigned angle in [0, π] from atan2 of |a×b| and a·b; angleCos gives the same angle through
	 * acos of the normalized dot product.
	 */
	public static float angleTan(PVector a, PVector b) {
		return (float) Math.atan2(a.cross(b).mag(), a.dot(b));
    }
	public static float angleCos(PVector Va, PVector Vb) {
		return (float) Math.acos(PVector.dot(Va,Vb) / (Va.mag() * Vb.mag()));
	}


	/**
	 * Normalizes Va and Vb in place. When the cross length is at most 1e-5 it gives no usable
	 * axis, so the method returns 0 or π by the sign of the dot product. Otherwise the unsigned
	 * angle takes the sign of crossV·n. Example: Va=(1,0,0) and Vb=(0,1,0) give +π/2 for n=(0,0,1)
	 * and -π/2 for n=(0,0,-1).
	 */
	public static float signedAngle(PVector Va, PVector Vb, PVector n) {
		Va.normalize();
		Vb.normalize();
		float dot = Va.dot(Vb);
		PVector crossV = Va.cross(Vb);
		if (crossV.mag() <= 0.00001f){
			if (dot < 0)
				return (float) Math.PI;
			else
				return 0;
		}
		float theta = (float) Math.atan2(crossV.mag(), dot);
		theta *= Math.signum(PVector.dot(crossV,n));
		return theta;
	}
	/**
	 * Frame placed at v1 whose z axis points toward v2.
	 */
	public static PMatrix3D getPMatrix(PVector v1, PVector v2){
		PVector v1v2 = PVector.sub(v2,v1);
		v1v2.normalize();
		return getPMatrixPtAxis(v1, v1v2 );
	}
	/**
	 * Samples i+1 points at t = j/i, giving i segments; i=4 samples t=0, 0.25, 0.5, 0.75 and 1.
	 */
	public Polygon getPolyLine(int i){
		Polygon poly = new Polygon();
		for (int j = 0; j < i + 1; j++) {
			PVector cPt = getPoint(j * 1.0f / i);
			poly.points.add(cPt);
		}
		return poly;
	}

	public void display3D(PGraphics g, int i){
		// getPoint(0) equals the first control point, so the first iteration draws a zero-length
		// line and later iterations join consecutive samples.
		PVector oldP = controlPoints.get(0);
		for (int j = 0; j < i + 1; j++) {
			PVector cPt = getPoint(j * 1.0f / i);
			g.line(oldP.x, oldP.y, oldP.z, cPt.x, cPt.y,cPt.z);
			oldP = cPt;
		}
	}

	/**
	 * Same sampling as display3D, drawn with x and y only.
	 */
	public void display2D(PGraphics g, int i){
		PVector oldP = controlPoints.get(0);
		for (int j = 0; j < i + 1; j++) {
			PVector cPt = getPoint(j * 1.0f / i);
			g.line(oldP.x, oldP.y, cPt.x, cPt.y);
			oldP = cPt;
		}
	}

    /**
     * Fans triangles from the curve point at p, the local origin of the up-aligned frame, around
     * the profile, repeating the first profile vertex to close the outline. With dir set, the loop
     * walks the profile backwards (indices 0, n-1, …, 1, 0 via the modulo), which flips the
     * winding so the start and end caps face opposite ways.
     */
    public void displayCap(PGraphics g,ArrayList<PVector> profile, float p, boolean dir,PVector up){
        PMatrix3D newM = getPMatrixUp(p,up);
        g.pushMatrix();
        g.applyMatrix(newM);
        g.beginShape(g.TRIANGLE_FAN);
        g.vertex(0, 0, 0);
        if (dir)  {
            for (int ii = profile.size(); ii >= 0; ii--) {
                PVector v1 = profile.get(ii % profile.size());
                g.vertex(v1.x, v1.y, v1.z);
            }
        } else {
            for (int ii = 0; ii <= profile.size(); ii++) {
                PVector v1 = profile.get(ii%profile.size());
                g.vertex(v1.x, v1.y, v1.z);
            }
        }
        g.endShape();
        g.popMatrix();
    }

	public void displayExtrude(PGraphics g,ArrayList<PVector> profile , int res, boolean caps){
		PMatrix3D oldM = null;
		PVector result = new PVector();

		// Builds res+1 frames at t = i/res; from the second frame on, each pair of neighbouring
		// frames is joined by a quad strip.
		for (int i = 0; i < res+ 1 ; i ++) {
			float t = i * 1.0f / res;
			PVector p = getPoint(t);
			PVector tan = getTangent(t);
			PMatrix3D newM = getPMatrixPtAxis(p, tan);

			if (oldM != null){
				g.beginShape(g.QUAD_STRIP);
				// Runs to ii == size so the modulo returns index 0 again and closes the tube.
				// result can be reused as a buffer because vertex takes its coordinates as floats
				// right away.
				for (int ii = 0; ii <= profile.size(); ii++) {
					PVector v1 = profile.get(ii%profile.size());
					oldM.mult(v1,result);
                    g.vertex(result.x, result.y, result.z);
                    newM.mult(v1,result);
					g.vertex(result.x, result.y, result.z);
				}
				g.endShape();
			}
			oldM = newM;
		}
	}

	public void displayExtrudeUp(PGraphics g,ArrayList<PVector> profile , int res, boolean caps,PVector up){
		PMatrix3D oldM = null;
		PVector result = new PVector();
		
		for (int i = 0; i < res+ 1 ; i ++) {
			float t = i * 1.0f / res;
            // Unlike displayExtrude, the frames come from getPMatrixUp, so the profile keeps its
            // orientation relative to up along the curve.
            PMatrix3D newM = getPMatrixUp(t,up);
			if (oldM != null){
				g.beginShape(g.QUAD_STRIP);
				for (int ii = 0; ii <= profile.size(); ii++) {
					PVector v1 = profile.get(ii % profile.size());
					oldM.mult(v1,result);
                    g.vertex(result.x, result.y, result.z);
                    newM.mult(v1,result);
					g.vertex(result.x, result.y, result.z);
				}
				g.endShape();
			}
			oldM = newM;
		}
		if (caps){
            displayCap(g,profile,0,true,up);
            displayCap(g,profile,1,false,up);
		}

	}

    public void displayExtrudeUp(PGraphics g,ProfileFabric pf , int res, boolean caps,PVector up){
        PMatrix3D oldM = null;
        PVector result = new PVector();

        for (int i = 0; i < res+ 1 ; i ++) {
            float t = i * 1.0f / res;
            PMatrix3D newM = getPMatrixUp(t,up);
            // Each strip uses the profile at its later sample t for both of its frames. The
            // profile must be non-empty for the modulo to work. The caps use the profiles at 0 and
            // 1.
            ArrayList<PVector>profile = pf.getProfile(t);
            if (oldM != null){
                g.beginShape(g.QUAD_STRIP);
                for (int ii = 0; ii <= profile.size(); ii++) {
                    PVector v1 = profile.get(ii % profile.size());
                    oldM.mult(v1,result);
                    g.vertex(result.x, result.y, result.z);
                    newM.mult(v1,result);
                    g.vertex(result.x, result.y, result.z);
                }
                g.endShape();
            }
            oldM = newM;
        }
        if (caps){
            ArrayList<PVector>profile0 = pf.getProfile(0);
            ArrayList<PVector>profile1 = pf.getProfile(1);
            displayCap(g,profile0,0,true,up);
            displayCap(g,profile1,1,false,up);
        }

    }


    /**
     * Euclidean distance in 2D; (0,0) to (3,4) gives 5.
     */
    public static float dist(float x1,float y1,float x2, float y2){

       float dX = x2 - x1;
       float dY = y2 - y1;
       return (float) Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * Returns the two halves as a two-element list, filled by the overload below.
     */
    public ArrayList<Bezier> splitBezier(float t ){
       ArrayList<Bezier> halves = new ArrayList<Bezier>();
       halves.add(new Bezier()); halves.add(new Bezier());
       splitBezier(t, halves.get(0), halves.get(1));
       return halves;
    }

    /**
     * Appends to b1 and b2, so they should start empty. At each interpolation level the first
     * point goes to b1 and the last to b2, both as copies, and the final curve point ends both
     * halves. b2 is collected from the far end inward, so it is reversed to run from the split
     * point to the original end. For a cubic, each half receives four points.
     */
    public void splitBezier(float t,Bezier b1, Bezier b2){

        ArrayList<PVector>	cPts = new ArrayList<PVector>(controlPoints);
        while (cPts.size() > 1){
            ArrayList<PVector>	newPts = new ArrayList<PVector>();
            b1.addControlPoint(cPts.get(0).get());
            b2.addControlPoint(cPts.get(cPts.size()-1).get());
            for (int i = 0 ;  i < cPts.size() - 1; i++) {
                PVector p1 = cPts.get(i);
                PVector p2 = cPts.get(i + 1);
                PVector v = PVector.sub(p2,p1);
                v.mult(t);
                v.add(p1);
                newPts.add(v);
            }
            cPts = newPts;
        }
        PVector p = cPts.get(0);

        b1.addControlPoint(new PVector(p.x,p.y,p.z));
        b2.addControlPoint(new PVector(p.x,p.y,p.z));

        Collections.reverse(b2.controlPoints);

    }

    // Rotates p around the line through o with direction vec
    public static  PVector rotateAroundLine(PVector p, PVector o,PVector vec,float angle){
        float x = p.x;
        float y = p.y;
        float z = p.z;
        float a = o.x;
        float b = o.y;
        float c = o.z;
        float u = vec.x;
        float v = vec.y;
        float w = vec.z;

        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        float newX = ( a * (v * v + w * w) - u * (b * v + c * w - u * x - v * y - w * z) ) * (1 - cos) + x * cos + (-c * v + b * w - w * y + v * z) * sin;
        float newY = ( b * (u * u + w * w) - v * (a * u + c * w - u * x - v * y - w * z) ) * (1 - cos) + y * cos + (c * u - a * w + w * x - u * z) * sin;
        float newZ = ( c * (u * u + v * v) - w * (a * u + b * v - u * x - v * y - w * z) ) * (1 - cos) + z * cos + (-b * u + a * v - v * x + u * y) * sin;
        return  new PVector(newX,newY,newZ);
    };

    /**
     * Exposes the control points as vertices: getPosition writes point i into coords[0..2], so
     * coords needs at least three entries.
     */
    public int getNumVertices() {
        return controlPoints.size();
    }

    public void getPosition(int i, float[] coords) {
        PVector p = controlPoints.get(i);
        coords[0] = p.x;
        coords[1] = p.y;
        coords[2] = p.z;
    }

}
