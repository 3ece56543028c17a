package obvivo.importexport;

/**
 * A text element read from an SVG file: its position and its content.
 */
public class SVGText {

	public float x;
	public float y;
	/**
	 * Null until set; there is no setter for it.
	 */
	public String text;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
