package obvivo.importexport;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import processing.core.PApplet;

/**
 * VRML import and Export tools
 */
public class VRML2ImportExport {
	
	/**
	 * Save a Mesh as VRML2 Format. This Method accepts RGB-color as one int
	 * Array per color component, indexed by point.
	 * @param mesh - Mesh Object
	 * @param red - int Array with red color component
	 * @param green - int Array with green color component
	 * @param blue - int Array with blue color component
	 * @param file - name and path of exported Mesh file
	 */
	public static void saveMeshAsVRML2Colors(Mesh mesh, int[] red, int[] green, int[] blue, String file) {

		// Indices are rebuilt first because the face lines below write n.id, which must match each
		// point's position in the coordinate list written later.
		mesh.rebuildIds();
		try (FileWriter fw = new FileWriter (file); BufferedWriter bw = new BufferedWriter (fw)) {

				// VRML HEADER
				bw.write("#VRML V2.0 utf8");
				bw.newLine();
				bw.write("Shape { # triangle mesh");
				bw.newLine();
				bw.write("	appearance Appearance {");
				bw.newLine();
				bw.write("		material 	Material {");
				bw.newLine();
				bw.write("		ambientIntensity 0");
				bw.newLine();
				bw.write("		diffuseColor     1 1 1");
				bw.newLine();
				bw.write("		specularColor    0 0 0");
				bw.newLine();
				bw.write("		emissiveColor    0 0 0");
				bw.newLine();
				bw.write("		shininess        1");
				bw.newLine();
				bw.write("		transparency     0");
				bw.newLine();
				bw.write("		}"); // end material
				bw.newLine();
				bw.write("	} # appearance");
				bw.newLine();
				bw.write(" geometry IndexedFaceSet { coordIndex [");
				bw.newLine();

				// VRML FACES
				String faceString="";
				for (int i=0; i < mesh.getNumFaces(); i++) {
					Face f = mesh.getFace(i);
					faceString="";
					for (int j=0; j<f.getNumPoints(); j++) {
						Node n = f.getPoint(j);
						// Each face is written as its point ids followed by -1, the VRML face
						// terminator, e.g. a triangle of points 0, 4, 7 gives "0, 4, 7,  -1,".
						faceString += ""+n.id+", ";
					}
					faceString += " -1,";
					bw.write(faceString);
					bw.newLine();
				}

				// close faces
				bw.write("]");
				bw.newLine();
				bw.write("coord Coordinate { point [");
				bw.newLine();

				// VRML VERTICES
				for (int i=0; i < mesh.getNumPoints(); i++) {
					Node n = mesh.getPoint(i);
					bw.write(n.x+", "+n.y+", "+n.z+",");
					bw.newLine();
				}

				bw.write("]}");
				bw.newLine();
				bw.write("color Color { color [");
				bw.newLine();
				
				// color definition
				for (int i=0; i < mesh.getNumPoints(); i++) {
					// The color arrays are indexed by point id and must hold at least
					// getNumPoints() entries, or this throws ArrayIndexOutOfBoundsException; 255
					// maps to 1.0 and 128 to about 0.502.
					float r = red[i] / 255f;
					float g = green[i] / 255f;
					float b = blue[i] / 255f;
					bw.write(r+", "+g+", "+b+",");
					bw.newLine();
				}

				bw.write("]}");
				bw.newLine();
				bw.newLine();
				bw.write("} # geometry");
				bw.newLine();
				bw.write("} # triangle mesh");
				bw.newLine();

			// close file
			bw.flush();
			bw.close();
			System.out.println("VRML2 exported: "+file);

		} catch (IOException e1) {e1.printStackTrace();}
	}

	/**
	 * Save the Mesh as VRML2 Format. This Method accepts RGB-color. Each point
	 * gets the color of a face it belongs to.
	 * @param app - PApplet used to split the colors into components
	 * @param mesh - Mesh Object
	 * @param file - name and path of exported Mesh file
	 */
	public static void saveMeshAsVRML2Colors(PApplet app, Mesh mesh, String file) {
		mesh.rebuildIds();
		try (FileWriter fw = new FileWriter (file); BufferedWriter bw = new BufferedWriter (fw)) {
					
				// VRML HEADER
				bw.write("#VRML V2.0 utf8");
				bw.newLine();
				bw.write("Shape { # triangle mesh");
				bw.newLine();
				bw.write("	appearance Appearance {");
				bw.newLine();
				bw.write("		material 	Material {");
				bw.newLine();
				bw.write("		ambientIntensity 0");
				bw.newLine();
				bw.write("		diffuseColor     1 1 1");
				bw.newLine();
				bw.write("		specularColor    0 0 0");
				bw.newLine();
				bw.write("		emissiveColor    0 0 0");
				bw.newLine();
				bw.write("		shininess        1");
				bw.newLine();
				bw.write("		transparency     0");
				bw.newLine();
				bw.write("		}"); // end material
				bw.newLine();
				bw.write("	} # appearance");
				bw.newLine();
				bw.write(" geometry IndexedFaceSet { coordIndex [");
				bw.newLine();
				
				// get Colors
				int[] colors = new int[mesh.getNumPoints()];

				// VRML FACES
				String faceString="";
				for (int i=0; i < mesh.getNumFaces(); i++) {
					Face f = mesh.getFace(i);
					faceString="";
					
					// write indices;
					for (int j=0; j<f.getNumPoints(); j++) {
						Node n = f.getPoint(j);
						// A point shared by several faces keeps the color of the last face that
						// lists it; points in no face keep 0, which splits to black.
						colors[n.id] = f.col;
						faceString += ""+n.id+", ";
					}
					faceString += " -1,";
					bw.write(faceString);
					bw.newLine();
				}
		
				// close faces
				bw.write("]");
				bw.newLine();
				bw.write("coord Coordinate { point [");
				bw.newLine();
		
				// VRML VERTICES
				for (int i=0; i < mesh.getNumPoints(); i++) {
					Node n = mesh.getPoint(i);
					bw.write(n.x+", "+n.y+", "+n.z+",");
					bw.newLine();
				}
		
				bw.write("]}");
				bw.newLine();
				bw.write("color Color { color [");
				bw.newLine();
				
				// color definition
				for (int i=0; i < mesh.getNumPoints(); i++) {
					int color = colors[i];
						// Each component is read from the packed int through PApplet, then scaled
						// from 0 to 255 into the 0 to 1 range VRML expects.
						float r = app.red(color) / 255f;
						float g = app.green(color) / 255f;
						float b = app.blue(color) / 255f;
						bw.write(r+", "+g+", "+b+",");
						bw.newLine();
				}
					
					bw.write("]}");
					bw.newLine();
					bw.newLine();
					bw.write("} # geometry");
					bw.newLine();
					bw.write("} # triangle mesh");
					bw.newLine();
		
				// close file
				bw.flush();
				bw.close();
				System.out.println("VRML2 exported: "+file);
			
			} catch (IOException e1) {e1.printStackTrace();}
	}
	
	/**
	 * Save Faces as VRML2 Format. This Method accepts RGB-color. Every point
	 * is written once per face and gets the color of its face.
	 * @param app - PApplet used to split the colors into components
	 * @param faces - Array of colored faces
	 * @param file - name and path of exported file
	 */
	public static void saveFacesAsVRML2Colors(PApplet app, Face[] faces, String file) {
		try (FileWriter fw = new FileWriter (file); BufferedWriter bw = new BufferedWriter (fw)) {
					
				// VRML HEADER
				bw.write("#VRML V2.0 utf8");
				bw.newLine();
				bw.write("Shape { # triangle mesh");
				bw.newLine();
				bw.write("	appearance Appearance {");
				bw.newLine();
				bw.write("		material 	Material {");
				bw.newLine();
				bw.write("		ambientIntensity 0");
				bw.newLine();
				bw.write("		diffuseColor     1 1 1");
				bw.newLine();
				bw.write("		specularColor    0 0 0");
				bw.newLine();
				bw.write("		emissiveColor    0 0 0");
				bw.newLine();
				bw.write("		shininess        1");
				bw.newLine();
				bw.write("		transparency     0");
				bw.newLine();
				bw.write("		}"); // end material
				bw.newLine();
				bw.write("	} # appearance");
				bw.newLine();
				bw.write(" geometry IndexedFaceSet { coordIndex [");
				bw.newLine();

				// VRML FACES
				String faceString="";
				// Points are not shared between faces here: ids simply count up, so two triangles
				// give "0, 1, 2" and "3, 4, 5", matching the per-face order of the coordinate and
				// color lists below.
				int id = 0;

				// write indices
				for (int i=0; i < faces.length; i++) {
					Face f = faces[i];
					faceString="";
					// write indices;
					for (int j=0; j<f.getNumPoints(); j++) {
						faceString += ""+id+", ";
						id++;
					}
					faceString += " -1,";
					bw.write(faceString);
					bw.newLine();
				}
		
				// close faces
				bw.write("]");
				bw.newLine();
				bw.write("coord Coordinate { point [");
				bw.newLine();
		
				// VRML VERTICES
				for (int i=0; i < faces.length; i++) {
					Face f = faces[i];
					faceString="";
					// write vertices
					for (int j=0; j<f.getNumPoints(); j++) {
						Node n = f.getPoint(j);
						bw.write(n.x+", "+n.y+", "+n.z+",");
						bw.newLine();
						id++;
					}
				}		

				bw.write("]}");
				bw.newLine();
				bw.write("color Color { color [");
				bw.newLine();
				
				// color definition
				for (int i=0; i < faces.length; i++) {
					Face f = faces[i];
					int color = f.col;
					faceString="";
					
					// One color line per face point keeps the color list the same length as the
					// coordinate list, giving each face a flat color.
					for (int j=0; j<f.getNumPoints(); j++) {
						float r = app.red(color) / 255f;
						float g = app.green(color) / 255f;
						float b = app.blue(color) / 255f;
						bw.write(r+", "+g+", "+b+",");
						bw.newLine();
					}
				}
					bw.write("]}");
					bw.newLine();
					bw.newLine();
					bw.write("} # geometry");
					bw.newLine();
					bw.write("} # triangle mesh");
					bw.newLine();
		
				// close file
				bw.flush();
				bw.close();
				System.out.println("VRML2 exported: "+file);
			
			} catch (IOException e1) {e1.printStackTrace();}
	}	
	
}
