/*
 * Contract producing an AbstractShape and building a PVector from three coordinates.
 */
package obvivo.interfaces;

import obvivo.abstracts.AbstractShape;

import processing.core.PVector;

public interface IsShapeFactory {
	AbstractShape fabricate();
	
	PVector fabricatePoint(float x, float y, float z);


}
