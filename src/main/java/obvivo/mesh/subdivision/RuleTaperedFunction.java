/*
 * Insets faces toward their centroid, replacing each selected unfixed face with a ring of quads
 * between its edges and a shrunken copy, plus an optional inner cap. The general replace takes the
 * offset, the extrusion along the face normal and whether to cap. The two selective variants fix
 * those values and pick faces by centroid height. Every output face records its source face as
 * parent, its comment and a generation one higher, and faces that are not selected are copied
 * intact.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RuleTaperedFunction {

	public Mesh replace(Mesh mesh, float offset, boolean closed) {
		// With zero extrusion the inset stays in the face's plane.
		return replace(mesh, offset, 0.0f, closed);
	}
	
	public Mesh replaceSelectiveHoles(Mesh mesh) {

		float extrude = 0;
		float offset = 0.3f;
		
		Mesh newMesh = new Mesh();

		for (int i = 0; i < mesh.getNumFaces(); i++) {

			Face face = mesh.getFace(i);
			PVector center = face.getCenterAverage();

			// Unfixed faces whose centroid y exceeds 4 get a flat, uncapped inset ring at 0.3,
			// leaving an open hole; other faces, including those at exactly y = 4, are copied.
			if (face.fix == false && face.getCenterAverage().y > 4) {

				PVector normal = face.getNormal();
				normal.mult(extrude);
				center.add(normal);

				Node[] newNodes = new Node[face.getNumPoints()];

				for (int ii = 0; ii < face.getNumPoints(); ii++) {
					Node n = face.getPoint(ii);

					PVector dir = PVector.sub(center, n);
					dir.mult(offset);
					dir.add(n);

					newNodes[ii] = new Node(dir);
				}

				for (int ii = 0; ii < face.getNumPoints(); ii++) {
					Node n1 = face.getPoint(ii);
					Node n2 = face.getPoint((ii + 1) % face.getNumPoints());
					Node n3 = newNodes[(ii + 1) % face.getNumPoints()];
					Node n4 = newNodes[ii % face.getNumPoints()];

					Face newFace = newMesh.addFace(n1, n2, n3, n4);
					newFace.parent = face;
					newFace.comment = face.comment;
					newFace.generation = (short) (face.generation + 1);
				}

			} else {
				Face newFace =  new Face(face);
				newFace.parent = face;
				newFace.fix = face.fix;
				newFace.comment = face.comment;
				newFace.generation = (short) (face.generation + 1);
				newMesh.faces.add(newFace);
			}

		}

		newMesh.constructTopology();
		return newMesh;

	}
	
	public Mesh replaceSelectiveTapered(Mesh mesh) {

		float extrude = 0.1f;
		float offset = 0.3f;

		Mesh newMesh = new Mesh();

		for (int i = 0; i < mesh.getNumFaces(); i++) {

			Face face = mesh.getFace(i);

			// This is the opposite selection to the holes variant: unfixed faces with centroid y
			// below 4 get a capped inset ring whose cap is lifted 0.1 along the normal.
			if (face.fix == false && face.getCenterAverage().y <4) {

				PVector normal = face.getNormal();
				PVector center = face.getCenterAverage();
				
				normal.mult(extrude);
				center.add(normal);

				Node[] newNodes = new Node[face.getNumPoints()];

				for (int ii = 0; ii < face.getNumPoints(); ii++) {
					Node n = face.getPoint(ii);

					PVector dir = PVector.sub(center, n);
					dir.mult(offset);
					dir.add(n);

					newNodes[ii] = new Node(dir);
				}

				for (int ii = 0; ii < face.getNumPoints(); ii++) {
					Node n1 = face.getPoint(ii);
					Node n2 = face.getPoint((ii + 1) % face.getNumPoints());
					Node n3 = newNodes[(ii + 1) % face.getNumPoints()];
					Node n4 = newNodes[ii % face.getNumPoints()];

					Face newFace = newMesh.addFace(n1, n2, n3, n4);
					newFace.parent = face;
					newFace.comment = face.comment;
					newFace.generation = (short) (face.generation + 1);
				}
				
				Face newFace = newMesh.addFace(newNodes);
				newFace.parent = face;
				newFace.comment = face.comment;
				newFace.generation = (short) (face.generation + 1);

			} else {
				Face newFace =  new Face(face);
				newFace.parent = face;
				newFace.fix = face.fix;
				newFace.comment = face.comment;
				newFace.generation = (short) (face.generation + 1);
				newMesh.faces.add(newFace);
			}

		}

		newMesh.constructTopology();
		return newMesh;

	}	


	public Mesh replace(Mesh mesh, float offset, float extrude, boolean closed) {

		Mesh newMesh = new Mesh();

		for (int i = 0; i < mesh.getNumFaces(); i++) {

			Face face = mesh.getFace(i);

			if (face.fix == false) {

				PVector normal = face.getNormal();
				PVector center = face.getCenterAverage();

				// Extrusion lifts the target center off the face, so the inner ring rises and the
				// walls slope; offset 0 keeps inset nodes on the corners, and offset 1 collapses
				// them onto the center.
				normal.mult(extrude);
				center.add(normal);

				Node[] newNodes = new Node[face.getNumPoints()];

				for (int ii = 0; ii < face.getNumPoints(); ii++) {
					Node n = face.getPoint(ii);

					PVector dir = PVector.sub(center, n);
					dir.mult(offset);
					dir.add(n);

					newNodes[ii] = new Node(dir);
				}

				// Quad ii bridges edge ii and its inset copy; without the cap below, the inner
				// ring stays an open hole.
				for (int ii = 0; ii < face.getNumPoints(); ii++) {
					Node n1 = face.getPoint(ii);
					Node n2 = face.getPoint((ii + 1) % face.getNumPoints());
					Node n3 = newNodes[(ii + 1) % face.getNumPoints()];
					Node n4 = newNodes[ii % face.getNumPoints()];

					Face newFace = newMesh.addFace(n1, n2, n3, n4);
					newFace.parent = face;
					newFace.comment = face.comment;
					newFace.generation = (short) (face.generation + 1);
				}

				if (closed == true) {
					Face newFace = newMesh.addFace(newNodes);
					newFace.parent = face;
					newFace.comment = face.comment;
					newFace.generation = (short) (face.generation + 1);
				}

			} else {
				// Fixed faces pass through as copies and keep their fix flag, so this rule leaves
				// them alone again on a later pass.
				Face newFace =  new Face(face);
				newFace.parent = face;
				newFace.fix = face.fix;
				newFace.comment = face.comment;
				newFace.generation = (short) (face.generation + 1);
				newMesh.faces.add(newFace);
			}

		}

		newMesh.constructTopology();
		return newMesh;

	}

}
