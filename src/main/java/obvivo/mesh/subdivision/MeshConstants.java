/*
 * Collects int codes for camera modes and display edit states, plus string labels for face shading
 * functions. As interface fields they are implicitly public, static and final, so any class
 * implementing the interface can use them unqualified.
 */
package obvivo.mesh.subdivision;

public interface MeshConstants {

  // ---------- Camera types
  static int CAMERAFREE = 0;
  static int CAMERAFIX1 = 1;
  static int CAMERAFIX2 = 2;
  static int CAMERAFIX3 = 3;

  // ----- Display Edit States
  static int DISPLAY_SHADING = 0;
  static int DISPLAY_LINES = 1;
  static int DISPLAY_TYPES = 2;

  // ---------- Shading functions

  // faces
  static String FACE_AREA = "Area";
  static String FACE_PERIMETER = "Perimeter";
  static String FACE_CURVATURE = "Curvature";
  static String FACE_PLANARITY = "Planarity";
  static String FACE_HORIZONTALITY = "Horizontality";
  static String FACE_VERTICALITY = "Verticality";
  static String FACE_ZPOS = "Position Z";
}
