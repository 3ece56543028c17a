/*
 * Computes seven per-face measures of a mesh into histograms indexed by face position, then each
 * one's min and max. getValue averages one of these histograms over the faces around a node. This
 * works only while each face.id equals that face's index in the mesh as it was when the histograms
 * were built.
 */
package obvivo.mesh.functions;

import obvivo.math.Histogram;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;

public class MeshHistograms{

	Mesh mesh;
	public Histogram area;
	public Histogram perimeter;
	public Histogram curvature;
	public Histogram planarity;
	public Histogram horizontality;
	public Histogram verticality;
	public Histogram zPos;
	
	public MeshHistograms(Mesh mesh){
		
		this.mesh = mesh;
		
		//Initialize arrays
		area = new Histogram(mesh.getNumFaces());
		perimeter = new Histogram(mesh.getNumFaces());
		curvature = new Histogram(mesh.getNumFaces());
		planarity = new Histogram(mesh.getNumFaces());
		horizontality = new Histogram(mesh.getNumFaces());
		verticality = new Histogram(mesh.getNumFaces());
		zPos = new Histogram(mesh.getNumFaces());
		
		//Calculate histograms
		for(int i=0; i<mesh.getNumFaces(); i++){
			
			Face f = mesh.getFace(i);
			perimeter.values[i] = f.getPerimeter();
			curvature.values[i] = f.getCurvature();
			area.values[i] = f.getArea();
			horizontality.values[i] = f.getHorizontality();
			verticality.values[i] = f.getVerticality();
			planarity.values[i] = f.getPlanarity();
			zPos.values[i] = f.getCenterAverage().z;
			
		}
		
		//Calculate min and max
		area.calculateMinMax();
		perimeter.calculateMinMax();
		curvature.calculateMinMax();
		planarity.calculateMinMax();
		horizontality.calculateMinMax();
		verticality.calculateMinMax();
		zPos.calculateMinMax();
		
	}
	
	public float getValue(Histogram h, Node n){
		ArrayList<Face> faces = n.getFaces();
		float sum = 0;
		
		for(int i=0; i<faces.size(); i++){
			Face face = faces.get(i);
			// face.id is used as the array index, so an id outside 0..numFaces-1 throws.
			sum += h.values[ face.id ]; 
		}
		
		// A node with no faces gives 0/0, which is NaN.
		return sum / faces.size();
	}
	
}
