/*
 * Grows generations of random cubic curves and renders them as tubes under a PeasyCam orbit
 * camera. setup fills the first generation with three curves rising along z. Each addBezier call
 * then builds the next generation from the last one, so the calls must run in order. draw extrudes
 * every curve of every generation with a pentagonal elliptical profile that shrinks with the
 * generation index.
 */
package obvivo.bezier;

import java.util.ArrayList;

import peasy.PeasyCam;

import processing.core.PApplet;
import processing.core.PVector;

public class BezierApplet extends PApplet {

    ArrayList<BezierList> allBeziers = new ArrayList<BezierList>();
    peasy.PeasyCam cam;
    public void settings(){
        // The 3D renderer is needed for the z coordinates, the lights and the camera.
        size(800,600,"processing.opengl.PGraphics3D");
    }
    public void setup(){
        BezierList list = new BezierList();
        for (int i = 0; i < 3; i++) {
        Bezier bez = new Bezier();
            bez.addControlPoint(i * 100,0,0);
            bez.addControlPoint(random(-100,100),random(-100,100),100);
            bez.addControlPoint(random(-100,100),random(-100,100),200);
            bez.addControlPoint(random(-100,100),random(-100,100),300);
            list.beziers.add(bez);
        }
        allBeziers.add(list);
        addBezier(10);
        addBezier(20);
        addBezier(30);
        cam = new PeasyCam(this,600);
    }
    boolean doExport = true;

    /**
     * Each new curve starts and ends at random points on random curves of the previous generation,
     * and r1 and r2 may pick the same curve. The unit tangents at those points are scaled to
     * length 100 to form the inner handles, so the bridge leaves and enters along those curves.
     */
    public void addBezier(int n){
        // Read before listNew is appended, so this is the previous generation.
        BezierList list = allBeziers.get(allBeziers.size()-1);
        BezierList listNew = new BezierList();
        allBeziers.add(listNew);

        for (int i = 0; i < n; i++) {
            int r1 = (int) random(list.beziers.size());
            int r2 = (int) random(list.beziers.size());
            Bezier b1 = list.beziers.get(r1);
            float t1 = random(1);
            Bezier b2 = list.beziers.get(r2);
            float t2 = random(1);
            PVector p1 = b1.getPoint(t1);
            PVector tan1 = b1.getTangent(t1);
            PVector p2 = b2.getPoint(t2);
            PVector tan2 = b2.getTangent(t2);
            tan1.mult(100);
            tan2.mult(100);
            Bezier newB = new Bezier();
            newB.addControlPoint(p1);
            newB.addControlPoint(PVector.add(p1,tan1));
            newB.addControlPoint(PVector.add(p2,tan2));
            newB.addControlPoint(p2);
            listNew.beziers.add(newB);
        }
    }

    public void draw() {
        background(0);

        lights();
        noStroke();

        for (int i = 0; i < allBeziers.size(); i++) {
        BezierList list = allBeziers.get(i);
        // Radius (8 - 2i) * 2 gives 16, 12, 8 and 4 for generations 0 to 3, and five segments make
        // a pentagonal cross-section.
        ArrayList<PVector> profile = getProfile((8 -i * 2) * 2 ,5);
        for (int j = 0; j < list.beziers.size(); j++) {
            Bezier bez = list.beziers.get(j);
            bez.displayExtrudeUp(g,profile,80,false,new PVector(0,1,0));
        }
    }

    }

    class BezierList{
        int gen;
        ArrayList<Bezier> beziers = new  ArrayList<Bezier>();
    }


    public ArrayList<PVector> getProfile(float radius, int nSegments){
        ArrayList<PVector> points = new ArrayList<PVector>();

        float dAngle = (PI * 2) / nSegments;

        for (int i = 0; i < nSegments; i++) {
            float angle = dAngle * i;
            // x is scaled by twice the radius and y by the radius alone, giving an outline twice
            // as wide as it is tall in the local xy plane, which the extrusion frames set
            // perpendicular to the curve.
            float x = cos(angle) * radius * 2;
            float y = sin(angle) * radius * 1;
            points.add(new PVector(x,y,0));
        }
        return points;
    }



}
