package obvivo.importexport;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images one after the other as the frames of an animated GIF, through the JDK's "gif"
 * ImageWriter. Every frame gets the same delay; looping is the NETSCAPE2.0 application extension.
 */
public class GifSequenceWriter {
	static final String FORMAT = "javax_imageio_gif_image_1.0";

	ImageWriter writer;
	ImageWriteParam param;
	IIOMetadata metadata;
	IIOMetadata nextMetadata; // of the next frame: the first may carry the loop extension

	/**
	 * GIF delays count hundredths of a second, so the time is rounded down to 10 ms steps.
	 * @param imageType a BufferedImage type, the type of the frames to come
	 * @param loop repeat the animation endlessly
	 */
	public GifSequenceWriter(ImageOutputStream out, int imageType, int timeBetweenFramesMS, boolean loop) throws IOException {
		// The first writer registered for "gif" is used.
		writer = ImageIO.getImageWritersByFormatName("gif").next();
		param = writer.getDefaultWriteParam();
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromBufferedImageType(imageType);
		metadata = writer.getDefaultImageMetadata(type, param);

		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);

		IIOMetadataNode control = getChild(root, "GraphicControlExtension");
		control.setAttribute("disposalMethod", "none");
		control.setAttribute("userInputFlag", "FALSE");
		control.setAttribute("transparentColorFlag", "FALSE");
		// E.g. 100 ms gives 10, and 45 ms gives 4, i.e. 40 ms.
		control.setAttribute("delayTime", Integer.toString(timeBetweenFramesMS / 10));
		control.setAttribute("transparentColorIndex", "0");

		// The edited tree takes effect only when written back.
		metadata.setFromTree(FORMAT, root);
		// Without looping, every frame, the first too, uses the same metadata.
		nextMetadata = metadata;

		if (loop) {
			IIOMetadataNode extension = new IIOMetadataNode("ApplicationExtension");
			extension.setAttribute("applicationID", "NETSCAPE");
			extension.setAttribute("authenticationCode", "2.0");
			// sub-block 1, then the loop count as little-endian short: 0 loops for ever
			extension.setUserObject(new byte[] { 1, 0, 0 });
			// root is changed after metadata took its values, so the extension reaches only
			// nextMetadata, the first frame's.
			getChild(root, "ApplicationExtensions").appendChild(extension);
			// A fresh object, since writing root into metadata would give every frame the
			// extension.
			nextMetadata = writer.getDefaultImageMetadata(type, param);
			nextMetadata.setFromTree(FORMAT, root);
		}

		writer.setOutput(out);
		// null means no stream metadata, so the writer's defaults apply.
		writer.prepareWriteSequence(null);
	}

	public void writeToSequence(RenderedImage img) throws IOException {
		writer.writeToSequence(new IIOImage(img, null, nextMetadata), param);
		// From the second frame on, frames use the shared metadata without the extension.
		nextMetadata = metadata;
	}

	/**
	 * Ends the GIF; the stream stays open for the caller to close.
	 */
	public void close() throws IOException {
		writer.endWriteSequence();
	}

	/**
	 * The child of root with this name, appended when root has none yet.
	 */
	static IIOMetadataNode getChild(IIOMetadataNode root, String name) {
		for (int i = 0; i < root.getLength(); i++) {
			// The first child with the name is returned.
			if (root.item(i).getNodeName().equals(name)) {
				return (IIOMetadataNode) root.item(i);
			}
		}
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}
}
