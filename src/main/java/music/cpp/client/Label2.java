package music.cpp.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Label painted with quality rendering hints and text antialiasing.
 */
public class Label2 extends JLabel {

	public Label2() {
		super();
	}

	public Label2(String text) {
		super(text);
	}

	@Override
	public boolean isOpaque() {
		// Nothing is filled behind the text, so the parent background shows through.
		return false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// The hints are set before the superclass paints, so the text is drawn with them.
		super.paintComponent(g);
	}
}
