/*
 * Does the same sampling as a grid lookup, but reads the grid from a flat row-major array of
 * 0..255 values. Each face's average center picks a cell, and the sample is remapped onto
 * target1..target2. Node values average the surrounding faces, and edge values average one or two
 * adjacent faces.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

public class MeshFunctionMap extends MeshFunction{

  public float[] mask;
  public int nX;
  public int nY;
  public float target1 = 0;
  public float target2 = 0;
  public Box bounds;
  PApplet pApplet;
  
  public float getFaceValue(Face face) {
    PVector center = face.getCenterAverage();
    int x = (int) PApplet.map(center.x, bounds.x1, bounds.x2, 0, nX);
    int y = (int) PApplet.map(center.y, bounds.y1, bounds.y2, 0, nY);
    // Row-major index: with nX 4, the cell at column 1, row 2 is entry 2*4+1 = 9.
    int index = y * nX + x;
    float b = mask[index];    
    return PApplet.map(b, 0, 255, target1, target2);
  } 
  
  /**
   * Sets the array and both dimensions together, since the index arithmetic relies on nX matching
   * the array's row width.
   */
  public void setMask(float[] maskIn, int nX, int nY) {
    this.nX = nX;
    this.nY = nY;
    mask = maskIn;
  }

  public float getNodeValue(Node node) {
    ArrayList<Face> faces = node.getFaces();
    float sum = 0;
    for(int i = 0; i < faces.size(); i++) {
      sum += getFaceValue(faces.get(i));
    }
    // A node with no faces yields NaN from 0/0.
    return sum / faces.size();
  } 
  
  public float getEdgeValue(Edge edge) {
    float sum = 0;
    if(edge.f1 != null) {
      sum += getFaceValue(edge.f1);
    }
    if(edge.f2 != null) {
      sum += getFaceValue(edge.f2);
      // Two faces are averaged; a single face is returned unchanged, and no faces gives 0.
      return sum / 2;
    }
    return sum;
  }  
}
