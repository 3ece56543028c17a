/*
 * Cuts triangle meshes with a plane, or with a horizontal level z, and either rebuilds the mesh
 * with faces split along the cut or collects the cross-section as segments and rings. Each cutting
 * method sorts vertices into LEFT, RIGHT or ONLINE by signed distance against a tolerance. It then
 * walks each triangle's three edges to find crossing points and caches one crossing node per mesh
 * edge, in Edge.data or in a TreeMap keyed by IEdge, so neighbouring faces share it. The two
 * points found in a face form one border segment, and the ring methods chain these segments into
 * faces by node id or through half-edge links.
 */
package obvivo.mesh.functions;

import obvivo.geom.Plane;
import obvivo.hEdge.HENode;
import obvivo.hEdge.HEdge;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import processing.core.PVector;

public class MeshCut {
	/**
	 * Vertex classes: LEFT means signed distance above +tol, RIGHT means below -tol, and ONLINE
	 * means within the tolerance band, bounds included.
	 */
	public static final int ONLINE = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;


	/**
	 * Key for an undirected edge given by two vertex ids, stored in ascending order so that (5,2)
	 * and (2,5) give the same key; TreeMap lookups in this class go through compareTo.
	 */
	static class IEdge implements Comparable<IEdge> {
		int id1;
		int id2;
		Node intersection;

		IEdge(int i1, int i2) {
			id1 = Math.min(i1, i2);
			id2 = Math.max(i1, i2);
			// Equal ids mean a face repeats a vertex; this is only printed, and the key is still
			// built.
			if (id1 == id2) {
				System.out.println("same node face");
			}
		}

		@Override
		public boolean equals(Object obj) {
			IEdge e = (IEdge) obj;
			// Two keys match when both sorted ids match, which agrees with compareTo returning 0.
			if (e.id1 == id1 && e.id2 == id2) return true;
			return false;
		}

		@Override
		public int compareTo(IEdge e) {
			if (id1 == e.id1) {
				return Integer.compare(id2, e.id2);
			}
			return Integer.compare(id1, e.id1);
		}

		@Override
		public int hashCode() {
			// Example: ids (1,2) give 1000000002; for id1 of 3 or more the product wraps around
			// the int range, but equal keys still give equal hashes.
			return id1 * 1000000000 + id2;
		}
	}


	/**
	 * Default tolerance used by splitMesh(mesh, plane) and trimMesh.
	 */
	public static float PRECISION = 0.001f;

	/**
	 * Trims the mesh in place against six axis planes at box.z1, z2, y1, y2, x1 and x2, with
	 * opposite normals for each pair; each pass keeps only the LEFT side of the previous result,
	 * so the order does not change which region is kept.
	 */
	public static void cropBoxFast(Box box, Mesh mesh) {
		trimMesh(mesh, new Plane(0, 0, box.z1, 0, 0, 1));
		System.out.println("z1");
		trimMesh(mesh, new Plane(0, 0, box.z2, 0, 0, -1));
		System.out.println("z2");
		System.out.println(mesh.getNumFaces());
		trimMesh(mesh, new Plane(0, box.y1, 0, 0, 1, 0));
		System.out.println("c3");
		System.out.println(mesh.getNumFaces());
		trimMesh(mesh, new Plane(0, box.y2, 0, 0, -1, 0));
		System.out.println("c3");
		System.out.println(mesh.getNumFaces());
		trimMesh(mesh, new Plane(box.x1, 0, 0, 1, 0, 0));
		System.out.println("c4");
		System.out.println(mesh.getNumFaces());
		trimMesh(mesh, new Plane(box.x2, 0, 0, -1, 0, 0));
		System.out.println("c5");
		System.out.println(mesh.getNumFaces());
	}

	/**
	 * Uses the mesh's own edge topology (n1.getEdge) to share crossings, so the mesh needs edges
	 * linked to its nodes before the call; borders is cleared and refilled with segments and with
	 * one face per chain of segments.
	 */
	public static void splitGetFacesRingsTopology(Mesh mesh, Plane plane, float tol, Mesh borders) {
		mesh.rebuildIds();
		// Edge.data caches crossings for this cut, so values left by an earlier call must be
		// cleared first, or a stale node would be reused.
		for(int i = 0; i < mesh.getNumEdges(); i++) {
			Edge e = mesh.getEdge(i);
			e.data = null;
		}
		borders.clear();
		// Both arrays have three slots, so faces are assumed to be triangles.
		int[] nodeStatus = new int[3];
		double[] nodeDist = new double[3];

		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);
			Arrays.fill(nodeDist, 0f);
			int startIndex = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);
				double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
				nodeDist[ii] = d1;
				// Strict > keeps the first vertex with the largest distance. Starting the edge
				// walk there, at a LEFT vertex when one exists, means the LEFT-to-RIGHT crossing
				// is found before the RIGHT-to-LEFT one, so every segment points the same way
				// relative to face winding.
				if (nodeDist[ii] > nodeDist[startIndex]) startIndex = ii;
				if(d1 > tol) {
					nodeStatus[ii] = LEFT;
				}else {
					if (d1 < -tol) {
						nodeStatus[ii] = RIGHT;
					} else {
						nodeStatus[ii] = ONLINE;
					}
				}
			}

			Node[] edgeNodes = new Node[3];
			int index = 0;
			for(int ii = startIndex; ii < startIndex + 3; ii++) {
				int index1 = ii%3;
				int index2 = (ii+1)%3;
				Node n1 = f.getPoint(index1);
				Node n2 = f.getPoint(index2);
				int d1 = nodeStatus[index1];
				int d2 = nodeStatus[index2];
				// Only the edge's start vertex is tested, so each ONLINE vertex is added once per
				// face; with three ONLINE vertices all three slots fill and only the first two
				// make a segment.
				if (d1 == ONLINE) {
					System.out.println("avoid points on line");
					edgeNodes[index] = n1;
					index++;
				} else if (((d1 == RIGHT) && (d2 == LEFT)) ||
						((d1 == LEFT) && (d2 == RIGHT))) {
					Edge e = n1.getEdge(n2);
					// The crossing is computed once per mesh edge, and the adjacent face gets the
					// same Node object; chaining segments into rings depends on this identity.
					if (e.data == null) e.data = new Node(plane.linePlaneIntersectionAB(e.n1, e.n2));
					edgeNodes[index] = (Node) e.data;
					index++;
				}
			}
			// A face with fewer than two points, such as one touched at a single vertex, adds no
			// segment.
			if (edgeNodes[0] != null && edgeNodes[1] != null) {
				borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
			}
		}

		borders.collectNodesFromEdges();
		System.out.println("borders.edges.size(): " + borders.edges.size());
		// Successor table indexed by node id, so ids must equal positions in borders.points after
		// collectNodesFromEdges; -1 marks a node that starts no segment.
		int[] nextNodes = new int[borders.points.size()];
		boolean[] visited = new boolean[borders.points.size()];
		Arrays.fill(nextNodes, -1);
		for(int i = 0; i < borders.getNumEdges(); i++) {
			Edge e = borders.getEdge(i);
			// Each start node keeps one successor; if two segments start at the same node, the
			// later one wins.
			nextNodes[e.n1.id] = e.n2.id;
		}
		// Each unvisited node starts a walk that follows successors until a dead end, a return to
		// the start or an already visited node. Example: segments 0→1, 1→2 and 2→0 give one face
		// [0,1,2]. Open chains are kept here as faces too.
		for(int i = 0; i < borders.points.size(); i++) {
			if (visited[i]) continue;
			Face face = new Face();
			int startId = i;
			int nextId = i;
			do {
				visited[nextId] = true;
				face.addPoint(borders.points.get(nextId));
				nextId = nextNodes[nextId];
			} while (nextId >= 0 && nextId != startId && !visited[nextId]);
			borders.faces.add(face);
		}
	}

	/**
	 * Same cut as above but at height z, returning 2D half-edges in x and y, each attached as it
	 * is made; the distance z - n.z makes vertices below z LEFT.
	 */
	public static ArrayList<HEdge> splitMeshTopologyZ(Mesh mesh, float z, float tol) {
		mesh.rebuildIds();
		ArrayList<HEdge> hEdges = new ArrayList<HEdge>();

		for(int i = 0; i < mesh.getNumEdges(); i++) {
			Edge e = mesh.getEdge(i);
			e.data = null;
		}

		int[] nodeStatus = new int[3];
		double[] nodeDist = new double[3];

		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);
			Arrays.fill(nodeDist, 0f);
			int startIndex = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);
				double d1 = z-n.z;
				nodeDist[ii] = d1;
				if (nodeDist[ii] > nodeDist[startIndex]) startIndex = ii;
				if(d1 > tol) {
					nodeStatus[ii] = LEFT;
				}else {
					if (d1 < -tol) {
						nodeStatus[ii] = RIGHT;
					} else {
						nodeStatus[ii] = ONLINE;
					}
				}
			}

			HENode[] edgeNodes = new HENode[3];

			int index = 0;
			for(int ii = startIndex; ii < startIndex + 3; ii++) {
				int index1 = ii%3;
				int index2 = (ii+1)%3;
				Node n1 = f.getPoint(index1);
				Node n2 = f.getPoint(index2);
				int d1 = nodeStatus[index1];
				int d2 = nodeStatus[index2];
				if (d1 == ONLINE) {
					System.out.println("avoid points on cut plane");
					// An ONLINE vertex gets a fresh HENode per face, while crossings on edges are
					// shared through e.data.
					edgeNodes[index] = new HENode(n1.x, n1.y);
					index++;
				} else {
					if (((d1 == RIGHT) && (d2 == LEFT)) ||
							((d1 == LEFT) && (d2 == RIGHT))) {
						Edge e = n1.getEdge(n2);
						if (e.data == null) {
							// Linear interpolation along the edge: with n1.z=0, n2.z=4 and z=1,
							// fac is 0.25. dZ is not zero because the two ends lie on opposite
							// sides beyond the tolerance.
							float dZ = e.n2.z-e.n1.z;
							float dX = e.n2.x-e.n1.x;
							float dY = e.n2.y-e.n1.y;
							float fac = (z-e.n1.z)/dZ;
							e.data = new HENode(e.n1.x + fac*dX, e.n1.y + fac*dY);
						}
						edgeNodes[index] = (HENode) e.data;
						index++;
					}
				}
			}

			if (edgeNodes[0] != null && edgeNodes[1] != null) {
				HEdge hEdge =  new HEdge(edgeNodes[0], edgeNodes[1]);
				hEdges.add(hEdge);
				hEdge.attach();
			}
		}
		return hEdges;
	}

	/**
	 * Same ring building as splitGetFacesRingsTopology, but the crossing is interpolated in z
	 * directly, so the plane is horizontal and the distance is z - n.z.
	 */
	public static void splitGetFacesRingsTopologyZ(Mesh mesh, float z, float tol, Mesh borders) {
		mesh.rebuildIds();
		for(int i = 0; i < mesh.getNumEdges(); i++) {
			Edge e = mesh.getEdge(i);
			e.data = null;
		}
		borders.clear();
		int[] nodeStatus = new int[3];
		double[] nodeDist = new double[3];

		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);
			Arrays.fill(nodeDist, 0f);
			int startIndex = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);
				double d1 = z-n.z;
				nodeDist[ii] = d1;
				if (nodeDist[ii] > nodeDist[startIndex]) startIndex = ii;
				if(d1 > tol) {
					nodeStatus[ii] = LEFT;
				}else {
					if (d1 < -tol) {
						nodeStatus[ii] = RIGHT;
					} else {
						nodeStatus[ii] = ONLINE;
					}
				}
			}

			Node[] edgeNodes = new Node[3];
			int index = 0;
			for(int ii = startIndex; ii < startIndex + 3; ii++) {
				int index1 = ii%3;
				int index2 = (ii+1)%3;
				Node n1 = f.getPoint(index1);
				Node n2 = f.getPoint(index2);
				int d1 = nodeStatus[index1];
				int d2 = nodeStatus[index2];
				if (d1 == ONLINE) {
					System.out.println("avoid points on cut plane");
					edgeNodes[index] = n1;
					index++;
				} else {
					if (((d1 == RIGHT) && (d2 == LEFT)) ||
							((d1 == LEFT) && (d2 == RIGHT))) {
						Edge e = n1.getEdge(n2);
						if (e.data == null) {
							float dZ = e.n2.z-e.n1.z;
							float dX = e.n2.x-e.n1.x;
							float dY = e.n2.y-e.n1.y;
							float fac = (z-e.n1.z)/dZ;
							// The z of the new node equals z up to float rounding, because fac*dZ
							// equals z - e.n1.z.
							e.data = new Node(e.n1.x + fac*dX, e.n1.y + fac*dY, e.n1.z + fac*dZ);
						}
						edgeNodes[index] = (Node) e.data;
						index++;
					}
				}
			}

			if (edgeNodes[0] != null && edgeNodes[1] != null) {
				borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
			}
		}

		borders.collectNodesFromEdges();
		System.out.println("borders.edges.size(): " + borders.edges.size());
		int[] nextNodes = new int[borders.points.size()];
		boolean[] visited = new boolean[borders.points.size()];
		Arrays.fill(nextNodes, -1);
		for(int i = 0; i < borders.getNumEdges(); i++) {
			Edge e = borders.getEdge(i);
			nextNodes[e.n1.id] = e.n2.id;
		}
		for(int i = 0; i < borders.points.size(); i++) {
			if (visited[i]) continue;
			Face face = new Face();
			int startId = i;
			int nextId = i;
			do {
				visited[nextId] = true;
				face.addPoint(borders.points.get(nextId));
				nextId = nextNodes[nextId];
			} while (nextId >= 0 && nextId != startId && !visited[nextId]);
			borders.faces.add(face);
		}
	}

	/**
	 * Same segment and ring building, but crossings are shared through a TreeMap keyed by vertex
	 * ids instead of mesh edges, so only rebuildIds is needed and no edge topology is needed.
	 */
	public static void splitGetFacesRings(Mesh mesh, Plane plane, float tol, Mesh borders) {
		mesh.rebuildIds();
		borders.clear();
		int[] nodeStatus = new int[3];
		TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
		double[] nodeDist = new double[3];

		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);

			Arrays.fill(nodeDist, 0f);
			Node[] intersections = new Node[3];
			int startIndex = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);
				double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
				nodeDist[ii] = d1;
				// With >=, the last vertex with the largest distance becomes the start, where the
				// topology variants keep the first.
				if (nodeDist[ii] >= nodeDist[startIndex]) startIndex = ii;
				if(d1 > tol) {
					nodeStatus[ii] = LEFT;
				}else {
					if (d1 < -tol) {
						nodeStatus[ii] = RIGHT;
					} else {
						nodeStatus[ii] = ONLINE;
					}
				}
			}

			Node[] edgeNodes = new Node[3];

			int index = 0;
			for(int ii = startIndex; ii < startIndex + 3; ii++) {
				int index1 = ii%3;
				int index2 = (ii+1)%3;
				Node n1 = f.getPoint(index1);
				Node n2 = f.getPoint(index2);
				int d1 = nodeStatus[index1];
				int d2 = nodeStatus[index2];
				if (d1 == ONLINE) {
					System.out.println("avoid points on line");
					edgeNodes[index] = n1;
					index++;
				} else {
					if (((d1 == RIGHT) && (d2 == LEFT)) ||
							((d1 == LEFT) && (d2 == RIGHT))) {
						// Both faces sharing a mesh edge build the same key, whatever their
						// winding, so they get the same crossing node.
						IEdge iE = new IEdge(n1.id, n2.id);
						edgeNodes[index] = cutNodes.get(iE);
						if (edgeNodes[index] == null) {
							edgeNodes[index] = new Node(plane.linePlaneIntersectionAB(n1, n2));
							cutNodes.put(iE, edgeNodes[index]);
						}
						intersections[index1] = edgeNodes[index];
						index++;
					}
				}
			}

			if (edgeNodes[0] != null && edgeNodes[1] != null) {
				borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
			}
		}

		borders.collectNodesFromEdges();
		int[] nextNodes = new int[borders.points.size()];
		boolean[] visited = new boolean[borders.points.size()];
		Arrays.fill(nextNodes, -1);
		for(int i = 0; i < borders.getNumEdges(); i++) {
			Edge e = borders.getEdge(i);
			nextNodes[e.n1.id] = e.n2.id;
		}
		for(int i = 0; i < borders.points.size(); i++) {
			if (visited[i]) continue;
			Face face = new Face();
			int startId = i;
			int nextId = i;
			do {
				visited[nextId] = true;
				face.addPoint(borders.points.get(nextId));
				nextId = nextNodes[nextId];
			} while (nextId >= 0 && nextId != startId && !visited[nextId]);
			// Only walks that return to their start node become faces; open chains are dropped.
			if (nextId == startId) {
				borders.faces.add(face);
			}
		}
		// Border edges are unlinked and removed, leaving borders with ring faces and their points
		// only.
		for(int i = 0; i < borders.edges.size(); i++) {
			Edge e = borders.edges.get(i);
			e.n1 = null;
			e.n2 = null;
			e.data = null;
		}
		borders.edges.clear();
	}

	/**
	 * Collects border segments as splitGetFaces does, then chains them into faces through a
	 * temporary half-edge structure instead of a successor array.
	 */
	public static void splitGetFaces(Mesh mesh, Plane plane, float tol, Mesh borders) {
		mesh.rebuildIds();
		borders.clear();
		int[] nodeStatus = new int[3];
		TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
		double[] nodeDist = new double[3];

		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);

			Arrays.fill(nodeDist, 0f);
			Node[] intersections = new Node[3];
			int startIndex = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);
				double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
				nodeDist[ii] = d1;
				if (nodeDist[ii] >= nodeDist[startIndex]) startIndex = ii;
				if(d1 > tol) {
					nodeStatus[ii] = LEFT;
				}else {
					if (d1 < -tol) {
						nodeStatus[ii] = RIGHT;
					} else {
						nodeStatus[ii] = ONLINE;
					}
				}

			}

			Node[] edgeNodes = new Node[3];

			int index = 0;
			for(int ii = startIndex; ii < startIndex + 3; ii++) {
				int index1 = ii%3;
				int index2 = (ii+1)%3;
				Node n1 = f.getPoint(index1);
				Node n2 = f.getPoint(index2);
				int d1 = nodeStatus[index1];
				int d2 = nodeStatus[index2];
				if (d1 == ONLINE) {
					edgeNodes[index] = n1;
					index++;
				} else {
					if (((d1 == RIGHT) && (d2 == LEFT)) ||
							((d1 == LEFT) && (d2 == RIGHT))) {

						IEdge iE = new IEdge(n1.id, n2.id);
						edgeNodes[index] = cutNodes.get(iE);
						if (edgeNodes[index] == null) {
							edgeNodes[index] = new Node(plane.linePlaneIntersectionAB(n1, n2));
							cutNodes.put(iE, edgeNodes[index]);
						}
						intersections[index1] = edgeNodes[index];
						index++;
					}
				}
			}

			if (edgeNodes[0] != null && edgeNodes[1] != null) {
				borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
			}
		}


		borders.collectNodesFromEdges();

		HEdge[] hEdges = new HEdge[borders.getNumEdges()];

		HENode[] hENodes = new HENode[borders.getNumPoints()];
		for (int i = 0; i < borders.getNumPoints(); i++) {
			Node v = borders.getPoint(i);
			hENodes[i] = new HENode(v);
			// Copying the border node id lets the traversal map a half-edge origin back to its
			// Node in borders.
			hENodes[i].id = v.id;
		}

		for (int i = 0; i < borders.getNumEdges(); i++) {
			Edge e = borders.getEdge(i);
			hEdges[i] = new HEdge(hENodes[e.n1.id], hENodes[e.n2.id]);
		}

		// All half-edges are attached before any traversal, so each getNext link sees the full set
		// of segments.
		for(int i = 0; i < hEdges.length; i++) {
			hEdges[i].attach();
		}

		for(int i = 0; i < hEdges.length; i++) {
			HEdge hE = hEdges[i];
			if (hE.checked) continue;
			Face face = new Face();
			HEdge nextHEdge = hE;
			do {
				nextHEdge.checked = true;
				// The edge and its twin are both marked, so each segment is used in at most one
				// face.
				nextHEdge.getSym().checked = true;
				face.addPoint(borders.getPoint(nextHEdge.getOrg().id));
				nextHEdge = nextHEdge.getNext();
			} while (nextHEdge != hE && !nextHEdge.checked);
			borders.faces.add(face);
		}

		// Links on both halves are cleared after use, so the temporary structure holds no
		// references into borders.
		for(int i = 0; i < hEdges.length; i++) {
			HEdge hE = hEdges[i].getSym();
			hE.clearAllLinks();
			hE = hEdges[i];
			hE.clearAllLinks();
		}
		Arrays.fill(hEdges, null);
		Arrays.fill(hENodes, null);

		for(int i = 0; i < borders.edges.size(); i++) {
			Edge e = borders.edges.get(i);
			e.n1 = null;
			e.n2 = null;
			e.data = null;
		}
		borders.edges.clear();

		System.out.println("cut edges: " + borders.getNumEdges());
	}

	/**
	 * Returns a new mesh holding the border segments as edges, plus the LEFT and/or RIGHT pieces
	 * of the faces when requested; the input mesh's face list is not changed.
	 */
	public static Mesh split(Mesh mesh, Plane plane, float tol, boolean keepLeft, boolean keepRight) {
		mesh.rebuildIds();
		Mesh borders = new Mesh();
		int[] nodeStatus = new int[3];
		TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
		ArrayList<Face> leftFaces = new ArrayList<Face>();
		ArrayList<Face> rightFaces = new ArrayList<Face>();
		double[] nodeDist = new double[3];

		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);

			Arrays.fill(nodeDist, 0f);
			Node[] intersections = new Node[3];
			int startIndex = 0;
			// Per-face counts; a face with all three vertices on one side is kept whole rather
			// than clipped.
			int iLeft = 0;
			int iRight = 0;
			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);
				double d1 = plane.getDistanceSignedDouble(n.x, n.y, n.z);
				nodeDist[ii] = d1;
				if (nodeDist[ii] >= nodeDist[startIndex]) startIndex = ii;
				if(d1 > tol) {
					nodeStatus[ii] = LEFT;
					iLeft++;
				}else {
					if (d1 < -tol) {
						nodeStatus[ii] = RIGHT;
						iRight++;
					} else {
						nodeStatus[ii] = ONLINE;
					}
				}

			}

			Node[] edgeNodes = new Node[3];

			int index = 0;
			for(int ii = startIndex; ii < startIndex + 3; ii++) {
				int index1 = ii%3;
				int index2 = (ii+1)%3;
				Node n1 = f.getPoint(index1);
				Node n2 = f.getPoint(index2);
				int d1 = nodeStatus[index1];
				int d2 = nodeStatus[index2];
				if (d1 == ONLINE) {
					edgeNodes[index] = n1;
					index++;
				} else {
					if (((d1 == RIGHT) && (d2 == LEFT)) ||
							((d1 == LEFT) && (d2 == RIGHT))) {

						IEdge iE = new IEdge(n1.id, n2.id);
						edgeNodes[index] = cutNodes.get(iE);
						if (edgeNodes[index] == null) {
							edgeNodes[index] = new Node(plane.linePlaneIntersectionAB(n1, n2));
							cutNodes.put(iE, edgeNodes[index]);
						}
						// Stored under the index of the edge's start vertex, matching
						// intersections[ii] in the clipping loops below.
						intersections[index1] = edgeNodes[index];
						index++;
					}
				}
			}

			if (edgeNodes[0] != null && edgeNodes[1] != null) {
				borders.addEdge(new Edge(edgeNodes[0], edgeNodes[1]));
			}

			if (keepLeft) {
				// Clips the face to its non-RIGHT part in winding order: a RIGHT vertex is
				// dropped, and a crossing is added where the walk enters or leaves the LEFT side.
				// Example: statuses (L,R,R) give [v0, X01, X20]; (L,L,R) give [v0, v1, X12, X20].
				if (iLeft != 3) {
					Face leftFace = new Face();

					for(int ii = 0; ii < f.getNumPoints(); ii++) {
						int d1 = nodeStatus[ii];
						int d2 = nodeStatus[(ii+1)%3];
						if ((d1 == RIGHT) && (d2 == LEFT)) {
							leftFace.addPoint(intersections[ii]);
						}
						if (d1 != RIGHT) {
							leftFace.addPoint(f.getPoint(ii));
						}
						if ((d1 == LEFT) && (d2 == RIGHT)) {
							leftFace.addPoint(intersections[ii]);
						}
					}
					// Four points are fanned into two triangles from point 0. Fewer than three, as
					// when only an ONLINE vertex remains, produce no face.
					if(leftFace.getNumPoints() == 4) {
						leftFaces.add(new Face(leftFace.getPoint(0), leftFace.getPoint(1), leftFace.getPoint(2)));
						leftFaces.add(new Face(leftFace.getPoint(0), leftFace.getPoint(2), leftFace.getPoint(3)));

					} else if(leftFace.getNumPoints() == 3) {
						leftFaces.add(leftFace);
					}
				} else {
					leftFaces.add(f);
				}
			}

			if (keepRight) {
				if (iRight != 3) {
					Face rightFace = new Face();

					// Mirror of the LEFT clipping with the two sides swapped.
					for(int ii = 0; ii < f.getNumPoints(); ii++) {
						int d1 = nodeStatus[ii];
						int d2 = nodeStatus[(ii+1)%3];

						if((d1 == LEFT) && (d2 == RIGHT)) {
							rightFace.addPoint(intersections[ii]);
						}
						if(d1 != LEFT) {
							rightFace.addPoint(f.getPoint(ii));
						}
						if((d1 == RIGHT) && (d2 == LEFT)) {
							rightFace.addPoint(intersections[ii]);
						}

					}
					if(rightFace.getNumPoints() == 4) {
						rightFaces.add(new Face(rightFace.getPoint(0), rightFace.getPoint(1), rightFace.getPoint(2)));
						rightFaces.add(new Face(rightFace.getPoint(0), rightFace.getPoint(2), rightFace.getPoint(3)));

					} else if(rightFace.getNumPoints() == 3) rightFaces.add(rightFace);
				} else {
					rightFaces.add(f);
				}
			}
		}


		if (keepLeft) borders.faces.addAll(leftFaces);
		if (keepRight) borders.faces.addAll(rightFaces);

		// With no kept faces, as when both flags are false, the node list is built from the border
		// edges instead.
		if (borders.faces.size() > 0) {
			borders.collectNodesFromFaces();
		}else {
			borders.collectNodesFromEdges();
			System.out.println("cut edges: " + borders.getNumEdges());
		}
		return borders;
	}


	/**
	 * Slices the mesh at height z with zero tolerance, keeping neither side, then chains the
	 * border segments into faces through half-edges in the same way as splitGetFaces.
	 */
	public static Mesh getLayer(Mesh mesh, float z) {
		Mesh borders = split(mesh, new Plane(0, 0, z, 0, 0, 1), 0, false, false);
		borders.faces.clear();
		borders.collectNodesFromEdges();

		HEdge[] hEdges = new HEdge[borders.getNumEdges()];
		HENode[] hENodes = new HENode[borders.getNumPoints()];

		for (int i = 0; i < borders.getNumPoints(); i++) {
			Node v = borders.getPoint(i);
			HENode node = new HENode(v);
			node.id=v.id;
			hENodes[i] = node;
		}

		for (int i = 0; i < borders.getNumEdges(); i++) {
			Edge e = borders.getEdge(i);
			hEdges[i] = new HEdge(hENodes[e.n1.id], hENodes[e.n2.id]);
		}

		for(int i = 0; i < hEdges.length; i++) {
			hEdges[i].attach();
		}

		for(int i = 0; i < hEdges.length; i++) {
			HEdge hE = hEdges[i];
			if (hE.checked) continue;
			Face face = new Face();
			HEdge nextHEdge = hE;
			do {
				nextHEdge.checked = true;
				nextHEdge.getSym().checked = true;
				face.addPoint(borders.getPoint(nextHEdge.getOrg().id));
				nextHEdge = nextHEdge.getNext();
			} while (nextHEdge != hE && !nextHEdge.checked);
			borders.faces.add(face);
		}

		for(int i = 0; i < hEdges.length; i++) {
			HEdge hE = hEdges[i].getSym();
			hE.clearAllLinks();
			hE = hEdges[i];
			hE.clearAllLinks();
		}
		Arrays.fill(hEdges, null);
		Arrays.fill(hENodes, null);

		for(int i = 0; i < borders.edges.size(); i++) {
			Edge e = borders.edges.get(i);
			e.n1 = null;
			e.n2 = null;
			e.data = null;
		}
		borders.edges.clear();
		return borders;
	}

	/**
	 * Replaces mesh.faces with split faces. LEFT pieces are always kept, RIGHT pieces only when
	 * trim is false, and border segments are added to borders when it is not null.
	 */
	public static void splitMesh(Mesh mesh, Plane plane, float tol, boolean trim, Mesh borders) {
		mesh.rebuildIds();
		short[] nodeStatus = new short[mesh.getNumPoints()];
		for(int i = 0; i < mesh.getNumPoints(); i++) {
			Node n = mesh.getPoint(i);
			n.id = i;
			float d1 = plane.getDistanceSigned(n.x, n.y, n.z);
			if(d1 > tol) {
				nodeStatus[i] = LEFT;
			}else {
				if (d1 < -tol) {
					nodeStatus[i] = RIGHT;
				} else {
					nodeStatus[i] = ONLINE;
				}
			}
		}


		ArrayList<Face> newFaces = new ArrayList<Face>();
		TreeMap<IEdge, Node> cutNodes = new TreeMap<IEdge, Node>();
		Node[] intersections = new Node[3];
		for(int i = 0; i < mesh.getNumFaces(); i++) {
			Face f = mesh.getFace(i);

			intersections = new Node[3];

			int iLeft = 0;
			int iRight = 0;
			int iOnline = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node node = f.getPoint(ii);
				if(nodeStatus[node.id] == LEFT) iLeft++;
				if(nodeStatus[node.id] == RIGHT) iRight++;
				if(nodeStatus[node.id] == ONLINE) iOnline++;
			}
			// Faces whose vertices are all ONLINE, or only LEFT and ONLINE, are kept unchanged.
			if(iOnline == 3) {
				newFaces.add(f);
			} else if(((iOnline == 1) && (iLeft == 2)) ||
					((iOnline == 2) && (iLeft == 1)) ||
					(iLeft == 3)) {
				newFaces.add(f);
			} else if(!trim && (((iOnline == 1) && (iRight == 2)) ||
					((iOnline == 2) && (iRight == 1))||
					(iRight == 3))) {
				newFaces.add(f);
			} else {

				for(int ii = 0; ii < f.getNumPoints(); ii++) {
					Node n1 = f.getPoint(ii);
					Node n2 = f.getPoint((ii+1)%f.getNumPoints());

					// Any status change, including to or from ONLINE, computes a crossing, but
					// only LEFT/RIGHT crossings are read below.
					if(nodeStatus[n1.id] != nodeStatus[n2.id]) {

						IEdge iE = new IEdge(n1.id, n2.id);
						Node nodeIntersect = cutNodes.get(iE);

						if(nodeIntersect == null) {
							nodeIntersect = new Node(plane.linePlaneIntersectionAB(n1, n2));
							cutNodes.put(iE, nodeIntersect);
						}
						intersections[ii] = nodeIntersect;
					}
				}


				if(borders != null) {
					Node border1 = null;
					Node border2 = null;
					for(int ii = 0; ii < f.getNumPoints(); ii++) {
						Node n1 = f.getPoint(ii);
						Node n2 = f.getPoint((ii+1)%f.getNumPoints());

						int d1 = nodeStatus[n1.id];
						int d2 = nodeStatus[n2.id];

						// The first boundary point found becomes border1, and any later one
						// becomes border2.
						if((d1 == RIGHT) && (d2 == LEFT)) {
							if(border1 == null) border1 = intersections[ii];
							else border2 = intersections[ii];
						}
						if(d1 == ONLINE) {
							if(border1 == null) border1 = n1;
							else border2 = n1;
						}
						if((d1 == LEFT) && (d2 == RIGHT)) {
							if(border1 == null) border1 = intersections[ii];
							else border2 = intersections[ii];
						}

					}
					// The segment is added only when both ends exist; a face touched at one vertex
					// gives none.
					if(border1 != null && border2 != null) {
						borders.addEdge(new Edge(border1, border2));
					}
				}

				// Example: statuses (ONLINE, LEFT, RIGHT) give [v0, v1, X12], one triangle.
				Face leftFace = new Face();
				for(int ii = 0; ii < f.getNumPoints(); ii++) {
					Node n1 = f.getPoint(ii);
					Node n2 = f.getPoint((ii+1)%f.getNumPoints());

					int d1 = nodeStatus[n1.id];
					int d2 = nodeStatus[n2.id];

					if((d1 == RIGHT) && (d2 == LEFT)) {
						leftFace.addPoint(intersections[ii]);
					}
					if(d1 != RIGHT) {
						leftFace.addPoint(n1);
					}

					if((d1 == LEFT) && (d2 == RIGHT)) {
						leftFace.addPoint(intersections[ii]);
					}
				}

				if(leftFace.getNumPoints() == 4){
					newFaces.add(new Face(leftFace.getPoint(0), leftFace.getPoint(1), leftFace.getPoint(2)));
					newFaces.add(new Face(leftFace.getPoint(0), leftFace.getPoint(2), leftFace.getPoint(3)));
				}
				else if(leftFace.getNumPoints() == 3) newFaces.add(leftFace);


				if(!trim) {
					Face rightFace = new Face();
					for(int ii = 0; ii < f.getNumPoints(); ii++) {
						Node n1 = f.getPoint(ii);
						Node n2 = f.getPoint((ii+1)%f.getNumPoints());

						int d1 = nodeStatus[n1.id];
						int d2 = nodeStatus[n2.id];

						if((d1 == LEFT) && (d2 == RIGHT)) {
							rightFace.addPoint(intersections[ii]);
						}
						if(d1 != LEFT) {
							rightFace.addPoint(n1);
						}
						if((d1 == RIGHT) && (d2 == LEFT)) {
							rightFace.addPoint(intersections[ii]);
						}

					}
					if(rightFace.getNumPoints() == 4){
						newFaces.add(new Face(rightFace.getPoint(0), rightFace.getPoint(1), rightFace.getPoint(2)));
						newFaces.add(new Face(rightFace.getPoint(0), rightFace.getPoint(2), rightFace.getPoint(3)));
					}
					else if(rightFace.getNumPoints() == 3) newFaces.add(rightFace);
				}
			}
		}
		// Faces dropped by trimming disappear, and collecting nodes from faces also drops vertices
		// no longer used.
		mesh.faces = newFaces;
		mesh.collectNodesFromFaces();

	}

	public static void splitMesh(Mesh mesh, Plane plane) {
		// Keeps both sides with the default tolerance and no border output.
		splitMesh(mesh, plane, PRECISION, false, null);
	}

	public static void splitMesh(Mesh mesh, Plane plane, float tol) {
		splitMesh(mesh, plane, tol, false, null);
	}

	public static void trimMesh(Mesh mesh, Plane plane) {
		// Keeps only the LEFT side with the default tolerance.
		splitMesh(mesh, plane, PRECISION, true, null);
	}

	/**
	 * Returns true for the first candidate face where exactly three vertex pairs match under
	 * Node.equals; repeated nodes count once per matching pair.
	 */
	public static boolean containsFace(List<Face> faces, Face f) {
		for(int i = 0; i < faces.size(); i++) {
			Face cF = faces.get(i);
			int nContains = 0;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n = f.getPoint(ii);

				for(int iii = 0; iii < cF.getNumPoints(); iii++) {
					Node cN = cF.getPoint(iii);
					if(cN.equals(n)) nContains++;
				}
			}
			if(nContains == 3) {
				System.out.println("bounds: " + f.getBounds());
				return true;
			}
		}


		return false;
	}

	/**
	 * Builds a mesh of cut points and one segment per face crossed on two edges, using the edge
	 * list built by constructTopology.
	 */
	public static Mesh getCutEdges(Mesh mesh, Plane plane) {
		mesh.constructTopology();
		Mesh edgeMesh = new Mesh();
		// Indexed by edge position, and read back through e.id below, so edge ids must equal
		// positions in mesh.edges.
		Node[] edgeNodes = new Node[mesh.edges.size()];
		for(int i = 0; i < mesh.edges.size(); i++) {
			Edge e = mesh.edges.get(i);
			Node n1 = e.n1;
			Node n2 = e.n2;

			// Sides are tested by sign with no tolerance, so a vertex exactly on the plane counts
			// as the non-negative side.
			if((plane.getDistanceSigned(n1.x, n1.y, n1.z) < 0) !=
					(plane.getDistanceSigned(n2.x, n2.y, n2.z) < 0)) {
				PVector newV1 = plane.linePlaneIntersectionAB(n1, n2);
				Node cutNode = new Node(newV1);
				edgeMesh.addPoint(cutNode);
				edgeNodes[i] = cutNode;

				System.out.println("split: " + newV1);
			}
		}

		for(int i = 0; i < mesh.faces.size(); i++) {
			Face f = mesh.faces.get(i);
			Node en1 = null;
			Node en2 = null;

			for(int ii = 0; ii < f.getNumPoints(); ii++) {
				Node n1 = f.getPoint(ii);
				Node n2 = f.getPoint((ii+1)%f.getNumPoints());
				Edge e = n1.getEdge(n2);
				if(edgeNodes[e.id] != null) {
					// Only the first two crossed edges of a face are used.
					if(en1 == null) en1 = edgeNodes[e.id]; else if(en2 == null) en2 = edgeNodes[e.id];
				}


			}
			if(en1 != null && en2 != null) edgeMesh.addEdge(en1, en2);

		}
		return edgeMesh;
	}
}
