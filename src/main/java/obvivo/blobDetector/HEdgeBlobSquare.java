package obvivo.blobDetector;

import obvivo.hEdge.HEFace;
import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;

/**
 * Builds a mesh of polygon faces outlining the cells below iso, using half-edges on the (nX+1) x
 * (nY+1) lattice of cell corners.
 */
public class HEdgeBlobSquare {
    public static Mesh calculateBlobFaces(float iso, float[] values, int nX, int nY) {
        HENode[][] nodeGrid = new HENode[nX+1][nY+1];
        for (int x = 0; x < nodeGrid.length; x++) {
            for (int y = 0; y < nodeGrid[x].length; y++) {
                nodeGrid[x][y] = new HENode(x, y);
            }
        }
        
        ArrayList<HEdge> hEdges = new ArrayList<HEdge>();
        // values is read column by column: index = x * nY + y. So index - nY is the left neighbour
        // and index + 1 the next y.
        int index = 0;
        for (int x = 0; x < nX; x++) {
            for (int y = 0; y < nY; y++) {
                float value = values[index];
                // A value exactly equal to iso is not below it, so that cell is outside.
                if (value < iso) {
                    // Each side facing the grid edge or a cell not below iso gets an edge. The four
                    // edges run in a fixed order, so the outline keeps one winding direction.
                    if (x == 0 || values[index - nY] >= iso)
                        hEdges.add(new HEdge(nodeGrid[x][y], nodeGrid[x][y+1]));
                    if (y == nY - 1 || values[index + 1] >= iso)
                        hEdges.add(new HEdge(nodeGrid[x][y+1], nodeGrid[x+1][y+1]));
                    if (x == nX - 1 || values[index + nY] >= iso)
                        hEdges.add(new HEdge(nodeGrid[x+1][y+1], nodeGrid[x+1][y]));
                    if (y == 0 || values[index - 1] >= iso)
                        hEdges.add(new HEdge(nodeGrid[x+1][y], nodeGrid[x][y]));
                }
                index++;
            }
        }
        
        // All edges are attached first, so that face walking can follow the links between them.
        for (HEdge h : hEdges) {
            h.attach();
        }
        
        ArrayList<HEFace> faces = new ArrayList<HEFace>();
        for (HEdge h : hEdges) {
            // Each closed loop becomes one face, starting from its first edge not yet assigned to
            // a face.
            if (h.getFace() == null) {
                HEFace face = new HEFace();
                face.attach(h);
                faces.add(face);
            }
        }
        
        Mesh mesh = new Mesh();
        for (HEFace f : faces) {
            ArrayList<HENode> nodes = f.getFaceNodes();
            Face face = new Face();
            mesh.faces.add(face);
            for (HENode n : nodes) {
                face.addPoint(n.x, n.y);
            }
        }
        mesh.collectNodesFromFaces();

        return mesh;
    }
}
