/*
 * Moves each unfixed node along its normal by the function's node value.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RuleTranslate {

	public MeshFunction function = new MeshFunction();

	public void translate(Mesh mesh) {

		

		PVector[] normals = new PVector[mesh.getNumPoints()];

		
		for (int i = 0; i < mesh.getNumPoints(); i++) {
			Node n = mesh.getPoint(i);
			normals[i] = n.getNormal();
			normals[i].mult(function.getNodeValue(n));

			
		}

		// All offsets are computed before any node moves, so every normal comes from the unmoved
		// mesh.
		for (int i = 0; i < mesh.getNumPoints(); i++) {
			Node n = mesh.getPoint(i);
			if (n.fix==false) {
				n.add(normals[i]);
			}
		}


	}

}
