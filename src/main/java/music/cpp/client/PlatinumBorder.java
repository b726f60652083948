/*
 * Swing Border that draws each kind of window, dialog, list, header and field chrome by tiling
 * images from the shared Skin. The type given to the constructor chooses both the drawing branch
 * in paintBorder and the Insets branch in getBorderInsets, so the two switches must be kept in
 * step when a type is added. Most branches fill a background colour first, tile edge images along
 * the sides, then paint corner images last so they cover the ends of the tiles. The main-window
 * branch also reads MusicClient state and any split pane inside the component to place divider
 * markers.
 */
package music.cpp.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

public class PlatinumBorder implements Border {
	
	/**
	 * One of the constants below; TAB_PANE and any value not listed have no paint branch, so
	 * nothing is drawn, and they fall to the default insets.
	 */
	int type;
	
	public static final int MAIN_WINDOW = 0;
	public static final int DIALOG = 1;
	public static final int RESIZABLE_DIALOG = 2;
	public static final int PANEL = 4;
	public static final int LIST = 5;
	public static final int TABLE_HEADER = 6;
	public static final int INFO = 7;
	public static final int TITLE_PANEL = 8;
	public static final int TOP_PANEL = 9;
	public static final int TEXT_FIELD = 10;
	public static final int TAB_PANE = 11;
	
	/**
	 * Captured once in the constructor, so this border keeps drawing with that Skin instance even
	 * if Skin.getSkin() later returns another.
	 */
	Skin skin;
	
	public PlatinumBorder(int type) {
		this.type = type;
		skin = Skin.getSkin();
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		
		// Edge loops run from x or y up to width or height and step by the icon size, so the last
		// tile may reach past the edge; with width 105 and tiles 10 wide they start at 0, 10, …,
		// 100.
		switch (type) {
			case MAIN_WINDOW:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				// Bottom and right pieces are placed one pixel further out than their size alone
				// gives: with height 300 and a 10-pixel icon the bottom row starts at 291.
				for (int i = x; i < width; i += skin.bottom.getIconWidth())
					skin.bottom.paintIcon(c,g,i,height-skin.bottom.getIconHeight()+1);
				for (int i = y; i < height; i+= skin.left.getIconHeight())
					skin.left.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right.getIconHeight())
					skin.right.paintIcon(c,g,width-skin.right.getIconWidth()+1,i);
				
				// Which bottom-right corner is drawn depends on MusicClient.showFrame(): the
				// bottomright_nores image when it is true, the bottomright image otherwise.
				if (MusicClient.showFrame())
					skin.bottomright_nores.paintIcon(c,g,width-skin.bottomright_nores.getIconWidth()+1,height-skin.bottomright_nores.getIconHeight()+1);
				else
					skin.bottomright.paintIcon(c,g,width-skin.bottomright.getIconWidth()+1,height-skin.bottomright.getIconHeight()+1);
				skin.bottomleft.paintIcon(c,g,x,height-skin.bottomleft.getIconHeight()+1);
				// Stays -1 if no child is a JSplitPane; when there are several, the loop keeps the
				// divider location of the last one.
				int divLoc = -1;
				if (c instanceof Container) {
					Component[] cs = ((Container)c).getComponents();
					if (cs != null) {
						for (int i = 0; i < cs.length; i++)
							if (cs[i] instanceof JSplitPane) divLoc = ((JSplitPane)cs[i]).getDividerLocation();
					}
				}
				// Markers are centred vertically on the divider: with divLoc 200 and a 12-pixel
				// icon they are drawn at 194. The east marker appears whenever lists are shown,
				// and the west marker only when the library is hidden too.
				if (divLoc > 0 && MusicClient.getMusicClient() != null) {
					if (MusicClient.getMusicClient().showLists) {
						if (!MusicClient.getMusicClient().showLibrary)
							skin.div_w.paintIcon(c,g,0, divLoc-(skin.div_w.getIconHeight()/2));
						skin.div_e.paintIcon(c,g,width-skin.div_e.getIconWidth(), divLoc-(skin.div_e.getIconHeight()/2));
					}
				}
				break;
			// Same frame as the main window, but it always uses the bottomright_nores corner and
			// draws no divider markers.
			case DIALOG:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				for (int i = x; i < width; i += skin.bottom.getIconWidth())
					skin.bottom.paintIcon(c,g,i,height-skin.bottom.getIconHeight()+1);
				for (int i = y; i < height; i+= skin.left.getIconHeight())
					skin.left.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right.getIconHeight())
					skin.right.paintIcon(c,g,width-skin.right.getIconWidth()+1,i);
				skin.bottomright_nores.paintIcon(c,g,width-skin.bottomright_nores.getIconWidth()+1,height-skin.bottomright_nores.getIconHeight()+1);
				skin.bottomleft.paintIcon(c,g,x,height-skin.bottomleft.getIconHeight()+1);
				break;
			case RESIZABLE_DIALOG:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				for (int i = x; i < width; i += skin.bottom.getIconWidth())
					skin.bottom.paintIcon(c,g,i,height-skin.bottom.getIconHeight()+1);
				for (int i = y; i < height; i+= skin.left.getIconHeight())
					skin.left.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right.getIconHeight())
					skin.right.paintIcon(c,g,width-skin.right.getIconWidth()+1,i);
				skin.bottomright.paintIcon(c,g,width-skin.bottomright.getIconWidth()+1,height-skin.bottomright.getIconHeight()+1);
				skin.bottomleft.paintIcon(c,g,x,height-skin.bottomleft.getIconHeight()+1);
				break;
			case PANEL:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				break;
			case LIST:
				g.setColor(skin.listColor);
				g.fillRect(x,y,width,height);
				for (int i = x; i < width; i += skin.top2.getIconWidth())
					skin.top2.paintIcon(c,g,i,y);
				for (int i = x; i < width; i += skin.bottom2.getIconWidth())
					skin.bottom2.paintIcon(c,g,i,height-skin.bottom2.getIconHeight());
				for (int i = y; i < height; i+= skin.left2.getIconHeight())
					skin.left2.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right2.getIconHeight())
					skin.right2.paintIcon(c,g,width-skin.right2.getIconWidth(),i);
				skin.topleft2.paintIcon(c,g,x,y);
				skin.topright2.paintIcon(c,g,width-skin.topright2.getIconWidth(),y);
				skin.bottomright2.paintIcon(c,g,width-skin.bottomright2.getIconWidth(),height-skin.bottomright2.getIconHeight());
				skin.bottomleft2.paintIcon(c,g,x,height-skin.bottomleft2.getIconHeight());

				// When the vertical scroll bar is visible, the skin background is painted into its
				// column, inside the list insets, after the list frame has been drawn.
				if (c instanceof JScrollPane) {
					JScrollBar sb = ((JScrollPane)c).getVerticalScrollBar();
					if (sb != null && sb.isVisible()) {
						g.setColor(skin.bgColor);
						g.fillRect(width-sb.getWidth()-skin.listInsets.right,y+skin.listInsets.top,sb.getWidth(),height-skin.listInsets.bottom-y-skin.listInsets.top);
					}
				}
				break;
			// Bevel with light lines along the top and left and dark lines one pixel inside the
			// bottom and right edges, drawn over a shadow fill; its insets are zero.
			case TABLE_HEADER:
				g.setColor(skin.shadowColor);
				g.fillRect(x,y,width,height);
				g.setColor(skin.ltHighlightColor);
				g.drawLine(x,y,width,y);
				g.drawLine(x,y,x,height);
				g.setColor(skin.dkShadowColor);
				g.drawLine(x,height-1,width-1, height-1);
				g.drawLine(width-1,y,width-1, height-1);
				break;
			case INFO:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				for (int i = x; i < width; i += skin.center.getIconWidth())
					skin.center.paintIcon(c,g,i,y);
				skin.west.paintIcon(c,g,x,y);
				skin.east.paintIcon(c,g,width-skin.east.getIconWidth(),y);
				break;
			case TITLE_PANEL:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				for (int i = y; i < height; i+= skin.left.getIconHeight())
					skin.left.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right.getIconHeight())
					skin.right.paintIcon(c,g,width-skin.right.getIconWidth()+1,i);
				for (int i = x; i < width; i += skin.top.getIconWidth())
					skin.top.paintIcon(c,g,i,y);
				skin.topleft.paintIcon(c,g,x,y);
				skin.topright.paintIcon(c,g,width-skin.topright.getIconWidth()+1,y);
				// The title image is offset by half the border width on both axes, matching the
				// top inset this type returns.
				skin.title.paintIcon(c,g,x+skin.borderWidth/2,y+skin.borderWidth/2);
				break;
			case TOP_PANEL:
				g.setColor(skin.bgColor);
				g.fillRect(x,y,width,height);
				for (int i = y; i < height; i+= skin.left.getIconHeight())
					skin.left.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right.getIconHeight())
					skin.right.paintIcon(c,g,width-skin.right.getIconWidth()+1,i);
				// The top strip and its corners are drawn only when showFrame() is false; the top
				// inset of titlePanelHeight is reserved either way.
				if (!MusicClient.showFrame()) {
					for (int i = x; i < width; i += skin.top.getIconWidth())
						skin.top.paintIcon(c,g,i,y);
					skin.topleft.paintIcon(c,g,x,y);
					skin.topright_nomin.paintIcon(c,g,width-skin.topright_nomin.getIconWidth()+1,y);
				}
				break;
			// This is the only branch with no background fill, and its images sit flush with the
			// edges, without the one-pixel offset.
			case TEXT_FIELD:
				for (int i = x; i < width; i += skin.top4.getIconWidth())
					skin.top4.paintIcon(c,g,i,y);
				for (int i = x; i < width; i += skin.bottom4.getIconWidth())
					skin.bottom4.paintIcon(c,g,i,height-skin.bottom4.getIconHeight());
				for (int i = y; i < height; i+= skin.left4.getIconHeight())
					skin.left4.paintIcon(c,g,x,i);
				for (int i = y; i < height; i+= skin.right4.getIconHeight())
					skin.right4.paintIcon(c,g,width-skin.right4.getIconWidth(),i);
				skin.topleft4.paintIcon(c,g,x,y);
				skin.topright4.paintIcon(c,g,width-skin.topright4.getIconWidth(),y);
				skin.bottomright4.paintIcon(c,g,width-skin.bottomright4.getIconWidth(),height-skin.bottomright4.getIconHeight());
				skin.bottomleft4.paintIcon(c,g,x,height-skin.bottomleft4.getIconHeight());
				break;
		}
	}
	
	/**
	 * Top is 0 for the window and dialog types, so their content starts at the top edge.
	 */
	public Insets getBorderInsets(Component c) {
		switch (type) {
			case MAIN_WINDOW: return new Insets(0,skin.borderWidth,skin.borderWidth,skin.borderWidth);
			case DIALOG: return new Insets(0,skin.borderWidth,skin.borderWidth/2,skin.borderWidth);
			case RESIZABLE_DIALOG: return new Insets(0,skin.borderWidth,skin.borderWidth/2,skin.borderWidth);
			// LIST, INFO and TEXT_FIELD return the skin's own Insets object rather than a new one,
			// so any change a caller makes to it affects every border that shares it.
			case LIST: return skin.listInsets;
			case TABLE_HEADER: return new Insets(0,0,0,0);
			case INFO: return skin.infoInsets;
			case TITLE_PANEL: return new Insets(skin.borderWidth/2,0,0,0);
			case TOP_PANEL: return new Insets(skin.titlePanelHeight,0,0,0);
			case TEXT_FIELD: return skin.listInsets;
			// PANEL, TAB_PANE and any unlisted type get borderWidth on all four sides.
			default: return new Insets(skin.borderWidth,skin.borderWidth,skin.borderWidth,skin.borderWidth);
		}
	}
	
	/**
	 * False because not every type covers its whole area; the TEXT_FIELD branch, for one, fills no
	 * background.
	 */
	public boolean isBorderOpaque() {
		return false;
	}

}
