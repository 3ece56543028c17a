package obvivo.blobDetector;

import java.util.Vector;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Demo sketch that shows an image and outlines the blobs found in its brightness, drawn at twice
 * the size.
 */
public class BlobApplet extends PApplet {
    PImage img;
    float iso = 200;
    BlobDetector bD;
    float[] brightness;

    public void setup() {
	this.size(640, 480);
	img = loadImage("/Users/someuser/Desktop/test.jpg");
	bD = new BlobDetector(img.width, img.height);
	brightness = new float[img.pixels.length];
	for (int i = 0; i < img.pixels.length; i++) {
	    int color = img.pixels[i];
	    brightness[i] = brightness(color);
	}
	bD.setValues(brightness);
    }

    public void draw() {
	// Scale is reset every frame, so it does not accumulate.
	this.scale(2);
	// The argument is unused by BlobDetector; the range of values counted as inside is its own
	// minIso..maxIso.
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
