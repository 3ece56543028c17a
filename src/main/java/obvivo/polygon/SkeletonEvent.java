/*
 * Records a candidate wavefront event: its time t, its point, the bisector that triggers it and,
 * for split events, the edge to split. Events sort by ascending t, so a sorted list starts with
 * the earliest event.
 */
package obvivo.polygon;

import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;

/**
 * A class to hold events
 * <p>
 *
 */
public class SkeletonEvent implements Comparable {

    float t;
    HENode p;
    BiSector biSector;
    /**
     * Set only on events whose concave flag is false; the front edge is split there.
     */
    HEdge edgeToSplit;
    boolean concave;

    public SkeletonEvent() {
    }

    public boolean isConcave() {
        return concave;
    }

    public void setConcave(boolean concave) {
        this.concave = concave;
    }

    public HEdge getEdgeToSplit() {
        return edgeToSplit;
    }

    public void setEdgeToSplit(HEdge edgeToSplit) {
        this.edgeToSplit = edgeToSplit;
    }

    public BiSector getBiSector() {
        return biSector;
    }

    public void setBiSector(BiSector biSector) {
        this.biSector = biSector;
    }

    public HENode getP() {
        return p;
    }

    public void setP(HENode p) {
        this.p = p;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    @Override
    public int compareTo(Object arg0) {
        return Double.compare(this.getT(), ((SkeletonEvent) arg0).getT());
    }
}
