package obvivo.importexport;

import obvivo.mesh.Face;

import java.util.ArrayList;

/**
 * One slice of a Stack: the closed faces lying at height z.
 */
public class Layer {

	/**
	 * Height shared by every face of the slice.
	 */
	public float z;
	public ArrayList<Face> faces = new ArrayList<Face>();
}
