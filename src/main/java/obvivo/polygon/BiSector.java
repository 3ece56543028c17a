/*
 * Holds a direction anchored at the origin of an offset half-edge, giving points along the ray
 * from that origin. The half-edge must be set, usually through OffsetHEdge.setBiSector, before any
 * point is asked for.
 */
package obvivo.polygon;

import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;

import processing.core.PVector;

public class BiSector {

    HEdge hEdge;

    HENode origin;

    PVector dir;

    boolean concave;

    public BiSector() {
    }

    /**
     * Point at origin + t * dir; with origin (0,0), dir (1,1) and t = 2 this is (2,2). getDest is
     * the same with t = 1.
     */
    public PVector getP(float t) {
        return PVector.add(hEdge.getOrg(),PVector.mult(dir,t));
    }

    public boolean isConcave() {
        return concave;
    }

    public void setConcave(boolean concave) {
        this.concave = concave;
    }

    public PVector getDir() {
        return dir;
    }

    public void setDir(PVector dir) {
        this.dir = dir;
    }

    public HEdge getHEdge() {
        return hEdge;
    }

    public void setHEdge(HEdge edge) {
        this.hEdge = edge;
    }

    public PVector getOrg(){
        return hEdge.getOrg();
    }

    public PVector getDest(){
        return PVector.add(getOrg(),dir);
    }


}
