package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.List;

import processing.core.PVector;

/**
 * Vertex welding functions
*/
public class MeshVertexWeld{

  /**
   * The search is a linear scan over collected nodes, so the cost is O(n²). A node is matched to
   * the first collected node closer than tol.
   */
  public static void weldVertices(Mesh mesh, float tol){
    //collect all nodes, weld any doublets
    ArrayList<Node> newNodes = new ArrayList<Node>();
    
    for(int i=0; i<mesh.faces.size(); i++){
      Face f = mesh.faces.get(i);
      for(int j=0; j<f.getNumPoints(); j++){
        Node m = f.getPoint(j);
        //index of this node in created nodes list
        int index = indexOf(m, newNodes, tol);
        //if not found, add new one
        if(index>=0){
          f.setPoint(j, newNodes.get(index));
        }else{
          newNodes.add(m);
        }
      }
    }
    
    // This rebuilds the node list from the edges before the edge endpoints have been welded.
    mesh.collectNodesFromEdges();
    
    for(int i=0; i<mesh.edges.size(); i++){
      Edge e = mesh.edges.get(i);
      
      //test *all* nodes for proximity
      Node m = e.n1;
      int index = indexOf(m, newNodes, tol);
      //if not found, add new one
      if(index>=0){
        e.n1 = newNodes.get(index);
      }else{
        newNodes.add(m);
      }
      m = e.n2;
      index = indexOf(m, newNodes, tol);
      //if not found, add new one
      if(index>=0){
        e.n2 = newNodes.get(index);
      }else{
        newNodes.add(m);
      }
    }
    
    //reinitialize: the face nodes, then the edge nodes on no face
    mesh.collectNodesFromFaces();
    for(Edge e : mesh.edges) for(Node n : new Node[]{e.n1, e.n2}) if(!mesh.points.contains(n)) mesh.addNode(n);
  } 
  
  /**
   * Index of point, with some tolerance, on the list of points. Returns -1 if not found.
  */
  public static int indexOf(PVector p, List<? extends Node> nodes, float tol){
    for(int i=0; i<nodes.size(); i++){
      Node node = nodes.get(i);
      if(node.dist(p)<tol) return i;
    }
    return -1;
  }
  
  
  /**********     BASIC GEOMETRY MANAGEMENT ***********/
  
  public static void removeUnusedAndDuplicates(Mesh mesh){
    for(Node n : mesh.points){
      n.id=-1;
    }
    ArrayList<Node> newNodes = new ArrayList<Node>();
    for(Face f : mesh.faces){
      for(Node n : f.points){
        if(n.id==-1){
          n.id = newNodes.size();
          newNodes.add(n);
        }
      }
    }
    mesh.points = newNodes;
  }

}
