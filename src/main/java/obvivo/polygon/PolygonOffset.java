/*
 * Builds an offset outline of a closed polygon with one output point per input vertex, in order.
 * Each point comes from offsetting the two edges meeting at the vertex with Geom.getOffsetLine and
 * intersecting the two offset lines. When no intersection is returned, the end of the first offset
 * line stands in. The array variant takes one offset per edge, indexed by the edge's start vertex.
 */
package obvivo.polygon;

import obvivo.geom.Geom;
import obvivo.line.LineLineIntersections;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import processing.core.PVector;

public class PolygonOffset {
	
	public static ArrayList<PVector> getOffset(float offset, List<? extends PVector>pts) {
		ArrayList<PVector> newPts=new ArrayList<PVector>();
		
		for(int i=0; i<pts.size();i++) {
			
			int iP=i-1; if (iP<0) iP=pts.size()-1;
			PVector v0=pts.get(iP);
			PVector v1=pts.get(i);
			PVector v2=pts.get((i+1)%pts.size());
			newPts.add(getOffsetPoint(v0,v1,v2, offset));
		}
		return newPts;
	}
	
	/**
	 * Gives the same result as getOffset(float, List).
	 */
	public static ArrayList<PVector> getOffsetArrayList(float offset, List<? extends PVector>pts) {
		ArrayList<PVector> newPts=new ArrayList<PVector>();
		
		for(int i=0; i<pts.size();i++) {
			
			int iP=i-1; if (iP<0) iP=pts.size()-1;
			PVector v0=pts.get(iP);
			PVector v1=pts.get(i);
			PVector v2=pts.get((i+1)%pts.size());
			newPts.add(getOffsetPoint(v0,v1,v2, offset));
		}
		return newPts;
	}
	
	public static ArrayList<PVector> getOffset(float offset[], List<? extends PVector>pts) {
		ArrayList<PVector> newPts=new ArrayList<PVector>();
		
		for(int i=0; i<pts.size();i++) {
			
			int iP=i-1; if (iP<0) iP=pts.size()-1;
			int iN=(i+1)%pts.size();
			PVector v0=pts.get(iP);
			PVector v1=pts.get(i);
			PVector v2=pts.get(iN);
			// Edge iP→i uses offset[iP] and edge i→iN uses offset[i], so the array needs one entry
			// per vertex.
			newPts.add(getOffsetPoint(v0,v1,v2, offset[iP], offset[i]));
		}
		return newPts;
	}
	
	public static PVector getOffsetPoint(PVector p1, PVector p2, PVector p3, float offset) {
		Line2D.Float oL1=Geom.getOffsetLine(p1, p2, offset);
		Line2D.Float oL2=Geom.getOffsetLine(p2, p3, offset);
		PVector inter=LineLineIntersections.lineLineIntersection(oL1.x1, oL1.y1, oL1.x2, oL1.y2, oL2.x1, oL2.y1, oL2.x2, oL2.y2);
		if (inter==null) {
			// The end of the first offset line is p2 moved by the first edge's offset.
			return new PVector(oL1.x2,oL1.y2);
		} else return inter;
	}
	
	public static PVector getOffsetPoint(PVector p1, PVector p2, PVector p3, float offset1, float offset2) {
		
		
		if (!Line2D.linesIntersect(p1.x,p1.y,p2.x,p2.y,p2.x,p2.y,p3.x,p3.y)) {
			// Scales the edge to the mean offset and turns it a quarter turn with (x,y)→(y,-x).
			// For p1=(0,0), p2=(1,0) with offsets 1 and 3 this gives (2,0), then (0,-2), and
			// finally (1,-2).
			PVector p12=PVector.sub(p2, p1);
			p12.setMag((offset1+offset2)/2f);
			float t=p12.x;
			p12.x=p12.y;
			p12.y=-t;
			
			p12.add(p2);
			return p12;
		} else {
			
		
		Line2D.Float oL1=Geom.getOffsetLine(p1, p2, offset1);
		Line2D.Float oL2=Geom.getOffsetLine(p2, p3, offset2);
		PVector is = LineLineIntersections.lineLineIntersection(oL1.x1, oL1.y1, oL1.x2, oL1.y2, oL2.x1, oL2.y1, oL2.x2, oL2.y2); 
		if (is!=null) return is; else {
			return new PVector(oL1.x2,oL1.y2);
		}
		}  
	
	}
	

}
