/*
 * Keeps a stack of mesh states, marks faces and nodes as fixed, computes per-face measures for a
 * set of histograms, and turns a mesh into a Processing shape colored by those measures. startMesh
 * must run first: it builds topology, fixes faces with comment 1 and open-boundary nodes, and
 * resets the stack to that one mesh. addMesh pushes later states and undo pops back toward the
 * first. Each change of current mesh ends in histogramUpdate, which fills every histogram from the
 * new mesh, and getShape colors faces from those values.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.network.NetworkDistance;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PShape;
import processing.core.PVector;

public class SubdivisionModel implements MeshConstants {

    PApplet app;
    /**
     * Used as a stack of mesh states; the last entry is the current mesh. It is empty until
     * startMesh, so any call that reads the current mesh before that throws an index error.
     */
    ArrayList<Mesh> meshes = new ArrayList<Mesh>();

    public Box bounds;

    public HistogramClip histoDisplay;

    /**
     * The order here is relied on by getShape, which maps displayMode 4 to the first entry (area)
     * through displayMode 10 to the last (planarity).
     */
    ArrayList<HistogramClip> histograms = new ArrayList<HistogramClip>();

    public SubdivisionModel(PApplet app) {
        histograms.add(new HistogramClip(FACE_AREA));
        histograms.add(new HistogramClip(FACE_CURVATURE));
        histograms.add(new HistogramClip(FACE_HORIZONTALITY));
        histograms.add(new HistogramClip(FACE_VERTICALITY));
        histograms.add(new HistogramClip(FACE_ZPOS));
        histograms.add(new HistogramClip(FACE_PERIMETER));
        histograms.add(new HistogramClip(FACE_PLANARITY));
        this.app = app;
    }

    public void clipHistograms(float clipMin, float clipMax) {
        for (int i = 0; i < histograms.size(); i++)
            histograms.get(i).setClipping(clipMin, clipMax);
    }

    public void importMesh3D(String filename) {

        Mesh newMesh = new Mesh(filename);

        // Face winding is reversed on import, before topology is built from it.
        newMesh.inverseFaces();

        startMesh(newMesh);
    }

    public void startMesh(Mesh newMesh) {

        // Topology is built before the loops below, which read each face's points and each edge's
        // two face links.
        newMesh.constructTopology();

        for (Face f : newMesh.faces) {
            PVector normal = f.getNormal();
            // Faces carrying comment 1 start out fixed, together with all their nodes.
            if (f.comment == 1) {
                f.fix = true;
                for (Node n : f.points) {
                    n.fix = true;
                }
            }


        }

        // nodes on open boundary edges are fixed
        for (Edge e : newMesh.edges) {
            // An edge with only one adjacent face lies on an open boundary.
            if (e.f1 == null || e.f2 == null) {
                e.n1.fix = true;
                e.n2.fix = true;
            }

        }

        // Starting a mesh discards any earlier states, so undo cannot go back past this mesh.
        this.meshes = new ArrayList<Mesh>();
        this.meshes.add(newMesh);
        histogramUpdate();
    }

    /**
     * Fixing marks the face and all its nodes. Unfixing keeps a node fixed only if some adjacent
     * face is still fixed; the node's flag is recomputed from faces alone, so a boundary node
     * fixed by startMesh loses its flag here when none of its faces is fixed.
     */
    public void fixFace(Face f, boolean fix) {
        f.fix = fix;
        if (fix) {
            for (Node n : f.points) {
                n.fix = fix;
            }
        } else if (!fix) {
            for (Node n : f.points) {
                boolean fixNode = false;
                for (Face fOther : n.getFaces()) {
                    if (fOther.fix)
                        fixNode = true;
                }
                n.fix = fixNode;
            }
        }
    }

    /**
     * Applies fix to faces with comment commentToFix that touch a face with comment nbComment
     * whose fix flag already equals fix, so the fixed region grows by one ring of faces per call.
     */
    public void fixFacesByCommentByNb(short commentToFix, short nbComment, boolean fix) {

        Mesh mesh = getCurrentMesh();

        // Matches are gathered first and applied afterwards, so flags changed during this call do
        // not widen the selection. A face with several matching neighbours is added more than
        // once; fixFace gives the same result when repeated.
        ArrayList<Face> ring = new ArrayList<Face>();
        for (Face f : mesh.faces) {
            if (f.comment == commentToFix) {
                for (Face fn : f.getNbFaces()) {
                    if (fn.comment == nbComment && fn.fix == fix) {
                        ring.add(f);
                    }
                }
            }
        }
        for (Face f : ring)
            fixFace(f, fix);
    }

    public void fixFacesByComment(short comment, boolean fix) {

        Mesh mesh = getCurrentMesh();

        for (Face f : mesh.faces) {
            if (f.comment == comment) {
                fixFace(f, fix);
            }
        }
    }

    /**
     * Linear search by label; returns null when no histogram has that label.
     */
    public HistogramClip getHistogram(String label) {
        for (HistogramClip h : histograms) {
            if (h.label.equals(label))
                return h;
        }
        return null;
    }

    /**
     * For each face, gives its relative position between two comment groups: d1 is the hop count
     * to the nearest face in the first pair, d2 to the nearest in the second, and the value is d1
     * / (d1 + d2). For example d1 = 2 and d2 = 6 gives 0.25, so 0 lies on the first group and 1 on
     * the second.
     */
    public float[] getDistanceHistogramValuesRel(int[][] facenbs, int faceComment1, int faceComment2, int faceOtherComment1, int faceOtherComment2) {

        Mesh mesh = getCurrentMesh();

        float[] disValues = new float[mesh.faces.size()];
        float[] disValues1 = new float[mesh.faces.size()];
        float[] disValues2 = new float[mesh.faces.size()];

        for (Face f : mesh.faces) {
            // Faces in the group stay at 0 and act as sources for the distance spread; all others
            // start at 10000, a value larger than any hop count reached, and keep it if no source
            // can reach them.
            if (f.comment != faceComment1 && f.comment != faceComment2) {
                disValues1[f.id] = 10000;
            }
            if (f.comment != faceOtherComment1 && f.comment != faceOtherComment2) {
                disValues2[f.id] = 10000;
            }
        }

        NetworkDistance.calculateDistance(facenbs, disValues1);
        NetworkDistance.calculateDistance(facenbs, disValues2);

        for (int i = 0; i < mesh.getNumFaces(); i++) {
            float d1 = disValues1[i];
            float d2 = disValues2[i];
            disValues[i] = d1 / (d1 + d2);
        }

        fixValuesBounds(disValues);

        return disValues;
    }

    /**
     * Entries equal to 10000 are replaced in place by the largest of the other entries.
     */
    public void fixValuesBounds(float[] values) {
        float maxValue = Float.MIN_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 10000) {
                if (values[i] > maxValue)
                    maxValue = values[i];
            }
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i] == 10000)
                values[i] = maxValue;
        }
    }

    public void histogramUpdate() {

        Mesh mesh = getCurrentMesh();

        // The face adjacency is built once and shared by every histogram computed below.
        int[][] facenbs = mesh.getNetworkFaces();

        for (HistogramClip h : histograms) {
            h.values = getCalculatedHistogramValues(h.label, mesh, facenbs);
            h.calculateMinMax();
        }
    }

    /**
     * Fills one value per face, indexed by face position, for the measure named by the label; an
     * unrecognized label leaves every entry at 0.
     */
    public float[] getCalculatedHistogramValues(String histogramLabel,
                                                Mesh mesh, int[][] facenbs) {

        float[] values = new float[mesh.faces.size()];

        if (histogramLabel.equals(FACE_AREA)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getArea();
            }
        }
        if (histogramLabel.equals(FACE_CURVATURE)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getCurvature();
            }
        }
        if (histogramLabel.equals(FACE_PERIMETER)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getPerimeter();
            }
        }
        if (histogramLabel.equals(FACE_PLANARITY)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getPlanarity();
            }
        }
        if (histogramLabel.equals(FACE_ZPOS)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getCenterAverage().z;
            }
        }
        if (histogramLabel.equals(FACE_HORIZONTALITY)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getHorizontality();
            }
        }
        if (histogramLabel.equals(FACE_VERTICALITY)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getVerticality();
            }
        }
        if (histogramLabel.equals(FACE_PLANARITY)) {
            for (int i = 0; i < mesh.getNumFaces(); i++) {
                values[i] = mesh.getFace(i).getPlanarity();
            }
            return values;
        }

        return values;
    }

    public Mesh getCurrentMesh() {
        return meshes.get(meshes.size() - 1);
    }

    /**
     * The first mesh is never removed, so getCurrentMesh always has an entry after startMesh. Later
     * rules may have re-linked its shared nodes, so its topology is rebuilt.
     */
    public void undo() {
        if (meshes.size() > 1)
            meshes.remove(meshes.size() - 1);
        getCurrentMesh().constructTopology();
        histogramUpdate();
    }

    /**
     * Pushes a new current state; undo can later pop it.
     */
    public void addMesh(Mesh mesh) {
        meshes.add(mesh);
        histogramUpdate();
    }

    /**
     * displayMode 0 fills white and 1 fills black with a white stroke; these set the applet's own
     * style. A value above 3 selects a histogram and switches to HSB, so each face's clipped value
     * maps to a hue in 0 to 255.
     */
    public PShape getShape(Mesh mesh, float displayMode, float clippingMin, float clippingMax) {

        PShape shape;
        shape = app.createShape(PShape.GROUP);

        app.noStroke();

        histoDisplay = null;
        if (displayMode > 3)
            histoDisplay = histograms.get((int) displayMode - 4);

        if (displayMode == 1) {
            app.strokeWeight(0.75f);
            app.stroke(255);
            app.fill(0);
        }
        if (displayMode == 0) {
            app.fill(255);
        }

        if (histoDisplay != null)
            app.colorMode(PApplet.HSB);
        else
            app.colorMode(PApplet.RGB);

        // Faces

        PShape shapeTri = app.createShape();
        PShape shapeQuad = app.createShape();

        shapeTri.beginShape(PShape.TRIANGLES);
        shapeQuad.beginShape(PShape.QUADS);

        // Triangles and quads are batched into one shape each; any face with another point count
        // gets its own closed shape, added to the group before the two batches.
        for (Face face : mesh.faces) {

            int col = app.color(displayMode == 1 ? 0 : 255);
            if (histoDisplay != null)
                col = app.color(histoDisplay.mapClipped(histoDisplay.values[face.id], 0f , 255f), 255, 255);

            int nNodes = face.getNumPoints();

            if (nNodes == 4) {
                shapeQuad.fill(col);
                for (int i = 0; i < nNodes; i++) {
                    PVector v = face.getPoint(i);
                    shapeQuad.vertex(v.x, v.y, v.z);
                }
            } else if (nNodes == 3) {
                shapeTri.fill(col);
                for (int i = 0; i < nNodes; i++) {
                    PVector v = face.getPoint(i);
                    shapeTri.vertex(v.x, v.y, v.z);
                }
            } else {
                PShape shapeNorm = app.createShape();
                shapeNorm.beginShape();
                shapeNorm.fill(col);
                for (int i = 0; i < nNodes; i++) {
                    PVector v = face.getPoint(i);
                    shapeNorm.vertex(v.x, v.y, v.z);
                }
                shapeNorm.endShape(PShape.CLOSE);
                shape.addChild(shapeNorm);
            }
        }
        shapeTri.endShape();
        shapeQuad.endShape();

        shape.addChild(shapeTri);
        shape.addChild(shapeQuad);

        return shape;
    }
}
