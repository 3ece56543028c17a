/*
 * Builds a straight skeleton of a 2D polygon by shrinking half-edge wavefront faces step by step.
 * initShrink must run first: it stores the polygon, clears the skeleton and wraps the polygon in
 * one closed half-edge ring with one face. Each shrinkStep rebuilds every current face, moves all
 * its vertices along their bisectors to the earliest event time and records the traced segments in
 * skeleton. It then splits the front where needed and replaces faces with the resulting faces.
 * shrinkAll repeats this until no face is left, then buildGraph merges the ring with the skeleton
 * into labelled faces.
 */
package obvivo.polygon;

import obvivo.geom.Geom;
import obvivo.hEdge.HEFace;
import obvivo.hEdge.HEGraphRepair;
import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;
import obvivo.line.LineLineIntersections;
import obvivo.line.LinePointDistance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import processing.core.PVector;

public class SkeletonMaker {
    // values stored in edge.data
    public static final Integer WALL = 1;
    public static final Integer FIRST = 3;
    public static final Integer EDGE = 2;
    /**
     * Distance under which nodes are treated as coincident, both when splitting front edges at
     * touching nodes and when merging edges in HEGraphRepair.buildEdges.
     */
    static float tolerance = 0.001f;
    public ArrayList<PVector> crossPoints;
    public ArrayList<SkeletonEvent> eventList = new ArrayList<SkeletonEvent>();
    ArrayList<HEdge> frontHEdges = new ArrayList<HEdge>();
    /**
     * Segments traced by moving vertices, plus collapsed front edges. They accumulate over all
     * steps and are cleared only by initShrink.
     */
    public ArrayList<HEdge> skeleton = new ArrayList<HEdge>();
    /**
     * Current wavefront faces; an empty list means shrinking is finished.
     */
    public ArrayList<HEFace> faces = new ArrayList<HEFace>();
    ArrayList<PVector> poly;
    public ArrayList<HEFace> skeletonFaces = new ArrayList<HEFace>();
    public ArrayList<HEdge> alledges = new ArrayList<HEdge>();

    /**
     * Makes one node per point and one attached half-edge from each node to the next, wrapping at
     * the end, so four points give the edges 0→1, 1→2, 2→3 and 3→0.
     */
    private ArrayList<HEdge> getHEdgeRing(List<PVector> poly) {
        // recreate original halfedges
        ArrayList<HEdge> hEdges = new ArrayList<HEdge>();
        ArrayList<HENode> nodes = new ArrayList<HENode>();
        for (int i = 0; i < poly.size(); i++) {
            nodes.add(new HENode(poly.get(i)));
        }
        HEdge hE = null;
        for (int i = 0; i < nodes.size(); i++) {
            HENode n1 = nodes.get(i);
            HENode n2 = nodes.get((i + 1) % nodes.size());
            hE = new OffsetHEdge(n1, n2);
            hE.attach();
            hEdges.add(hE);
        }
        return hEdges;
    }

    public void initShrink(ArrayList<PVector> poly) {
        this.poly = poly;
        this.crossPoints = new ArrayList<PVector>();
        skeleton.clear();
        frontHEdges = getHEdgeRing(poly);
        HEFace face = new HEFace();
        face.attach(frontHEdges.get(0));
        faces = new ArrayList<HEFace>();
        faces.add(face);
    }

    /**
     * Loops until a step leaves no faces; this ends only once every remaining face produces no
     * events.
     */
    public void shrinkAll(ArrayList<PVector> poly) {
        initShrink(poly);
        while (faces.size() > 0) {
            shrinkStep();
        }
        buildGraph();
    }

    /**
     * Faces whose shrink returns an empty list drop out, and a face that splits contributes
     * several faces to the next step.
     */
    public void shrinkStep() {
        ArrayList<HEFace> candidates = new ArrayList<HEFace>();
        for (int i = 0; i < faces.size(); i++) {
            candidates.addAll(shrink(faces.get(i)));
        }
        faces = candidates;
    }

    /**
     * Works on a new ring built from the face's node coordinates, with z dropped, and clears the
     * old nodes' edge lists so the stale graph no longer refers to them. If no event is found, the
     * face vanishes by returning no faces.
     */
    public ArrayList<HEFace> shrink(HEFace f) {
        ArrayList<HENode> nodes1 = f.getFaceNodes();
        Vector<HENode> nodes = new Vector<HENode>();
        for (int i = 0; i < nodes1.size(); i++) {
            HENode n = nodes1.get(i);
            n.hEdges.clear();
            nodes.add(new HENode(n.x, n.y));
        }
        Vector<HEdge> hEdges = new Vector<HEdge>();
        for (int i = 0; i < nodes.size(); i++) {
            HENode n1 = nodes.get(i);
            HENode n2 = nodes.get((i + 1) % nodes.size());
            OffsetHEdge hE = new OffsetHEdge(n1, n2);
            hE.attach();
            hEdges.add(hE);
        }
        ArrayList<SkeletonEvent> eventList = refreshEvents(hEdges);
        if (eventList.size() == 0) {
            return new ArrayList<HEFace>();
        }
        Collections.sort(eventList);
        SkeletonEvent cEvent = eventList.get(0);
        // All vertices advance by the same time ct, the earliest event, so no other event can have
        // passed before this step ends.
        float ct = cEvent.getT();
        for (int j = 0; j < hEdges.size(); j++) {
            OffsetHEdge cH = (OffsetHEdge) hEdges.get(j);
            BiSector cB = cH.getBiSector();
            // shrink the polygon
            PVector nP = cB.getP(ct);
            cH.getOrg().set(nP);
            // adding to the skeleton
            skeleton.add(new OffsetHEdge(cB.origin, cH.getOrg()));
        }
        BiSector bis = cEvent.getBiSector();
        OffsetHEdge oldFrontEdge = (OffsetHEdge) bis.getHEdge();

        // do the splits
        //=================


        if (cEvent.isConcave()) {
        } else {
            // add new front halfedges, remove old front halfedges
            // new nodes
            HEdge oppositeEdge = cEvent.getEdgeToSplit();
            // Two separate nodes at the split point, one for each of the two new loops.
            HENode n1 = new HENode(cEvent.getP());
            HENode n2 = new HENode(cEvent.getP());
            // The event vertex sits between nA and nB; the edge to split runs nC→nD.
            HEdge oldFrontEdgePrev = oldFrontEdge.getPrev();
            HENode nA = oldFrontEdgePrev.getOrg();
            HENode nB = oldFrontEdge.getDest();
            HENode nC = oppositeEdge.getOrg();
            HENode nD = oppositeEdge.getDest();

            // The ring …→nA→v→nB→…→nC→nD→…→nA splits into nA→n1→nD→…→nA and nB→…→nC→n2→nB once the
            // three old edges are removed.
            OffsetHEdge hA1 = new OffsetHEdge(nA, n1);
            hEdges.add(hA1);
            OffsetHEdge h1B = new OffsetHEdge(n2, nB);
            hEdges.add(h1B);
            OffsetHEdge h1D = new OffsetHEdge(n1, nD);
            hEdges.add(h1D);
            OffsetHEdge hC2 = new OffsetHEdge(nC, n2);
            hEdges.add(hC2);

            // detach
            for (int i = 0; i < hEdges.size(); i++) {
                hEdges.get(i).detach();
            }
            hEdges.remove(oppositeEdge);
            hEdges.remove(oldFrontEdgePrev);
            hEdges.remove(oldFrontEdge);
            // reattach
            for (int i = 0; i < hEdges.size(); i++) {
                hEdges.get(i).attach();
            }
        }
        return checkFrontEdges(hEdges);
    }

    /**
     * Meets the bisector rays of this edge's origin and the previous edge's origin, which are
     * adjacent vertices. The time is the distance the previous vertex travels divided by its
     * bisector speed: 10 units at speed 2 gives t = 5. Returns null if either bisector is missing
     * or the rays do not meet.
     */
    private SkeletonEvent getConcaveEvent(HEdge cHEdge) {
        OffsetHEdge hE1 = (OffsetHEdge) cHEdge;
        OffsetHEdge hE2 = (OffsetHEdge) hE1.getPrev();
        BiSector bs1 = hE1.getBiSector();
        BiSector bs2 = hE2.getBiSector();
        if (!(bs1 == null || bs2 == null)) {
            PVector sP = LineLineIntersections.rayRayIntersectionDir(bs1.getOrg(), bs1.getDir(), bs2.getOrg(), bs2.getDir());
            if (!(sP == null)) {
                SkeletonEvent event = new SkeletonEvent();
                float t = hE2.getOrg().dist(sP) / hE2.getBiSector().getDir().mag();

                event.setT(t);
                event.setP(new HENode(sP));
                event.setBiSector(hE2.getBiSector());
                event.setConcave(true);
                return event;
            }

        }
        return null;
    }

    /**
     * Runs only when the vertex turn p0, p1, p2 has relativeCCW of 1. It tests the vertex's
     * bisector against every other edge of the ring, skipping the two edges that meet at the
     * vertex.
     */
    private ArrayList<SkeletonEvent> getConvexEvents(OffsetHEdge hEdge) {
        ArrayList<SkeletonEvent> eventList = new ArrayList<SkeletonEvent>();
        BiSector bisector = hEdge.getBiSector();

        float speed1 = bisector.getDir().mag();

        PVector p0 = hEdge.getPrev().getOrg();
        PVector p1 = hEdge.getOrg();
        PVector p2 = hEdge.getDest();

        // check relative convexity
        if (Geom.relativeCCW(p0, p1, p2) == 1) {
            OffsetHEdge nextHEdge = hEdge;
            do {
                BiSector bS1 = nextHEdge.getBiSector();
                BiSector bS2 = ((OffsetHEdge) nextHEdge.getNext()).getBiSector();
                // check bisects
                if (!(bS1 == null || bS2 == null)) {
                    // check not self edges
                    if (nextHEdge != hEdge) {
                        if (nextHEdge != hEdge.getPrev()) {
                            PVector dir = PVector.sub(nextHEdge.getDest(), nextHEdge.getOrg());
                            PVector crossPoint = LineLineIntersections.rayLineIntersectionDir(p1, bisector.getDir(), nextHEdge.getOrg(), dir);
                            if (crossPoint != null) {
                                // d is the perpendicular distance to the edge's line, and totald
                                // is the distance along the bisector to where it crosses that
                                // line. Because the line moves inward at unit speed, its crossing
                                // point slides back toward the vertex at speed2 = totald / d.
                                float d = nextHEdge.distToLine(p1.x, p1.y, p1.z);
                                float totald = crossPoint.dist(p1);
                                float speed2 = totald / d;
                                // Vertex and line close the gap totald at the combined speed. For
                                // example, totald 10 and d 5 give speed2 2; with speed1 3 they
                                // meet at cT = 2.
                                float cT = totald / (speed1 + speed2);
                                PVector tP = PVector.add(bisector.getOrg(), PVector.mult(bisector.getDir(), cT));
                                // Keeps the event only if tP lies between the bisectors at both
                                // ends of the candidate edge, so the vertex hits the edge itself
                                // and not just its extended line.
                                int ccw1 = Geom.relativeCCW(bS1.getOrg(), bS1.getDest(), tP);
                                int ccw2 = Geom.relativeCCW(bS2.getOrg(), bS2.getDest(), tP);
                                if (!(ccw1 == -1 || ccw2 == 1)) {
                                    SkeletonEvent event = new SkeletonEvent();
                                    event.setT(cT);
                                    event.setP(new HENode(tP));
                                    event.setBiSector(bisector);
                                    event.setConcave(false);
                                    event.setEdgeToSplit(nextHEdge);
                                    eventList.add(event);
                                }
                            }
                        }
                    }
                }
                nextHEdge = (OffsetHEdge) nextHEdge.getNext();
            } while (nextHEdge != hEdge);
        }
        return eventList;
    }

    /**
     * Bisectors must be current first, because both event searches read them. Events merged from
     * the concave pass and the convex pass are returned unsorted.
     */
    private ArrayList<SkeletonEvent> refreshEvents(List<HEdge> frontHEdges) {
        refreshBisectors(frontHEdges);
        ArrayList<SkeletonEvent> eventList = new ArrayList<SkeletonEvent>();
        for (int i = 0; i < frontHEdges.size(); i++) {
            OffsetHEdge hE1 = (OffsetHEdge) frontHEdges.get(i);
            // add the concave events
            SkeletonEvent cEvent = getConcaveEvent(hE1);
            if (!(cEvent == null)) {
                eventList.add(cEvent);
            }
        }
        for (int i = 0; i < frontHEdges.size(); i++) {
            OffsetHEdge hE1 = (OffsetHEdge) frontHEdges.get(i);
            //	 check the right events
            ArrayList<SkeletonEvent> cEvents = getConvexEvents(hE1);
            eventList.addAll(cEvents);
        }
        return eventList;
    }

    /**
     * The direction is recomputed on every call, while an existing bisector keeps the origin node
     * it was given at creation.
     */
    private void refreshBisectors(List<HEdge> frontHEdges) {
        for (int i = 0; i < frontHEdges.size(); i++) {
            OffsetHEdge cHEdge = (OffsetHEdge) frontHEdges.get(i);
            HEdge prev = cHEdge.getPrev();
            PVector a = prev.getOrg();
            PVector b = cHEdge.getDest();
            PVector p = cHEdge.getOrg();

            PVector biSectorDir = LineLineIntersections.getBiSector(p, a, b);
            BiSector biSector = cHEdge.biSector;
            if (biSector == null) {
                biSector = new BiSector();
                cHEdge.setBiSector(biSector);
                biSector.origin = new HENode(cHEdge.getOrg());
            }
            biSector.setDir(biSectorDir);
        }
    }

    /**
     * Combines a freshly built polygon ring with all skeleton segments, merges near nodes, drops
     * linear edges and builds faces. It then labels every edge pair in three passes whose order
     * matters.
     */
    public void buildGraph() {
        // add all edges together
        alledges = new ArrayList<HEdge>();
        alledges.addAll(getHEdgeRing(poly));
        alledges.addAll(skeleton);
        // clean up
        alledges = HEGraphRepair.buildEdges(alledges, tolerance);
        alledges = HEGraphRepair.removeLinearEdges(alledges);

        // get faces
        skeletonFaces = HEGraphRepair.buildFaces(alledges);
        skeletonFaces = HEGraphRepair.removeNegativeFaces(skeletonFaces, true);

        // color stuff
        for (int i = 0; i < alledges.size(); i++) {
            HEdge hEdge = alledges.get(i);
            hEdge.setData(FIRST);//interior
            hEdge.getSym().setData(FIRST);
        }
        // boundary stuff
        for (int i = 0; i < alledges.size(); i++) {
            HEdge hEdge = alledges.get(i);
            // its a wall edge
            if (hEdge.getFace() == null || hEdge.getSym().getFace() == null) {
                hEdge.setData(WALL);
                hEdge.getSym().setData(WALL);
            }
        }
        // safe mouth stuff
        for (int i = 0; i < alledges.size(); i++) {
            HEdge hEdge = alledges.get(i);
            if (hEdge.getData() != WALL) {
                if (hEdge.getNext().getData() == WALL) {
                    hEdge.setData(EDGE);
                    hEdge.getSym().setData(EDGE);
                }
                if (hEdge.getSym().getNext().getData() == WALL) {
                    hEdge.setData(EDGE);
                    hEdge.getSym().setData(EDGE);
                }
            }
        }
    }

    /**
     * Works in 2D with z forced to 0. Returns true when v is within tol of the segment but farther
     * than tol from both ends. With tol 0.001 and a segment from (0,0) to (10,0), the point (5,
     * 0.0005) gives true and (0.0005, 0) gives false. It returns false outright if v is one of the
     * endpoint objects.
     */
    public static boolean NodeIntersectsLine(PVector v, HEdge h, float tol) {
        PVector v2 = LinePointDistance.closestPtToSeg(h.x1(), h.y1(), 0, h.x2(), h.y2(), 0, v.x, v.y, 0);

        if (v == h.getOrg() || v == h.getDest()) {
            return false;
        } else if (v.dist(v2) < tol && v.dist(h.getOrg()) > tol && v.dist(h.getDest()) > tol) {
            return true;
        }
        return false;
    }

    /**
     * Splits each edge that another edge's endpoint touches in its interior into two halves
     * appended to the same list, so those halves are tested too. An edge is split at most once per
     * call, since checked blocks it afterwards. Split edges are dropped from the returned list,
     * and the others are reattached.
     */
    public static ArrayList<HEdge> splitEdgesByNodes(ArrayList<HEdge> hEdges, float tol) {
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE1 = hEdges.get(i);
            hE1.checked = false;
            hE1.getSym().checked = false;
            hE1.getOrg().hEdges.clear();
            hE1.getDest().hEdges.clear();
            hE1.detach();
        }
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE1 = hEdges.get(i);
            for (int ii = 0; ii < hEdges.size(); ii++) {
                HEdge hE2 = hEdges.get(ii);
                if (!(hE1 == hE2 || hE1.getSym() == hE2)) {
                    if (!(hE2.getSym() == hE1)) {
                        if (!hE2.checked) {
                            // check intersections with edges
                            HENode n1 = hE1.getOrg();
                            HENode n2 = hE1.getDest();
                            // first node
                            if (NodeIntersectsLine(n1, hE2, tol)) {
                                hE2.checked = true;
                                hE2.getSym().checked = true;
                                hEdges.add(new OffsetHEdge(hE2.getOrg(), n1));
                                hEdges.add(new OffsetHEdge(n1, hE2.getDest()));
                            } else if (NodeIntersectsLine(n2, hE2, tol)) {
                                hE2.checked = true;
                                hE2.getSym().checked = true;
                                hEdges.add(new OffsetHEdge(hE2.getOrg(), n2));
                                hEdges.add(new OffsetHEdge(n2, hE2.getDest()));
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE1 = hEdges.get(i);
            hE1.detach();
        }
        ArrayList<HEdge> newHEdges = new ArrayList<HEdge>();
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE = hEdges.get(i);
            if (!hE.checked) {
                newHEdges.add(hE);
            }
        }
        hEdges = newHEdges;
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE = hEdges.get(i);
            hE.attach();
        }
        return hEdges;
    }


    // check the front edges for self intersections
    // their faces and split essentially
    private ArrayList<HEFace> checkFrontEdges(List<HEdge> inhEdges) {
        ArrayList<HEdge> hEdges = new ArrayList<HEdge>(inhEdges);
        hEdges = splitEdgesByNodes(hEdges, tolerance);
        hEdges = HEGraphRepair.buildEdges(hEdges, tolerance);
        HEGraphRepair.buildFaces(hEdges);
        // add any "bump" seeds to the skeleton and remove them
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge frontEdge = hEdges.get(i);
            // An edge with the same face on both sides has collapsed, so a copy goes to skeleton
            // and the edge leaves the front; i-- keeps the index on the element that shifted into
            // place.
            if (frontEdge.getFace() == frontEdge.getSym().getFace()) {
                skeleton.add(new OffsetHEdge(new HENode(frontEdge.getOrg()), new HENode(frontEdge.getDest())));
                hEdges.remove(frontEdge);
                i--;
            }
        }
        // refresh the faces
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE = hEdges.get(i);
            hE.setFace(null);
            hE.getSym().setFace(null);
        }
        ArrayList<HEFace> faces = new ArrayList<HEFace>();
        for (int i = 0; i < hEdges.size(); i++) {
            HEdge hE = hEdges.get(i);
            if (hE.getFace() == null) {
                HEFace face = new HEFace();
                face.attach(hE);
                // A loop is kept when its area is positive; on the sym side, zero area is also
                // kept.
                if (face.getArea2D() > 0) {
                    faces.add(face);
                }
            }
            if (hE.getSym().getFace() == null) {
                HEFace face = new HEFace();
                face.attach(hE.getSym());
                if (face.getArea2D() >= 0) {
                    faces.add(face);
                }
            }
        }
        return faces;
    }


}
