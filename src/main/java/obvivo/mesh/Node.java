/*
 * Mesh vertex stored as a Processing PVector with topology attached: its incident edges, a fix
 * flag, a short comment, an id that Mesh keeps equal to the node's list position, and a free data
 * slot. Face, neighbour and normal queries all walk the edge list, so they only see edges that
 * were added to it.
 */
package obvivo.mesh;

import java.util.ArrayList;

import processing.core.PVector;

public class Node extends PVector {

	/**
	 * Stays null until addEdge first runs; getEdge(Node) and the remove methods accept null, while
	 * getNumEdges needs the list set.
	 */
	public ArrayList<Edge> edges;
	public boolean fix = false;
	public short comment;
	public int id;
	public Object data;


	public Node() {

	}


	public Node(PVector v) {

		set(v.x, v.y, v.z);

	}


	/**
	 * Equality means exactly equal coordinates and ignores id, edges and every other field.
	 */
	@Override
	public boolean equals(Object obj) {

		PVector n2 = (PVector) obj;
		if (x == n2.x && y == n2.y && z == n2.z)
			return true;

		return false;

	}


	public Node(float x, float y, float z) {

		super(x, y, z);

	}


	public Node(float x, float y) {

		super(x, y);

	}


	/**
	 * The copy gets coordinates, comment and data, but no edges, id or fix flag.
	 */
	public Node getCopy() {

		Node copy = new Node(this);
		copy.comment = comment;
		copy.data = data;

		return copy;

	}


	public ArrayList<Face> getFaces() {

		ArrayList<Face> faces = new ArrayList<Face>();
		for (int i = 0; i < getNumEdges(); i++) {

			Edge edge = getEdge(i);
			// One face per incident edge, as the edge reports it for this node; edges that report
			// none add nothing.
			Face face = edge.getFace(this);
			if (face != null)
				faces.add(face);

		}
		return faces;

	}


	public ArrayList<Node> getNbs() {

		ArrayList<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < getNumEdges(); i++) {

			Edge edge = getEdge(i);
			nodes.add(edge.getOtherNode(this));

		}
		return nodes;

	}


	public boolean hasFixedFaces() {

		for (int i = 0; i < getNumEdges(); i++) {

			Edge edge = getEdge(i);
			Face face = edge.getFace(this);
			if (face != null && face.fix)
				return true;

		}
		return false;

	}


	public PVector getNormal() {

		PVector normal = new PVector();
		ArrayList<Face> faces = getFaces();
		for (int i = 0; i < faces.size(); i++) {

			Face face = faces.get(i);
			PVector n = face.getNormal();
			normal.add(n);

		}
		// Sums the unweighted face normals, then normalizes; with no faces the vector stays zero.
		normal.normalize();
		return normal;

	}


	public Edge getEdge(Node n) {

		if (edges == null)
			return null;

		for (int i = 0; i < getNumEdges(); i++) {

			Edge edge = edges.get(i);
			// Compares by identity, so a different node at the same position does not match even
			// though equals would say so.
			if (edge.getOtherNode(this) == n)
				return edge;

		}
		return null;

	}


	public int getNumEdges() {

		return edges.size();

	}


	public Edge getEdge(int i) {

		return edges.get(i);

	}


	public void addEdge(Edge e) {

		if (edges == null)
			edges = new ArrayList<Edge>();

		edges.add(e);

	}


	public void removeEdges() {

		if (edges != null)
			edges.clear();

	}


	public void removeEdge(Edge edge) {

		if (edges != null)
			edges.remove(edge);

	}

}
