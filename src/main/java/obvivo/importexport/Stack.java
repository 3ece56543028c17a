package obvivo.importexport;

import obvivo.mesh.Face;
import obvivo.primitives.Box;

import java.util.ArrayList;

import processing.core.PVector;

public class Stack {

	public float units;
	public ArrayList<Layer> layers;

	/**
	 * Holds a Slice stack of unlimited number of layers and an ArrayList
	 * of 2d lists containing closed faces in each slice layer. It can hold
	 * all required information to serialize layer data to 2D Section formats
	 * like pdf or dxf
	 */
	public Stack() {
		layers = new ArrayList<Layer>();
	}
	
	/**
	 * Compute Bounds of a Layer List
	 */
	public Box getBounds() {

		Box b = new Box();

		// The first and last layer z values give the z range, so layers are expected in ascending
		// z order; an empty list throws IndexOutOfBoundsException here.
		b.z1 = layers.get(0).z;
		b.z2 = layers.get(layers.size()-1).z;

		for (int i = 0; i < layers.size(); i++) {
			Layer layer = layers.get(i);
			for (int ii = 0; ii < layer.faces.size(); ii++) {
				Face f = layer.faces.get(ii);
				for (int iii = 0; iii < f.getNumPoints(); iii++) {
					PVector v = f.getPoint(iii);
					// The z of each point is also added, so points off their layer height can
					// widen the z range set above.
					b.addPoint(v.x, v.y, v.z);
				}
			}
		}
		return b;
	}
	
	/**
	 * scans faces and changes face representation between a closed loop and
	 * a loop where the first point (vertex) is not repeated at the end
	 * 
	 * @param doAppend
	 * TRUE - convert to closed loop
	 * FALSE - convert to non repeating
	 */
	public void appendFirstPoint(boolean doAppend) {
		
		if (doAppend == true) {
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = layers.get(i);
				for (int j = 0; j < layer.faces.size(); j++) {
					Face f = layer.faces.get(j);
					PVector vStart = f.getPoint(0);
					PVector vEnd = f.getPoint(f.getNumPoints()-1);
					// Only x and y are compared, so a loop whose ends differ only in z counts as
					// closed and gets no point added.
					if (vStart.x != vEnd.x || vStart.y != vEnd.y) {
						f.addPoint(vStart);
					}
				}
			}
		} else {
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = layers.get(i);
				for (int j = 0; j < layer.faces.size(); j++) {
					Face f = layer.faces.get(j);
					PVector vStart = f.getPoint(0);
					PVector vEnd = f.getPoint(f.getNumPoints()-1);
					// A face whose first and last point share x and y loses its last point on
					// every call, so calling this twice can remove a real vertex.
					if (vStart.x == vEnd.x && vStart.y == vEnd.y) {
						f.removePoint(f.getNumPoints()-1);
					}
				}
			}
		}
	}
}
