/*
 * Builds a refined copy of a mesh where only the faces flagged in faceSplit are subdivided.
 * collectNodes first fills node arrays for every point, every split edge and every split face.
 * compose then reads those arrays to build faces: split faces become quads around their face node,
 * unsplit faces that touch a split edge become triangle fans, and the rest keep their corners.
 * Unfixed new nodes can move along normals by MeshFunction values times the extrude factors.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;

import processing.core.PVector;

public class RuleSplitAdapt {

	Node[] nodeNodes, edgeNodes, faceNodes;
	/**
	 * One flag per original face, indexed by face id; the four-argument replace reads it, so it
	 * must be set first.
	 */
	boolean[] faceSplit;
	Mesh mesh;
	Mesh newMesh;
	public MeshFunction function = new MeshFunction();

	public float extrudeFactorNode, extrudeFactorEdge;
	public float extrudeFactorFace = 0;

	/*-------------*/

	public Mesh replace(Mesh mesh, float extrudeNode, float extrudeEdge, float extrudeFace) {
		extrudeFactorNode = extrudeNode;
		extrudeFactorEdge = extrudeEdge;
		extrudeFactorFace = extrudeFace;
		this.mesh = mesh;
		newMesh = new Mesh();
		// compose looks nodes up through the arrays that collectNodes fills, so this order cannot
		// change; topology is built once all faces exist.
		collectNodes();
		compose();
		newMesh.constructTopology();
		return newMesh;
	}

	public Mesh replace(Mesh mesh, boolean[] faceSplit) {
		this.faceSplit = faceSplit;
		return replace(mesh, 0, 0, 0);
	}

	public void collectNodes() {

		// These are filled by loop index but read in compose by id, so ids must match list
		// positions.
		nodeNodes = new Node[mesh.getNumPoints()];
		edgeNodes = new Node[mesh.getNumEdges()];
		faceNodes = new Node[mesh.getNumFaces()];
		

		for (int i = 0; i < mesh.getNumFaces(); i++) {
			Face face = mesh.getFace(i);
			if (faceSplit[i]) {
				Node node = null;
				if (face.fix) {
					node = new Node(face.getCenterAverage());
					node.fix = true;
				} else {
					node = getFacePt(face);
				}
				faceNodes[i] = node;
				newMesh.addNode(node);
			}
		}

	
		
		for (int i = 0; i < mesh.edges.size(); i++) {
			Edge edge = mesh.edges.get(i);
			
			boolean doSplit = false;
			// An edge is split when either neighbouring face is split; boundary edges have one
			// null face.
			if(edge.f1!=null){
				if(faceSplit[edge.f1.id]) doSplit = true;
			}
			
			if(edge.f2!=null){
				if(faceSplit[edge.f2.id]) doSplit = true;
			}

			if (doSplit) {
				Node node = null;
				if (edge.n1.fix && edge.n2.fix) {
					node = new Node(edge.getCenter());
					node.fix = true;
				} else {
					node = getEdgePt(edge);
				}
				edgeNodes[i] = node;
				
				newMesh.addNode(node);
			}
		}

		for (int i = 0; i < mesh.getNumPoints(); i++) {

			Node n = mesh.getPoint(i);
			Node node = null;

			if (n.fix == true) {
				node = new Node(n);
				node.fix = n.fix;
			} else {
				node = getNodePt(n);
			}

			nodeNodes[i] = node;
			newMesh.addNode(node);

		}
	}

	/*-------------*/

	public void compose() {

		for (int i = 0; i < mesh.getNumFaces(); i++) {
			Face face = mesh.getFace(i);
			ArrayList<Node> newNodes = new ArrayList<Node>();
			
			// Each edge adds its split node if it has one, then its end corner, so a split
			// triangle gives [e01, p1, e12, p2, e20, p0].
			for (int ii = 0; ii < face.getNumPoints(); ii++) {

				Node n1 = face.getPoint(ii);
				Node n2 = face.getPoint((ii + 1) % face.getNumPoints());

				Edge e1 = n1.getEdge(n2);
				

				if (edgeNodes[e1.id] != null){
					newNodes.add(edgeNodes[e1.id]);
				}
				
				newNodes.add(nodeNodes[n2.id]);
			}

			if (faceSplit[i]) { // Split is required
				// Every edge of a split face is split, so the list alternates edge node and
				// corner; stepping by two gives quads like (e01, p1, e12, face node), three for a
				// triangle.
				for (int ii = 0; ii < newNodes.size(); ii += 2) {
					Node n1 = newNodes.get(ii);
					Node n2 = newNodes.get((ii + 1) % newNodes.size());
					Node n3 = newNodes.get((ii + 2) % newNodes.size());
					Node n4 = faceNodes[face.id];
					Face newFace = newMesh.addFace(n1, n2, n3, n4);
					newFace.comment = face.comment;
					newFace.fix = face.fix;
					newFace.parent = face;
					newFace.generation = (short) (face.generation + 1);
				}
			}else{

				// Neighbouring splits added edge nodes: fan triangles around the center
				if(newNodes.size()>face.getNumPoints()){
					// This centroid is not extruded and is not stored in faceNodes; a quad with
					// one split edge gives five nodes, hence five triangles.
					Node center = new Node(face.getCenterAverage());
					newMesh.addNode(center);
					for(int ii = 0; ii < newNodes.size(); ii++){
						Node n1 = newNodes.get(ii);
						Node n2 = newNodes.get((ii+1)%newNodes.size());
						newMesh.addFace(n1, n2, center).inheritPropertiesFrom(face);
					}
					
				}else{
					// No edge was split, so the face keeps its own corners, listed from corner 1.
					Face newFace = newMesh.addFace();
					newFace.inheritPropertiesFrom(face);
					newFace.points = newNodes;
				}
			}
		}

		// Nodes of fixed faces become fixed
		for (int i = 0; i < newMesh.getNumFaces(); i++) {
			// A node shared with any fixed face ends up fixed, whichever face created it.
			Face face = newMesh.getFace(i);
			if (face.fix == true) {
				for (int j = 0; j < face.getNumPoints(); j++) {
					Node n = face.getPoint(j);
					n.fix = true;
				}
			}
		}
	}

	/*-------------*/

	public float getFaceExtrude(Face face) {
		return function.getFaceValue(face);
	}

	public float getEdgeExtrude(Edge edge) {
		return function.getEdgeValue(edge);
	}

	public float getNodeExtrude(Node node) {
		return function.getNodeValue(node);
	}

	/*-------------*/

	public Node getNodePt(Node n) {
		

		Node node = new Node(n);
		node.comment = n.comment;

		PVector normal = n.getNormal();
		normal.mult(getNodeExtrude(n) * extrudeFactorNode);
		node.add(normal);
		return node;
	}

	public Node getFacePt(Face face) {
		PVector center = face.getCenterAverage();
		Node node = new Node(center.x, center.y, center.z);
		node.comment = face.comment;

		PVector normal = face.getNormal();
		normal.mult(getFaceExtrude(face) * extrudeFactorFace);
		node.add(normal);
		node.fix = face.fix;
		return node;
	}

	public Node getEdgePt(Edge edge) {
		Node n1 = edge.n1;
		Node n2 = edge.n2;
		Node newNode = new Node(edge.getCenter());

		// When both ends carry comment 1, the midpoint is returned without extrusion and marked
		// with comment 1.
		if(n1.comment == 1 && n2.comment == 1){
			newNode.comment = 1;
			return newNode;
		}
		
		PVector normal = edge.getNormal();
		normal.mult(getEdgeExtrude(edge) * extrudeFactorEdge);
		newNode.add(normal);

		return newNode;

	}
}
