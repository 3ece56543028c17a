/*
 * Returns a new mesh in which each unfixed face whose mask value is at least 0 is replaced. The
 * face's centroid is first shifted along the face normal by the translate value. The face then
 * becomes either a pyramid of triangles to that point or an inset ring of quads, with an optional
 * cap. Fixed faces, faces with a negative mask, and inset offsets outside 0.01 to 0.99 are copied
 * unchanged.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

/**
 * 
 * Masks the faces with a function
 * mask value >= 0 - tapered or turned into a pyramid
 * otherwise - left alone
 */
public class RuleTapered {

	public MeshFunction offsetFunction;
	public MeshFunction translateFunction;
	public MeshFunction maskFunction;

	public boolean closed;
	public boolean pyramide; // if all tappers become pyramides

	public RuleTapered(MeshFunction offset, MeshFunction translate, MeshFunction maskFunction) {
		offsetFunction = offset;
		translateFunction = translate;
		this.maskFunction = maskFunction;
	}

	/*----------------*/

	public Mesh replace(Mesh meshIn) {

		Mesh mesh =meshIn.getCopy();
		Mesh newMesh = new Mesh();

		for (int i = 0; i < mesh.getNumFaces(); i++) {

			Face face = mesh.getFace(i);
			boolean tapered = false;

			if (face.fix == false) {

				PVector normal = face.getNormal();
				PVector center = face.getCenterAverage();

				float translate = translateFunction.getFaceValue(face);
				float offset = offsetFunction.getFaceValue(face);
				float mask = maskFunction.getFaceValue(face);

				
				if(mask>=0){
					tapered = true;
					normal.mult(translate);
					center.add(normal);
	
					// Tappers
					if (pyramide == true) {

						// The pyramid apex ignores the offset value; each original edge gives one
						// triangle.
						Node centerNode = new Node(center);
						for (int ii = 0; ii < face.getNumPoints(); ii++) {
							Node n1 = face.getPoint(ii);
							Node n2 = face.getPoint((ii + 1) % face.getNumPoints());

							Face newFace = newMesh.addFace(n1, n2, centerNode);
							newFace.inheritPropertiesFrom(face);

						}

					} else {
						if(offset<0.01f || offset>0.99f) tapered = false; // offsets near 0 or 1 leave the face as it is
						else{
						Node[] newNodes = new Node[face.getNumPoints()];

						for (int ii = 0; ii < face.getNumPoints(); ii++) {
							Node n = face.getPoint(ii);

							// Each inset corner lies the fraction offset of the way from its
							// corner to the shifted center: corner (0,0,0), center (4,0,0) and
							// offset 0.25 give (1,0,0).
							PVector dir = PVector.sub(center, n);
							dir.mult(offset);
							dir.add(n);

							newNodes[ii] = new Node(dir);
						}

						// Quad ii joins original edge ii to its inset copy, forming the walls of
						// the ring.
						for (int ii = 0; ii < face.getNumPoints(); ii++) {
							Node n1 = face.getPoint(ii);
							Node n2 = face.getPoint((ii + 1) % face.getNumPoints());
							Node n3 = newNodes[(ii + 1) % face.getNumPoints()];
							Node n4 = newNodes[ii % face.getNumPoints()];

							Face newFace = newMesh.addFace(n1, n2, n3, n4);
							newFace.inheritPropertiesFrom(face);

						}


						if (closed == true) {
							Face newFace = newMesh.addFace(newNodes);
							newFace.inheritPropertiesFrom(face);
						}
					}
					}
				}
			}

			// Reached for fixed faces, negative masks and rejected offsets; the face is copied
			// with its properties.
			if (tapered == false) {
				Face newFace = new Face(face);
				newFace.inheritPropertiesFrom(face);
				newMesh.faces.add(newFace);
			}
		}

		newMesh.constructTopology();
		return newMesh;

	}
}
