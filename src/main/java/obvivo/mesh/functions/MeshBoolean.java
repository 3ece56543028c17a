/*
 * Cuts the first mesh's triangles along the planes of the second mesh's triangles and returns the
 * pieces as a new mesh; the second mesh is only read. Each face is reduced to a triangle of its
 * first three points, and intersectBoth runs the cut both ways and merges the two results.
 */
package obvivo.mesh.functions;

import obvivo.geom.Plane;
import obvivo.geom.TrianglePVectorPrecalc;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;

public class MeshBoolean {
	static public Mesh intersectWith(Mesh mesh1, Mesh mesh2){
		ArrayList<TrianglePVectorPrecalc> t1s = new ArrayList<TrianglePVectorPrecalc>();
		ArrayList<TrianglePVectorPrecalc> t2s = new ArrayList<TrianglePVectorPrecalc>();
		
		for(Face f : mesh1.faces){
			t1s.add(new TrianglePVectorPrecalc(f.getPoint(0), f.getPoint(1), f.getPoint(2)));
		}
		
		for(Face f : mesh2.faces){
			t2s.add(new TrianglePVectorPrecalc(f.getPoint(0), f.getPoint(1), f.getPoint(2)));
		}
		
		//Test intersection for all faces in the first mesh
		for(int i=0; i<t1s.size(); i++){
			TrianglePVectorPrecalc tri1 = t1s.get(i);
			for(int j=0; j<t2s.size(); j++){
				// Id 1000 marks a triangle already replaced by its pieces, so it is skipped for
				// the rest of the inner loop and left out of the result.
				if(tri1.id == 0){
					TrianglePVectorPrecalc tri2 = t2s.get(j);
					if(tri2.isLine(0.001f) || tri1.isLine(0.001f)) continue;
					
					Plane p2 = new Plane(tri2.getPoint(0), tri2.normal());
					
					if(tri1.isIntersectWithPlane(p2)){
						if(tri1.isEdgesIntersectWithTriangle(tri2) > 0 || tri2.isEdgesIntersectWithTriangle(tri1) > 0){
							ArrayList<TrianglePVectorPrecalc> tris1 = tri1.splitWithPlane(p2);
							if(tris1.size()>1){
								// Pieces are appended to t1s, and the outer loop's bound reads the
								// growing size, so each piece is later cut again by every triangle
								// of the second mesh.
								t1s.addAll(tris1);
								tri1.id = 1000;
							}
						}
					}
					
				}
			
			}
			
		}
		
		//Gather results and return
		Mesh newMesh = new Mesh();
		for(int i=0; i<t1s.size(); i++){
			Face tri = t1s.get(i);
			if(tri.id == 0){
				newMesh.faces.add(tri);
			}
		}
		
		
		
		return newMesh;
	}
	
	public Mesh intersectBoth(Mesh mesh1, Mesh mesh2){
		Mesh m1 = intersectWith(mesh1, mesh2);
		Mesh m2 = intersectWith(mesh2, mesh1);
		m1.faces.addAll(m2.faces);
		return m1;
	}
	
}
