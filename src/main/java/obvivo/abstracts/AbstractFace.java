/*
 * A concrete AbstractPolygon that stores no points: every point accessor returns null or zero and
 * every editing method does nothing, so inherited loops bounded by getNumPoints run no iterations.
 */
package obvivo.abstracts;

import obvivo.mesh.Node;

import processing.core.PVector;

public class AbstractFace extends AbstractPolygon {

	public Node addPoint(float x, float y, float z) {
		return null;
	}

	public Node addPoint(PVector p) {
		return null;
	}
	
	public Node fabricatePoint(float x, float y, float z) {
		return null;
	}

	public int getNumPoints() {
		return 0;
	}

	public Node getPoint(int i) {
		return null;
	}
	
	public void inverse() {		
	}

	public void shift(int i) {		
	}

	public void removePoint(int i) {		
	}
	
	public void setPoint(int ii, PVector node) {		
	}

	public AbstractPolygon fabricate() {
		return null;
	}

	
}
