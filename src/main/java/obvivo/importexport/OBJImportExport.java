/*
 * Reads and writes Wavefront OBJ text for the Mesh, Face, Node and Edge types. The instance
 * methods form a streaming writer. startOBJExport opens the shared writer and zeroes the vertex
 * offset, the write methods append lines, writeMesh advances the offset so that several meshes can
 * share one file, and endOBJExport flushes and closes. The static methods stand alone: the loaders
 * parse "v", "f" and sometimes "l" lines into one mesh, one mesh per group or triangles, and the
 * savers write a mesh, its edges, comment or colour groups with a material file, or loose faces.
 * The writers set each Node's id to its vertex position and build face lines from those ids, so
 * vertices must be written before the faces that use them.
 */
package obvivo.importexport;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import processing.core.PApplet;

public class OBJImportExport {

	/**
	 * The shared writer is null until startOBJExport runs, and every instance write method needs
	 * it open.
	 */
	BufferedWriter bw;
	/**
	 * Counts the vertices that writeMesh has already put in the current file; it is added to each
	 * face index so a later mesh's faces point at its own vertices.
	 */
	int iNodes = 0;
	
	public void startOBJExport(String file){
		// If the file cannot be opened, this throws, so no write call goes to a missing or old writer.
		try {
			// Create output file
			FileWriter fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			iNodes = 0;
		} catch (IOException e1) {
			throw new RuntimeException("could not write " + file, e1);
		}
	}
	
	/**
	 * In all the write methods an I/O error is printed, not thrown, so the export goes on after a
	 * failed line.
	 */
	public void writeGroup(String group){
		try {
			bw.write("g " + group);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeMtl(String fileMtl){
		writeLine("mtllib ./" + fileMtl);
	}
	
	public void writeUseMtl(String material){
		writeLine("usemtl " + material);
	}
	
	public void writeLine(String line){
		try {
			bw.write(line);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets each Node's id to its position in the mesh, which writeFace reads. iNodes is left
	 * unchanged here, so a following writeFace uses only the offset built up by earlier writeMesh
	 * calls.
	 */
	public void writeVertices(Mesh mesh){
		try {
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				bw.write("v " + n.x + " " + n.y + " "+ n.z);
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The translation is added after the optional z negation, so with flipZ a point with z 2 and
	 * zTranslate 5 is written with z -2 + 5 = 3.
	 */
	public void writeVerticesTranslated(Mesh mesh, float xTranslate, float yTranslate, float zTranslate,boolean flipZ){
		try {
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				float x = n.x + xTranslate;
				float y = n.y + yTranslate;
				int mult = 1;
				if(flipZ)mult = -1;
				float z = mult * n.z + zTranslate;
				bw.write("v " + x + " " + y + " "+ z);
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeFace(Face f){
		String faceString = "f";
		for (int j = 0; j < f.getNumPoints(); j++) {
			Node n = f.getPoint(j);
			// The index is id + 1, because OBJ counts from 1, plus iNodes. For example, id 2 after
			// a 10-vertex mesh gives 13. The ids must come from a vertex-writing call for this
			// same mesh.
			faceString += " " +(n.id + 1 + iNodes); 
		}
		try {
			bw.write(faceString);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public void writeFaceWithComment(Face f){
		String faceString = "f";
		for (int j = 0; j < f.getNumPoints(); j++) {
			Node n = f.getPoint(j);
			faceString += " " +(n.id + 1 + iNodes); 
		}
		// Puts the comment after "#", the form that loadFromOBJ parses back into Face.comment.
		faceString += " # "+f.comment;
		try {
			bw.write(faceString);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public void writeMesh(Mesh mesh){
		try {
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				bw.write("v " + n.x + " " + n.y + " "+ n.z);
				bw.newLine();
			}
			for (int i = 0; i < mesh.getNumFaces(); i++) {
				Face f = mesh.getFace(i);
				String faceString = "f";
				for (int j = 0; j < f.getNumPoints(); j++) {
					Node n = f.getPoint(j);
					faceString += " " +(n.id + 1 + iNodes); 
				}
				bw.write(faceString);
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// Advanced only after this mesh's faces are written. With meshes of 4 and 3 points, the
		// second mesh's vertex with id 0 is written as index 0 + 1 + 4 = 5.
		iNodes += mesh.getNumPoints();
	}
	
	public void saveMeshes(ArrayList<Mesh> meshes,String fileName){
		startOBJExport(fileName);
			for (int i = 0; i < meshes.size(); i++) {
				Mesh mesh = meshes.get(i);
				// Each mesh becomes a group named by its position in the list.
				writeGroup("" + i);
				writeMesh(mesh);
		}
		endOBJExport();
	}
	
	public void endOBJExport(){	
		//close writer
				try {
					bw.flush();
					bw.close();
					} 
				catch (IOException e) {
					e.printStackTrace();
					}
				
				System.out.println("exported");
	}
	
	/**
	 * allways returns only 1 mesh. To distinguish between polymesh and its components (groups) has to be done
	 * @param file is a filePath
	 * @return the mesh loaded from the file
	 */
	public static Mesh loadFromOBJ(String file) {
		System.out.println("Start Loading: " + file);
		Mesh mesh = new Mesh();
		//load obj
		DataInputStream in = null;
		BufferedReader br = null;
		try {
			FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// read each line in file
			while ((strLine = br.readLine()) != null) {
				// Text after the first "#" is comment, and comm[0] holds the data part.
				String[] comm = strLine.split("#");
				if (comm.length > 0) {
					String meshData = comm[0];
					// Runs of spaces or tabs count as one separator.
					String[] data = meshData.split("\\s+");
					// set which parts to read out from line
					// vertices
					if (meshData.startsWith("v ")) {
						// xyz
						float x = Float.valueOf(data[1]);
						float y = Float.valueOf(data[2]);
						float z = Float.valueOf(data[3]);
						// Vertices are appended in file order, so the k-th "v" line lands at index
						// k - 1, which the face and line indices below rely on.
						mesh.addNode(new Node(x, y, z));
					}
					// faces
					else if (meshData.startsWith("f ")) {
						// data[0] is "f", so at most five tokens means at most four corners.
						// Larger faces are reported and dropped.
						if (data.length <= 5) {
							Face face = new Face();
							// The comment is read only when the line has exactly one "#". Spaces
							// are stripped, so "f 1 2 3 # 7" gives 7. A non-numeric comment throws
							// and ends the load.
							if (comm.length == 2){
								comm[1] = comm[1].replaceAll(" ", "");
								face.comment = Short
										.valueOf(comm[1]);
							}
							for (int i = 1; i < data.length; i++) {
								// Only the vertex index before the first "/" is used, so "5/2/1"
								// selects points index 4. That vertex must have been read on an
								// earlier line.
								String[] number = data[i].split("/");
								face.addPoint(mesh.points.get(Integer
										.valueOf(number[0]) - 1));
							}
							mesh.faces.add(face);
						} else {
							System.out.println("too many vertices in face");
							System.out.println(strLine);
						}
					}
					// lines
					else if (meshData.startsWith("l ")) {
						// The 1-based "l" indices become zero-based node positions for addEdge.
						int from = Integer.valueOf(data[1]) - 1;
						int to = Integer.valueOf(data[2]) - 1;
						mesh.addEdge(from, to);
					}
				}
			}
			br.close();
			in.close();
			fstream.close();
		} catch (Exception e) {// Catch exception if any
			System.out.println("Error: " + e.getMessage());
		}
		System.out.println("Loaded: " + file);
		return mesh;
	}
	
	public static ArrayList<Mesh> loadOBJGroups(String file) {
		ArrayList<Mesh> meshes = new ArrayList<Mesh>();
		System.out.println("Start Loading: " + file);
		Mesh mesh = null;
		// Vertices are pooled across all groups because OBJ face indices count from the start of
		// the file, not from the group.
		ArrayList<Node> nodes = new ArrayList<Node>();
		//load obj
		DataInputStream in = null;
		BufferedReader br = null;
		try {
			FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// read each line in file
			while ((strLine = br.readLine()) != null) {
				String[] comm = strLine.split("#");
				if (comm.length > 0) {
					String meshData = comm[0];
					String[] data = meshData.split("\\s+");
					//group
					if (meshData.startsWith("g ") || (mesh == null && meshData.startsWith("f "))) {
						mesh = new Mesh();
						meshes.add(mesh);
					}
					// vertices
					if (meshData.startsWith("v ")) {
						// xyz
						float x = Float.valueOf(data[1]);
						float y = Float.valueOf(data[2]);
						float z = Float.valueOf(data[3]);
						nodes.add(new Node(x, y, z));
					}
					// faces
					else if (meshData.startsWith("f ")) {
						// Unlike loadFromOBJ, oversized faces are reported but still added.
						if (data.length > 5) {
							System.out.println("too many vertices in face");
							System.out.println(strLine);
						}
						Face face = new Face();
						for (int i = 1; i < data.length; i++) {
							String[] number = data[i].split("/");
							face.addPoint(nodes.get(Integer
									.valueOf(number[0]) - 1));
						}
						mesh.faces.add(face);
					}
				}
			}
			br.close();
			in.close();
		} catch (Exception e) {// Catch exception if any
			System.out.println("Error: " + e.getMessage());
		}
		// gather each group's nodes from its faces
		for (int i = 0; i < meshes.size(); i++) {
			Mesh m = meshes.get(i);
			m.collectNodesFromFaces();
		}
		System.out.println("Loaded: " + file);
		return meshes;
	}
	
	/**
	 * Reads only "v" and "f" lines, so "l" lines and text after "#" are ignored.
	 */
	public static Mesh loadFromOBJTriangulateQuads(String file) {
		Mesh mesh = new Mesh();
		//load obj
		DataInputStream in = null;
		BufferedReader br = null;
		try {
			FileInputStream fstream = new FileInputStream(file);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// read each line in file
			while ((strLine = br.readLine()) != null) {
				String[] comm = strLine.split("#");
				if (comm.length > 0) {
					String meshData = comm[0];
					String[] data = meshData.split("\\s+");
					// set which parts to read out from line
					// vertices
					if (meshData.startsWith("v ")) {
						// xyz
						float x = Float.valueOf(data[1]);
						float y = Float.valueOf(data[2]);
						float z = Float.valueOf(data[3]);
						mesh.points.add(new Node(x, y, z));
					}
					// faces
					else if (meshData.startsWith("f ")) {
						if (data.length <= 5) {
							Face face = new Face();
							
							// The first three corners form one triangle. A face with fewer than
							// three corners throws here and ends the load, returning what was read
							// so far.
							for (int i = 1; i < 4; i++) {
								String[] number = data[i].split("/");
								face.addPoint(mesh.points.get(Integer
										.valueOf(number[0]) - 1));
							}
							mesh.faces.add(face);
							// A quad is split along the diagonal from its third to its first
							// corner, so "f 1 2 3 4" becomes (1,2,3) and (3,4,1), both in the
							// original winding.
							if(data.length == 5){
								face = new Face();
								String[] number = data[3].split("/");
								face.addPoint(mesh.points.get(Integer
										.valueOf(number[0]) - 1));
								number = data[4].split("/");
								face.addPoint(mesh.points.get(Integer
										.valueOf(number[0]) - 1));
								number = data[1].split("/");
								face.addPoint(mesh.points.get(Integer
										.valueOf(number[0]) - 1));
								mesh.faces.add(face);
							}
						} else {
							System.out.println("too many vertices in face");
							System.out.println(strLine);
						}
					}
				}
			}
			br.close();
			in.close();
			return mesh;
		} catch (Exception e) {// Catch exception if any
			System.out.println("Error: " + e.getMessage());
		}
		return mesh;
	}
	
	/**
	 * Writes vertices and then "l" lines instead of faces.
	 */
	public static void saveEdgesAsOBJ(Mesh mesh, String file) {
		
		try {
			// Create output file
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			
			// Vertices
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				bw.write("v " + n.x + " " + n.y + " "+ n.z);
				bw.newLine();
			}
			for (int i = 0; i < mesh.getNumEdges(); i++) {
				Edge e = mesh.getEdge(i);
		        // Edge endpoints must be points of this mesh, because ids are set only in the
		        // vertex loop above.
		        String edgeString = "l " + (e.n1.id+1) +" "+ (e.n2.id+1);  
				bw.write(edgeString);
				bw.newLine();
			}
			
			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	

	public static void saveMeshAsOBJ(Mesh mesh, String file) {
		
		try {
			// Create output file
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			
			// Vertices
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				bw.write("v " + n.x + " " + n.y + " "+ n.z);
				bw.newLine();
			}
			// Faces
			for (int i = 0; i < mesh.getNumFaces(); i++) {
				Face f = mesh.getFace(i);
				StringBuilder pts = new StringBuilder();
				pts.append("f");
				for (int j = 0; j < f.getNumPoints(); j++) {
					Node n = f.getPoint(j);
					pts.append(" "+(n.id + 1)); // +1 cause indices start at 1 in
												// obj
				}
				bw.write(pts.toString());
				bw.newLine();
			}
			
			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Writes the label line for each value in groups, then every face whose comment equals it.
	 * Faces whose comment appears in no entry are omitted, and a repeated entry writes its faces
	 * again. Each entry scans every face.
	 */
	public static void saveMeshAsOBJCommentsAsLabel(Mesh mesh,short[] groups, String file, String label){
		
		try {
			// Create output file
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			
			// Vertices
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				bw.write("v " + n.x + " " + n.y + " "+ n.z);
				bw.newLine();
			}
			// Faces
			for(int g = 0; g < groups.length;g++){
				bw.write(label+" "+groups[g]);
				bw.newLine();
				for (int i = 0; i < mesh.getNumFaces(); i++) {
					Face f = mesh.getFace(i);
					if(f.comment==groups[g]){
						String faceString = "f";
						for (int j = 0; j < f.getNumPoints(); j++) {
							Node n = f.getPoint(j);
							faceString += " " +(n.id + 1); 
						}
						bw.write(faceString);
						bw.newLine();
					}
				}
			}
			
			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
	}
	
	public static void saveMeshAsOBJCommentsAsGroups(Mesh mesh, short[] groups,String file) {
		// The "g" label turns each comment value into an OBJ group.
		saveMeshAsOBJCommentsAsLabel(mesh, groups, file, "g");
	}
	
	public static void saveMeshAsOBJColors(PApplet app, Mesh mesh, String filestring) {
		System.out.println("start export");
		File file = new File(filestring);
		// The material file is named after the full OBJ file name, so "model.obj" gives
		// "model.obj.mtl", written in the same folder and named in the mtllib line.
		String name = file.getName();
		name += ".mtl";
		// Holds the colours already written. It stops a colour group from being repeated, and its
		// ascending order drives the material entries.
		TreeSet<Integer>tree = new TreeSet<Integer>();
		try {
			// Create output file
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("mtllib ./"+name);
			bw.newLine();
			// Vertices
			for (int i = 0; i < mesh.getNumPoints(); i++) {
				Node n = mesh.getPoint(i);
				n.id = i;
				bw.write("v " + n.x + " " + n.y + " "+ n.z);
				bw.newLine();
			}
			// Faces
			for (int i = 0; i < mesh.getNumFaces(); i++) {
				Face face = mesh.getFace(i);
				if(!tree.contains(face.col)){
					tree.add(face.col);
					bw.write("usemtl "+face.col);
					bw.newLine();
					bw.write("g " + face.col);
					bw.newLine();
					// The first time a colour appears, every later face of that colour is written
					// at once. Faces therefore come out grouped by colour, in order of first
					// appearance. No earlier face can share the colour, or it would already be in
					// tree.
					for(int ii = i; ii < mesh.getNumFaces();ii++){
						Face f = mesh.getFace(ii);
						if(f.col != face.col)continue;
						String faceString = "f";
						for (int j = 0; j < f.getNumPoints(); j++) {
							Node n = f.getPoint(j);
							faceString += " " +(n.id + 1); 
						}
						bw.write(faceString);
						bw.newLine();
					}
				}
			}
			
			bw.flush();
			bw.close();

			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//make mtl files
		try{
	        // Runs even if writing the OBJ failed, using the colours gathered before the failure.
	        file = new File(file.getParentFile(), name);
	        FileWriter fw = new FileWriter(file); 
	        BufferedWriter bw = new BufferedWriter(fw); 
	        Iterator<Integer> it = tree.iterator();
	        
	        while(it.hasNext()){
	          int c = it.next();
	          // Processing's 0–255 channels are scaled to the 0–1 range that Kd uses, so red 255
	          // becomes 1.0.
	          float r = app.red(c) /255f;
	          float g = app.green(c) /255f;
	          float b = app.blue(c) /255f;
	          // The material name is the colour integer, matching its usemtl line.
	          bw.write("newmtl "+c);
	          bw.newLine();
	          bw.write("Kd "+r+" "+" "+g+" "+b);                     
	          bw.newLine();
	        }     

	        bw.flush();
	        bw.close();
	      } 
	      // catches io errors
	      catch(IOException e){
	        e.printStackTrace();
	      }


		System.out.println("mtl exported");
	}
	
	/**
	 * Writes faces without shared vertices: each corner gets its own "v" line just before its face
	 * line. Faces are grouped by colour, as in saveMeshAsOBJColors, but no material lines are
	 * written.
	 */
	public static void saveFacesAsOBJ(Face []faces, String file,boolean flipYZ) {
		
		try {
			// Create output file
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			// Faces 
			TreeSet<Integer>tree = new TreeSet<Integer>();
			// A running 1-based vertex counter, so two triangles give "f 1 2 3" and then "f 4 5
			// 6". Node ids are neither read nor changed.
			int id = 1;
			for (int i = 0; i < faces.length; i++) {
				Face face = faces[i];
				if(!tree.contains(face.col)){
					tree.add(face.col);
					bw.write("g " + face.col);
					bw.newLine();
					
					for(int ii = i; ii < faces.length;ii++){
						Face f = faces[ii];
						if(f.col != face.col)continue;
						String faceString = "f";
						
						for (int j = 0; j < f.getNumPoints(); j++) {
							Node n = f.getPoint(j);
							// flipYZ swaps the y and z coordinates in the output.
							if(flipYZ)bw.write("v " + n.x + " " + n.z + " "+ n.y);
							else bw.write("v " + n.x + " " + n.y + " "+ n.z);
							bw.newLine();
							faceString += " " +id; 
							id++;
						}
						bw.write(faceString);
						bw.newLine();
					}
				}
			}
			bw.flush();
			bw.close();
			System.out.println("OBJ exported: " + file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
