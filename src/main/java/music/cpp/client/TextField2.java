/*
 * A text field whose colours come from the current skin, looked up on every call rather than
 * stored, with one pair of colours for the enabled state and another for the disabled state. It
 * always uses the skin's text-field border and switches on antialiased, quality rendering before
 * the standard painting.
 */
package music.cpp.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * This text field renders its content with antialiasing on...
 */
public class TextField2 extends JTextField {
    public TextField2() {
        super();
        init();
    }

    public TextField2(int columns) {
        super(columns);
        init();
    }

    public TextField2(String text) {
        super(text);
        init();
    }

    private void init() {
        setBorder(new PlatinumBorder(PlatinumBorder.TEXT_FIELD));
    }

    /**
     * Swing asks for this on every paint, so a skin change shows up without resetting the colours
     * on each field.
     */
    public Color getBackground() {
        if (isEnabled()) return Skin.getSkin().listColor;
        return Skin.getSkin().bgColor;
    }

    public Color getForeground() {
        if (isEnabled()) return Skin.getSkin().listTextColor;
        return Skin.getSkin().disabledColor;
    }

    /**
     * The hints are set before super.paintComponent so the text painting it does uses them.
     */
    protected void paintComponent(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
  		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
  		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        super.paintComponent(g);
    }
}
