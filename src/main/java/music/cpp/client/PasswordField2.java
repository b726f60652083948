/*
 * Password field whose colours and border come from the shared Skin. Each constructor calls init()
 * after the superclass setup to install a text-field PlatinumBorder. The colour getters read the
 * current skin on every call, so enabled and disabled fields change colour without setters being
 * called again. Painting turns on antialiasing and quality rendering hints before the normal text
 * painting runs.
 */
package music.cpp.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPasswordField;

public class PasswordField2 extends JPasswordField {
	
	public PasswordField2() {
		super();
		init();
	}

	public PasswordField2(int columns) {
		super(columns);
		init();
	}

	public PasswordField2(String text) {
		super(text);
		init();
	}
	
	private void init() {
		setForeground (Skin.getSkin().listTextColor);
		setBackground (Skin.getSkin().listColor);
		setBorder (new PlatinumBorder(PlatinumBorder.TEXT_FIELD));
	}

	/**
	 * The skin colour is looked up again on each call, so any background set through setBackground
	 * is not what this getter returns.
	 */
	public Color getBackground() {
		if (isEnabled())
			return Skin.getSkin().listColor;
		else
			return Skin.getSkin().bgColor;
	}
	
	public Color getForeground() {
		if (isEnabled())
			return Skin.getSkin().listTextColor;
		else
			return Skin.getSkin().disabledColor;	
	}
	
	  /**
	   * The hints must be set before super.paintComponent, which draws the text; the cast relies
	   * on Swing passing a Graphics2D.
	   */
	  protected void paintComponent(Graphics g) {
		((Graphics2D)g).setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
	    ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
	    ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    super.paintComponent(g); 
	  }

}
