package music.cpp.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;

/**
 * 
 * DialogUtil contains shared utility functions for maintaining and manipulating dialogs
 * 
 */
public class DialogUtil {
    /*
     * Centers dialog on specified location and ensures it fits on the screen
     */
    public static void centerDialog(Component owner, Component dialog) {
        // A JDialog uses Swing's own placement relative to the owner. Any other component is
        // centred by hand below.
        if (dialog instanceof JDialog) {
            ((JDialog) dialog).setLocationRelativeTo(owner);
            return;
        }

        Dimension dSize = dialog.getSize();
        Dimension oSize = owner.getSize();
        Dimension sSize = dialog.getToolkit().getScreenSize();
        Point loc = owner.getLocation();
        // This centres the dialog on the owner. For example, an owner 800 wide at x=100 and a
        // dialog 400 wide gives x=300.
        loc.translate((oSize.width - dSize.width) / 2, (oSize.height - dSize.height) / 2);
        // The position is clamped so the dialog stays on screen. A dialog larger than the screen
        // lands at 0.
        loc.x = Math.max(0, Math.min(loc.x, sSize.width - dSize.width));
        loc.y = Math.max(0, Math.min(loc.y, sSize.height - dSize.height));
        dialog.setLocation(loc.x, loc.y);
    }
}
