package music.cpp.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JRadioButton;

/**
 * A radio button that is never opaque and paints with high-quality rendering hints.
 */
public class RadioButton2 extends JRadioButton {

    /**
     * Constructs an initially unselected radio button
     * with no set text.
     */
    public RadioButton2 () {
    }

        /**
         * Constructs an initially unselected radio button
         * with the specified text.
         * @param text the string displayed on the radio button.
         */
        public RadioButton2 (String text) {
                super (text);
        }

        /**
         * Constructs a radio button with the specified text and selection state.
         * @param text the string displayed on the radio button
         * @param selected a boolean value indicating the initial selection state.
         */
        public RadioButton2 (String text, boolean selected) {
                super (text, selected);
        }

        /** to be transparent */
        public boolean isOpaque () {
                // Never opaque, so Swing skips filling the background and the parent shows
                // through.
                return false;
        }
        
        /** Paint this component */
        protected void paintComponent (Graphics g) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                              RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                              RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                                              RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,
                                              RenderingHints.VALUE_RENDER_QUALITY);

            // The hints are set on g before this call, so the parent's painting of text and icon
            // uses them.
            super.paintComponent(g);
        }
            
}
