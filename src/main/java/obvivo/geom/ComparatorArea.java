/*
 * Orders objects by ascending getArea2D, with ties and NaN handled by Float.compare.
 */
package obvivo.geom;

import obvivo.interfaces.HasArea;

import java.util.Comparator;

public class ComparatorArea implements Comparator<HasArea> {

	public ComparatorArea() {
	}

	@Override
	public int compare(HasArea area1, HasArea area2) {
		return Float.compare(area1.getArea2D(), area2.getArea2D());
	}

}
