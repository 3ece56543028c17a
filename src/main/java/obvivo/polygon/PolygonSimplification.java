/*
 * Reduces vertex counts in point lists. The static simplify recurses through findFarestPointToSeg
 * in Douglas–Peucker style, marking kept vertices in a caller-supplied boolean array without
 * removing any. The instance methods rebuild the list by dropping short edges, dropping small
 * turns, or greedily stretching chords within a distance. getArea is a signed area over separate
 * coordinate arrays.
 */
package obvivo.polygon;

import obvivo.geom.Geom;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import processing.core.PVector;

public class PolygonSimplification {
	
/**
 * Trapezoid form of the signed area; for the unit square the terms 0+2+0+0 give 1.
 */
public static float getArea(float[] x, float[] y)
	{
		float area=0;
		for (int i=0; i<x.length;i++)
		{
			int j=i+1; if (j==x.length) j=0;
			float x1=x[i];
			float y1=y[i];
			float x2=x[j];
			float y2=y[j];
			area+=(x1+x2)*(y2-y1);

		}
		return area/2.0f;
	}



/**
 * corners needs one entry per point; entries are only set true, so the caller must clear them.
 */
public static void simplify(List<? extends PVector> pts, float epsilon, boolean[] corners){
	
	corners[0]=true;
	corners[pts.size()-1]=true;
	// Squares the tolerance once so it compares directly with squared distances.
	epsilon=epsilon*epsilon;
	findFarestPointToSeg(pts,0,pts.size()-1, corners, epsilon);
	
}


public static float getDistSqr(float x1, float y1, float x2, float y2)
{
	float dX=x2-x1;
	float dY=y2-y1;
	return dX*dX+dY*dY;
}

 
public static void findFarestPointToSeg(List<? extends PVector> poly, int i1, int i2, boolean[] corners, float epsilon)
{
	PVector p1=poly.get(i1);
	PVector p2=poly.get(i2);
	float x1=p1.x;
	float y1=p1.y;
	float x2=p2.x;
	float y2=p2.y;
	
	float xD=x2-x1;
	float yD=y2-y1;
	float xDxDyDyD=xD*xD+yD*yD;
	float  maxD=0;
	float cD=0;
	int maxI=0;
	for (int i=i1+1; i<i2; i++)
	{
		PVector p=poly.get(i);
		float px=p.x;
		float py=p.y;

		// Projection parameter of p on the segment. Values outside 0..1 are clamped to the nearer
		// endpoint. If the endpoints coincide, u is 0 and the distance is to that point.
		float u = xDxDyDyD == 0 ? 0 : ((px-x1)*(xD) + (py-y1)*(yD))/ xDxDyDyD;
		
		if (u<0)
		{
			cD=getDistSqr(px,py,x1,y1);
		}
		else
		if (u>1)
		{
			cD=getDistSqr(px,py,x2,y2);
		}
		else
		{
			cD=getDistSqr(px, py,x1+u*xD,y1+u*yD);
		}
		if (cD>maxD)
		{
			maxD=cD;
			maxI=i;
		}
	}
	
	// Splits only while the farthest interior point exceeds the tolerance. maxI lies strictly
	// inside, so each range shrinks. For (0,0),(1,1),(2,0) with epsilon² 0.25, the middle point's
	// squared distance is 1, so it is kept.
	if (maxD>epsilon)
	{
		corners[maxI]=true;	
		findFarestPointToSeg(poly,i1,maxI,corners,epsilon);
		findFarestPointToSeg(poly,maxI,i2,corners, epsilon);
	}
	
}


public void removeShortEdges(float minL, List<? extends PVector> pts)
{
	
	ArrayList <PVector> newPts=new ArrayList();
	PVector v1=pts.get(0);
	newPts.add(v1);
	for (int i=1; i<pts.size(); i++)
	{
		PVector v2=pts.get(i);
		if (v1.dist(v2)>minL)
		{
			newPts.add(v2);
			v1=v2;
		}
	}
	
	// Treats the closing edge the same way, dropping the last kept point if it is within minL of
	// the first.
	if (newPts.get(newPts.size()-1).dist(pts.get(0))<minL)
	{
		newPts.remove(newPts.size()-1);
		System.out.println("the last");
	}
	
	pts.clear(); ((List<PVector>) pts).addAll(newPts);
}

public void simplifyByAngle(float minAngle, List<? extends PVector> pts)
{
	ArrayList <PVector> newPoints = new ArrayList();
	if (pts.size()==0)
	{
		return;
	}
	
	newPoints.add(pts.get(0));
	for (int i=1; i<pts.size()-1; i++)
	{
		PVector p0=pts.get(i-1);
		PVector p1=pts.get(i);
		PVector p2=pts.get(i+1);
		// Keeps an interior vertex only if its turning angle exceeds minAngle; the two endpoints
		// are always kept.
		if (Math.abs(Geom.getAngleBetween(p0, p1, p1, p2))>minAngle)
		{
			newPoints.add(p1);
		}
	}
	newPoints.add(pts.get(pts.size()-1));
	
	pts.clear(); ((List<PVector>) pts).addAll(newPoints);
}

//O(n3)
public ArrayList<PVector> simplify(float maxD,List<? extends PVector> pts)
{
	float maxDsq=maxD*maxD;
	ArrayList<PVector> newPts=new ArrayList();
	
	int i=0;
	while (i<pts.size())
	{
		PVector pA=pts.get(i);
		newPts.add(pA);
		PVector cP;
		PVector pB;
		double cD=0;
		int cI=i+1;
		boolean toFar=false;
		while (true)
		{
			if (cI<pts.size()-1)
			{
				pB=pts.get(cI+1);
				
				//check if there is an error
				for (int ii=i+1; ii<=cI; ii++)
				{
					cP=pts.get(ii);
					cD=Line2D.ptSegDistSq(pA.x, pA.y, pB.x, pB.y,cP.x,cP.y);
					if (cD>maxDsq)
					{
						toFar=true;
						break;
					}
				}
			}
			cI++;
			// Stops extending the chord at the first point beyond maxD or at the end of the list.
			if (toFar || cI>=pts.size()-1)
			{
				//move backwards
				i=cI-2;
				// After a failure the next anchor is the old cI, the farthest vertex whose chord
				// passed.
				i++;
				break;
			}
		}
	}
	
	return newPts;
}


}
