/*
 * Measures a point against an open polyline, given as an ordered list of points, in 2D or 3D.
 * Segments join each point to the next, with none from the last point back to the first. Each
 * plain-distance method takes the square root of its squared counterpart, which does the segment
 * loop.
 */
package obvivo.polygon;

import obvivo.line.LinePointDistance;

import java.awt.geom.Line2D;
import java.util.List;

import processing.core.PVector;

/**
 * A class to hold the polygon functions
 * <p>
 *
 */

public class PolylineFunctions {
    public PolylineFunctions() {
        super();
    }

    public static float getClosestDist(float x, float y, List<? extends PVector> pts) {
        return (float) Math.sqrt(getClosestDistSq(x, y, pts));
    }

    /**
     * Keeps the smallest squared point-to-segment distance over the segments i to i+1. Because i
     * stops at size-2, the modulo never wraps. With fewer than two points the loop does not run,
     * and Double.MAX_VALUE, cast to float, comes back as positive infinity.
     */
    public static float getClosestDistSq(float x, float y, List<? extends PVector> pts) {
        double cD;
        double minD = Double.MAX_VALUE;
        for (int i = 0; i < pts.size() - 1; i++) {
            PVector p1 = pts.get(i);
            PVector p2 = pts.get((i + 1) % pts.size());
            cD = Line2D.ptSegDistSq(p1.x, p1.y, p2.x, p2.y, x, y);
            if (cD < minD) {
                minD = cD;
            }
        }
        return (float) minD;
    }

    /**
     * Sums consecutive pairs only, so a unit square given as four corners yields 3, not 4. An
     * empty or single-point list yields 0.
     */
    public static float getPerimeter(List<? extends PVector> pts) {
        float perimeter = 0;
        for (int i = 0; i < pts.size() - 1; i++) {
            PVector p1 = pts.get(i);
            PVector p2 = pts.get(i + 1);
            perimeter += PVector.dist(p1, p2);
        }
        return perimeter;
    }

    //3D

    public static float getClosestDist3D(float x, float y, float z, List<? extends PVector> pts) {
        return (float) Math.sqrt(getClosestDist3DSq(x, y, z, pts));
    }

    public static float getClosestDist3DSq(float x, float y, float z, List<? extends PVector> pts) {
        double cD;
        double minD = Double.MAX_VALUE;
        for (int i = 0; i < pts.size() - 1; i++) {
            PVector p1 = pts.get(i);
            PVector p2 = pts.get((i + 1) % pts.size());
            cD = LinePointDistance.distToSegSqr(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, x, y, z);
            if (cD < minD) {
                minD = cD;
            }
        }
        return (float) minD;
    }

    public static float getAverageSegmentDist3D(float x, float y, float z, List<? extends PVector> pts) {
        return (float) Math.sqrt(getAverageSegmentDist3DSq(x, y, z, pts));
    }

    /**
     * Averages the squared distances, so the non-squared method returns their root mean square:
     * squared distances 4 and 16 average 10, giving about 3.16 rather than a mean of 3. A single
     * point divides 0 by 0 and gives NaN.
     */
    public static float getAverageSegmentDist3DSq(float x, float y, float z, List<? extends PVector> pts) {
        float allDis = 0;
        for (int i = 0; i < pts.size() - 1; i++) {
            PVector p1 = pts.get(i);
            PVector p2 = pts.get((i + 1) % pts.size());
            double cD = LinePointDistance.distToSegSqr(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, x, y, z);
            allDis += cD;
        }
        allDis /= (pts.size() - 1.0f);
        return allDis;
    }


}
