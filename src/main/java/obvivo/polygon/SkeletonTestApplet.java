/*
 * A Processing sketch showing two polygons side by side. Each frame, the left one has vertex 4
 * placed at the mouse, is fully shrunk and has its skeleton faces filled. The right one is set up
 * once and advances one step per 's' key.
 */
package obvivo.polygon;

import obvivo.hEdge.HEFace;
import obvivo.hEdge.HEdge;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

public class SkeletonTestApplet extends PApplet {
	ArrayList<PVector> poly = new ArrayList<PVector>();
	ArrayList<PVector> poly2 = new ArrayList<PVector>();
	SkeletonMaker maker = new SkeletonMaker();
	SkeletonMaker maker2 = new SkeletonMaker();
	public static void main(String... args){
		SkeletonTestApplet applet = new SkeletonTestApplet();
		PApplet.runSketch(new String[] { "SkeletonTestApplet " }, applet);
	}
	public void settings(){
		size(1200, 600, P3D);
	}
	public void setup(){
		poly.add(new PVector(0,0));
		poly.add(new PVector(200, 0));
		poly.add(new PVector(200,200));
		poly.add(new PVector(400, 100));
		poly.add(new PVector(300, 300));
		poly.add(new PVector(100, 400));
		
		poly.add(new PVector(100, 600));
		poly.add(new PVector(0,600));
		poly2.add(new PVector(0,0));
		poly2.add(new PVector(200, 0));
		poly2.add(new PVector(200,200));
		poly2.add(new PVector(600, 200));
		poly2.add(new PVector(600, 400));
		poly2.add(new PVector(0, 400));
		maker = new SkeletonMaker();
		maker.initShrink(poly);
		maker2.initShrink(poly2);
	}
	public void draw(){
		background(255);
		// Mouse coordinates are not adjusted for the translate(30, 30) that follows, so the vertex
		// appears 30 pixels right of and below the cursor.
		poly.get(4).set(mouseX, mouseY);
		
		translate(30, 30);
		maker = new SkeletonMaker();
		maker.shrinkAll(poly);
		ArrayList<HEFace> faces = maker.skeletonFaces;
		// Reseeding every frame repeats the colour sequence, so faces keep their colours while the
		// face order is unchanged.
		randomSeed(10000);
		for (int i=0;i<faces.size();i++){
			HEFace f = faces.get(i);
			if (f.getArea2D() > 0){
				fill(random(255),random(255),random(255));
				f.display2D(g);
			}
		}
		// draw all
		for (int i=0;i<maker.alledges.size();i++){
			HEdge e = maker.alledges.get(i);
			stroke(255, 255, 0);
			// Red marks a half-edge whose next is its own twin, a dead end in the graph.
			if (e.getNext() == e.getSym()){
				stroke(255, 0, 0);
			}
			rect(e.x1(), e.y1(), 5, 5);
			rect(e.x2(), e.y2(), 5, 5);
			e.display(g);
		}
		scale(1);
		noFill();
		stroke(0);
		rectMode(CENTER);
		drawPoly(poly);
		drawMaker(maker);
		
		
		// Adds to the earlier translate, so the right polygon is drawn 530 pixels from the left
		// edge.
		translate(500,0);
		stroke(0);
		drawPoly(poly2);
		drawMaker(maker2);
		stroke(0,255,0);
	}
	public void drawPoly(ArrayList<PVector> poly){
		beginShape();
		for (int i=0;i<poly.size();i++){
			PVector v = poly.get(i);
			vertex(v.x, v.y);
		}
		endShape(CLOSE);
	}
	/**
	 * Draws skeleton segments in cyan and the current wavefront faces in blue.
	 */
	public void drawMaker(SkeletonMaker maker){
		stroke(0,255,255);
		for (int i=0;i<maker.skeleton.size();i++){
			HEdge e = maker.skeleton.get(i);
			line(e.x1(), e.y1(),e.x2(), e.y2());
		
		}
		noFill();
		stroke(0,0,255);
		for (int i=0;i<maker.faces.size();i++){
			maker.faces.get(i).display2D(g);
		}
	}
	public void keyPressed(){
		if (key == 's'){
			// Steps maker2, the right-hand polygon; maker is rebuilt by draw every frame.
			maker2.shrinkStep();
		}	
	}
}
