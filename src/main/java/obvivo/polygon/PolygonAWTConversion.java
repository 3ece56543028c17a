package obvivo.polygon;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import processing.core.PVector;

/**
 * Converts between PVector point lists and java.awt.geom paths using only x and y. Lists become
 * closed paths or Areas, and an Area's outline can be read back as one Polygon per closed ring, so
 * Area operations such as union can be applied to these polygons.
 */
public class PolygonAWTConversion {

    /**
     * The path is closed, so the last point need not repeat the first; the Area built from it
     * follows java.awt's area rules for the shape.
     */
    public static Area constructArea(List<? extends PVector> nodes){

        Path2D.Float path = new Path2D.Float();
        for (int i =0;i<nodes.size();i++) {
            PVector n = nodes.get(i);
            if (i == 0) {
                path.moveTo(n.x, n.y);
            } else {
                path.lineTo(n.x, n.y);
            }
        }
        path.closePath();
        return new Area(path);
    }

    public static GeneralPath getGeneralPath(List<? extends PVector> pts) {

        GeneralPath path = new GeneralPath();

        for (int i =0;i<pts.size();i++) {
            PVector myPt = pts.get(i);
            if (i == 0) {
                path.moveTo(myPt.x,myPt.y);
            }
            else {
                path.lineTo(myPt.x,myPt.y);
            }
        }
        path.closePath();

        return path;
    }

    public static ArrayList<Polygon> getRings(Area area){

        // A null transform reads the outline in the Area's own coordinates.
        PathIterator pi = area.getPathIterator(null);

        ArrayList<Polygon> rings = new ArrayList<>();

        Polygon ring = new Polygon();

        while(!pi.isDone()) {
            double[] coordinates = new double[6];
            int type = pi.currentSegment(coordinates);
            // Curve segment types have no case and are not recorded.
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // Each move-to starts a new ring; a ring enters the result only when its close
                    // segment is reached.
                    ring = new Polygon();
                    ring.addPoint(new PVector((float) coordinates[0],(float) coordinates[1]));
                    break;

                case PathIterator.SEG_LINETO:
                    PVector newP = new PVector((float) coordinates[0],(float) coordinates[1]);
                    // A line back to the ring's first point is dropped, so the closing point is
                    // not stored twice.
                    if(!ring.getPoint(0).equals(newP)) {
                        ring.addPoint(newP);
                    }
                    break;

                case PathIterator.SEG_CLOSE:
                    rings.add(ring);
                    break;
            }
            pi.next();
        }

        return rings;
    }
}
