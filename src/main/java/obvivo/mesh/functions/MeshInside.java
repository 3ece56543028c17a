package obvivo.mesh.functions;

import obvivo.geom.TrianglePreCalc;
import obvivo.mesh.Face;

import java.util.List;

/**
 * Ray tests to find inside/outside positions relative to a set of faces
 */
public class MeshInside {
	
	/**
	 * Reports whether the ray hits any face away from the start point; a hit counts when any
	 * coordinate differs from the start.
	 */
	public static boolean intersects(List<? extends Face> faces, float x, float y, float z, float vX, float vY, float vZ){
		float[] intersection = new float[3];
		for(int i=0; i<faces.size(); i++){
			Face f = faces.get(i);
			TrianglePreCalc tri = new TrianglePreCalc(f.getPoint(0), f.getPoint(1), f.getPoint(2)); 
			int check = tri.triIntersect(x, y, z, vX, vY, vZ, intersection);
			
			if(check==1){
				if(x != intersection[0] || y != intersection[1] || z != intersection[2]){
					return true;
				}
			}

		}
			
		return false;
	}
	
	
	/**
	 * Even-odd rule: a ray up +z crossing an odd number of faces means inside. Faces are treated
	 * as triangles from their first three points.
	 */
	public static boolean isInside(List<? extends Face> faces, float x, float y, float z){
		
		float[] intersection = new float[3];
		boolean inside = false;
		for(int i=0; i<faces.size(); i++){
			Face f = faces.get(i);
			TrianglePreCalc tri = new TrianglePreCalc(f.getPoint(0), f.getPoint(1), f.getPoint(2)); 
			int check = tri.triIntersect(x, y, z, 0, 0, 1, intersection);
			
			// A ray through a shared edge or vertex may be counted twice and flip the result.
			if(check==1) inside = !inside;
				
			
		}
		
			
		return inside;
		
		
	}
	
	/**
	 * Same even-odd test with a caller-chosen ray direction, useful when +z grazes edges.
	 */
	public static boolean isInside(List<? extends Face> faces, float x, float y, float z, float vx, float vy, float vz){
		
		float[] intersection = new float[3];
		boolean inside = false;
		
		for(int i=0; i<faces.size(); i++){
			Face f = faces.get(i);
			
			TrianglePreCalc tri = new TrianglePreCalc(f.getPoint(0), f.getPoint(1), f.getPoint(2)); 
			int check = tri.triIntersect(x, y, z, vx, vy, vz, intersection);
			
			if(check==1) inside = !inside;
				
			
		}
		
		return inside;
		
		
	}
}
