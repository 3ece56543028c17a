/*
 * Converts between java.awt.geom.Area and vertex lists. createArea builds a closed, straight-edged
 * path from points. The two extraction methods walk an Area's path iterator, starting a new vertex
 * list at each move-to and recording it at each close. Both return every closed subpath as its own
 * entry and differ only in giving raw point lists or Polygon objects.
 */
package obvivo.geom;

import obvivo.polygon.Polygon;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import processing.core.PVector;

/**
 * Conversion between point lists / polygons and java.awt.geom.Area
 */
public class JavaAreaConversion {

	public JavaAreaConversion() {

	}

	/**
	 * Builds the area from the points in list order; an empty list gives an empty Area.
	 */
	public static Area createArea(ArrayList<PVector> points) {

		Path2D.Float path = new Path2D.Float();

		for (int i = 0; i < points.size(); i++) {
			PVector p = points.get(i);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		// Closing joins the last point back to the first, so callers need not repeat the first
		// point. An empty path has no point to close.
		if (points.size() > 0)
			path.closePath();
		return new Area(path);
	}

	public static ArrayList<ArrayList<PVector>> getPointsInnerHoles(Area area) {
		PathIterator pi = area.getPathIterator(null);

		ArrayList<ArrayList<PVector>> allPoints = new ArrayList<ArrayList<PVector>>();
		ArrayList<PVector> points = new ArrayList<PVector>();

		while (pi.isDone() == false) {
			double coordinates[] = new double[6];
			int type = pi.currentSegment(coordinates);

			// Only move-to, line-to and close are read; quadratic and cubic segments fall to the
			// default case and are dropped.
			switch (type) {
			case PathIterator.SEG_MOVETO: {
				points = new ArrayList<PVector>();
				points.add(new PVector((float) coordinates[0], (float) coordinates[1]));

				break;
			}
			case PathIterator.SEG_LINETO: {
				PVector newP = new PVector((float) coordinates[0], (float) coordinates[1]);
				// Skips a line-to that lands exactly on the subpath's first point, after the cast
				// to float, so the closing vertex is not stored twice.
				if (points.get(0).equals(newP) == false)
					points.add(newP);
				break;
			}
			case PathIterator.SEG_CLOSE: {
				// A list is stored only on close, so a subpath that is never closed is not
				// returned.
				allPoints.add(points);
				break;
			}
			default:
				break;
			}
			pi.next();
		}

		return allPoints;
	}

	public static ArrayList<Polygon> getPoints(Area area) {
		PathIterator pi = area.getPathIterator(null);

		ArrayList<Polygon> allPoints = new ArrayList<Polygon>();
		Polygon points = new Polygon();

		while (pi.isDone() == false) {
			double coordinates[] = new double[6];
			int type = pi.currentSegment(coordinates);

			switch (type) {
			case PathIterator.SEG_MOVETO: {
				points = new Polygon();
				points.addPoint(new PVector((float) coordinates[0], (float) coordinates[1]));

				break;
			}
			case PathIterator.SEG_LINETO: {
				PVector newP = new PVector((float) coordinates[0], (float) coordinates[1]);
				// Same duplicate-closing-point check as the list version, made against the
				// Polygon's first point.
				if (points.getPoint(0).equals(newP) == false)
					points.addPoint(newP);
				break;
			}
			case PathIterator.SEG_CLOSE: {
				allPoints.add(points);
				break;
			}
			default:
				break;
			}
			pi.next();
		}

		return allPoints;
	}
}
