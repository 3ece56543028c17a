package peasy;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.event.MouseEvent;

/**
 * Stand-in for the PeasyCam camera library, which no package registry here serves. It holds only
 * what this project calls: the camera looks at the origin from the given distance, and a mouse
 * drag turns the view around it.
 */
public class PeasyCam {

	PApplet p;
	double distance;
	float rotX, rotY;

	public PeasyCam(PApplet p, double distance) {
		this.p = p;
		this.distance = distance;
		p.registerMethod("pre", this);
		p.registerMethod("mouseEvent", this);
	}

	/**
	 * Runs before each draw(): places the camera for the frame.
	 */
	public void pre() {
		PGraphics g = p.g;
		g.camera(0, 0, (float) distance, 0, 0, 0, 0, 1, 0);
		g.rotateX(rotX);
		g.rotateY(rotY);
	}

	public void mouseEvent(MouseEvent e) {
		// Any drag rotates; real PeasyCam also zooms and pans.
		if (e.getAction() == MouseEvent.DRAG) {
			rotY += (p.mouseX - p.pmouseX) * 0.01f;
			rotX -= (p.mouseY - p.pmouseY) * 0.01f;
		}
	}
}
