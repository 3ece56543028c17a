/*
 * Builds primitive meshes: flat quads, boxes (axis-aligned or turned along a segment), cylinders,
 * cones, double cones and icosahedra. Quads and boxes add points and join them by index. The round
 * shapes share ring nodes, made by getRingXY, between the side quads and the cap triangles, then
 * call collectNodesFromFaces to gather the points.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PConstants;
import processing.core.PMatrix3D;
import processing.core.PVector;

public class MeshFactory {
	
	/**
	 * The corners go (x1,y1), (x2,y1), (x2,y2), (x1,y2), so whether the quad winds clockwise or
	 * counterclockwise depends on the signs of x2-x1 and y2-y1.
	 */
	static public Mesh fabricateQuad(float x1, float y1, float x2, float y2, float z){
		Mesh mesh = new Mesh();
		mesh.addPoint(x1, y1, z);
		mesh.addPoint(x2, y1, z);
		mesh.addPoint(x2, y2, z);
		mesh.addPoint(x1, y2, z);
		mesh.addFace(0, 1, 2, 3);
		return mesh;
	}

	static public Mesh fabricateBox(float dX, float dY, float dZ){
		// Centers the box on the origin; for example, sizes 2, 4 and 6 give a box spanning -1..1,
		// -2..2 and -3..3.
		return fabricateBox(-dX /2f, -dY /2f, -dZ /2f, dX /2f, dY /2f, dZ /2f);
	}
	
	static public Mesh fabricateBox(Box b){
		return fabricateBox(b.x1, b.y1, b.z1, b.x2, b.y2, b.z2);
	}
	
	/**
	 * Points 0-3 form the z1 layer and points 4-7 form the z2 layer, in the same corner order.
	 * With x1<x2, y1<y2 and z1<z2, every face winds counterclockwise when seen from outside: the
	 * bottom is listed reversed (3,2,1,0), so its normal points to -z, while the top points to +z.
	 */
	static public Mesh fabricateBox(float x1, float y1, float z1, float x2, float y2, float z2){
		Mesh mesh = new Mesh();
		mesh.addPoint(x1, y1, z1);
		mesh.addPoint(x2, y1, z1);
		mesh.addPoint(x2, y2, z1);
		mesh.addPoint(x1, y2, z1);
		
		mesh.addPoint(x1, y1, z2);
		mesh.addPoint(x2, y1, z2);
		mesh.addPoint(x2, y2, z2);
		mesh.addPoint(x1, y2, z2);
		
		mesh.addFace(3, 2, 1, 0);
		mesh.addFace(0, 1, 5, 4);
		mesh.addFace(1, 2, 6, 5);
		mesh.addFace(2, 3, 7, 6);
		mesh.addFace(3, 0, 4, 7);
		mesh.addFace(4, 5, 6, 7);
		
		return mesh;
	}
	
	/**
	 * The box is built centered, with its length d along local x and dU, dV across.
	 * rotateY(-angle2) tilts x up by the elevation, rotateZ(angle1) turns it to the heading, and
	 * the translate moves it to the midpoint. For example, (0,0,0)-(0,0,2) gives angle1 0 and
	 * angle2 π/2, so the box runs along z and is centered at (0,0,1).
	 */
	static public Mesh fabricateRotatedBoxByLine(float x1, float y1, float z1, float x2, float y2, float z2, float dU, float dV){
		float dX = x2 - x1;
		float dY = y2 - y1;
		float dZ = z2 - z1;
		float d = (float)Math.sqrt((dX*dX) + (dY*dY) + (dZ*dZ));
		
		Mesh box = MeshFactory.fabricateBox(d, dU, dV);
		float angle1 = (float)Math.atan2(dY, dX);
		float dXY = (float)Math.sqrt((dX*dX) + (dY*dY));
		float angle2 = (float)Math.atan2(dZ, dXY);
		PMatrix3D pm1 = new PMatrix3D();
		pm1.translate((dX /2f) + x1, (dY /2f) + y1, (dZ /2f) + z1);
		pm1.rotateZ(angle1);
		pm1.rotateY(-angle2);
		box.transform(pm1);
		
		return box;
		
	}
	
	/**
	 * Angles here come from a-b, which is opposite to the float overload. The box is symmetric
	 * about its center, so it still spans the segment from a to b.
	 */
	static public Mesh fabricateRotatedBoxByLine(PVector a, PVector b, float dU, float dV){
		
		PVector center = PVector.add(a, b);
		center.mult(0.5f);
		float d = a.dist(b);
		
		Mesh box = MeshFactory.fabricateBox(d, dU, dV);
		float dX = a.x - b.x;
		float dY = a.y - b.y;
		float dZ = a.z - b.z;
		
		float angle1 = (float)Math.atan2(dY, dX);
		float dXY = (float)Math.sqrt((dX*dX) + (dY*dY));
		float angle2 = (float)Math.atan2(dZ, dXY);
		PMatrix3D pm1 = new PMatrix3D();
		pm1.translate(center.x, center.y, center.z);
		pm1.rotateZ(angle1);
		pm1.rotateY(-angle2);
		box.transform(pm1);
		
		return box;
	}
	
	/**
	 * Places nSegments nodes counterclockwise from +x at steps of 2π/nSegments. For example, with
	 * 4 segments and radius 1 the offsets are (1,0), (0,1), (-1,0), (0,-1). A count of 0 gives an
	 * empty ring.
	 */
	static public ArrayList<Node> getRingXY(float cx, float cy, float cz, float radius, int nSegments){
		
		ArrayList<Node> ring = new ArrayList<Node>();
		float dAngle = PConstants.TWO_PI / nSegments;
		for(int i=0; i<nSegments; i++){
			float angle = dAngle * i;
			ring.add(new Node(cx + (float)Math.cos(angle) * radius, cy + (float)Math.sin(angle)*radius, cz));
		}
		return ring;
	}
	
	static public Mesh fabricateCylinderXY(float cx, float cy, float z1, float z2, float radius, int nSegments){
    	Mesh mesh = new Mesh();
    	
    	ArrayList<Node> ring1 = getRingXY(cx, cy, z1, radius, nSegments);
    	ArrayList<Node> ring2 = getRingXY(cx, cy, z2, radius, nSegments);
    	
    	//add rectangle mantle
    	for(int i=0; i<ring1.size(); i++){
    		Node n1 = ring1.get(i);
    		// The modulo closes the loop, so the last quad joins node n-1 back to node 0.
    		Node n2 = ring1.get((i+1) % ring1.size());
    		Node n3 = ring2.get((i+1) % ring2.size());
    		Node n4 = ring2.get(i);
    		mesh.addFace(n1, n2, n3, n4);
    	}
    	
    	//add ring 1
    	Node center1 = new Node(cx, cy, z1);
    	for(int i=0; i<ring1.size(); i++){
    		Node n1 = ring1.get(i);
    		Node n2 = ring1.get((i+1) % ring1.size());
    		// The bottom fan lists n2 before n1 while the top fan lists n1, n2, so the two caps
    		// wind in opposite directions.
    		mesh.addFace(center1, n2, n1);
    	}
    	
    	//add ring 2
    	Node center2 = new Node(cx, cy, z2);
    	for(int i=0; i<ring2.size(); i++){
    		Node n1 = ring2.get(i);
    		Node n2 = ring2.get((i+1) % ring2.size());
    		mesh.addFace(n1, n2, center2);
    	}
    	
    	mesh.collectNodesFromFaces();
    	
    	return mesh;
    }
	
	/**
	 * Uses the same layout as the cylinder, with separate radii per ring. A radius of 0 puts all
	 * nodes of that ring on its center, which gives zero-area faces.
	 */
	static public Mesh fabricateCone(float cx, float cy, float z1, float z2, float radius1, float radius2, int nSegments){
    	Mesh mesh = new Mesh();
    	
    	ArrayList<Node> ring1 = getRingXY(cx, cy, z1, radius1, nSegments);
    	ArrayList<Node> ring2 = getRingXY(cx, cy, z2, radius2, nSegments);
    	
    	//add mantle
    	for(int i=0; i<ring1.size(); i++){
    		Node n1 = ring1.get(i);
    		Node n2 = ring1.get((i+1) % ring1.size());
    		Node n3 = ring2.get((i+1) % ring2.size());
    		Node n4 = ring2.get(i);
    		mesh.addFace(n1, n2, n3, n4);
    	}
    	
    	//add ring 1
    	Node center1 = new Node(cx, cy, z1);
    	for(int i=0; i<ring1.size(); i++){
    		Node n1 = ring1.get(i);
    		Node n2 = ring1.get((i+1) % ring1.size());
    		mesh.addFace(center1, n2, n1);
    	}
    	
    	//add ring 2
    	Node center2 = new Node(cx, cy, z2);
    	for(int i=0; i<ring2.size(); i++){
    		Node n1 = ring2.get(i);
    		Node n2 = ring2.get((i+1) % ring2.size());
    		mesh.addFace(n1, n2, center2);
    	}
    	mesh.collectNodesFromFaces();
    	
    	return mesh;
    }
	
	//Normalized icosahedron
	public static Mesh fabricateIcosahedron(float cx, float cy, float cz, float radius){
		
	    // a² + b² ≈ 0.276393 + 0.723607 = 1, so each vertex starts on the unit sphere before it is
	    // scaled.
	    float a = 0.525731f;
	    float b = 0.850651f;
	    
		Node vertices[] = new Node[]{
	    		new Node(0,-a,b),
	    	    new Node(b,0,a),
	    	    new Node(b,0,-a),
	    	    new Node(-b,0,-a),
	    	    new Node(-b,0,a),
	    	    new Node(-a,b,0),
	    	    new Node(a,b,0),    
	    	    new Node(a,-b,0),   
	    	    new Node(-a,-b,0),
	    	    new Node(0,-a,-b),
	    	    new Node(0,a,-b),
	    	    new Node(0,a,b)
	    };
	    
	    
	    // Scaling comes before the shift, so the radius is applied around the origin and not
	    // around the center.
	    for(Node n : vertices){
	    	n.mult(radius);
	    	n.add(cx, cy, cz);
	    }
	    
	    // Twenty index triples, each naming vertices; neighbouring faces reuse the same Node
	    // objects.
	    int[] indices = new int[] {
	    		1,2,6,
	            1,7,2,
	            3,4,5,
	            4,3,8,
	            6,5,11,
	            5,6,10,
	            9,10,2,
	            10,9,3,
	            7,8,9,
	            8,7,0,    
	            11,0,1,
	            0,11,4,
	            6,2,10,
	            1,6,11,
	            3,5,10,
	            5,4,11,
	            2,7,9,
	            7,1,0,
	            3,9,8,
	            4,8,0
	        };
	    
	    
	    Mesh mesh = new Mesh();
	    for(int i=0; i<indices.length; i+=3){
	    	Face f = new Face(vertices[ indices[i] ], vertices[ indices[i+1]], vertices[ indices[i+2] ]);
	    	mesh.addFace(f);
	    }
	    mesh.collectNodesFromFaces();
 	    
	    return mesh;

	}
	
	
	public static Mesh fabricateDoubleCone(float cx, float cy, float z1, float z2, float radiusOut, float radiusIn, int nSegments){
    	Mesh mesh = new Mesh();
    	ArrayList<Node> ring1 = getRingXY(cx, cy, z1, radiusOut, nSegments);
    	// The middle ring lies halfway between z1 and z2; for example, z1=0 and z2=10 put it at
    	// z=5.
    	ArrayList<Node> ring2 = getRingXY(cx, cy, (z1+z2)/2f, radiusIn, nSegments);
    	ArrayList<Node> ring3 = getRingXY(cx, cy, z2, radiusOut, nSegments);
    	
    	//add mantle between ring 1 and ring 2
    	for(int i=0; i<ring1.size(); i++){
    		Node n1 = ring1.get(i);
    		Node n2 = ring1.get((i+1) % ring1.size());
    		Node n3 = ring2.get((i+1) % ring2.size());
    		Node n4 = ring2.get(i);
    		mesh.addFace(n1, n2, n3, n4);
    	}
    	
    	//add mantle between ring 2 and ring 3
    	for(int i=0; i<ring2.size(); i++){
    		Node n1 = ring2.get(i);
    		// All three rings hold nSegments nodes, so the modulo by any ring's size wraps the
    		// same way.
    		Node n2 = ring2.get((i+1) % ring1.size());
    		Node n3 = ring3.get((i+1) % ring3.size());
    		Node n4 = ring3.get(i);
    		mesh.addFace(n1, n2, n3, n4);
    	}
    	
    	//add ring 1
    	Node center1 = new Node(cx, cy, z1);
    	for(int i=0; i<ring1.size(); i++){
    		Node n1 = ring1.get(i);
    		Node n2 = ring1.get((i+1) % ring1.size());
    		mesh.addFace(center1, n2, n1);
    	}
    	
    	//add ring 3
    	Node center2 = new Node(cx, cy, z2);
    	for(int i=0; i<ring3.size(); i++){
    		Node n1 = ring3.get(i);
    		Node n2 = ring3.get((i+1) % ring2.size());
    		mesh.addFace(n1, n2, center2);
    	}
    	mesh.collectNodesFromFaces();
    	return mesh;
	}
	
}
