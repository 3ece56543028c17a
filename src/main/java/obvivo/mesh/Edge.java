/*
 * Mesh edge joining two nodes, with up to two adjacent faces. f1 belongs to n1 and f2 to n2, so
 * setFace and getFace pick the slot by the endpoint passed in. Constructors do not register the
 * edge; attach adds it to both endpoint nodes. Coordinates are read live from the nodes, so moving
 * a node moves the edge.
 */
package obvivo.mesh;

import obvivo.abstracts.AbstractLine;
import obvivo.abstracts.AbstractShape;
import obvivo.geom.Geom;
import obvivo.interfaces.IsShape;
import obvivo.line.LinePointDistance;

import java.util.Vector;

import processing.core.PVector;

public class Edge extends AbstractLine implements IsShape {

  public int id;
  public Node n1, n2;
  public Face f1, f2;
  public boolean checked;
  public short comment;
  public boolean fix;
  public Object data; // data what you want

  public Edge() {

  }
  
  public Edge(Node _n1, Node _n2) {
    n1 = _n1;
    n2 = _n2;
  }

  public Edge(float _x1, float _y1, float _z1, float _x2, float _y2, float _z2) {
    this(new Node(_x1, _y1, _z1), new Node(_x2, _y2, _z2));
  }

  public void attach() {
    n1.addEdge(this);
    n2.addEdge(this);
  }
  /**
   * Nodes are compared by reference, not by coordinates; a node that is neither endpoint gives
   * null.
   */
  public Node getOtherNode(Node n) {
    if (n1 == n) {
      return n2;
    } else if (n2 == n) {
      return n1;
    }

    return null;
  }

  /**
   * A node that is not an endpoint leaves both face slots unchanged and only prints a message.
   */
  public void setFace(Node n, Face f) {

    if (n1 == n) {
      f1 = f;
    } else if (n2 == n) {
      f2 = f;
    } else {
      System.out.println("no node");
    }

  }
  public Face getOtherFace(Face f) {

    if (f == f1) {

      return f2;
    } else if (f == f2) {
      return f1;
    }

    return null;
  }
  /**
   * get Face for Node
   * @param n node
   * @return Face next to node
   */
  public Face getFace(Node n) {

    if (n1 == n) {
      return f1;
    } else if (n2 == n) {
      return f2;
    } else {
      return null;
    }

  }

  public PVector getNormal() {

    // Collects normals only from faces that exist, so an edge with one face takes that face's
    // direction.
    Vector<PVector> normals = new Vector<PVector>();

    if (f1 != null) {

      normals.add(f1.getNormal());
    }

    if (f2 != null) {

      normals.add(f2.getNormal());

    }

    if (normals.size() == 0) {

      System.out.println("no Faces on Edge");
    }

    PVector normal = new PVector();

    for (int j = 0; j < normals.size(); j++) {
      PVector n = normals.get(j);
      normal.add(n);

    }

    // When the sum is non-zero the result has unit length; e.g. face normals (0,0,1) and (1,0,0)
    // sum to (1,0,1), about (0.707,0,0.707) after normalizing.
    normal.normalize();
    
    if(Float.isNaN(normal.x)){
      System.out.println("edge has to faces that have sum 0");
      for (int j = 0; j < normals.size(); j++) {
        PVector n = normals.get(j);
      System.out.println(n);
      }
      
      
    }

    return normal;
  }
public float x1() {

    return n1.x;
  }
  public float y1() {

    return n1.y;
  }
  public float z1() {

    return n1.z;
  }
  public float x2() {

    return n2.x;
  }
  public float y2() {

    return n2.y;
  }
  public float z2() {

    return n2.z;
  }
  
  
  /**
   * Squared length of the vector (dX, dY, dZ); e.g. (3,4,0) gives 25.
   */
  public float c2(){
    return Geom.dot(dX(),dY(),dZ(),dX(),dY(),dZ());
    
  }

  /**
   * Only indices 0 and 1 return endpoints; other indices give null rather than wrapping.
   */
  public Node getPoint(int i) {

    if (i == 0) {
      return n1;
    } else if (i == 1) {
      return n2;
    }

    return null;
  }

/**
 * The new edge has null nodes, so n1 and n2 must be assigned before its coordinates are read.
 */
public AbstractShape fabricate() {
	return new Edge();
}
public PVector fabricatePoint(float x,float y,float z) {
	return new Node(x,y, z);
}

/**
 * Moves the existing node in place, so every face or edge holding that same Node object sees the
 * change. Null endpoints and other indices are ignored.
 */
public void setPoint(int i, float x,float y, float z) {
	
	if(i==0&&n1!=null)n1.set(x, y, z);
	if(i==1&&n2!=null)n2.set(x, y, z);
	
}


public float dist(float x,float y,float z){
	
	return LinePointDistance.distToSeg(x1(), y1(), z1(), x2(), y2(), z2(), x, y, z);

	
}

/**
 * True when at least one face slot is empty.
 */
public boolean isNaked(){
	
	if ( f1 == null || f2 == null){
		
		return true;

	}
	
	return false;
	
}




}
