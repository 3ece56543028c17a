/*
 * Half-edge that also carries a bisector, linked both ways when set. The factory overrides let
 * generic half-edge code create this subclass, and split keeps the faces on both sides when an
 * edge is cut at a node.
 */
package obvivo.polygon;

import obvivo.hEdge.HEFace;
import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;

public class OffsetHEdge extends HEdge {

    BiSector biSector;

    public OffsetHEdge() {
        super();
    }

    public OffsetHEdge(HENode p1, HENode p2) {
        super(p1, p2);
    }

    public BiSector getBiSector() {
        return biSector;
    }

    /**
     * Also points the bisector back at this edge, so its getOrg reads this edge's origin.
     */
    public void setBiSector(BiSector biSector) {
        this.biSector = biSector;
        biSector.setHEdge(this);
    }

    @Override
    public OffsetHEdge constructHEdge() {
        return new OffsetHEdge();
    }

    @Override
    public OffsetHEdge constructHEdge(HENode n1, HENode n2) {
        return new OffsetHEdge(n1,n2);
    }

    @Override
    public HEdge split(HENode p) {

        // Both faces and the old destination are read before detaching, since after setDest the
        // old end is no longer reachable from this edge.
        HEFace face1 = getFace();
        HEFace face2 = getSym().getFace();
        HENode p2 = getDest();
        this.detach();

        // This edge now runs from its origin to p, and the new edge from p to the old destination;
        // the new edge gets the same faces on both sides and no bisector.
        setDest(p);
        attach();
        HEdge newHEdge = new OffsetHEdge(p, p2);
        newHEdge.attach();

        newHEdge.setFace(face1);
        newHEdge.getSym().setFace(face2);

        return newHEdge;
    }
}
