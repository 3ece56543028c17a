/*
 * Holds a polygon mesh as lists of nodes, faces and edges whose id fields are meant to match their
 * list positions. Faces reference nodes, edges link two nodes and up to two faces (f1, f2), and
 * each node keeps its own list of incident edges, so changes must keep all three in step.
 * constructTopology rebuilds nodes and edges from the faces alone. getCopy, getNetworkFaces and
 * checkFaces rely on ids being current, which rebuildIds restores after removals. The mesh can
 * also be loaded from and saved to OBJ files, turned into Processing shapes or a 2D path, and
 * searched for the closest surface point.
 */
package obvivo.mesh;

import obvivo.abstracts.AbstractShape;
import obvivo.importexport.OBJImportExport;
import obvivo.interfaces.IsPolygon;
import obvivo.interfaces.IsShape;
import obvivo.polygon.TriangleFunctions;

import java.awt.geom.Path2D;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PShape;
import processing.core.PVector;

public class Mesh extends AbstractShape implements IsShape, IsPolygon {

	public ArrayList<Node> points;
	public ArrayList<Face> faces;
	public ArrayList<Edge> edges;
	public String name;
	public Edge[][] nodesEdges;

	public Mesh() {

		points = new ArrayList<Node>();
		faces = new ArrayList<Face>();
		edges = new ArrayList<Edge>();

	}


	public Mesh(String fileName) {

		points = new ArrayList<Node>();
		faces = new ArrayList<Face>();
		edges = new ArrayList<Edge>();

		System.out.println("load: " + fileName);

		// Only names ending in .obj, in any letter case, are loaded; any other name leaves an
		// empty mesh.
		if (fileName.toLowerCase().endsWith(".obj"))
			loadFromOBJ(fileName);

	}


	/**
	 * Appends the other mesh's face and node objects themselves, so both meshes then share them;
	 * ids are not renumbered and edges are not taken over, so run rebuildIds or constructTopology
	 * afterwards.
	 */
	public void addMeshFacesNodes(Mesh mesh) {

		faces.addAll(mesh.faces);
		points.addAll(mesh.points);

	}


	public void loadFromOBJ(String file) {

		Mesh mesh = OBJImportExport.loadFromOBJ(file);
		// Only faces and points are replaced; the edge list keeps whatever it held before, so
		// rebuild topology after loading.
		faces = mesh.faces;
		points = mesh.points;

	}


	public void saveOBJ(String file) {

		OBJImportExport.saveMeshAsOBJ(this, file);

	}


	public void inverseFaces() {

		for (int i = 0; i < faces.size(); i++) {

			Face face = faces.get(i);
			face.inverse();

		}

	}


	public Face addFace(Face face) {

		// The id is the position the face is about to take, e.g. 0 for the first face, which stays
		// true only while nothing is removed.
		face.id = faces.size();
		faces.add(face);
		return face;

	}


	public Edge addEdge(Edge edge) {

		edge.id = edges.size();
		edges.add(edge);
		// removeEdges undoes this step by taking the edge out of both end nodes' edge lists.
		edge.attach();
		return edge;

	}


	public Node addNode(Node node) {

		node.id = points.size();
		points.add(node);
		return node;

	}


	public Face addFace() {

		Face face = new Face();
		return addFace(face);

	}


	public Face addFace(Node[] nodes) {

		Face face = new Face(nodes);
		return addFace(face);

	}


	public Face addFace(int np0, int np1, int np2) {

		Face face = new Face(getPoint(np0), getPoint(np1), getPoint(np2));
		return addFace(face);

	}


	public Face addFace(int np0, int np1, int np2, int np3) {

		Face face = new Face(getPoint(np0), getPoint(np1), getPoint(np2), getPoint(np3));
		return addFace(face);

	}


	public Face addFace(Node n1, Node n2, Node n3, Node n4) {

		Face face = new Face(n1, n2, n3, n4);
		return addFace(face);

	}


	public Face addFace(Node n1, Node n2, Node n3) {

		Face face = new Face(n1, n2, n3);
		return addFace(face);

	}


	public void attachEdge(Edge e) {

		e.attach();

	}


	public void detachEdge(Edge e) {

		e.n1.removeEdge(e);
		e.n2.removeEdge(e);

	}


	public void removeEdge(Edge e) {

		// Only drops the edge from the mesh list: its nodes still hold it, and later edges keep
		// their old ids until rebuildIds runs.
		if (edges != null)
			edges.remove(e);

	}


	public void removeEdges() {

		// Detaching first keeps node edge lists from pointing at edges that are no longer in the
		// mesh.
		for (Edge e : edges)
			detachEdge(e);

		edges.clear();

	}


	public Edge addEdge(Node n1, Node n2) {

		// An edge already linking the two nodes is returned instead of a duplicate; the lookup
		// only searches n1's edge list and compares nodes by identity.
		Edge e = n1.getEdge(n2);
		if (e != null)
			return e;
		e = new Edge(n1, n2);
		return addEdge(e);

	}


	public Edge addEdge(int np0, int np1) {

		return addEdge(getPoint(np0), getPoint(np1));

	}


	public void addPoint(Node n) {

		points.add(n);
		// size minus one after the add is the same position addNode assigns before it.
		n.id = getNumPoints() - 1;

	}


	@Override
	public Node addPoint(float x, float y, float z) {

		Node n = new Node(x, y, z);
		addPoint(n);
		return n;

	}
	
	public Node addNode(float x, float y, float z) {
		return addPoint(x, y, z);
	}


	@Override
	public PVector addPoint(PVector p) {

		return addPoint(p.x, p.y, p.z);

	}


	public void constructTopology() {

		// Ids are renumbered both before and after the rebuild; collectNodesFromFaces drops nodes
		// that no face uses.
		rebuildIds();
		collectNodesFromFaces();
		// Empty edge lists are needed before edges are rebuilt, because addEdge(Node, Node) would
		// otherwise find and reuse the old edges.
		for (int i = 0; i < getNumPoints(); i++) {
			Node n = getPoint(i);
			n.edges = new ArrayList<Edge>();
		}
		constructEdgesFromFaces();
		rebuildIds();

	}


	public int analyseBorderEdges() {

		int i = 0;
		// An edge counts when either face slot is empty, so an edge with no faces at all is
		// counted too.
		for (Edge e : edges)
			if (!(e.f1 != null && e.f2 != null))
				i++;
		return i;

	}


	public void rebuildIds() {

		for (int i = 0; i < getNumPoints(); i++)
			getPoint(i).id = i;

		for (int i = 0; i < faces.size(); i++)
			getFace(i).id = i;

		for (int i = 0; i < edges.size(); i++)
			edges.get(i).id = i;

	}


	/**
	 * Prints each face that visits the same node id twice; it depends on current ids, since
	 * distinct nodes sharing a stale id are reported as well.
	 */
	public void checkFaces() {

		ArrayList<Integer> fNodes;
		for (int i = 0; i < faces.size(); i++) {

			Face face = getFace(i);
			fNodes = new ArrayList<Integer>();
			for (int ii = 0; ii < face.getNumPoints(); ii++) {

				Integer id = face.getPoint(ii).id;
				if (fNodes.contains(id)) {

					System.out.println("********face.id: " + i);
					for (int iii = 0; iii < face.getNumPoints(); iii++) {

						System.out.println("n: " + face.getPoint(iii));
						System.out.println("n.id: " + face.getPoint(iii).id);

					}

				}
				fNodes.add(id);

			}

		}

	}


	public void collectNodesFromFaces() {

		points.clear();
		for (int i = 0; i < faces.size(); i++) {

			Face face = getFace(i);
			for (int ii = 0; ii < face.getNumPoints(); ii++)
				face.getPoint(ii).id = -1;

		}
		// Marking every face node -1 first lets this pass add each shared node once: addNode gives
		// it its list position as id, so later visits see id >= 0. Example: triangles A,B,C and
		// B,D,C give A=0, B=1, C=2, D=3.
		for (int i = 0; i < faces.size(); i++) {

			Face face = getFace(i);
			for (int ii = 0; ii < face.getNumPoints(); ii++)
				if (face.getPoint(ii).id < 0)
					addNode(face.getPoint(ii));

		}

	}


	public void collectNodesFromEdges() {

		points.clear();
		for (int i = 0; i < getNumEdges(); i++) {

			Edge e = getEdge(i);
			e.n1.id = -1;
			e.n2.id = -1;

		}
		// Same marking scheme as collectNodesFromFaces, applied to both ends of every edge.
		for (int i = 0; i < getNumEdges(); i++) {

			Edge e = getEdge(i);
			if (e.n1.id < 0)
				addNode(e.n1);
			if (e.n2.id < 0)
				addNode(e.n2);

		}

	}


	public void constructEdgesFromFaces() {

		// Node edge lists are not reset here; constructTopology does that beforehand.
		edges = new ArrayList<Edge>();
		for (int i = 0; i < faces.size(); i++) {

			Face face = getFace(i);
			for (int j = 0; j < face.getNumPoints(); j++) {

				Node node1 = face.getPoint(j);
				Node node2 = face.getPoint(j + 1);
				// Pairs each point with the next one; since addEdge reuses an edge already linking
				// the two nodes, a side shared by two faces yields one edge that receives setFace
				// from each face.
				Edge e = addEdge(node1, node2);
				e.setFace(node1, face);

			}

		}

	}


	public void clear() {

		for (int i = 0; i < faces.size(); i++)
			getFace(i);

		for (int i = 0; i < edges.size(); i++) {

			Edge edge = edges.get(i);
			// References are cut before the lists are cleared, so edge objects still held
			// elsewhere no longer point into this mesh.
			edge.f1 = null;
			edge.f2 = null;
			edge.n1 = null;
			edge.n2 = null;

		}

		for (Node n : points)
			n.edges.clear();

		faces.clear();
		edges.clear();
		points.clear();

	}


	public void setCommentToFaces(short comment) {

		for (int j = 0; j < faces.size(); j++)
			faces.get(j).comment = comment;

	}


	public Mesh getCopy() {

		// Copying maps old objects to new ones through their ids, so ids must equal list positions
		// first.
		rebuildIds();
		Mesh newMesh = new Mesh();

		for (int i = 0; i < getNumPoints(); i++) {

			Node n = getPoint(i);
			Node newNode = newMesh.addNode(n.x, n.y, n.z);
			// Only coordinates and the fix flag are carried over to the new nodes.
			newNode.fix = n.fix;

		}

		for (int i = 0; i < faces.size(); i++) {

			Face f = getFace(i);
			Face newFace = new Face();
			newFace.inheritPropertiesFrom(f);
			for (int j = 0; j < f.getNumPoints(); j++) {

				Node n = f.getPoint(j);
				newFace.addPoint(newMesh.getPoint(n.id));

			}
			newMesh.addFace(newFace);

		}

		// Edges are rebuilt directly rather than through addEdge, so no duplicate lookup or attach
		// runs; ids are kept and data is shared by reference.
		newMesh.edges = new ArrayList<Edge>();
		for (int i = 0; i < edges.size(); i++) {

			Edge e = getEdge(i);
			Edge newEdge = new Edge();
			newMesh.edges.add(newEdge);
			newEdge.id = e.id;
			newEdge.data = e.data;
			newEdge.n1 = newMesh.getPoint(e.n1.id);
			newEdge.n2 = newMesh.getPoint(e.n2.id);
			if (e.f1 != null)
				newEdge.f1 = newMesh.getFace(e.f1.id);
			if (e.f2 != null)
				newEdge.f2 = newMesh.getFace(e.f2.id);

		}

		// Node edge lists are remapped by edge id; a node whose list is null keeps a null list in
		// the copy.
		for (int i = 0; i < getNumPoints(); i++) {

			Node n = getPoint(i);
			Node newNode = newMesh.getPoint(i);
			if (n.edges != null) {

				newNode.edges = new ArrayList<Edge>();
				for (Edge e : n.edges)
					newNode.edges.add(newMesh.getEdge(e.id));

			}

		}

		return newMesh;

	}


	public int getNumFaces() {

		return faces.size();

	}


	public Face getFace(int i) {

		return faces.get(i);

	}


	public int getNumEdges() {

		return edges.size();

	}


	public Edge getEdge(int i) {

		return edges.get(i);

	}


	@Override
	public int getNumPoints() {

		return points.size();

	}
	
	@Override
	public Node getPoint(int i) {
		
		return points.get(i);
		
	}
	
	
	public Node getNode(int i) {
		return getPoint(i);
	}


	public PVector getClosestPoint(float mX, float mY, float mZ) {

		// Treats each face as the triangle of its first three points, so a quad's fourth point is
		// ignored; returns null when there are no faces.
		PVector cP = null;
		PVector p = new PVector(mX, mY, mZ);
		float closestD = 0;
		for (int i = 0; i < faces.size(); i++) {

			Face f = faces.get(i);
			PVector closestPoint = TriangleFunctions.closestPointOnSurface(f.getPoint(0), f.getPoint(1), f.getPoint(2), p);
			float d = closestPoint.dist(p);
			if (cP == null || d < closestD) {

				cP = closestPoint;
				closestD = d;

			}

		}
		
		return cP;

	}


	/**
	 * Triangles and quads go into separate child shapes of one group; faces with any other point
	 * count are left out.
	 */
	public PShape getPShape(PApplet applet) {

		Mesh mesh = this;
		PShape shape = applet.createShape(PShape.GROUP);
		PShape tris = applet.createShape();
		tris.beginShape(PApplet.TRIANGLES);

		for (int i = 0; i < mesh.getNumFaces(); i++) {

			Face face = mesh.getFace(i);
			if (face.getNumPoints() == 3) {

				for (int ii = 0; ii < face.getNumPoints(); ii++) {

					PVector v = face.getPoint(ii);
					tris.vertex(v.x, v.y, v.z);

				}

			}

		}
		tris.endShape();
		shape.addChild(tris);
		PShape quads = applet.createShape();
		quads.beginShape(PApplet.QUADS);

		for (int i = 0; i < mesh.faces.size(); i++) {

			Face face = mesh.faces.get(i);
			if (face.getNumPoints() == 4) {

				for (int ii = 0; ii < face.getNumPoints(); ii++) {

					PVector v = face.getPoint(ii);
					quads.vertex(v.x, v.y, v.z);

				}

			}

		}
		quads.endShape();
		shape.addChild(quads);

		return shape;

	}
	
	
	public PShape getPShapeColor(PApplet applet) {

		Mesh mesh = this;
		PShape shape = applet.createShape(PShape.GROUP);
		PShape tris = applet.createShape();
		tris.beginShape(PApplet.TRIANGLES);

		for (int i = 0; i < mesh.getNumFaces(); i++) {

			Face face = mesh.getFace(i);
			if (face.getNumPoints() == 3) {

				// Sets a white fill before each triangle's vertices.
				tris.fill(255);
				for (int ii = 0; ii < face.getNumPoints(); ii++) {

					PVector v = face.getPoint(ii);
					tris.vertex(v.x, v.y, v.z);

				}

			}

		}
		tris.endShape();
		shape.addChild(tris);
		PShape quads = applet.createShape();
		quads.beginShape(PApplet.QUADS);

		for (int i = 0; i < mesh.faces.size(); i++) {

			Face face = mesh.faces.get(i);
			if (face.getNumPoints() == 4) {

				quads.fill(255);
				for (int ii = 0; ii < face.getNumPoints(); ii++) {

					PVector v = face.getPoint(ii);
					quads.vertex(v.x, v.y, v.z);

				}

			}

		}
		quads.endShape();
		shape.addChild(quads);

		return shape;

	}


	public Path2D.Float getPath() {

		// Projects onto the xy plane, drawing each face as its own closed subpath; z is ignored.
		Path2D.Float p = new Path2D.Float(Path2D.WIND_NON_ZERO);
		for (int i = 0; i < getNumFaces(); i++) {

			Face f = getFace(i);
			for (int j = 0; j < f.getNumPoints(); j++) {

				PVector v = f.getPoint(j);
				if (j == 0)
					p.moveTo(v.x, v.y);
				else
					p.lineTo(v.x, v.y);

			}
			p.closePath();

		}

		return p;

	}


	/**
	 * Returns the live list, so changes to it change the mesh.
	 */
	public ArrayList<Node> getPoints() {

		return points;

	}


	public void appendFirstPoint(boolean doAppend) {

		if (doAppend) {
			for (int j = 0; j < faces.size(); j++) {

				Face f = faces.get(j);
				f.appendFirstPoint();

			}

		} else {

			for (int j = 0; j < faces.size(); j++) {

				Face f = faces.get(j);
				f.removeLastDuplicatePoint();

			}

		}

	}


	@Override
	public AbstractShape fabricate() {

		return new Mesh();

	}


	@Override
	public Node fabricatePoint(float x, float y, float z) {

		return new Node(x, y, z);
	}


	@Override
	public void setPoint(int i, float x, float y, float z) {

		points.get(i).set(x, y, z);

	}


	@Override
	public void display3D(PGraphics g) {

		for (Face f : faces)
			f.display3D(g);

	}


	@Override
	public void display2D(PGraphics g) {

	}


	/**
	 * Rows are indexed by face id, so ids must match list positions (run rebuildIds after
	 * removals); each row holds the ids of the faces getNbFaces returns.
	 */
	public int[][] getNetworkFaces() {

		int[][] nbs = new int[faces.size()][];
		for (Face f : faces) {
			
			ArrayList<Face> fnbs = f.getNbFaces();
			nbs[f.id] = new int[fnbs.size()];
			for (int i = 0; i < fnbs.size(); i++)
				nbs[f.id][i] = fnbs.get(i).id;
			
		}
		
		return nbs;

	}

}
