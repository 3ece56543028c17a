/*
 * Contract exposing a single method that returns an obvivo Box.
 */
package obvivo.interfaces;

import obvivo.primitives.Box;

public interface HasBounds {

	public Box getBounds();
}
