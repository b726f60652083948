/*
 * Draws a borderless, transparent button in one of two ways: from four state icons (normal,
 * pressed, hover, disabled), or, when any icon is missing, as a flat skin-colored box with a
 * bevel. The label is then painted centered over it. Mouse and focus listeners write the state
 * field and request a repaint, and paint reads that field to pick the icon, bevel and text color.
 * setEnabled keeps the state in step with the enabled flag. The static instances and the button
 * and longButton factories build buttons from images held by the class-wide skin.
 */
package music.cpp.client;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

// Customized JButton that looks better in the Platinum theme.
// Events handled include highlight on mouse over.

public class PlatinumButton extends JButton {
/**
 * Values for state; paint switches on them, so a new value needs a case there as well as in the
 * listeners.
 */
public static final int UP 		= 0;
public static final int DOWN 		= 1;
public static final int OVER 		= 2;
public static final int INACT 		= 3;

/**
 * Current visual state, written by the listeners and setEnabled and read only in paint; it starts
 * as UP.
 */
int state=UP;
Icon up;
Icon down;
Icon over;
Icon inact;
/**
 * When isTab is set, the label uses the skin text color and does not shift when pressed, and a tab
 * that is not the active one is drawn 2 pixels lower.
 */
boolean isTab=false;
boolean activeTab=false;
/**
 * Shared by every instance. It is declared above the static buttons below, so it is initialized
 * first; moved below them, those initializers would dereference a null skin.
 */
static Skin skin = Skin.getSkin();

public PlatinumButton(String text) {
  this(text,null,null,null,null);
}

public PlatinumButton(Icon up, Icon down, Icon over, Icon inact) {
  this(null,up,down,over,inact);
}

public PlatinumButton(String text, Icon up, Icon down, Icon over, Icon inact) {
  // A null label becomes the empty string so that paint can measure and draw getText() directly.
  super(text==null? "" : text);
  this.up=up;
  this.down=down;
  this.over=over;
  this.inact=inact;
  // Neither an opaque fill nor a border is painted by Swing; paint draws everything the button
  // shows.
  setOpaque(false);
  setBorder(null);
  addMouseListener(new MouseAdapter() {
    public void mousePressed(MouseEvent e) {
      // A disabled button still receives mouse events, so each handler falls back to INACT instead
      // of showing press or hover feedback.
      state = isEnabled()? DOWN : INACT;
      repaint();
    }
    public void mouseReleased(MouseEvent e) {
      state = isEnabled()? UP : INACT;
      repaint();
    }
    public void mouseEntered(MouseEvent e) {
      state = isEnabled()? OVER : INACT;;
      repaint();
    }
    public void mouseExited(MouseEvent e) {
      state = isEnabled()? UP : INACT;;
      repaint();
    }
  });
  addFocusListener(new FocusListener() {
    public void focusGained(FocusEvent e) {}

    // Losing focus resets the look to normal, or disabled, just as a mouse exit does.
    public void focusLost(FocusEvent e) {
      state = isEnabled()? UP : INACT;;
      repaint();
    }
  });
}

// Paints the icon for the current state, or a flat background with a bevel
// when no icons are set, then draws the label centered.
public void paint(Graphics g) {
  int h=getHeight();
  int w=getWidth();
  
  int offset=0;
  if (isTab && !activeTab) { offset=2; }
  
  // Icons are used only when all four are set; a single null icon switches the whole button to the
  // drawn fallback.
  if (up != null && down != null && over != null && inact != null) {
			switch(state) {
				case UP: 	up.paintIcon(this, g, 0, offset);
							break;
				case DOWN:	down.paintIcon(this, g, 0, offset);
							break;
				case OVER:	over.paintIcon(this, g, 0, offset);
							break;
				case INACT: inact.paintIcon(this, g, 0, offset);
							break;
			}
  }
  else {
    g.setColor(skin.bgColor);
    g.fillRect(0,0,w,h);
    // Only DOWN and OVER get a bevel; UP and INACT show the flat fill alone.
    if (state==DOWN) {
      // dark on top, light on bottom
      g.setColor(skin.dkShadowColor);
      g.drawLine(0,0,w,0); // top
      g.drawLine(0,0,0,h); // left
      g.setColor(skin.ltHighlightColor);
      g.drawLine(0,h-1,w,h-1); // bottom
      g.drawLine(w-1,0,w-1,h); // right
    }
    else if (state==OVER) {
      // light on top, dark on bottom
      g.setColor(skin.dkHighlightColor);
      g.drawLine(0,0,w,0); // top
      g.drawLine(0,0,0,h); // left
      g.setColor(skin.dkShadowColor);
      g.drawLine(0,h-1,w,h-1); // bottom
      g.drawLine(w-1,0,w-1,h); // right
    }
  }

  String text=getText();
  
  if (isTab) 
    g.setColor(skin.textColor);
  else {
    if (state==OVER) { g.setColor(skin.buttonTextColor2);  }
    else if (state==INACT) { g.setColor(skin.disabledColor);  }
    else { g.setColor(skin.buttonTextColor);  }
    g.setFont(skin.smallFont);
  }
  
  // position text in center
  FontMetrics fm=g.getFontMetrics();
  int sw=fm.stringWidth(text);
  int pressShift=(isTab ? 0 : 1);
    
	// Example: height 20 and ascent 12 give (20+12)/2-2 = 14, and a pressed non-tab button gets
	// 15. With width 80 and text width 40, x is 20, or 21 when pressed, so the label moves one
	// pixel down and right.
	int baseline=(h+fm.getAscent())/2+(state==DOWN ? -2+pressShift : -2);
	
  g.drawString(text, (w-sw)/2+(state==DOWN? pressShift : 0), baseline+offset);
}

public Dimension getMinimumSize() { return getPreferredSize(); }

public Dimension getPreferredSize() { 
  // Size comes from the up icon alone, otherwise from the skin's default button size;
  // getMinimumSize returns this same value.
  if (up == null) {
    return new Dimension(skin.buttonWidth, skin.buttonHeight);
  }
  else {
	  return new Dimension(up.getIconWidth(), up.getIconHeight());
	}
}

protected void paintComponent(Graphics g) {
  ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
  ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	super.paintComponent(g);
}

public void paintBorder( Graphics g ) {
}

public void setEnabled(boolean enabled) {
	// Re-enabling a disabled button resets it to UP; enabling one that is already enabled keeps
	// its current state.
	if (!isEnabled() && enabled) { state=UP; }
	else if (!enabled) { state=INACT; }
	super.setEnabled(enabled);
}

/**
 * Single shared instances created when the class loads; a Swing component has one parent, so each
 * can sit in only one container at a time.
 */
static public final PlatinumButton PLAY = new PlatinumButton(
                                           skin.btn_play,
                                           skin.btn_play_down,
                                           skin.btn_play_over,
                                           skin.btn_play_inact);

static public final PlatinumButton PLAYLIST = new PlatinumButton(
                                           skin.btn_playlist,
                                           skin.btn_playlist_down,
                                           skin.btn_playlist_over,
                                           skin.btn_playlist_inact);

static public final PlatinumButton SHUFFLE = new PlatinumButton(
                                           skin.btn_shuffle,
                                           skin.btn_shuffle_down,
                                           skin.btn_shuffle_over,
                                           skin.btn_shuffle_inact);

static public final PlatinumButton DEVICE = new PlatinumButton(
                                           skin.btn_device,
                                           skin.btn_device_down,
                                           skin.btn_device_over,
                                           skin.btn_device_inact);

static public final PlatinumButton STORE = new PlatinumButton(
                                           skin.btn_store,
                                           skin.btn_store_down,
                                           skin.btn_store_over,
                                           skin.btn_store_inact);

static public final PlatinumButton PREV = new PlatinumButton(
                                           skin.btn_hist_prev,
                                           skin.btn_hist_prev_down,
                                           skin.btn_hist_prev_over,
                                           skin.btn_hist_prev_inact);

static public final PlatinumButton NEXT = new PlatinumButton(
                                           skin.btn_hist_next,
                                           skin.btn_hist_next_down,
                                           skin.btn_hist_next_over,
                                           skin.btn_hist_next_inact);

/**
 * Normal, hover and disabled all use the same image, so only the label color marks hover and
 * disabled; the second image is the pressed look.
 */
static public PlatinumButton button(String label) {
  return new PlatinumButton(label, skin.button, skin.button2, skin.button, skin.button);
}

static public PlatinumButton longButton(String label) {
  return new PlatinumButton(label, skin.longbutton, skin.longbutton2, skin.longbutton, skin.longbutton);
}

}// class
