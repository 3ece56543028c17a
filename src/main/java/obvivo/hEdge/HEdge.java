package obvivo.hEdge;

import obvivo.abstracts.AbstractLine;
import obvivo.abstracts.AbstractShape;
import obvivo.primitives.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import processing.core.PGraphics;
import processing.core.PVector;

/**
 * One half of an edge: it runs from org to sym's org. next and prev walk the face on its left:
 * attach sorts each end node's outgoing half-edges by angle, and an edge arriving at a node
 * continues with the outgoing edge just before its own sym in that order. So counter-clockwise
 * cycles have positive area, the outer cycle negative, and at a dead end next == sym.
 * Half-edges are compared by reference; equals is not overridden.
 */
public class HEdge extends AbstractLine
{
  HENode org;
  HEdge sym;
  HEdge next;
  HEdge prev;
  HEFace face;
  Object data;
  public boolean checked;
  public int id;

  /**
   * A bare half without sym.
   */
  public HEdge()
  {
  }

  /**
   * A pair from a to b, not yet attached to the nodes.
   */
  public HEdge(HENode a,HENode b)
  {
    org=a;
    // sym is made through constructHEdge, so a subclass overriding it gets its own type for both
    // halves.
    sym=constructHEdge();
    sym.sym=this;
    sym.org=b;
  }

  public HEdge constructHEdge()
  {
    return new HEdge();
  }

  public HEdge constructHEdge(HENode n1,HENode n2)
  {
    return new HEdge(n1,n2);
  }

  /**
   * This edge now ends at p; a new attached edge runs from p to the old dest and gets the faces of
   * both sides. Returns the new edge.
   */
  public HEdge split(HENode p)
  {
    // Faces are saved before the edge is rewired, then handed on to the new edge.
    HEFace face1=getFace();
    HEFace face2=getSym().getFace();
    HENode p2=getDest();
    // detach must run while sym.org is still the old dest, or sym would stay in p2's list.
    detach();

    setDest(p);
    attach();
    HEdge newHEdge=constructHEdge(p,p2);
    newHEdge.attach();

    // Only the new pair gets the faces; the other edges of the cycles keep theirs.
    newHEdge.setFace(face1);
    newHEdge.getSym().setFace(face2);
    return newHEdge;
  }

  /**
   * Adds both halves to their origin nodes (once) and rewires next/prev at both ends.
   */
  public void attach()
  {
    // The guards make a second attach leave the lists unchanged; the ends are re-linked anyway.
    if(!containsRef(org.hEdges,this))
      org.hEdges.add(this);
    if(!containsRef(sym.org.hEdges,sym))
      sym.org.hEdges.add(sym);
    // Both ends, because the new edge changes the angular order at each.
    linkNode(org);
    linkNode(sym.org);
  }

  /**
   * Removes both halves from their origin nodes and rewires the edges left there. org, sym, face
   * and data are kept; next and prev of both halves are cleared.
   */
  public void detach()
  {
    removeRef(org.hEdges,this);
    // Re-linked after the removal so the remaining edges close the gap.
    linkNode(org);
    // Guards a bare half or one whose links were cleared.
    if(sym!=null&&sym.org!=null)
    {
      removeRef(sym.org.hEdges,sym);
      linkNode(sym.org);
      sym.next=null;
      sym.prev=null;
    }
    next=null;
    prev=null;
  }

  static boolean containsRef(ArrayList<HEdge> list,HEdge hE)
  {
    for(int i=0;i<list.size();i++)
      if(list.get(i)==hE)
        return true;
    return false;
  }

  static void removeRef(ArrayList<HEdge> list,HEdge hE)
  {
    for(int i=list.size()-1;i>=0;i--)
      if(list.get(i)==hE)
        list.remove(i);
  }

  static double getAngle(HEdge hE)
  {
    // atan2 gives (-PI, PI]; only x and y count.
    return Math.atan2(hE.y2()-hE.y1(),hE.x2()-hE.x1());
  }

  /**
   * Sorts n's outgoing half-edges counter-clockwise by angle; the edge arriving as the sym of the
   * i-th one continues with the (i-1)-th.
   */
  static void linkNode(HENode n)
  {
    ArrayList<HEdge> out=n.hEdges;
    if(out.size()==0)
      return;
    // The sort is stable, so edges with equal angles keep their list order.
    Collections.sort(out,new Comparator<HEdge>()
    {
      public int compare(HEdge h1,HEdge h2)
      {
        return Double.compare(getAngle(h1),getAngle(h2));
      }
    });
    for(int i=0;i<out.size();i++)
    {
      HEdge in=out.get(i).getSym();
      // E.g. sorted [e0, e1, e2]: e1's sym continues with e0, and e0's sym wraps to e2. With one
      // edge, before is that edge itself, so next == sym at a dead end.
      HEdge before=out.get((i+out.size()-1)%out.size());
      in.next=before;
      before.prev=in;
    }
  }

  /**
   * Nulls this half's org, sym, next, prev and face.
   */
  public void clearAllLinks()
  {
    org=null;
    sym=null;
    next=null;
    prev=null;
    face=null;
  }

  /**
   * Counter-clockwise angle in XY from this direction to o's, in [0, 2PI).
   */
  public double getCCWAngleBetween(HEdge o)
  {
    double angle=getAngle(o)-getAngle(this);
    // The difference lies in (-2PI, 2PI), so one correction brings it into [0, 2PI). The second
    // check catches a tiny negative that rounds to 2PI after adding.
    if(angle<0)
      angle+=Math.PI*2;
    if(angle>=Math.PI*2)
      angle-=Math.PI*2;
    return angle;
  }

  public HENode getOrg()
  {
    return org;
  }

  public HENode getDest()
  {
    return sym.org;
  }

  /**
   * Sets org only; the nodes' lists are left as they are.
   */
  public void setOrg(HENode n)
  {
    org=n;
  }

  public void setDest(HENode n)
  {
    // Like setOrg, this updates neither the nodes' lists nor the links.
    sym.setOrg(n);
  }

  public HEdge getSym()
  {
    return sym;
  }

  public HEdge getNext()
  {
    return next;
  }

  public HEdge getPrev()
  {
    return prev;
  }

  public HEFace getFace()
  {
    return face;
  }

  /**
   * Sets the face of this half only.
   */
  public void setFace(HEFace f)
  {
    face=f;
  }

  /**
   * Sets the face on every half-edge of this edge's next-cycle.
   */
  public void setFaceToAll(HEFace f)
  {
    HEdge hE=this;
    do
    {
      hE.face=f;
      // Stops at a null next, so an open chain is set up to its end.
      hE=hE.next;
    }
    while(hE!=this&&hE!=null);
  }

  public Object getData()
  {
    return data;
  }

  public void setData(Object data)
  {
    this.data=data;
  }

  public Rect getBounds2D()
  {
    // The new Rect starts inverted, so the two points alone make its extent.
    Rect r=new Rect();
    r.addPos2D(org);
    r.addPos2D(getDest());
    return r;
  }

  public void display(PGraphics g)
  {
    g.line(x1(),y1(),x2(),y2());
  }

  public float x1()
  {
    return org.x;
  }

  public float y1()
  {
    return org.y;
  }

  public float z1()
  {
    return org.z;
  }

  public float x2()
  {
    return sym.org.x;
  }

  public float y2()
  {
    return sym.org.y;
  }

  public float z2()
  {
    return sym.org.z;
  }

  public HENode getPoint(int i)
  {
    // Returns the node itself, so setPoint moves every edge sharing it.
    if(i==0)
      return org;
    else if(i==1)
      return getDest();
    // Indices other than 0 and 1 give null, which setPoint ignores.
    return null;
  }

  public void setPoint(int i,float x,float y,float z)
  {
    HENode n=getPoint(i);
    if(n!=null)
      n.set(x,y,z);
  }

  public AbstractShape fabricate()
  {
    return new HEdge();
  }

  public PVector fabricatePoint(float x,float y,float z)
  {
    return new HENode(x,y,z);
  }
}
