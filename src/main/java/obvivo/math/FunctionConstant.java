/*
 * Mapping that ignores its input and returns the public value field.
 */
package obvivo.math;

public class FunctionConstant extends Function {
	
	public float value = 0;
	
	public float getValue(float v) {
		return value;
	}

}
