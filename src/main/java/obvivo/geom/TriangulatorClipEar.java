package obvivo.geom;

import obvivo.line.LineLineIntersections;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PVector;

/**
 * Ear-clipping triangulator for a simple 2D polygon; call triangulate() once, then read triangles,
 * with edges holding each clipped diagonal as a first/third vertex pair.
 */
public class TriangulatorClipEar {
    public ArrayList<PVector> points;

    public ArrayList<PVector[]> triangles;
    public Object[] inputPts;
    public ArrayList<Object[]> edges=new ArrayList<Object[]>();
    ArrayList<PVector> calcPts=new ArrayList<PVector>();
    boolean succes= true;

    public  TriangulatorClipEar(){
    }
    /**
     * The input list is copied into points, inputPts and calcPts, while the PVector objects
     * themselves are shared with the caller.
     */
    public  TriangulatorClipEar(List<? extends PVector> cpoints){
        points=new ArrayList<PVector>();
        for (int i = 0; i < cpoints.size(); i++) {
            points.add(cpoints.get(i));
        }

        inputPts=new PVector[points.size()];
        for (int i = 0; i < points.size(); i++) {
            inputPts[i]=points.get(i);

        }

        // calcPts is the working polygon that clipEar shrinks by one vertex per successful call.
        calcPts=new ArrayList(points);
        triangles=new ArrayList<PVector[]>();
        edges=new ArrayList<Object[]>();
    }

    public  TriangulatorClipEar(PVector[] cpoints){
        points=new ArrayList<PVector>();
        inputPts=new PVector[cpoints.length];

        for (int i = 0; i < cpoints.length; i++) {
            PVector cP=cpoints[i];
            inputPts[i]=cP;
            points.add(cP);
        }
        triangles=new ArrayList<PVector[]>();
        calcPts=new ArrayList(points);
        triangles=new ArrayList<PVector[]>();
        edges=new ArrayList<Object[]>();
    }

    public ArrayList<PVector> calcPtsBackup=new ArrayList<>();
    public ArrayList<PVector> rest=new ArrayList<PVector>();

    /**
     * Clips one ear off the remaining polygon; sets calcPts to null if no ear is found.
     */
    public void clipEar(){
        // getArea gives the shoelace area, whose sign follows the winding; the list is reversed in
        // place so every ear test below sees the same orientation.
        float cArea=getArea(calcPts);
        //bring to clockwise orientation
        if(cArea<0){
            Collections.reverse(calcPts);
            cArea=-cArea;
        }
        ArrayList<PVector> newPoints;
        int secondIndex=0;
        int thirdIndex=0;


        // This stores a reference rather than a copy, so later in-place changes to calcPts also
        // show up in calcPtsBackup.
        calcPtsBackup=calcPts;
        for (int i = 0; i < calcPts.size(); i++) {
            PVector first= calcPts.get(i);
            secondIndex=(i+1)%calcPts.size();
            PVector second= calcPts.get(secondIndex);
            thirdIndex=(secondIndex+1)%calcPts.size();
            PVector third=calcPts.get(thirdIndex);


            //skip degenerate diagonals
            if(first.dist(third)<=0.01){
                continue;
            }
            //első sarok konvexitás ellenőrzése
            if(Line2D.relativeCCW(first.x,first.y,second.x,second.y,third.x,third.y)>0){
                continue;
            }
            //intersection check
            if(intersectWithLines(first, third, calcPts)){
                continue;
            }
            //if it fulfills the conditions clip the polygon

            newPoints=new ArrayList<PVector>();
            // The remaining polygon drops only the middle vertex, so a polygon of n vertices
            // becomes n-1.
            for (int j = 0; j <calcPts.size(); j++) {
                if(j==secondIndex){
                    continue;
                }
                newPoints.add(calcPts.get(j));
            }

            PVector[] triangle=new PVector[3];
            triangle[0]=first;
            triangle[1]=second;
            triangle[2]=third;
            //an ear must not contain any remaining vertex
            if(contains(newPoints,triangle)){
                continue;
                }

            Object[] newEdge=new Object[2];
            newEdge[0]=first;
            newEdge[1]=third;
            edges.add(newEdge);
            triangles.add(triangle);
            calcPts=newPoints;

            // Only one ear is clipped per call, and the scan restarts at index 0 on the next call.
            return;
        }
        //---- to debug
            System.out.println("cArea: "+cArea);
            System.out.println("calcPts.size(): "+calcPts.size());


        // A null calcPts means no vertex passed all the tests; triangulate treats this as failure.
        calcPts=null;
    }

    public void triangulate(){
        // Each clipEar call removes one vertex, so a polygon of n vertices yields n-3 clipped ears
        // plus the final triangle.
        while(calcPts!=null&&calcPts.size()>3){
            clipEar();
        }
        // This is reached with exactly three points, or with fewer if the input had fewer than
        // three; in that case get(i) throws.
        if(calcPts!=null){
            PVector[] triangle=new PVector[3];
            for (int i = 0; i <3 ; i++) {
                triangle[i]=calcPts.get(i);
            }
            triangles.add(triangle);
        }
        else {
            succes=false;
            System.out.println("triangulation failed");
        }
    }

    public static boolean contains(List<? extends PVector> points, PVector[] pts){
        for (int i = 0; i < points.size() ; i++) {
            PVector cPoint=points.get(i);
            //canot consider the triangle vertexes containment
            boolean c=contains(cPoint,pts);
            if(c){
                return true;
            }
        }

        return false;
    }
    /**
     * Even-odd ray test that counts the polygon edges lying above the point within its x span,
     * using a half-open [minX, maxX) range so a shared vertex is counted once.
     */
    public static boolean contains(PVector cP,PVector[] pts){

        float x=cP.x;
        float y=cP.y;
        //horizontális vonal x>=xMin, y<yMax
        int intersections=0;

        for (int i = 0; i < pts.length; i++) {
            PVector f=pts[i];

            //self-contained
            if(cP.x==f.x&&cP.y==f.y){
                return false;
            }

            PVector s=pts[(i+1)%pts.length];
            if(f.x>s.x){
                PVector temp=s;
                s=f;
                f=temp;
            }
            //horizontális vonal x>=f.x, y<sMax
            //jobbra eső ray metszése min x
            if(!(x >= f.x && x < s.x)){
                continue;
            }
            //also first condition: x>=f.x, can only be an intersection
            //teljesen az aktuális pont alatt van vagy teljesen fölötte
            if(y < f.y && y <s.y){
                intersections++;
            }
            //bennfoglalt szakasz, de egyik vég magasabb mint y, másik kisebb, vagy egyenlő
            else if(y < f.y || y < s.y) {
                //// MENNYIVEL VAN FÖLÖTTÜNK? magassági egyenlet f(x,y) x el legyen  arány, ended, dx, height süllyedő
                float dX=s.x-f.x;
                float dY=s.y-f.y;
                //f pont szerinit dY height, dx eltolay
                float cDX=x-f.x;
                //hol van alatta? ha alatta akkor
                float cY=(cDX/dX)*dY+f.y;
                if (cY > y) {
                    intersections++;
                }

            }
        }//vonalak száma

        if( intersections%2==1){
            return true;
        }
        return false;
    }//contains

    /**
     * Same even-odd test as above for a raw coordinate, without the vertex-equality shortcut.
     */
    public static boolean contains(float x, float y,Vector<? extends PVector> pts){
        int intersections = 0;
        for (int i = 0; i < pts.size(); i++) {
            PVector f=pts.get(i);
            PVector s=pts.get((i+1)%pts.size());
            if(f.x>s.x){
                PVector temp=s;
                s=f;
                f=temp;
            }
            //horizontális vonal x>=f.x, y<sMax
            //jobbra eső ray metszése min x
            if(!(x >= f.x && x < s.x)){
                continue;
            }
            //also first condition: x>=f.x, can only be an intersection
            //teljesen az aktuális pont alatt van vagy teljesen fölötte
            if(y < f.y && y <s.y){
                intersections++;
            }
            //bennfoglalt szakasz, de egyik vég magasabb mint y, másik kisebb, vagy egyenlő
            else if(y < f.y || y < s.y) {
                //// MENNYIVEL VAN FÖLÖTTÜNK? magassági egyenlet f(x,y) x el legyen  arány, ended, dx, height süllyedő
                float dX=s.x-f.x;
                float dY=s.y-f.y;
                //f pont szerinit dY height, dx eltolay
                float cDX=x-f.x;
                //hol van alatta? ha alatta akkor
                float cY=(cDX/dX)*dY+f.y;
                if (cY > y) {
                    intersections++;
                }

            }
        }


        if( intersections%2==1){
            return true;
        }
        return false;
    }//contains


    public boolean intersectWithLines(PVector startPoint,PVector endPoint, ArrayList<PVector> points){
        float a1X=startPoint.x;
        float a1Y=startPoint.y;
        float a2X=endPoint.x;
        float a2Y=endPoint.y;

        for (int i = 0; i < points.size(); i++) {
            PVector b1=points.get(i);
            PVector b2=points.get((i+1)%points.size());

            float b1X=b1.x;
            float b1Y=b1.y;
            PVector vb1=new PVector(b1X,b1Y);
            float b2X=b2.x;
            float b2Y=b2.y;
            PVector vb2=new PVector(b2X,b2Y);
            PVector v= LineLineIntersections.segmentSegmentIntersection(a1X,a1Y,a2X,a2Y,b1X,b1Y,b2X,b2Y);

            if(v==null){
                continue;
            }
            //mivel a végpontokon is metszi
            if(v.dist(vb1)>0.0001f&&v.dist(vb2)>0.001f){
                return true;
            }
        }
        return false;
    }

    /**
     * Shoelace sum (x1+x2)(y2-y1)/2. For example, (0,0),(1,0),(1,1) gives 0.5; reversing the order
     * flips the sign.
     */
    public static float getArea(ArrayList<PVector> points){

        float area=0;
        for (int i = 0; i <points.size() ; i++) {
            int j=i+1;
            if(j==points.size()){
                j=0;
            }
            PVector p1=points.get(i);
            PVector p2=points.get(j);
            area+=(p1.x+p2.x)*(p2.y-p1.y);
        }
        area=area/2;

        return area;

    }

    /**
     * Half of the 2D cross product: positive when third lies counter-clockwise of second as seen
     * from origin, in standard y-up axes.
     */
    public static float getArea(PVector origin,PVector second,PVector third){
        float dX1=second.x-origin.x;
        float dY1=second.y-origin.y;
        float dX2=third.x-origin.x;
        float dY2=third.y-origin.y;
        return 0.5f*(dX1*dY2-dX2*dY1);
    }
//-----------



    public void displayTriangles(PGraphics pg){
        pg.beginShape(PConstants.TRIANGLES);
        for (int i = 0; i < triangles.size(); i++) {
            PVector[] tri = triangles.get(i);
            for (int j = 0; j < tri.length; j++) {
                PVector pt=tri[j];
                pg.vertex(pt.x,pt.y);
            }
        }
        pg.endShape();
    }
    public ArrayList<PVector[]> getTriangles(){
        return triangles;
    }
}
