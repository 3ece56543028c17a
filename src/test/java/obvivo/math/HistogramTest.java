/*
 * Checks Histogram.map both as a linear remap over the range found by calculateMinMax and as
 * evaluation through Function objects.
 */
package obvivo.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HistogramTest {

	@Test
	void mapValuesLinearlyAndThroughFunctions() {
		Histogram h = new Histogram(new float[] { 2, 6, 4 });
		h.calculateMinMax();
		// The range is 2 to 6, so 4 lies halfway and maps to 5 in 0 to 10.
		assertEquals(5, h.map(4, 0, 10), 1e-6);

		SinusFunction sin = new SinusFunction();
		sin.amplitude = 2;
		sin.frequency = 1;
		sin.offset = 1;
		// With amplitude 2 and offset 1, 2 * sin(pi / 2) + 1 = 3.
		assertEquals(3, h.map((float) (Math.PI / 2), sin), 1e-6);
		FunctionConstant c = new FunctionConstant();
		c.value = 7;
		assertEquals(7, h.map(4, c));
		assertEquals(4, h.map(4, new Function()));
	}
}
