/*
 * Builds, cleans and converts planar half-edge graphs. It turns point loops, meshes or loose edge
 * lists into HEdge networks, fuses nodes that lie within a tolerance, and splits edges at nearby
 * nodes and at crossings. It also removes dangling, duplicate or straight-through pieces, traces
 * faces, and exports the result to a Mesh or a PDF. Many methods detach the edges they receive,
 * rewire their nodes and return a new list of attached edges, so callers should go on with the
 * returned list. The checked flags and id fields of HENode and HEdge are shared scratch state that
 * these methods reset or overwrite, using them as visited marks or array indices. makeGraph and
 * fixGraph chain fusing, node splitting and crossing splitting in that order; the Fast variants
 * replace linear scans with BagGrid2D lookups.
 */
package obvivo.hEdge;

import obvivo.geom.BagGrid2D;
import obvivo.geom.ComparatorDistance;
import obvivo.geom.Geom;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.primitives.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

public class HEGraphRepair
{
	/**
	 * Gathers each node of the given faces once, in order of first appearance. The first pass
	 * clears checked on every face node, so marks left by earlier calls cannot hide a node. The
	 * second pass uses checked as the visited mark, which leaves every returned node with checked
	 * set to true. An empty face list gives an empty list.
	 */
	public static ArrayList<HENode> collectNodesFromFaces(List<HEFace> faces)
	{
		ArrayList<HENode> nodes=new ArrayList<HENode>();
		for(int i=0;i<faces.size();i++)
		{
			HEFace face=faces.get(i);
			ArrayList<HENode> faceNodes=face.getFaceNodes();
			for(int ii=0;ii<faceNodes.size();ii++)
			{
				HENode n=faceNodes.get(ii);
				n.checked=false;
			}
		}
		for(int i=0;i<faces.size();i++)
		{
			HEFace face=faces.get(i);
			ArrayList<HENode> faceNodes=face.getFaceNodes();
			for(int ii=0;ii<faceNodes.size();ii++)
			{
				HENode n=faceNodes.get(ii);
				if(!n.checked){
				  nodes.add(n);
				  n.checked=true;
				}
				
			}
		}
		return nodes;
	}
	
 /**
  * Uses the same two-pass scheme over both ends of each half-edge: clear checked, then add a node
  * the first time it is met as origin or destination. Example: edges A→B and B→C give [A, B, C].
  */
 public static ArrayList<HENode> collectAllNodes(List<HEdge> hEdges)
  {
    ArrayList<HENode> nodes=new ArrayList<HENode>();
    
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      hE.getOrg().checked=false;
      hE.getDest().checked=false;
    }
    
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      
      if(!hE.getOrg().checked)
      {
        nodes.add(hE.getOrg());
        hE.getOrg().checked=true;
      }
      if(!hE.getDest().checked)
      {
        nodes.add(hE.getDest());
        hE.getDest().checked=true;
      }
    }
    return nodes;
  }

 
 /**
  * Computes breadth-first hop counts from the start nodes. Each node's id is overwritten with its
  * index in nodes so the array can be addressed by id, which means start nodes must belong to
  * nodes for their index to be valid. Nodes never reached keep 100000.
  */
 public static int[] calculateTopoDistance(ArrayList<HENode> nodes,ArrayList<HENode> startNodes)
  {
    int distances[]=new int[nodes.size()];
    
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      n.id=i;
      distances[i]=100000;
    }
    
    for(int i=0;i<startNodes.size();i++)
    { 
      HENode n=startNodes.get(i);
      distances[n.id]=0;
    }
    
    // Each round expands only the nodes whose distance just improved, and startNodes itself is
    // only read. All candidates in one round share the same distance, so a node joins
    // nextCandidates at most once per round. Example: in chain A-B-C started from A, round one
    // sets B=1 and round two sets C=2; round three improves nothing and the loop ends.
    ArrayList<HENode> candidates=startNodes;
    while(candidates.size()>0)
    {
      ArrayList<HENode> nextCandidates=new ArrayList<HENode>();
      for(int i=0;i<candidates.size();i++)
      {
        HENode n=candidates.get(i);
        Vector<HENode> nbs=n.getNbs();
        int nextD=distances[n.id]+1;
        
        for(int ii=0;ii<nbs.size();ii++)
        {
          HENode nb=nbs.get(ii);
          if(distances[nb.id]>nextD)
          {
            distances[nb.id]=nextD;
            nextCandidates.add(nb);
          }
        }
      }
      candidates=nextCandidates;
    }
    return distances;
  }

 
 
 /**
  * Uses the same wave scheme as calculateTopoDistance, but each step adds the Euclidean length
  * n.dist(nb), giving shortest path lengths along edges. A path with more hops can still be
  * shorter, so a node may be lowered and queued again in a later round, or even twice in one
  * round. The loop stops once a round improves nothing.
  */
 public static float[] calculateRealDistance(ArrayList<HENode> nodes,ArrayList<HENode> startNodes)
  {
    float distances[]=new float[nodes.size()];
    
    
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      n.id=i;
      distances[i]=100000;
    }
    
    for(int i=0;i<startNodes.size();i++)
    { 
      HENode n=startNodes.get(i);
      distances[n.id]=0;
    }
    
    ArrayList<HENode> candidates=startNodes;
    while(candidates.size()>0)
    {
      ArrayList<HENode> nextCandidates=new ArrayList<HENode>();
      for(int i=0;i<candidates.size();i++)
      {
        HENode n=candidates.get(i);
        Vector<HENode> nbs=n.getNbs();
        
        
        for(int ii=0;ii<nbs.size();ii++)
        {
          HENode nb=nbs.get(ii);
          // Example: with A-B of length 5, A-C of length 1 and C-B of length 1, round one sets B=5
          // and C=1. Round two lowers B to 2 via C and queues it again.
          float nextD=distances[n.id]+n.dist(nb);
          
          if(distances[nb.id]>nextD)
          {
            distances[nb.id]=nextD;
            nextCandidates.add(nb);
          }
        }
      }
      candidates=nextCandidates;
    }
    return distances;
  }

 
  /**
   * Builds a closed loop of fresh nodes, joining point i to point i+1 and the last point back to
   * the first. Example: three points give edges 0→1, 1→2 and 2→0. A single point gives one edge
   * from its node to itself, and an empty list gives no edges.
   */
  public static ArrayList<HEdge> collectHEdges(List<? extends PVector> points)
  {
    ArrayList<HENode> nodes=new ArrayList<HENode>();
    for(int i=0;i<points.size();i++)
    {
      PVector v=points.get(i);
      nodes.add(new HENode(v));
    }
    
    ArrayList<HEdge> hEdges=new ArrayList<HEdge>();
    for(int i=0;i<nodes.size();i++)
    {
      HENode n1=nodes.get(i);
      HENode n2=nodes.get((i+1)%nodes.size());
      
      HEdge hEdge=new HEdge(n1,n2);
      hEdge.attach();
      hEdges.add(hEdge);
    }
    
    return hEdges;
  }

  
  /**
   * Returns one half-edge of each twin pair found in the nodes' hEdges lists. checked is first
   * cleared on every half-edge and its sym. The first half of a pair that is met then marks both
   * halves, so the sym is skipped when its own node is visited.
   */
  public static ArrayList<HEdge> collectHEdges(ArrayList<HENode> nodes)
  {
    ArrayList<HEdge> hEdges=new ArrayList<HEdge>();
    
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      for(int ii=0;ii<n.getNHEdges();ii++)
      {
        HEdge hE=n.hEdges.get(ii);
        hE.checked=false;
        hE.getSym().checked=false;
      }
    }
    
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      for(int ii=0;ii<n.getNHEdges();ii++)
      {
        HEdge hE=n.hEdges.get(ii);
      
        if(!hE.checked)
        {
          hEdges.add(hE);
  
          hE.checked=true;
          hE.getSym().checked=true;
          
        }
      }
    }
    return hEdges;
  }
 
  
  /**
   * Collapses hE into a new node at hE's centre coordinates cX, cY, cZ. Every half-edge in the
   * lists of both end nodes gets the new node as origin. Then all edges in hEdges are detached and
   * re-attached one by one, dropping those that became loops or duplicates.
   */
  public static ArrayList<HEdge> meltHEdge(List<HEdge> hEdges,HEdge hE)
  {
    HENode n1=hE.getOrg();
    HENode n2=hE.getDest();
        
    HENode n=new HENode(hE.cX(),hE.cY(),hE.cZ());
        
    // The loop walks a copy, so it stays valid even if setOrg changes n1.hEdges.
    ArrayList<HEdge> hedges1=new ArrayList<HEdge>(n1.hEdges);
    
    for(HEdge h:hedges1){
      h.setOrg(n);
    }
    
    ArrayList<HEdge> hedges2=new ArrayList<HEdge>(n2.hEdges);
    
    for(HEdge h:hedges2)
      h.setOrg(n);
  
    ArrayList<HEdge> newEdges=new ArrayList<HEdge>();
    
    for(HEdge hEdge:hEdges)
      hEdge.detach();
    
    // Re-attaching one edge at a time matters here. Once the first of two edges that now join the
    // same pair of nodes is attached, isNb is true for the second, so only the first is kept. The
    // melted edge itself now runs from n to n and is dropped.
    for(HEdge hEdge:hEdges){
      if(hEdge.getOrg()==n && hEdge.getDest()==n)continue;
      if(hEdge.getOrg().isNb(hEdge.getDest()))continue;
      
      hEdge.attach();
      newEdges.add(hEdge);
      
    }
       
    return newEdges;
  }
  
  /**
   * Replaces runs of nodes that pass straight through with single edges. A node is kept in
   * nodeCheck when it has more than two edges, or exactly two whose angle, folded into 0..π, is
   * below angleTreshold; nodes with one or no edge are not kept. Example with angleTreshold 2.8: a
   * straight pass-through at π≈3.14 is removed, while a right-angle corner at 1.57 is kept.
   */
  public static ArrayList<HEdge> removeNodesWithTwoEdge(List<HEdge> hEdges,float angleTreshold)
  {
    ArrayList<HENode> nodes=collectAllNodes(hEdges);
  
    boolean nodeCheck[]= new boolean[nodes.size()];
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      // These ids index nodeCheck and overwrite any earlier node ids.
      n.id=i;
      
      if(n.hEdges.size()>2)
        nodeCheck[n.id]=true;
         
      if(n.hEdges.size()==2)
      {
        HEdge he0=n.hEdges.get(0);
        HEdge he1=n.hEdges.get(1);
        
        double angle=he0.getCCWAngleBetween(he1);
        if(angle>Math.PI)
          angle=Math.PI*2-angle;
        
        if(Math.abs(angle)<angleTreshold)
          nodeCheck[n.id]=true;
      }
    }
    
    ArrayList<HEdge> newHEdges=new ArrayList<HEdge>();
  
    // Every half-edge in the list, and its sym, gets a distinct index so that hEdgeCheck can
    // record used halves. A sym that is already numbered is not numbered again. Example: the list
    // [a, a.sym, b] numbers a=0, a.sym=1, b=2 and b.sym=3, giving nHEdges 4.
    for(HEdge hE:hEdges)
    {
      hE.id=-1; 
      hE.getSym().id=-1; 
    }
    
    int nHEdges=0;
    for(HEdge hE:hEdges)
    {
      if(hE.id<0)
      {
        hE.id=nHEdges;
        nHEdges++;
      }
      
      if(hE.getSym().id<0)
      {
        hE.getSym().id=nHEdges;
        nHEdges++;
      }
    }
    boolean hEdgeCheck[]=new boolean[nHEdges];
    
    // From each kept node, each unused outgoing half-edge is followed with getNext, marking both
    // halves as used, until a half-edge starts at a kept node; one new edge then joins the two
    // kept nodes. Marking the syms stops the same chain from being rebuilt when its far end is
    // visited. Reassigning hE inside the walk does not affect the enclosing for-each.
    for(HENode n:nodes)
    {
      if(nodeCheck[n.id])
      {
        for(HEdge hE:n.hEdges)
        {
          if(!hEdgeCheck[hE.id])
          {
            while(true)
            {
              hEdgeCheck[hE.id]=true;
              hEdgeCheck[hE.getSym().id]=true;
              
              hE=hE.getNext();
              
              if(nodeCheck[hE.getOrg().id])
                break;
            }
            HEdge hEdge=new HEdge(n,hE.getOrg());
            newHEdges.add(hEdge);
          }
        }
      }
    }
    
    // The new edges are attached only after all walks have finished. That way n.hEdges does not
    // change while it is being iterated, and the walks follow the old links.
    for(HEdge hE:newHEdges)
    {
      hE.attach();
    }
    
    // Consumed edges are detached. All other edges keep their links and are appended after the new
    // edges.
    for(HEdge hE:hEdges)
    {
      if(hEdgeCheck[hE.id])
      {
        hE.detach();
      }
      else
      newHEdges.add(hE);
    }
    
    return newHEdges;
  }
  
  
  /**
   * Removes each node that has exactly two edges at the moment it is visited, joining the
   * destinations of its two half-edges with a new edge. Each replacement changes the neighbours'
   * counts, so a whole run can collapse. In chain A-B-C-D, B is replaced by A-C; then C has edges
   * to A and D and is replaced by A-D.
   */
  public static ArrayList<HEdge> removeLinearEdges(List<HEdge> hEdges)
 {
   ArrayList<HENode> nodes=collectAllNodes(hEdges);
   for(int i=0;i<nodes.size();i++)
   {
     HENode n=nodes.get(i);
   
     if(n.hEdges.size()==2)
     {
       HEdge hE1=n.hEdges.get(0);
       HEdge hE2=n.hEdges.get(1);
 
       hE1.detach();
       hE2.detach();
       
       HEdge newHE=new HEdge(hE1.getDest(),hE2.getDest());
       newHE.attach();
     }
   }
   
   // The result is read back from the nodes' hEdges lists rather than from the input list, so it
   // holds one half of each remaining pair.
   ArrayList<HEdge> newHEdges=collectHEdges(nodes);
   
   for(int i=0;i<newHEdges.size();i++)
   {
     HEdge hE=newHEdges.get(i);
     hE.attach();
   }
  
   return newHEdges;
 } 
  
 /**
  * Keeps an edge only when its two sides lie in different faces. All edges are detached and the
  * keepers attached again. An edge with the same face on both sides is dropped, and that includes
  * an edge with no face on either side, because null equals null.
  */
 public static ArrayList<HEdge> removeEdgesWithSameFace(ArrayList<HEdge> edges)
  {
 
    ArrayList<HEdge> newHEdges=new ArrayList<HEdge>();
    
    for(HEdge h:edges)
    {
      HEFace f1=h.getFace();
      HEFace f2=h.getSym().getFace();
      
      if(f1!=f2)
      {
        newHEdges.add(h);
      }
      
      h.detach();
    }
    
    for(HEdge h:newHEdges){
      h.attach();
    }
  
    return newHEdges;
  }
 
  public static ArrayList<HEdge> removeDeadEnds(ArrayList<HEdge> edges)
  {
    // hE.checked= dead edge
    ArrayList<HENode> nodes=collectAllNodes(edges);
    
    for(HEdge h:edges)
    {
      h.checked=false;
      h.getSym().checked=false;
    }
    
    for(HENode n:nodes)
    {
      n.checked=false;
    }
    
    
    // From each node with a single edge, the walk detaches that edge, moves to its other end and
    // repeats while the new node also has a single edge. Example: for path A-B-C hanging off a
    // cycle at C, A-B and B-C are removed and the walk stops at C, which still has its two cycle
    // edges. Closed loops have no one-edge node and are left untouched.
    for(HENode n:nodes)
    {
      while(n.getNHEdges()==1)
      {
        HEdge hE=n.getHEdge();
        // Steps to whichever end of the edge is not n, whichever half getHEdge returned.
        if(n==hE.getOrg())
          n=hE.getDest();
        else
          n=hE.getOrg();
        
        hE.detach();
        hE.checked=true;
        hE.getSym().checked=true;
      }
    }
    
    ArrayList<HEdge> newHEdges=new ArrayList<HEdge>();
  
    for(HEdge h:edges)
    {
      if(!h.checked)
      {
        newHEdges.add(h);
      }
    }
    
    return newHEdges;
  }
  
  
  /**
   * Keeps only boundary edges, meaning those with no face on at least one side. Both halves of
   * every edge are detached, and the boundary edges are attached again in their original order.
   */
  public static ArrayList<HEdge> removeInnerEdges(List<HEdge> hEdges)
  {
    ArrayList<HEdge> outerEdges=new ArrayList<HEdge>();
    
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge h=hEdges.get(i);
      if(h.getFace()==null||h.getSym().getFace()==null)
      {
        outerEdges.add(h);
      }
      h.detach();
      h.getSym().detach();
    }
    
    for(int i=0;i<outerEdges.size();i++)
    {
      HEdge h=outerEdges.get(i);
      h.attach();
      h.getSym().attach();
    }
    
    return outerEdges;
  } 

  
  /**
   * Traces faces over the edges. Face links on both halves are cleared first so that faces from
   * earlier calls do not block new ones. Then every half-edge that still has no face starts a new
   * HEFace through face.attach, and half-edges that already have a face by then are skipped.
   * Checking both halves covers both sides of each edge, including the outer side of the graph;
   * getMesh later drops faces with negative area.
   */
  public static ArrayList<HEFace> buildFaces(List<HEdge> hEdges)
  {
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      hE.setFace(null);
      hE.getSym().setFace(null);
    }
    
    ArrayList<HEFace> faces=new ArrayList<HEFace>();
   
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);

      if(hE.getFace()==null)
      {
        HEFace face=new HEFace();
        faces.add(face);
        
        face.attach(hE);
      }
      if(hE.getSym().getFace()==null)
      {
        HEFace face=new HEFace();
        faces.add(face);
        
        face.attach(hE.getSym());
      }
    }
    return faces;
  }
  
  /**
   * Clears face links for faces whose getHEdge is null and prints how many such faces it cleared.
   */
  public static void removeNegativeFacesFromEdges(ArrayList<HEdge> edges)
  {
    int iNull=0;
    
    for(int i=0;i<edges.size();i++)
    {
      HEdge e=edges.get(i);
      if(e.getFace()!=null)
      {
        HEFace f=e.getFace();
        if(f.getHEdge()==null)
        {
          e.setFaceToAll(null);
          f.hEdge=null;
          iNull++;
        }
      }
      

      
      // The sym is tested separately because each list entry stands for both sides of an edge.
      if(e.getSym().getFace()!=null)
      {
        HEFace f=e.getSym().getFace();
        if(f.getHEdge()==null)
        {
          e.getSym().setFaceToAll(null);
          f.hEdge=null;
          iNull++;
        }
      }
    }
    
    System.out.println("negative faces: "+iNull);
    
  }

  
  /**
   * Filters faces by the sign of getArea2D. With neg true, faces with area below zero are dropped;
   * with neg false, faces with area zero or above are dropped. Example: area -5 is dropped when
   * neg is true, and area 0 is kept when neg is true but dropped when neg is false. Dropped faces
   * are detached and lose their start half-edge.
   */
  public static ArrayList<HEFace> removeNegativeFaces(ArrayList<HEFace> faces,boolean neg)
  {
    ArrayList<HEFace> newFaces=new ArrayList<HEFace>();
        
    for(int i=0;i<faces.size();i++)
    {
      HEFace f=faces.get(i);
      if((f.getArea2D()<0)==neg)
      {
        f.detach();
        f.hEdge=null;
      }
      else
        newFaces.add(f);
    }
      
    return newFaces;
  }
  
  
   
  /**
   * Searches the list linearly and returns the first node closer than tol, or null. n itself
   * counts when it is in the list and tol is positive, since its own distance is zero; with tol
   * zero nothing matches. Callers that grow the list while searching it do quadratic work.
   */
  public static HENode getNode(ArrayList<HENode> nodes,HENode n,float tol)
  { 
    for( int j=0;j<nodes.size();j++)
    {
      HENode n2=nodes.get(j);
      if(n.dist(n2)<tol)
      {
        return n2;
      }
    }
    return null;
  }
  
  /**
   * Fuses nodes that lie within tol of each other, then rebuilds the edge set. In the first pass
   * each endpoint becomes a representative unless an earlier representative lies closer than tol,
   * so the first node met wins. Example with tol 0.5: nodes at (0,0) and then (0.3,0) both map to
   * the first, and an edge between them collapses and is dropped.
   */
  public static ArrayList<HEdge> buildEdges(List<HEdge> hEdges,float tol)
  {
    // fuse close nodes
    ArrayList<HENode> nodes=new ArrayList<HENode>();
    for(int i=0;i<hEdges.size();i++)
    {
       HENode n=hEdges.get(i).getOrg();
       // Node edge lists are emptied before the edges are detached; the final loop attaches only
       // the edges it keeps.
       n.hEdges.clear();
       HENode similarNode=getNode(nodes,n,tol);
       if(similarNode==null)
         nodes.add(n);
       
       n=hEdges.get(i).getDest();
       n.hEdges.clear();
       similarNode=getNode(nodes,n,tol);
       if(similarNode==null)
         nodes.add(n);
    }
    
    for(int i=0;i<hEdges.size();i++)
    {
      hEdges.get(i).detach();
      hEdges.get(i).getSym().detach();
    }
    
    // Each half is repointed separately: the front edge's origin and its sym's origin together
    // cover both ends. getNode now searches the whole representative list, so it returns the first
    // representative in list order within tol, which may differ from the one that blocked the node
    // in the first pass.
    for(int i=0;i<hEdges.size();i++)
    { 
      HEdge frontEdge=hEdges.get(i);
      HENode n=frontEdge.getOrg();
      HENode similarNode=getNode(nodes,n,tol);
      if(similarNode!=null)
        frontEdge.setOrg(similarNode);
      
      HEdge frontEdge2=frontEdge.getSym();
      HENode n2=frontEdge2.getOrg();
      HENode similarNode2=getNode(nodes,n2,tol);
      if(similarNode2!=null)
        frontEdge2.setOrg(similarNode2);
    }
    
    ArrayList<HEdge> newEdges=new ArrayList<HEdge>();
    
    // Edges are attached one at a time, so a second edge between the same two nodes sees isNb and
    // is dropped. An edge whose two ends merged is dropped as well.
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      if(!hE.getOrg().isNb(hE.getDest())&&hE.getOrg()!=hE.getDest())
      {
        hE.attach();
        newEdges.add(hE);
      }
    }
    return newEdges;
  }
  
  /**
   * Grows a 2D rectangle over both endpoints of every edge.
   */
  public static Rect getBounds(ArrayList<HEdge> hEdges)
  {
    Rect b=new Rect();
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      b.addPos2D(hE.getOrg());
      b.addPos2D(hE.getDest());
      
    }
    return b;
  }
    
  /**
   * Writes edges and faces to a PDF sized to the bounds, with the size truncated to whole units.
   * The translation moves the minimum corner (x1, y1) to the origin so the geometry lands on the
   * page. Faces are drawn after the edges, each with a random fill from the applet's generator, so
   * the fills may cover the edge strokes.
   */
  public static void saveAsPDF(ArrayList<HEdge> hEdges,ArrayList<HEFace> hEFaces,PApplet p,String fileName)
   {
  Rect r;
  r=getBounds(hEdges);
   
  System.out.println("rect: "+r);
     PGraphics pdf = p.createGraphics((int)( r.getDimX()), (int)(r.getDimY()), PApplet.PDF, fileName);
     pdf.beginDraw();
     pdf.translate(-r.x1, -r.y1);
     pdf.stroke(0);
     for(int i=0;i<hEdges.size();i++)
     {
       HEdge hE=hEdges.get(i);
       hE.display2D(pdf);
     }
    
     for(int i=0;i<hEFaces.size();i++)
      {
        pdf.fill(p.random(255), p.random(255), p.random(255));
        HEFace hF=hEFaces.get(i);
        hF.display2D(pdf);
      }
     pdf.endDraw();
     pdf.dispose();
   }
  
  /**
   * Produces the same bounded, translated PDF output as saveAsPDF, drawing only the edges, with a
   * black stroke.
   */
  public static void saveHEdgesAsPDF(ArrayList<HEdge> hEdges,PApplet p,String fileName)
  {
    Rect r;
    r=getBounds(hEdges);
     
    System.out.println("rect: "+r);
    PGraphics pdf = p.createGraphics((int)( r.getDimX()), (int)(r.getDimY()), PApplet.PDF, fileName);
    pdf.beginDraw();
    pdf.translate(-r.x1, -r.y1);
    pdf.stroke(0);
    
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      hE.display2D(pdf);
    }
    pdf.endDraw();
    pdf.dispose(); 
  }
   
  /**
   * Cuts the graph along the four sides of an axis-aligned rectangle, each call working on the
   * previous result. Consecutive sides share corner node objects. splitWithSegment passes through,
   * unsplit, any edge that touches the segment's ends, so a side added earlier is not cut again at
   * its shared corner.
   */
  public static ArrayList<HEdge> splitWithRect(float x1,float y1,float x2,float y2,List<HEdge> hEdges)
  {
    HENode n1=new HENode(x1,y1);
    HENode n2=new HENode(x2,y1);
    HENode n3=new HENode(x2,y2);
    HENode n4=new HENode(x1,y2);
  
    ArrayList<HEdge> newEdges=splitWithSegment(n1,n2,hEdges);
    newEdges=splitWithSegment(n2,n3,newEdges);
    newEdges=splitWithSegment(n3,n4,newEdges);
    return splitWithSegment(n4,n1,newEdges);
  }
  
  /**
   * Inserts segment n1-n2 into the graph, splitting every edge it crosses. All edges are detached
   * and all node lists cleared first. Each edge is then either kept or replaced by two pieces that
   * meet at a new node on the crossing. The crossing nodes, plus n1 and n2, are sorted by distance
   * from n1 and chained into new edges, and everything is attached at the end.
   */
  public static ArrayList<HEdge> splitWithSegment(HENode n1,HENode n2,List<HEdge> hEdges)
  {
    ArrayList<HENode> intersections=new ArrayList<HENode>();
    ArrayList <HEdge> newHEdges=new ArrayList<HEdge>();

    ArrayList<HENode> nodes=collectAllNodes(hEdges);

    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hEdge=hEdges.get(i);
      hEdge.detach();
    }
    
    for(int i=0;i<nodes.size();i++)
    {
      HENode n=nodes.get(i);
      n.hEdges.clear();
    }
    
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hEdge=hEdges.get(i);
      if(hEdge.getOrg()==n1||hEdge.getDest()==n1||hEdge.getOrg()==n2||hEdge.getDest()==n2)
        newHEdges.add(hEdge);
      else 
      {
        PVector v=hEdge.segmentSegmentIntersection(n1.x, n1.y, n2.x, n2.y);

        if(v!=null)
        {
          // A crossing that equals an endpoint exactly (exact float comparison) reuses that node
          // and leaves the edge whole.
          if(v.x==hEdge.x1()&&v.y==hEdge.y1())
          {
            intersections.add(hEdge.getOrg());
            newHEdges.add(hEdge);
          }
          else if(v.x==hEdge.x2()&&v.y==hEdge.y2())
          {
            intersections.add(hEdge.getDest());
            newHEdges.add(hEdge);
          }
          else 
          {
            HENode n=new HENode(v);
            intersections.add(n);
            HEdge newHE1=new HEdge(hEdge.getOrg(), n);
            HEdge newHE2=new HEdge(n, hEdge.getDest());
            newHEdges.add(newHE1);
            newHEdges.add(newHE2);
          }
        }
        else
        {
          newHEdges.add(hEdge);
        }
      }
    }
    
    intersections.add(n1);
    intersections.add(n2);
    
    // Example: a segment from (0,0) to (10,0) that crosses edges at x=7 and x=3 gives sorted nodes
    // at 0, 3, 7 and 10, and so the three edges 0-3, 3-7 and 7-10.
    ComparatorDistance dc=new ComparatorDistance(new PVector(n1.x,n1.y));
    
    Collections.sort(intersections,dc);
    
    for(int i=0;i<intersections.size()-1;i++)
    {
      HENode node1=intersections.get(i);
      HENode node2=intersections.get(i+1);
      HEdge hEdge=new HEdge(node1,node2);
      newHEdges.add(hEdge);
    }
   
    for(int i=0;i<newHEdges.size();i++)
    {
      HEdge hE=newHEdges.get(i);
      hE.attach();
    }
    return newHEdges;
  }
  

  /**
   * Performs the same fusion as buildEdges and prints progress every 10000 edges.
   */
  public static ArrayList<HEdge> fuseCloseNodes(List<HEdge> hEdges,float tol)
  {
    // fuse close nodes
    ArrayList<HENode> nodes=new ArrayList<HENode>();
    for(int i=0;i<hEdges.size();i++)
    {
       if(i%10000==0)
         System.out.println(i+" / "+hEdges.size());

       HENode n=hEdges.get(i).getOrg();
       
       n.hEdges.clear();
       HENode similarNode=getNode(nodes,n,tol);
       if(similarNode==null){
         nodes.add(n);
       }
       
       
       
       n=hEdges.get(i).getDest();
       n.hEdges.clear();
       similarNode=getNode(nodes,n,tol);
       if(similarNode==null){
         nodes.add(n);
       }
    
    }
    
    for(int i=0;i<hEdges.size();i++)
    {
      hEdges.get(i).detach();
      hEdges.get(i).getSym().detach();
    }
    
    for(int i=0;i<hEdges.size();i++)
    { 
      HEdge frontEdge=hEdges.get(i);
      HENode n=frontEdge.getOrg();
      HENode similarNode=getNode(nodes,n,tol);
      if(similarNode!=null)
        frontEdge.setOrg(similarNode);
      
      HEdge frontEdge2=frontEdge.getSym();
      HENode n2=frontEdge2.getOrg();
      HENode similarNode2=getNode(nodes,n2,tol);
      if(similarNode2!=null)
        frontEdge2.setOrg(similarNode2);
    }
    
    ArrayList<HEdge> newEdges=new ArrayList<HEdge>();
    
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      // An edge is also dropped when its destination already reports its origin as a neighbour, so
      // an edge running the other way along an existing link is not added a second time.
      if(!(hE.getOrg().isNb(hE.getDest())||hE.getOrg()==hE.getDest()))
      {
        // hEdge with inverted nodes
        if(hE.getDest().isNb(hE.getOrg()))
        {
          continue;
        }
        hE.attach();
        newEdges.add(hE);
      }
    }
    return newEdges;
  }
  
  
  
  
  /**
   * Fetches the grid objects in the square of half-width tol around n, then applies the exact
   * distance test, because the square also holds points up to tol·√2 away. The first match wins.
   * Example with tol 1: a node at offset (0.9, 0.9) lies inside the square but is 1.27 away, so it
   * is rejected.
   */
  public static HENode getNode(BagGrid2D bagGrid,HENode n,float tol)
  { 
    ArrayList<Object> objects=bagGrid.getObjects(n.x-tol, n.y-tol,n.x+tol, n.y+tol);
        
    for( int j=0;j<objects.size();j++)
    {
      HENode n2=(HENode) objects.get(j);
          
      if(n.dist(n2)<tol)
      {
        return n2;
      }
    }

    return null;
  }
  
  /**
   * Counts edges strictly shorter than minL; an edge of length exactly minL is not counted.
   */
  public static int countShortEdges(ArrayList<HEdge> hEdges,float minL){
    int count=0;
    for( int j=0;j<hEdges.size();j++)
    {
      HEdge edge=hEdges.get(j);
      if(edge.getLength()<minL)
        count++;
    }
    
    return count;
  
  }
  
  /**
   * Fuses nodes within tol in a single pass, using a BagGrid2D instead of a list scan. The grid is
   * built from all endpoint positions before any node is inserted. At each endpoint, the first
   * representative within tol, if any, replaces the node through setOrg or setDest; otherwise the
   * node itself becomes a representative. A node shared by several edges finds itself on later
   * visits, at distance zero.
   */
  public static ArrayList<HEdge> fuseCloseNodesFast(List<HEdge> hEdges,float tol)
  { 
    BagGrid2D bagGrid=new BagGrid2D();

    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      bagGrid.addPos2D(hE.x1(), hE.y1());
      bagGrid.addPos2D(hE.x2(), hE.y2());
    }
    bagGrid.buildGridBag(100,100);
    

    for(int i=0;i<hEdges.size();i++)
    {
      hEdges.get(i).detach();
      hEdges.get(i).getSym().detach();
    }
    
    for(int i=0;i<hEdges.size();i++)
    { 
      if(i%10000==0)
        System.out.println(i+" / "+hEdges.size());

      HEdge hE=hEdges.get(i);
      
      HENode n=hE.getOrg();
      n.hEdges.clear();
     
      HENode similarNode=getNode(bagGrid,n,tol);
      if(similarNode==null){
          bagGrid.insertObject(n, n.x,n.y);
        }
      else
      {
          hE.setOrg(similarNode);
      }
      
      
      n=hE.getDest();
      n.hEdges.clear();
     
      similarNode=getNode(bagGrid,n,tol);
      if(similarNode==null){
        bagGrid.insertObject(n, n.x,n.y);
      }
      else
      {
          hE.setDest(similarNode);
      }
    }
    
    // The grid then holds exactly the representatives, so this prints their count.
    System.out.println("nodes from gridbag: "+bagGrid.getAllObjects().size());
    
    ArrayList<HEdge> newEdges=new ArrayList<HEdge>();
    
    // Applies the same duplicate, reverse-duplicate and collapsed-edge filter as fuseCloseNodes.
    for(int i=0;i<hEdges.size();i++)
    {
      HEdge hE=hEdges.get(i);
      
      if(!(hE.getOrg().isNb(hE.getDest())||hE.getOrg()==hE.getDest())){
        // hEdge with inverted nodes
        if(hE.getDest().isNb(hE.getOrg())){
          continue;
        }
          
        hE.attach();
        newEdges.add(hE);
      }
    }
    return newEdges;
  }
  
 /**
  * Splits an edge wherever another node lies within tol of it. Pieces are appended to the list
  * passed in, which grows, and because loop bounds re-read its size, they are tested against the
  * remaining nodes too. Edges already marked checked on entry count as split: they are skipped and
  * left out of the result. Example with tol 0.1: edge (0,0)-(10,0) near node (4,0.05) is 0.05
  * away, so it becomes (0,0)-(4,0.05) and (4,0.05)-(10,0).
  */
 public static ArrayList<HEdge> intersectWithNodes(ArrayList<HEdge> hEdges,float tol)
 {
   ArrayList<HENode> nodes=collectAllNodes(hEdges);
   
   for(int i=0;i<nodes.size();i++)
   {
     HENode n1=nodes.get(i);
    
     for(int j=0;j<hEdges.size();j++)
     {
       HEdge w1=hEdges.get(j);
       if(w1.checked)
         continue;
       
       if(w1.getOrg()==n1||w1.getDest()==n1)
         continue;
       
       float d=w1.distToSeg2D(n1.x,n1.y);
      
       if(d<tol)
       {
         float t=w1.distToSeg2DT(n1.x,n1.y);
         // t must lie strictly between 0 and 1; otherwise this node leaves the edge whole.
         if(!(t>0.0f&&t<1.0f)) 
           continue;
                  
         
         w1.checked=true;
         w1.detach();
         
         HEdge hEdge1=new HEdge(w1.getOrg(),n1);
         HEdge hEdge2=new HEdge(n1,w1.getDest());
         // A piece is attached and kept only when its two nodes are not already linked, which
         // avoids a duplicate edge.
         if(!hEdge1.getOrg().isNb(hEdge1.getDest()))
         {
           hEdge1.attach();
           hEdges.add(hEdge1);
         }
         if(!hEdge2.getOrg().isNb(hEdge2.getDest()))
         {
           hEdge2.attach();
           hEdges.add(hEdge2);
         }
       }
     }
   }
   
   ArrayList<HEdge> newWalls=new ArrayList<HEdge>();
   
   for(int j=0;j<hEdges.size();j++)
   {
     HEdge wall=hEdges.get(j);
     if(!wall.checked)
       newWalls.add(wall);
   }
       
  return newWalls;
 }
 
 /**
  * Grid version of intersectWithNodes: each edge queries the node grid over its bounding box grown
  * by tol. Pieces inherit face links via addFaces and are appended to hEdges, so the outer loop
  * visits them later and can split them further. As there, edges marked checked on entry count as
  * already split.
  */
 public static ArrayList<HEdge> intersectWithNodesFast(ArrayList<HEdge> hEdges,float tol)
  {
    System.out.println("intersectWithNodesFast");
    ArrayList<HENode> nodes=collectAllNodes(hEdges);
    BagGrid2D bagGrid=new BagGrid2D(100,100,nodes);
    
    
    for(int j=0;j<hEdges.size();j++)
    {
      HEdge edge=hEdges.get(j);
      if(edge.checked)
        continue;
      Rect r=edge.getBounds2D();
      
      if(j%10000==0)
        System.out.println(j+" / "+hEdges.size());
      
      ArrayList<Object> objects=bagGrid.getObjects(r.x1-tol, r.y1-tol,r.x2+tol, r.y2+tol);
        
      for( int i=0;i<objects.size();i++)
      {
        HENode node=(HENode) objects.get(i);
        
        if(edge.getOrg()==node||edge.getDest()==node)continue;
        if(edge.distToSeg2D(node.x,node.y)<tol)
        {
          float t=edge.distToSeg2DT(node.x,node.y);
          if(!(t>0.0f&&t<1.0f)) 
            continue;
                   
          edge.checked=true;
          edge.detach();
          
          HEdge hEdge1=new HEdge(edge.getOrg(),node);
          addFaces(edge, hEdge1);
          HEdge hEdge2=new HEdge(node,edge.getDest());
          addFaces(edge, hEdge2);
          if(!hEdge1.getOrg().isNb(hEdge1.getDest()))
          {
            hEdge1.attach();
            hEdges.add(hEdge1);
          }
          if(!hEdge2.getOrg().isNb(hEdge2.getDest()))
          {
            hEdge2.attach();
            hEdges.add(hEdge2);
          }
        }
      }
    }
   ArrayList<HEdge> newWalls=new ArrayList<HEdge>();
   
   for(int j=0;j<hEdges.size();j++)
   {
     HEdge wall=hEdges.get(j);
     if(!wall.checked)
       newWalls.add(wall);
   }
   
   return newWalls;
 }
  
 
 /**
  * Splits crossing pairs by testing every pair of edges. For each pair that does not share a node
  * and is not yet split, the crossing point becomes a node; an earlier crossing node within tol is
  * reused instead. Both edges are then replaced by four pieces. Pieces are appended unattached,
  * and since the loop bounds re-read the size, they are tested against later edges too. Example:
  * (0,0)-(2,2) and (0,2)-(2,0) meet at (1,1) and become four edges ending at that node.
  */
 public static ArrayList<HEdge> intersectWithEdges(ArrayList<HEdge> hEdges,float tol)
 {
   ArrayList<HENode> intersections =new ArrayList<HENode>();
   
   for(int j=0;j<hEdges.size()-1;j++)
   {
     HEdge w1=hEdges.get(j);
     
     for(int jj=j+1;jj<hEdges.size();jj++)
     {
       HEdge w2=hEdges.get(jj);
       if(w1.checked||w2.checked)
         continue;
 
       if(w1.getOrg()==w2.getOrg()||w1.getOrg()==w2.getDest()||w1.getDest()==w2.getOrg()||w1.getDest()==w2.getDest())
         continue;
          
       PVector p=w1.segmentSegmentIntersection(w2);
       if(p!=null)
       { 
         HENode n=new HENode(p.x,p.y);
         HENode similarNode=getNode(intersections,n,tol);
         if(similarNode==null)
           intersections.add(n);
         else
           n=similarNode;
         
         w1.checked=true;
         w1.getSym().checked=true;
         
         w2.getSym().checked=true;
         w2.checked=true;
         
         HEdge w11=new HEdge(w1.getOrg(),n);
         hEdges.add(w11);
         
         HEdge w12=new HEdge(n,w1.getDest());
         hEdges.add(w12);
         
         HEdge w21=new HEdge(w2.getOrg(),n);
         hEdges.add(w21);
         HEdge w22=new HEdge(n,w2.getDest());
         hEdges.add(w22);
       }
     }
   }
   
   // Everything is detached and only unsplit edges are kept. Node lists are then cleared, so the
   // final attach starts from empty lists.
   ArrayList<HEdge> newWalls=new ArrayList<HEdge>();
   for(int j=0;j<hEdges.size();j++)
   {
     HEdge wall=hEdges.get(j);
     wall.detach();
     wall.getSym().detach();
     
     if(!wall.checked)
       newWalls.add(wall);
   }
   
   
   ArrayList<HENode> newNodes=collectAllNodes(newWalls);
   for(int i=0; i<newNodes.size();i++){
     newNodes.get(i).hEdges.clear();
   }

   for(int j=0;j<newWalls.size();j++)
   {
     newWalls.get(j).attach();
   }
   
   return newWalls;
 }
 
 
 /**
  * Copies face links side for side: source's face goes to target and source's sym's face goes to
  * target's sym, while null faces leave target unchanged. The pieces made by the split methods
  * keep their source's direction, so their sides match.
  */
 public static void addFaces(HEdge source,HEdge target)
  {
    if(source.getFace()!=null)
      target.setFace(source.getFace());
       
    if(source.getSym().getFace()!=null)
      target.getSym().setFace(source.getSym().getFace());
  }
 
 /**
  * Grid version of intersectWithEdges. Edges are stored in bagGridEdges by bounding box, and a
  * second grid over the same positions holds only crossing nodes so they can be reused within tol.
  * Every crossing, whether new or reused, is appended to intersectionNodes, so that list can hold
  * a node more than once. New pieces are inserted into the edge grid so later queries find them;
  * they lie inside their source's box, and so inside the area the grid was built over.
  */
 public static ArrayList<HEdge> intersectWithEdgesfast(ArrayList<HEdge> hEdges,float tol,ArrayList<HENode> intersectionNodes)
 {
   ArrayList<HENode> nodes=collectAllNodes(hEdges);
   
   BagGrid2D bagGridEdges=new BagGrid2D();
   for( int i=0;i<nodes.size();i++)
   {
     HENode n=nodes.get(i);
     bagGridEdges.addPos2D(n.x,n.y);
   }
   bagGridEdges.buildGridBag(100,100);
   
   for( int j=0;j<hEdges.size();j++)
   {
     HEdge w=hEdges.get(j);
     Rect r=w.getBounds2D();
     bagGridEdges.insertObject(w, r.x1,r.y1,r.x2,r.y2);
   }

   
   
   BagGrid2D bagGridNodes=new BagGrid2D();
   for( int i=0;i<nodes.size();i++)
   {
     HENode n=nodes.get(i);
     bagGridNodes.addPos2D(n.x,n.y);
   }
   bagGridNodes.buildGridBag(100,100);
   
   
  
   for(int j=0;j<hEdges.size();j++)
   {
     HEdge w1=hEdges.get(j);
     Rect r=w1.getBounds2D();
     
     if(j%10000==0)
       System.out.println(j+" / "+hEdges.size());
     // The query uses w1's box without tol, so only edges whose boxes overlap it are tested.
     ArrayList<Object> objects=bagGridEdges.getObjects(r.x1, r.y1, r.x2, r.y2);
     
     for(int jj=0;jj<objects.size();jj++)
     {
       HEdge w2=(HEdge) objects.get(jj);
       if(w1.checked||w2.checked||w2==w1) continue;
       
       if(w1.getOrg()==w2.getOrg()||w1.getOrg()==w2.getDest()||w1.getDest()==w2.getOrg()||w1.getDest()==w2.getDest())
         continue;
 
         
       PVector p=w1.segmentSegmentIntersection(w2);
       
       if(p!=null)
       {  
         PVector v1=w1.getVector();
         PVector v2=w2.getVector();
         
         // skip (nearly) parallel edges
         if(!(Math.abs(Geom.getAngleBetween(v1, v2))>0.001f))
           continue;
         

         HENode n=new HENode(p.x,p.y);
         HENode similarNode=getNode(bagGridNodes,n,tol);
         
         if(similarNode==null)
           bagGridNodes.insertObject(n,n.x,n.y);
         else
           n=similarNode;
         
         // The caller's list records each crossing here; fixGraph prints its size.
         intersectionNodes.add(n);
         
         w1.checked=true;
         w1.getSym().checked=true;
         
         w2.getSym().checked=true;
         w2.checked=true;
         
         HEdge w11=new HEdge(w1.getOrg(),n);
         addFaces(w1, w11);
         hEdges.add(w11);
         Rect r11=w11.getBounds2D();
         bagGridEdges.insertObject(w11,r11.x1,r11.y1,r11.x2,r11.y2);
         
         HEdge w12=new HEdge(n,w1.getDest());
         addFaces(w1, w12);
         hEdges.add(w12);
         Rect r12=w12.getBounds2D();
         bagGridEdges.insertObject(w12,r12.x1,r12.y1,r12.x2,r12.y2);
         
         HEdge w21=new HEdge(w2.getOrg(),n);
         addFaces(w2, w21);
         hEdges.add(w21);
         Rect r21=w21.getBounds2D();
         bagGridEdges.insertObject(w21,r21.x1,r21.y1,r21.x2,r21.y2);
         
         HEdge w22=new HEdge(n,w2.getDest());
         addFaces(w2, w22);
         hEdges.add(w22);
         Rect r22=w22.getBounds2D();
         bagGridEdges.insertObject(w22,r22.x1,r22.y1,r22.x2,r22.y2);
         
       }
     }
   }
   
   ArrayList<HEdge> newWalls=new ArrayList<HEdge>();
   for(int j=0;j<hEdges.size();j++)
   {
     HEdge wall=hEdges.get(j);
     wall.detach();
     wall.getSym().detach();
     
     if(!wall.checked)
       newWalls.add(wall);
   }
   

   ArrayList<HENode> newNodes=collectAllNodes(newWalls);
   for(int i=0; i<newNodes.size();i++)
     newNodes.get(i).hEdges.clear();
   
   for(int j=0;j<newWalls.size();j++)
     newWalls.get(j).attach();

   return newWalls;
 }
 
 /**
  * Splits each edge at the first given node within tol that lies strictly inside it. Unlike the
  * other node splits, nothing is detached or attached here, and edges marked checked on entry are
  * skipped and dropped. Pieces are appended, and the outer loop visits them later.
  */
 public static ArrayList<HEdge> intersectHEdgesWithNodes(ArrayList<HEdge> hEdges,ArrayList<HENode> nodes,float tol)
  {
    BagGrid2D bagGrid=new BagGrid2D(100,100,nodes);
    
    for(int j=0;j<hEdges.size();j++)
    {
      HEdge edge=hEdges.get(j);
      if(edge.checked)
        continue;
      

      Rect r=edge.getBounds2D();
      
      if(j%10000==0)
        System.out.println(j+" / "+hEdges.size());
      
      ArrayList<Object> objects=bagGrid.getObjects(r.x1-tol, r.y1-tol,r.x2+tol, r.y2+tol);
        
      for( int i=0;i<objects.size();i++)
      {
        HENode node=(HENode) objects.get(i);
        
        if(edge.getOrg()==node||edge.getDest()==node)continue;
        if(edge.distToSeg2D(node.x,node.y)<tol)
        {
          float t=edge.distToSeg2DT(node.x,node.y);
          if(!(t>0.0f&&t<1.0f)) 
            continue;
                   
          edge.checked=true;
          
          HEdge hEdge1=new HEdge(edge.getOrg(),node);
          HEdge hEdge2=new HEdge(node,edge.getDest());
            
          hEdges.add(hEdge1);
          hEdges.add(hEdge2);
          // the two pieces are split at the edge's other nodes when the loop reaches them
          break;
        }
      }
    }
    
   ArrayList<HEdge> newWalls=new ArrayList<HEdge>();
   
   for(int j=0;j<hEdges.size();j++)
   {
     HEdge wall=hEdges.get(j);
     if(!wall.checked)
       newWalls.add(wall);
   }
  return newWalls;
 }
 
 /**
  * Merges two edge sets. Ends of set one first snap onto set-two nodes within tol. Then each set
  * is split at the other's nodes, crossing pairs between the sets are split, and finally
  * attachments are rebuilt for the union.
  */
 public static ArrayList<HEdge> intersectEdgesWithEdges(ArrayList<HEdge> hEdges1,ArrayList<HEdge> hEdges2,float tol)
 {
   ArrayList<HENode> nodes2=collectAllNodes(hEdges2);
   BagGrid2D bagGrid=new BagGrid2D(100,100,nodes2);
   
   
   for(int i=0;i<hEdges1.size();i++)
   {
     if(i%10000==0)
       System.out.println("edges with edges: "+i+" / "+hEdges1.size());
     HEdge hE=hEdges1.get(i);
     
     HENode n=hE.getOrg();
     HENode similarNode=getNode(bagGrid,n,tol);
     if(similarNode!=null)
       hE.setOrg(similarNode);
     
     n=hE.getDest();
     similarNode=getNode(bagGrid,n,tol);
     if(similarNode!=null)
       hE.setDest(similarNode);
   }
   
   

   nodes2=collectAllNodes(hEdges2);
   // Set two is split with the nodes of set one after set one's own split. Edges marked checked by
   // these splits are skipped in the crossing loop below.
   hEdges1=intersectHEdgesWithNodes(hEdges1, nodes2, tol);
  
   ArrayList<HENode> nodes1=collectAllNodes(hEdges1);
   hEdges2=intersectHEdgesWithNodes(hEdges2, nodes1, tol);

   ArrayList<HENode> intersectionNodes=new ArrayList<HENode>();
  
   
   for(int j=0;j<hEdges1.size();j++)
   {
     HEdge w1=hEdges1.get(j);
     
     for(int jj=0;jj<hEdges2.size();jj++)
     {
       HEdge w2=hEdges2.get(jj);
       
       if(w1.checked||w2.checked||w2==w1) continue;
       
       if(w1.getOrg()==w2.getOrg()||w1.getOrg()==w2.getDest()||w1.getDest()==w2.getOrg()||w1.getDest()==w2.getDest())
         continue;
 
       PVector p=w1.segmentSegmentIntersection(w2);
       if(p!=null)
       { 
         
         HENode n=new HENode(p.x,p.y); 
         
         // The crossing snaps to an endpoint within tol. Each test compares against the current n,
         // which may already be a snapped endpoint, and a later match replaces an earlier one.
         // Example with tol 0.1: if n has snapped to w1's origin and w2's destination lies 0.06
         // from that origin, n becomes w2's destination.
         if(w1.getOrg().dist(n)<tol)
           n=w1.getOrg();
         if(w1.getDest().dist(n)<tol)
           n=w1.getDest();
         
         if(w2.getOrg().dist(n)<tol)
           n=w2.getOrg();
         if(w2.getDest().dist(n)<tol)
           n=w2.getDest();
                   
         
         
         HENode similarNode=getNode(intersectionNodes,n,tol);
         if(similarNode==null)
           intersectionNodes.add(n);
         else
         {
           n=similarNode;
         }
         
       
         w1.checked=true;
         w1.getSym().checked=true;
         
         w2.getSym().checked=true;
         w2.checked=true;
         
         HEdge w11=new HEdge(w1.getOrg(),n);
         // Snapping can make a piece start and end at the same node; such zero-length pieces are
         // not added.
         if(w11.getOrg()!=w11.getDest())
           hEdges1.add(w11);
         
         HEdge w12=new HEdge(n,w1.getDest());
         if(w12.getOrg()!=w12.getDest())
           hEdges1.add(w12);
         
         HEdge w21=new HEdge(w2.getOrg(),n);
         if(w21.getOrg()!=w21.getDest())
           hEdges2.add(w21);
         
         HEdge w22=new HEdge(n,w2.getDest());
         if(w22.getOrg()!=w22.getDest())
           hEdges2.add(w22);
       }
     }
   }
   
   ArrayList<HEdge> newWalls=new ArrayList<HEdge>();
   for(int j=0;j<hEdges1.size();j++)
   {
     HEdge wall=hEdges1.get(j);
     wall.detach();
     wall.getSym().detach();
     
     if(!wall.checked)
       newWalls.add(wall);
   }
   
   
   for(int j=0;j<hEdges2.size();j++)
   {
     HEdge wall=hEdges2.get(j);
     wall.detach();
     wall.getSym().detach();
     
     if(!wall.checked)
       newWalls.add(wall);
   }
   
   ArrayList<HENode> nodes=collectAllNodes(newWalls);
   for(int j=0;j<nodes.size();j++)
   {
     HENode n=nodes.get(j);
     n.hEdges.clear();
   }
   
   // As edges are attached one at a time, a second edge between already linked nodes is skipped.
   ArrayList<HEdge> newWalls2=new ArrayList<HEdge>();
   for(int j=0;j<newWalls.size();j++)
   {
     HEdge wall=newWalls.get(j);
     if(!wall.getOrg().isNb(wall.getDest()))
     {
       wall.attach();
       newWalls2.add(wall);
     }
   }

   return newWalls2;
 }
 
 
 /**
  * Runs the list-based pipeline. Fusing comes first, so that nearly coincident nodes are one node
  * before any split. Node splitting comes before edge crossing, so edges meeting at a T share the
  * node and are then skipped by the shared-endpoint test of intersectWithEdges.
  */
 public static ArrayList<HEdge> makeGraph(ArrayList<HEdge> hEdges,float tol)
 {
   //intersect with self
   
   hEdges=fuseCloseNodes(hEdges,tol);
   
   System.out.println("Close Nodes Fused: "+hEdges.size());
   
   hEdges=intersectWithNodes(hEdges,tol);
  
  System.out.println("Edges with Nodes intersected: "+hEdges.size());

   hEdges=intersectWithEdges(hEdges,tol);
   
  System.out.println("Edges with Edges intersected: "+hEdges.size());

   
   return hEdges;
 }
   
 /**
  * Runs the grid-based pipeline with scaled tolerances: fusing uses twice the tolerance, while
  * node and crossing splits use it once. Example with tolerance 0.01: nodes within 0.02 fuse, and
  * edges split at nodes within 0.01.
  */
 public static ArrayList<HEdge> fixGraph(ArrayList<HEdge> edges,float tolerance)
 {
   edges=HEGraphRepair.fuseCloseNodesFast(edges, tolerance*2);
   System.out.println(" edges after fuseCloseNodesFast: "+edges.size());
 
   edges=HEGraphRepair.intersectWithNodesFast(edges,tolerance*1 );
   System.out.println("edges  after intersectWithNodesFast: "+edges.size());
   
   ArrayList<HENode> inodes=new ArrayList<HENode>();
   edges=HEGraphRepair.intersectWithEdgesfast(edges,tolerance,inodes);
   
   System.out.println(" intersect nodes: "+inodes.size());
   System.out.println("edges edges: "+edges.size());

   return edges;
 } 

 /**
  * Converts faces into a Mesh. The distinct nodes get ids matching their insertion order, so
  * mesh.getPoint(id) returns the matching mesh Node. Each face then becomes a Face listing those
  * points in loop order. The ids must be set before the faces are read, and they overwrite earlier
  * HENode ids.
  */
 public static Mesh getMeshFromFaces(ArrayList<HEFace> faces)
 {
   Mesh mesh=new Mesh();
    
    ArrayList<HENode> nodes=HEGraphRepair.collectNodesFromFaces(faces);
   for(int i=0;i<nodes.size();i++)
   {
      HENode n=nodes.get(i);
     n.id=i;
     mesh.addNode(new Node(n));
   }
   
   System.out.println("faces.size(): "+faces.size());
   
   for(int i=0;i<faces.size();i++)
   {
     HEFace face=faces.get(i);
     
     ArrayList<HENode> pts=face.getFaceNodes();
   
     Face meshface=new Face();
    
     for(int j=0;j<pts.size();j++)
       meshface.addPoint(mesh.getPoint(pts.get(j).id));
     
     mesh.faces.add(meshface);
   }
   return mesh;
 }
 public static Mesh getMesh(ArrayList<HEdge> edges)
 {
   // Traces faces, drops those with negative area (including the outer side traced by buildFaces),
   // and converts the rest.
   ArrayList<HEFace> faces=buildFaces(edges);
   faces=removeNegativeFaces(faces,true);
   return getMeshFromFaces(faces);
 }
 
 
  /**
   * Builds half-edges from a mesh, with one HENode per mesh point. The same index is written to
   * both the HENode and the mesh Node, which overwrites the mesh ids, so face points map back
   * through node.id. For each consecutive pair of face points, an existing half-edge from heNode1
   * to heNode2 is reused, otherwise a new one is created and attached. The face's start half-edge
   * ends up as the last one visited.
   */
  public ArrayList<HEdge> getHEdges(Mesh mesh)
  {
    ArrayList<HENode> heNodes=new ArrayList<HENode>();

    for(int i=0;i<mesh.getNumPoints();i++)
    {
      Node n=mesh.getPoint(i);
      HENode heNode=new HENode(n.x,n.y,n.z);
      heNode.id=i;
      n.id=i;
      heNodes.add(heNode);
    }
    
    ArrayList<HEdge> hEdges=new ArrayList<HEdge>();
    
    for(int i=0;i<mesh.getNumFaces();i++)
    {
      Face face=mesh.getFace(i);
      HEFace heFace=new HEFace();
      
      for(int ii=0;ii<face.getNumPoints();ii++)
      {
        Node node1=face.getPoint(ii);
        Node node2=face.getPoint(ii+1);
        
        HENode heNode1= heNodes.get(node1.id);
        HENode heNode2= heNodes.get(node2.id);
        
        HEdge hEdge=heNode1.getHEdge(heNode2);
        if(hEdge==null){
          hEdge=new HEdge(heNode1,heNode2);
          hEdges.add(hEdge);
          hEdge.attach();
          hEdge.setFace(heFace);
        }
        
        hEdge.setFace(heFace);
        heFace.hEdge=hEdge;
      }
    }
   
    return hEdges;
  }
}
