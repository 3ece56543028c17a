package obvivo.hEdge;

import obvivo.interfaces.HasArea;
import obvivo.polygon.PolygonFunctions;

import java.util.ArrayList;

import processing.core.PGraphics;

/**
 * A face of a half-edge graph: the cycle reached by walking next from hEdge.
 */
public class HEFace implements HasArea
{
  public HEdge hEdge;

  public HEFace()
  {
  }

  /**
   * Makes h the face's start edge and sets this face on every half-edge of h's next-cycle.
   */
  public void attach(HEdge h)
  {
    // The cycle comes from h's next links, so they must already be set, as HEdge.attach does.
    hEdge=h;
    h.setFaceToAll(this);
  }

  /**
   * Clears the face link on the cycle; hEdge itself is kept.
   */
  public void detach()
  {
    if(hEdge!=null)
      hEdge.setFaceToAll(null);
  }

  public HEdge getHEdge()
  {
    return hEdge;
  }

  /**
   * The origin of each half-edge on the cycle, starting at hEdge. A node that the cycle passes
   * twice is listed twice.
   */
  public ArrayList<HENode> getFaceNodes()
  {
    ArrayList<HENode> nodes=new ArrayList<HENode>();
    HEdge hE=hEdge;
    // hEdge must not be null. An open chain ends at a null next, which also stops the walk.
    do
    {
      nodes.add(hE.getOrg());
      hE=hE.getNext();
    }
    while(hE!=hEdge&&hE!=null);
    return nodes;
  }

  /**
   * Signed area in XY: positive for a counter-clockwise cycle.
   */
  public float getArea2D()
  {
    return PolygonFunctions.getArea2D(getFaceNodes());
  }

  public void display2D(PGraphics g)
  {
    ArrayList<HENode> nodes=getFaceNodes();
    g.beginShape();
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      g.vertex(n.x,n.y);
    }
    g.endShape(PGraphics.CLOSE);
  }
}
