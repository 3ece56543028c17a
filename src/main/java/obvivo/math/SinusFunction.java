/*
 * Sine mapping amplitude*sin(v*frequency + phase) + offset. All parameters start at 0, so the
 * output is 0 until they are set.
 */
package obvivo.math;

public class SinusFunction extends Function {
	
	public float offset,frequency,amplitude,phase;
	public SinusFunction(){
		offset=0;
		frequency=0;
		amplitude=0;
		phase=0;
		
	}
	public float getValue(float v){
		
		return amplitude*(float)Math.sin(v*frequency+phase)+offset;
	
	}

}
