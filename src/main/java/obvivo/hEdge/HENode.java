package obvivo.hEdge;

import java.util.ArrayList;
import java.util.Vector;

import processing.core.PVector;

/**
 * A node of a half-edge graph. hEdges holds its outgoing half-edges (org == this). Nodes are told
 * apart by reference: PVector.equals compares coordinates, and two nodes may share a point.
 */
public class HENode extends PVector
{
  /**
   * HEdge.linkNode keeps this list sorted by angle and derives next/prev from that order; an edge
   * added without attach gets no links.
   */
  public ArrayList<HEdge> hEdges=new ArrayList<HEdge>();
  public boolean checked;
  public int id;

  public HENode(float x,float y)
  {
    super(x,y);
  }

  public HENode(float x,float y,float z)
  {
    super(x,y,z);
  }

  /**
   * The coordinates are copied, so moving v later does not move the node.
   */
  public HENode(PVector v)
  {
    super(v.x,v.y,v.z);
  }

  /**
   * The destinations of the outgoing half-edges, in list order.
   */
  public Vector<HENode> getNbs()
  {
    Vector<HENode> nbs=new Vector<HENode>();
    for(int i=0;i<hEdges.size();i++)
    {
      nbs.add(hEdges.get(i).getDest());
    }
    return nbs;
  }

  public boolean isNb(HENode n)
  {
    return getHEdge(n)!=null;
  }

  public int getNHEdges()
  {
    return hEdges.size();
  }

  /**
   * The first outgoing half-edge, or null when the node has none.
   */
  public HEdge getHEdge()
  {
    if(hEdges.size()==0)
      return null;
    return hEdges.get(0);
  }

  /**
   * The outgoing half-edge that ends at n (matched by reference), or null.
   */
  public HEdge getHEdge(HENode n)
  {
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      // Reference test: a different node at the same point does not match.
      if(hE.getDest()==n)
        return hE;
    }
    return null;
  }
}
