/*
 * Loads an image, turns each pixel into a brightness value and hands those values to a
 * BlobDetector. Each frame then recomputes the blobs and draws every outline over the image at
 * double scale.
 */
package obvivo.blobDetector;

import java.util.Vector;

import processing.core.PApplet;
import processing.core.PImage;

public class BlobApplet extends PApplet {
    PImage img;
    float iso = 200;
    BlobDetector bD;
    float[] brightness;

    public void settings() {
	this.size(640, 480);
    }

    public void setup() {
	// Found in the data folder on the class path (src/main/resources/data).
	img = loadImage("blobs.png");
	bD = new BlobDetector(img.width, img.height);
	// One brightness per pixel, in the pixel array's row-major order, which matches the detector's
	// y * w + x indexing.
	brightness = new float[img.pixels.length];
	for (int i = 0; i < img.pixels.length; i++) {
	    int color = img.pixels[i];
	    brightness[i] = brightness(color);
	}
	bD.setValues(brightness);
    }

    public void draw() {
	this.scale(2);
	// Values from BlobDetector's minIso up to the argument count as inside.
	bD.calculateBlobs(200);
	Vector<Blob> blobs = bD.getBlobs();
	image(img, 0, 0);
	noFill();
	strokeWeight(0.1f);
	println("blobs.size(): " + blobs.size());

	for (int i = 0; i < blobs.size(); i++) {
	    stroke(255, 0, 0);
	    Blob blob = blobs.get(i);
	    Vector<BlobCell> borders = blob.getBorders();
	    for (int j = 0; j < borders.size(); j++) {
		BlobCell p1 = borders.get(j);
		// The modulo joins the last border cell back to the first, closing the outline.
		BlobCell p2 = borders.get((j + 1) % borders.size());
		line(p1.getX(), p1.getY(), p2.getX(), p2.getY());

	    }
	    stroke(255, 255, 0);
	}

    }
}
