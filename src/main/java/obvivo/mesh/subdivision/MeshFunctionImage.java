/*
 * Samples a two-dimensional grid of 0..255 values at each face's average center and remaps the
 * sample onto target1..target2. Node values average the faces around the node, and edge values
 * average the one or two adjacent faces.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

public class MeshFunctionImage extends MeshFunction{

  public float[][] mask;
  public int nX;
  public int nY;
  public float target1 = 0;
  public float target2 = 0;
  public Box bounds;
  PApplet pApplet;
  
  public float getFaceValue(Face face) {
    PVector center = face.getCenterAverage();
    // The cast truncates toward zero: with bounds 0..10 and nX 5, a center x of 3.7 maps to 1.85
    // and so reads column 1. A center at bounds.x2 would reach column nX, one past the end.
    int x = (int) PApplet.map(center.x, bounds.x1, bounds.x2, 0, nX);
    int y = (int) PApplet.map(center.y, bounds.y1, bounds.y2, 0, nY);
    float b = mask[x][y];    
    return PApplet.map(b, 0, 255, target1, target2);
  } 
  
  public float getNodeValue(Node node) {
    ArrayList<Face> faces = node.getFaces();
    float sum = 0;
    for(int i = 0; i < faces.size(); i++) {
      sum += getFaceValue(faces.get(i));
    }
    // A node with no faces divides 0 by 0 and yields NaN.
    return sum / faces.size();
  } 
  
  public float getEdgeValue(Edge edge) {
    float sum = 0;
    if(edge.f1 != null) {
      sum += getFaceValue(edge.f1);
    }
    if(edge.f2 != null) {
      sum += getFaceValue(edge.f2);
      // With two faces the average is returned; with one, its value alone; with none, 0.
      return sum / 2;
    }
    return sum;
  } 
  
}
