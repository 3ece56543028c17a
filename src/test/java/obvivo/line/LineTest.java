package obvivo.line;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LineTest {
	@Test
	void lengthOfLine() {
		assertEquals(5, new Line(0, 0, 0, 3, 4, 0).getLength(), 1e-6);
	}
}
