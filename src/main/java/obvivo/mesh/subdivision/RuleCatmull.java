/*
 * Supplies Catmull-Clark style positions for the three kinds of new points a split rule needs: one
 * per face, one per edge and one per original node. Each point can be pushed along its element's
 * normal by an extrude value times a per-kind factor. Node points read the face points already
 * stored in faceNodes by face id, so those must exist first. Edge points use the adjacent faces'
 * average centers instead. A NaN normal skips the push; for nodes and edges a console message is
 * also printed.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.util.ArrayList;

import processing.core.PVector;

public class RuleCatmull extends RuleSplit{

  public Node getNodePt(Node n) {
    
    // Face point
    ArrayList<Face> nbFaces= n.getFaces();    
    PVector sumFaces = new PVector();
    for(int i = 0; i < nbFaces.size(); i++) {
      Face face = nbFaces.get(i);
      sumFaces.add(faceNodes[face.id]);
    }
    // Average of the neighbouring face points; a node without faces would divide by zero here.
    sumFaces.div(nbFaces.size());
    
    //Edge centers
    PVector sumEdges = new PVector();
    for(int i = 0; i < n.getNumEdges(); i++) {
      Edge edge = n.getEdge(i);
      sumEdges.add(edge.getCenter());
    }

    // Averages the edge centers and doubles them, giving the 2R term.
    sumEdges.mult(2f / n.getNumEdges());
    
    //Start point
    PVector sumPos = new PVector(n.x, n.y, n.z);
    // Weights the old position by valence minus 3, so a valence-4 node gives (F + 2R + P) / 4
    // after the division.
    sumPos.mult(n.getNumEdges() - 3);
    
    PVector newPos = new PVector();
    newPos.add(sumFaces);
    newPos.add(sumEdges);
    newPos.add(sumPos);
    newPos.div(n.getNumEdges());    
    
    PVector normal = n.getNormal();
    if(Float.isNaN(normal.x)) {
      System.out.println("normal");
      System.out.println("n faces: " + n.getFaces().size());
    } else {
      // The push is taken along the node normal, scaled by the node's extrude value and
      // extrudeFactorNode.
      normal.mult(getNodeExtrude(n) * extrudeFactorNode);
      newPos.add(normal);
    }    
    Node node = new Node(newPos);
    // The comment is carried over so the new node keeps the original's tag.
    node.comment = n.comment;
    return node;
  }
 
  public Node getFacePt(Face face) {
    PVector center = face.getCenterAverage();
    Node node = new Node(center);
    PVector normal = face.getNormal();
    if(!Float.isNaN(normal.x)) {
      normal.mult(getFaceExtrude(face) * extrudeFactorFace);
      node.add(normal);
    }    
    return node;
  }
  
  public Node getEdgePt(Edge edge) {
    
    PVector vSum = new PVector();
    vSum.add(edge.n1);
    vSum.add(edge.n2);
    
    int nFace = 0;
    Face face = edge.f1;
    if(face != null) {
      nFace++;
      vSum.add(face.getCenterAverage());
    }
    face = edge.f2;
    if(face != null) {
      nFace++;
      vSum.add(face.getCenterAverage());
    }
    // Averages the two ends with one or two face centers; a boundary edge with one face divides by
    // 3, and an inner edge divides by 4.
    vSum.div(2f + nFace);
    
    PVector normal = edge.getNormal();    
    if(Float.isNaN(normal.x)) {
      System.out.println("edge normal");
    } else {
      normal.mult(getEdgeExtrude(edge) * extrudeFactorEdge);
      vSum.add(normal);
    }    
    return new Node(vSum);
  }
}
