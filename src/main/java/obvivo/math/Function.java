/*
 * Base float mapping: getValue returns its input unchanged, and subclasses override it.
 */
package obvivo.math;

public class Function {


	public float getValue(float v) {
		return v;
	}


}
