/*
 * Moves each node that is not fixed toward the average of its edge neighbours, by factor: 0 leaves
 * the node in place and 1 puts it on the average. All averages come from the positions before any
 * node moves. Node ids must index mesh.points.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class MeshLaplacianSmooth {

	
	public static void laplacianSmooth(Mesh mesh, float factor){
		
		
		PVector[] average = new PVector[mesh.points.size()];
		for(int i=0; i<average.length; i++){
			average[i] = new PVector();
		}
		int[] edges = new int[mesh.points.size()];
		
		for(int i=0; i<mesh.faces.size(); i++){
			
			Face face = mesh.faces.get(i);
			
			for(int j=0; j<face.getNumPoints(); j++){
				
				Node n0 = face.getPoint(j);
				Node n1 = face.getPoint((j+1) % face.getNumPoints()); 
				// An edge shared by two faces adds each end to the other twice, so such neighbours
				// weigh double in the average.
				average[n0.id].add(n1);
				average[n1.id].add(n0);
				edges[n0.id] += 1; 
				edges[n1.id] += 1;
			}
		}
		
		for(int i=0; i<average.length; i++){
			// A node on no face gets 0 edges and its average becomes NaN, so it is left in place.
			average[i].div(edges[i]);
			Node n = mesh.points.get(i);
			if(!n.fix && edges[i] > 0){
				PVector p = average[i]; 
				n.add((p.x - n.x) * factor, (p.y - n.y) * factor, (p.z - n.z) * factor);
			}
		}
		
		
	}
	
	
}
