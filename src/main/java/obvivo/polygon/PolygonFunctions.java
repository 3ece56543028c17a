/*
 * Treats a list of PVector as a closed 2D polygon, most loops pairing vertex i with vertex (i+1)
 * modulo the size so the last edge returns to the first point. Area, centroids and perimeter are
 * sums over those edges. The distance and containment queries feed getMaxCircle, which samples a
 * grid over getBounds2D. Arc-length resampling walks cumulative edge lengths through
 * getPointByLength. The split methods build new Polygon objects, while insertStartPointOrient and
 * shift rewrite the caller's list in place.
 */
package obvivo.polygon;

import obvivo.geom.Geom;
import obvivo.line.LineLineIntersections;
import obvivo.line.LinePointDistance;
import obvivo.primitives.Rect;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import processing.core.PVector;

public class PolygonFunctions {
	
	
	/**
	 * Shoelace formula, so the sign follows the winding. Unit square (0,0),(1,0),(1,1),(0,1) sums
	 * 0+1+1+0 = 2 and gives 1; the reverse order gives -1; an empty list gives 0.
	 */
	public static float getArea2D(List<? extends PVector> points)
	{
		float area=0;
		for (int i=0; i<points.size();i++)
		{
			int j=i+1; if (j==points.size()) j=0;
			PVector p1=points.get(i); PVector p2=points.get(j);
			area+=(p1.x*p2.y-p2.x*p1.y);

		}
		return area/2.0f;
	}
	
	/**
	 * Compares squared distances to avoid square roots; returns null for an empty list and keeps
	 * the earlier vertex on a tie because the test is strict.
	 */
	public PVector getClosestVertex2D(float x, float y, List<? extends PVector> pts)
	{
		PVector closestP=null;
		float minD=Float.MAX_VALUE;
		for(int i=0;i<pts.size();i++)
		{
			PVector p=pts.get(i);
			float cD=Geom.distanceSqr(p.x,p.y,x,y);
			if (cD<minD) {minD=cD;closestP=p;}
		}
		return closestP;
	
	}
	
	/**
	 * Plain mean of the vertices, which differs from the area centroid when vertices are unevenly
	 * spread along the outline.
	 */
	public static PVector getAverageCenter(List<? extends PVector> nodes)
	{
		PVector center=new PVector();
		for (int i=0;i<nodes.size();i++)
		{
			center.add(nodes.get(i));
		}
		
		center.div(1.0f*nodes.size());
		return center;
	}
	
	public static PVector getGravityCenter(List<? extends PVector> nodes)
	{
		// Centroid as sum((xi+xj)*fi)/(6A); using the signed area lets the sign cancel, so either
		// winding gives the same point. Unit square: cX = 0+2+1+0 = 3, divided by 6 gives 0.5.
		float sumArea=getArea2D(nodes)*6.0f;
		float cX=0;
		float cY=0;
		for (int i=0;i<nodes.size();i++)
		{
			PVector n1=nodes.get(i);
			PVector n2=nodes.get((i+1)%nodes.size());
			float f=n1.x*n2.y-n2.x*n1.y;
			cX+=(n1.x+n2.x)*f;
			cY+=(n1.y+n2.y)*f;
		}
		cX=cX/sumArea;
		cY=cY/sumArea;
		
		return new PVector(cX,cY);
	}
	
	/**
	 * Fans triangles from the first vertex and weights each triangle's centroid by twice its
	 * signed area.
	 */
	public static PVector getGravityCenter2(List<? extends PVector> nodes)
	{
		float sumAreaTwice=0;
		float cX=0;
		float cY=0;
		PVector a=nodes.get(0);
		
		for (int i=1;i<nodes.size()-1;i++)
		{
			PVector b=nodes.get(i);
			PVector c=nodes.get(i+1);
			// Holds three times the triangle's centroid, which is why the denominator below is
			// multiplied by 3.
			PVector centroid3=new PVector(a.x+b.x+c.x,a.y+b.y+c.y);
			// twice the signed area of the triangle a, b, c
			float area2 = (b.x - a.x)*(c.y - a.y) -(c.x - a.x)*(b.y - a.y);
			sumAreaTwice+=area2;
			cX+=centroid3.x*area2;
			cY+=centroid3.y*area2;
		}

		sumAreaTwice*=3;
		return new PVector(cX/sumAreaTwice,cY/sumAreaTwice);
	}
	
	public static float getPerimeter(List<? extends PVector>pts) {
		float perimeter=0;
		for (int i=0; i<pts.size(); i++) {
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%pts.size());
			perimeter+=PVector.dist(p1, p2);
		}
		return perimeter;
	}
	
	/**
	 * Measures to edge segments rather than infinite lines, in double precision, then narrows the
	 * result to float.
	 */
	public static float getClosestDistSq(float x, float y, List<? extends PVector>pts) {
		double minD=Double.MAX_VALUE;
		double cD=0.0;
		for (int i=0; i<pts.size(); i++) {
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%pts.size());
			cD=Line2D.ptSegDistSq(p1.x, p1.y, p2.x, p2.y, x, y);
			if (cD<minD) minD=cD;
		}
		return (float)minD;
	}

	public static float getClosestDist(float x, float y, List<? extends PVector>pts) {
		return (float)Math.sqrt(getClosestDistSq(x,y,pts));
	}
	
	/**
	 * Returns the index i of the nearest edge pts[i]→pts[i+1 mod n], -1 for an empty list, and the
	 * lowest index on a tie.
	 */
	public static int getClosestSegment(float x, float y, List<? extends PVector>pts) {
		int cI=-1;
		float minD=Float.MAX_VALUE;
		float cD=0.0f;
		for (int i=0; i<pts.size(); i++) {
			PVector p1= pts.get(i);
			PVector p2= pts.get((i+1)%pts.size());
			cD=LinePointDistance.distToSegSq(p1.x, p1.y, p2.x, p2.y, x, y);
			if (cD<minD) {cI=i;minD=cD;}
		}
		return cI;
	}
	
	/**
	 * Returns the minimum over vertices of the arc length from pts[0] to that vertex plus the
	 * straight 3D distance from the point to it. Unit square with point (1,1,0): √2, 1+1, 2+0,
	 * 3+1, giving about 1.414.
	 */
	public static float getDistToOrigin(float x, float y, float z,  List<? extends PVector>pts) {
		float sumD=0.0f;
		float minD=Float.MAX_VALUE;
		PVector pt=new PVector(x,y,z);
		for (int i=0; i<pts.size(); i++) {
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%pts.size());
			float cD=p1.dist(pt)+sumD;
			if (cD<minD) minD=cD;
			sumD+=p2.dist(p1);
		}
		return minD;
	}
	
	public static PVector getClosestVertex(float x, float y, List<? extends PVector>pts) {
		PVector closestP=null;
		float minD=Float.MAX_VALUE;
		for(int i=0;i<pts.size();i++) {
			PVector p=pts.get(i);
			float cD=Geom.distanceSqr(p.x,p.y,x,y);
			if (cD<minD) {minD=cD;closestP=p;}
		}
		return closestP;
		
	}
	
	/**
	 * Crossing-number test with a ray from (x,y) toward larger y; an odd count means inside. The
	 * half-open x interval counts a shared vertex once and skips vertical edges. Unit square,
	 * point (0.5,0.5): only the top edge lies above, so there is one crossing and the point is
	 * inside.
	 */
	public static boolean contains(float x, float y, List<? extends PVector>pts) {
		int intersections=0;
		for (int i=0; i<pts.size(); i++) {
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%pts.size());
			// Orders the endpoints by x so the interval test and the interpolation work for either
			// edge direction.
			if (p1.x>p2.x) {
				PVector temp=p2;
				p2=p1;
				p1=temp;
			}
			
			
			if (x>=p1.x && x<p2.x) {
				if (y<p1.y && y<p2.y) {
					intersections++;
				} else if (y<p1.y || y<p2.y) {
					float dX=p2.x-p1.x;
					float dY=p2.y-p1.y;
					float cDX=(x-p1.x);
					float cY=cDX/dX*dY+p1.y;
					if (cY>y) intersections++;
					
				}
			}
					
					
		}
		
		if (intersections%2==1) return true; else return false;
	}
	
	public static Rect getBounds2D(List<? extends PVector>nodes) {
		Rect bounds=new Rect();
		for (int i=0; i<nodes.size(); i++) {
			PVector v=nodes.get(i);
			bounds.addPos2D(v.x, v.y);
		}
		return bounds;
	}
	
	//Tries to get the maximum cicle contained in the polygon
	public static PVector getMaxCircle(int nX, int nY, List<? extends PVector>nodes) {
		// Samples an nX by nY grid from the bounds' getX1/getY1 corner and returns the inside
		// sample farthest from every edge, or null if no sample is inside. Width 10 with nX=5
		// gives x offsets 0,2,4,6,8. The radius is getClosestDist at the result.
		Rect bounds=getBounds2D(nodes);
		
		float dX=bounds.getDimX()/nX;
		float dY=bounds.getDimY()/nY;
		
		float maxD=0.0f;
		PVector maxP=null;
		for (int x=0; x<nX; x++) {
			for (int y=0; y<nY; y++) {
				float cX=bounds.getX1()+dX*x;
				float cY=bounds.getY1()+dY*y;
				if (contains(cX,cY, nodes)) {
					float cD=getClosestDist(cX,cY, nodes);
					if (cD>maxD) {
						maxD=cD;
						maxP=new PVector(cX,cY);
					}
				}
			}
		}
		return maxP;
	}
	
	//be sure the polygon is a polygon and not a polyline
	public static PVector getPointInPolygon(List<? extends PVector>pts) {
		//if it is a collinear point then avoid
		for (int i=0; i<pts.size(); i++) {
			PVector v=pts.get(i);
			int iA=i-1; if (iA<0) iA=pts.size()-1;
			PVector a=pts.get(iA);
			int iB=i+1; if (iB>pts.size()-1) iB=iB%pts.size();
			PVector b=pts.get(iB);
			// Takes the first vertex whose parallelArea with its neighbours is positive.
			float area=Geom.parallelArea(a, v, b);
			if (area>0) {
				float minD=-1;
				PVector p=null;
				for (int j=0; j<pts.size(); j++) {
					PVector q=pts.get(j);
					// Compares references, so a distinct object with equal coordinates still
					// counts.
					if (q!=a && q!=v && q!=b) {
						if (Geom.contains(q, a, v, b)) {
							float d=q.dist(v);
							if (d<minD || minD<0) {
								minD=d;
								p=q;
							}
						}
					}
				}
				
				// Falls back to the midpoint of a and b when no other vertex lies in triangle
				// a,v,b; otherwise it uses the midpoint toward the nearest such vertex.
				if (p!=null) {
					return new PVector((v.x+p.x)/2,(v.y+p.y)/2);
				} else {
					return new PVector((a.x+b.x)/2,(a.y+b.y)/2);
				}
			}
		}
		return null;
	}
	
	/**
	 * Spaces nPts points perimeter/nPts apart along the outline from pts[0]. Unit square with
	 * nPts=8: step 0.5, giving (0,0),(0.5,0),(1,0),(1,0.5)…
	 */
	public static Polygon normaliseArcLength(int nPts, List<? extends PVector>pts) {
		float perimeter=getPerimeter(pts);
		float step=perimeter/nPts;
		Polygon newPoly=new Polygon();
		newPoly.addPoint(pts.get(0));
		
		for(int i=1; i<nPts;i++) {
			//find the nearest segment and move
			newPoly.addPoint(getPointByLength(i*step,pts));
		}
		return newPoly;
	}
	
	public static PVector getPointByLength(float l, List<? extends PVector>pts) {
		int i=0;
		int j=0;
		float d1=0.0f;
		float d2=0.0f;
		// Ends with d1 and d2 as the arc lengths at the start and end of the edge holding l. For
		// l=1 on the unit square the loop runs once, and the point is (0,0)+(1,0)·1/1 = (1,0).
		while (d2<l) {
			j=(i+1)%pts.size();
			d1=d2;
			d2+=pts.get(i).dist(pts.get(j));
			i++;
		}
		
		float restL=l-d1;
		// The loop advanced i past that edge, so it steps back to the edge's start.
		i--;
		PVector v=PVector.sub(pts.get(j), pts.get(i));
		float d=d2-d1;
		v.mult(restL/d);
		v.add(pts.get(i));
		return v;
	}
	
	/**
	 * Rotates the list to start at the highest point on the positive y axis. A vertex exactly
	 * there is used as is; otherwise the crossing point is inserted into the edge with the highest
	 * x=0 crossing.
	 */
	public static void insertStartPointOrient(List<PVector> pts)
	{
		int startpoint=-1;
		float maxY=Float.NEGATIVE_INFINITY;
		for (int i=0; i<pts.size(); i++)
		{
			PVector p=pts.get(i);
			if (p.x==0 && p.y>0 && p.y>maxY)
			{
				maxY=p.y;
				startpoint=i;
			}
		}
		
		if (startpoint>=0)
		{
			shift(startpoint, pts);
			return;//we work with the current point
		}
		
		//we need to split a segment
		int startedge=-1;
		boolean cut=false;
		maxY=Float.NEGATIVE_INFINITY;
		for (int i=0; i<pts.size(); i++)
		{
			PVector v1=pts.get(i);
			PVector v2=pts.get((i+1)%pts.size());
			// A strict sign change leaves out endpoints at x=0, which the first loop handles.
			if ((v1.x<0 && v2.x>0)|| (v1.x>0 && v2.x<0))
			{
				//cut
				cut=true;
				float dY=v2.y-v1.y;
				float dX=v2.x-v1.x;
				// Solves x=0 along the edge. v1=(-1,0), v2=(1,2) gives cutY = 1/2·2+0 = 1.
				float cutY=-v1.x/dX*dY+v1.y;
				if (cutY>maxY)
				{
				maxY=cutY;
				startedge=i;
				}
			} //TODO what happens when a segment starts collinar in 0?
		}
		
	
		PVector v1=pts.get(startedge);
		PVector v2=pts.get((startedge+1)%pts.size());
		float dY=v2.y-v1.y;
		float dX=v2.x-v1.x;
		float cutY=-v1.x/dX*dY+v1.y;
		PVector newPoint=new PVector(0,cutY);
	
		// Puts the crossing between the chosen edge's endpoints.
		pts.add((startedge+1)%pts.size(),newPoint);
		shift((startedge+1)%pts.size(), pts);
	}
	
	/**
	 * Rotates the caller's list left by shift places, so the vertex at index shift comes first.
	 */
	public static void shift(int shift, List<? extends PVector>pts) {
		int n=pts.size();
		ArrayList<PVector> newVertices=new ArrayList();
		for (int i=0; i<n; i++) {
			// A negative shift is wrapped by adding n once, so it must be at least -n; larger
			// values wrap by modulo. With n=4 and shift=1 the order becomes 1,2,3,0.
			int iOld=i+shift;
			
			if (iOld<0) {
				iOld=n+iOld;
			} else if (iOld>n-1) {
				iOld=iOld%n;
			}
			newVertices.add(pts.get(iOld));
		}
		
		// Clears and refills the same list so the caller sees the change; the raw cast allows
		// adding to the wildcard list.
		pts.clear(); ((List<PVector>) pts).addAll(newVertices);
	}

	/**
	 * Keeps one entry per edge that reports a hit, in edge order.
	 */
	public static ArrayList<PVector> getRayIntersection(PVector v1, PVector v2, List<? extends PVector> pts)
	{
		ArrayList<PVector> cuts=new ArrayList();
		for (int i=0; i<pts.size(); i++)
		{
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%pts.size());
			PVector s=LineLineIntersections.raySegmentIntersection(v1, v2, p1, p2);
			if (s!=null)
			{
				cuts.add(s);
			}
		}
		
		return cuts;
	}
	

	public static ArrayList<PVector> getSegmentIntersections(float x1, float y1, float x2, float y2, List<? extends PVector>pts)
	{
		ArrayList<PVector> intersections=new ArrayList();
		int nPts=pts.size();
		
		for (int i=0; i<pts.size(); i++)
		{
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%nPts);
			// Passes the polygon edge first and the query points second.
			PVector intersection=LineLineIntersections.segmentLineIntersection(p1.x, p1.y, p2.x, p2.y, x1, y1, x2,y2);
			if (intersection!=null)
			{
				intersections.add(intersection);
			}
		}
		
		return intersections;
	}
	
	/**
	 * Returns two Polygon pieces when exactly two edges report a cut, else null. indexes holds the
	 * vertex after each cut edge. If a vertical cut at x=0.5 on the unit square hits edges 0 and
	 * 2, f1 is (0.5,0),(1,0),(1,1),(0.5,1) and f2 is (0.5,1),(0,1),(0,0),(0.5,0).
	 */
	public ArrayList<Polygon> splitConvex(float x1, float y1, float x2, float y2, List<? extends PVector>pts)
	{
		int indexIntersect=0;
		int nPts=pts.size();
		PVector[] intersections=new PVector [2];
		
		int[] indexes=new int[2];
		for (int i=0; i<pts.size(); i++)
		{
			
			PVector p1=pts.get(i);
			PVector p2=pts.get((i+1)%pts.size());
			PVector intersection=LineLineIntersections.segmentLineIntersection(p1.x, p1.y, p2.x, p2.y, x1, y1, x2,y2);
			if (intersection!=null)
			{
				
				intersections[indexIntersect]=intersection;
				indexes[indexIntersect]=(i+1)%pts.size();
				indexIntersect++;
				
			}
		}
		
		if (indexIntersect==2)
		{
			//splitting in two
			ArrayList <Polygon> newFaces=new ArrayList();			
			Polygon f1=new Polygon();
			int cI=indexes[0];
			int end=indexes[1];
			f1.addPoint(intersections[0]);
			while(cI!=end)
			{
				f1.addPoint(pts.get(cI));
				cI++;cI=cI%nPts;
			}
			f1.addPoint(intersections[1]);
			newFaces.add(f1);
			
			Polygon f2=new Polygon();
			cI=indexes[1];
			end=indexes[0];
			f2.addPoint(intersections[1]);
			while(cI!=end)
			{
				f2.addPoint(pts.get(cI));
				cI++;cI=cI%nPts;
			}
			f2.addPoint(intersections[0]);
			newFaces.add(f2);
			
			return newFaces;
		}
		else
		{
			return null;
		}
	}
	
	

}
