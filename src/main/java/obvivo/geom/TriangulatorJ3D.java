/*
 * Triangulates planar polygons with the Java 3D GeometryInfo triangulator and shows the result in
 * a Processing sketch. Points are flattened into an x, y, z float array, described by strip and
 * contour counts, converted to indexed triangles, and then read back three indices at a time,
 * either as Face triangles or as Mesh nodes and faces. Each frame, the sketch builds a fixed
 * seven-point concave face, draws it, and then draws each of its triangles in a random colour.
 */
package obvivo.geom;

import com.sun.j3d.utils.geometry.GeometryInfo;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import processing.core.PApplet;
import processing.core.PVector;

public class TriangulatorJ3D extends PApplet {
    public static void main(String... args) {
        PApplet.runSketch(new String[]{""}, new TriangulatorJ3D());
    }

    public void settings() {
        size(800, 600);
    }

    public void setup() {

    }

    public void draw() {
        translate(width / 2, height / 2);

        Face face = new Face();
        face.addPoint(0, 0);
        face.addPoint(20, -10);
        face.addPoint(100, 0);
        face.addPoint(100, 100);
        face.addPoint(30, 50);
        face.addPoint(0, 100);
        face.addPoint(20, 50);

        face.display2D(g);


        ArrayList<Face> tris = triangulate(face);

        // Reseeding every frame keeps each triangle's colour the same from frame to frame instead
        // of flickering.
        randomSeed(0);
        for (Face f : tris) {
            fill(random(255), random(255), random(255));
            f.display2D(g);
        }
    }

    /**
     * Builds a mesh from the coordinates and triangle indices of the geometry info.
     *
     * @param gi
     * @return
     */
    public static Mesh getMesh(GeometryInfo gi) {
        Mesh mesh = new Mesh();


        int[] indexes = gi.getCoordinateIndices();
        Point3f[] pts = gi.getCoordinates();


        // Nodes are added in coordinate order, so a node's index equals its coordinate index and
        // the triangle indices can be passed to addFace unchanged.
        for (int i = 0; i < pts.length; i++) {
            mesh.addNode(pts[i].x, pts[i].y, pts[i].z);
        }

        // This assumes gi has already been converted to indexed triangles, so the indices come in
        // complete triples.
        for (int i = 0; i < indexes.length; i += 3) {
            mesh.addFace(indexes[i], indexes[i + 1], indexes[i + 2]);
        }
        return mesh;


    }

    public static ArrayList<Face> triangulate(Face face) {

        // The whole face is one strip, so the triangulator treats it as a single outline with no
        // holes.
        int[] stripCountArray = new int[1];
        stripCountArray[0] = face.getNumPoints();

        // Each point takes three consecutive floats, so seven points fill 21 slots and index ends
        // at 21.
        float[] coordinates = new float[face.getNumPoints() * 3];
        int index = 0;

        for (int j = 0; j < face.getNumPoints(); j++) {
            PVector v = face.getPoint(j);


            coordinates[index] = v.x;
            index++;
            coordinates[index] = v.y;
            index++;
            coordinates[index] = v.z;
            index++;

        }

        GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

        gi.setCoordinates(coordinates);

        int[] counturCountArray = new int[]{stripCountArray.length};

        gi.setContourCounts(counturCountArray);
        gi.setStripCounts(stripCountArray);

        // The triangulator keeps the coordinates in the face's order (a coincident point takes
        // the index of its first copy), so the indices below pick the face's own points.
        gi.convertToIndexedTriangles();
        ArrayList<Face> triangles = new ArrayList<Face>();
        int[] indexes = gi.getCoordinateIndices();

        // A simple polygon with n points yields n-2 triangles, so the demo's seven points give
        // five triangles and 15 indices.
        for (int i = 0; i < indexes.length; i += 3) {

            Face triangle = new Face(face.getPoint(indexes[i]), face.getPoint(indexes[i + 1]), face.getPoint(indexes[i + 2]));
            triangles.add(triangle);
        }

        return triangles;
    }

    /**
     * planar polygon triangulation
     * <p>
     * POLYGON_ARRAY
     *
     * @param rings
     * @return
     */
    public static GeometryInfo getGeometryInfo(ArrayList<ArrayList<PVector>> rings) {

        int[] stripCountArray = new int[rings.size()];

        // Rings of 4 and 3 points give strip counts {4, 3}, nNodes 7 and a coordinate array of 21
        // floats.
        int nNodes = 0;
        for (int i = 0; i < rings.size(); i++) {
            ArrayList<PVector> ring = rings.get(i);
            stripCountArray[i] = ring.size();
            nNodes += ring.size();
        }

        float[] coordinates = new float[nNodes * 3];
        int index = 0;


        for (int i = 0; i < rings.size(); i++) {
            ArrayList<PVector> ring = rings.get(i);
            stripCountArray[i] = ring.size();

            for (int j = 0; j < ring.size(); j++) {
                PVector v = ring.get(j);


                coordinates[index] = v.x;
                index++;
                coordinates[index] = v.y;
                index++;
                coordinates[index] = v.z;
                index++;

            }
        }//i

        GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

        gi.setCoordinates(coordinates);

        // A single contour holding every strip means that Java 3D treats the first ring as the
        // outer boundary and every later ring as a hole inside it.
        int[] counturCountArray = new int[]{stripCountArray.length};

        gi.setContourCounts(counturCountArray);
        gi.setStripCounts(stripCountArray);


        gi.convertToIndexedTriangles();

        return gi;
    }


}
