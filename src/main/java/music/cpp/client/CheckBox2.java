/*
 * Swing check box that paints without a background and changes the Graphics2D hints before each
 * paint.
 */
package music.cpp.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * Check box painted with quality rendering hints and text antialiasing.
 */
public class CheckBox2 extends JCheckBox {

	public CheckBox2() {
		super();
	}

	public CheckBox2(String text) {
		super(text);
	}

	public CheckBox2(String text, boolean selected) {
		super(text, selected);
	}

	/**
	 * Returning false tells Swing not to fill the box's bounds, so whatever lies behind it shows
	 * through.
	 */
	@Override
	public boolean isOpaque() {
		return false;
	}

	/**
	 * The hints are set on the Graphics passed in, which must be a Graphics2D, and they stay in
	 * effect for the painting done by super.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		super.paintComponent(g);
	}
}
