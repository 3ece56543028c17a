/*
 * Declares Rect with no fields or methods, alongside Quad in this package.
 */
package obvivo.voxel.primitives;

public class Rect {

}
