package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Splits meshes into their connected components.
 */
 public class MeshConnectedComponents {

	 /**
	  * Keeps the component with the largest absolute bounding box volume; if every component is
	  * flat (volume 0) the first one is kept, and a mesh without faces saves an empty mesh.
	  */
	 public static void selectBiggestComponent(String input, String output){
		 Mesh mesh = new Mesh(input);
		 ArrayList<Mesh> components = getConnectedComponents(mesh);
		 float maxV = -1;
		 Mesh maxComponent = new Mesh();
		 for(int i=0; i<components.size(); i++){
			 Mesh cMesh = components.get(i);
			 float v = Math.abs(cMesh.getBounds().getVolume());
			 if(v > maxV){
				 maxV = v;
				 maxComponent = cMesh;
			 }
		 }
		 
		 maxComponent.saveOBJ(output);
	 }
	
	 public static Mesh getBiggestComponent(String input){
		 Mesh mesh = new Mesh(input);
		 return getBiggestComponent(mesh);
	 }
	 
	 /**
	  * Returns null when the mesh has no faces; on equal volumes, zero included, the first one
	  * found wins.
	  */
	 public static Mesh getBiggestComponent(Mesh mesh){
		 ArrayList<Mesh> components = getConnectedComponents(mesh);
		 float maxV = -1;
		 Mesh maxComponent = null;
		 for(int i=0; i<components.size(); i++){
			 Mesh cMesh = components.get(i);
			 float v = Math.abs(cMesh.getBounds().getVolume());
			 if(v > maxV){
				 maxV = v;
				 maxComponent = cMesh;
			 }
		 }
		 
		 return maxComponent;
	 }
	 
	 /**
	  * Breadth-first flood fill over face neighbours; each face lands in exactly one returned
	  * mesh.
	  */
	 public static ArrayList<Mesh> getConnectedComponents(Mesh mesh){
		 System.out.println("start topo: ");
		 // Topology must exist before getNbFaces is used below.
		 mesh.constructTopology();
		 System.out.println("end topo: ");
		 //Init group ids
		 
		 int[] groupIds = new int[mesh.getNumFaces()];
		 int iGroup = 0;
		 // Face ids are used as indices into groupIds, so they must be renumbered to 0..n-1 first.
		 mesh.rebuildIds();
		 for(int i=0; i<mesh.getNumFaces(); i++){
			 groupIds[i] = -1;
		 }
		 
		 //Mesh candidates
		 ArrayList<Mesh> newMeshes = new ArrayList<Mesh>();
		 
		 
		 //Loop over all the faces
		 for(int ii=0; ii<mesh.getNumFaces(); ii++){
			 Face startFace = mesh.getFace(ii);
			 
			 //Check if face is already marked
			 if(groupIds[ii] >= 0) continue; //This one is already taken
			 
			 //Otherwise start new mesh
			 Mesh currentMesh = new Mesh();
			 newMeshes.add(currentMesh);
			 
			 System.out.println("components: " + newMeshes.size());
			 
			 //Grow the component from the start face over its neighbours
			 Vector<Face> candidates = new Vector<Face>();
			 groupIds[ii] = iGroup;
			 candidates.add(startFace);
			 currentMesh.faces.add(startFace);
			 
			 while(candidates.size() > 0){
				 Vector<Face> nextCandidates = new Vector<Face>();
				 
				 for(int i=0; i<candidates.size(); i++){
					 
					//Marking: Check if any neighbours are not yet taken. If not, mark and add to new list of candidates
					Face f = candidates.get(i);
					ArrayList<Face> nbs = f.getNbFaces();
					for(int j=0; j<nbs.size(); j++){
						Face nb = nbs.get(j);
						// Marking on discovery rather than on visit keeps a face from being queued
						// twice by two neighbours.
						if(groupIds[nb.id] < 0){
							groupIds[nb.id] = iGroup;
							currentMesh.faces.add(nb);
							nextCandidates.add(nb);
						}
					}
					 
					 
				 }
				 
				 candidates = nextCandidates;
				 
				 
			 }
			 
			 iGroup++;
			 
		 }
		 
		//collect nodes in meshes
		 for(int i=0; i<newMeshes.size(); i++){
			 Mesh cMesh = newMeshes.get(i);
			 // Components share Node objects with the input mesh; this only gathers the nodes
			 // their faces use.
			 cMesh.collectNodesFromFaces();
		 }
		 
		 
		 
		 return newMeshes;
		 
		 
	 }


}
