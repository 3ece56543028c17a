/*
 * Polygon stored as an ordered list of PVector points, with a short comment tag and a checked
 * flag. Constructors build it from a list, four points or a two-corner rectangle; containment and
 * closest-vertex queries go to PolygonFunctions, and the overrides give the AbstractPolygon
 * operations on the list.
 */
package obvivo.polygon;

import obvivo.abstracts.AbstractPolygon;

import java.util.ArrayList;
import java.util.Collections;

import processing.core.PVector;

public class Polygon extends AbstractPolygon {

    public short comment;
    // list of points
    public ArrayList<PVector> points;

    public boolean checked = false;

    /**
     * The list is copied, but the PVector objects in it are shared with the caller.
     */
    public Polygon(ArrayList<? extends PVector> pts) {
        points = new ArrayList<>(pts);
    }

    public Polygon() {
        this.points = new ArrayList<PVector>();
    }

    public Polygon(PVector p1, PVector p2, PVector p3, PVector p4) {
        this.points = new ArrayList<PVector>();
        addPoint(p1);
        addPoint(p2);
        addPoint(p3);
        addPoint(p4);
    }

    public Polygon(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        this.points = new ArrayList<PVector>(4);
        addPoint(x1, y1);
        addPoint(x2, y2);
        addPoint(x3, y3);
        addPoint(x4, y4);
    }

    /**
     * Axis-aligned rectangle from two opposite corners, in the order (x1,y1), (x2,y1), (x2,y2),
     * (x1,y2).
     */
    public Polygon(float x1, float y1, float x2, float y2) {
        this.points = new ArrayList<PVector>(4);
        addPoint(x1, y1);
        addPoint(x2, y1);
        addPoint(x2, y2);
        addPoint(x1, y2);
    }

    /**
     * Copies every point, so edits to the copy leave this polygon unchanged; comment and checked
     * are not carried over.
     */
    public Polygon getCopy() {
        Polygon newP = new Polygon();
        for (int i = 0; i < points.size(); i++) {
            newP.addPoint(getPoint(i).copy());
        }
        return newP;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show up here.
     */
    public void setPts(ArrayList<? extends PVector> pts) {
        this.points = (ArrayList<PVector>) pts;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    /**
     * Get the vertex closest to the given 2D position
     *
     * @return PVector
     */
    public PVector getClosestVertex2D(float x, float y) {
        return PolygonFunctions.getClosestVertex(x, y, points);
    }


    public ArrayList<PVector> getPoints() {
        return points;
    }


    @Override
    public AbstractPolygon fabricate() {
        return new Polygon();
    }

    /**
     * Rotates the points right by s places: [a,b,c,d] with s = 1 becomes [d,a,b,c]. An empty list
     * with s above 0 throws, because the last index is -1.
     */
    @Override
    public void shift(int s) {
        ArrayList<PVector> pts = getPoints();
        for (int i = 0; i < s; i++) {
            pts.add(0, pts.remove(pts.size() - 1));
        }

    }

    @Override
    public PVector fabricatePoint(float x, float y, float z) {
        return new PVector(x, y, z);
    }

    @Override
    public PVector addPoint(float x, float y, float z) {
        PVector p = fabricatePoint(x, y, z);
        points.add(p);
        return p;
    }

    @Override
    public PVector addPoint(PVector p) {
        getPoints().add(p);
        return p;
    }



    /**
     * Changes the stored PVector in place, so any other holder of that vector sees the new
     * coordinates.
     */
    @Override
    public void setPoint(int i, float x, float y, float z) {
        points.get(i).set(x, y, z);
    }

    @Override
    public int getNumPoints() {
        return points.size();
    }

    @Override
    public PVector getPoint(int i) {
        return points.get(i);
    }

    public boolean contains(float x, float y) {
        return PolygonFunctions.contains(x, y, points);
    }

    /**
     * Reversing the point order flips the winding.
     */
    @Override
    public void inverse() {
        Collections.reverse(points);
    }

    @Override
    public void removePoint(int i) {
        points.remove(i);
    }

    @Override
    public void setPoint(int ii, PVector node) {
        points.set(ii, node);
    }
}
