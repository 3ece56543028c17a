/*
 * Supplies the cross-section outline to sweep at curve parameter t.
 */
package obvivo.bezier;

import java.util.ArrayList;

import processing.core.PVector;

public abstract class ProfileFabric {

      public abstract ArrayList<PVector> getProfile(float t);


}
