/*
 * Combines the inside test, distance and bounds contracts into one type.
 */
package obvivo.interfaces;

public interface IsVolume extends HasInside, HasDistance, HasBounds {

}
