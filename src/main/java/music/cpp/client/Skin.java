/*
 * Holds the look of the client's windows: icons loaded from the skin/ directory through
 * MusicClient.getIcon, plus sizes, insets, a font and colors. All of them are fixed when an
 * instance is built. One shared instance is reached through getSkin, which creates it on first
 * call, and setSkin can replace it.
 */
package music.cpp.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;

public class Skin {
	/**
	 * Field initializers run in declaration order, so skinDir must stay above every icon field
	 * that uses it; placed below them, it would still be null there and each path would start with
	 * "null".
	 */
	String skinDir = "skin/";
	Icon title = MusicClient.getIcon(skinDir + "title.gif");

	/**
	 * Window border pieces, one per edge and corner; the suffixed variants such as topright_nomin
	 * are separate images loaded the same way.
	 */
	Icon left = MusicClient.getIcon(skinDir + "left.gif");
	Icon topleft = MusicClient.getIcon(skinDir + "topleft.gif");
	Icon top = MusicClient.getIcon(skinDir + "top.gif");
	Icon topright = MusicClient.getIcon(skinDir + "topright.gif");
	Icon topright_nomin = MusicClient.getIcon(skinDir + "topright_nomin.gif");
	Icon right = MusicClient.getIcon(skinDir + "right.gif");
	Icon bottomright = MusicClient.getIcon(skinDir + "bottomright.gif");
	Icon bottomright_nores = MusicClient.getIcon(skinDir + "bottomright_nores.gif");
	Icon bottom = MusicClient.getIcon(skinDir + "bottom.gif");
	Icon bottomleft = MusicClient.getIcon(skinDir + "bottomleft.gif");

	/**
	 * Two further complete border sets, suffixed 2 and 4, each with all eight edge and corner
	 * pieces.
	 */
	Icon left2 = MusicClient.getIcon(skinDir + "left2.gif");
	Icon topleft2 = MusicClient.getIcon(skinDir + "topleft2.gif");
	Icon top2 = MusicClient.getIcon(skinDir + "top2.gif");
	Icon topright2 = MusicClient.getIcon(skinDir + "topright2.gif");
	Icon right2 = MusicClient.getIcon(skinDir + "right2.gif");
	Icon bottomright2 = MusicClient.getIcon(skinDir + "bottomright2.gif");
	Icon bottom2 = MusicClient.getIcon(skinDir + "bottom2.gif");
	Icon bottomleft2 = MusicClient.getIcon(skinDir + "bottomleft2.gif");

	Icon left4 = MusicClient.getIcon(skinDir + "left4.gif");
	Icon topleft4 = MusicClient.getIcon(skinDir + "topleft4.gif");
	Icon top4 = MusicClient.getIcon(skinDir + "top4.gif");
	Icon topright4 = MusicClient.getIcon(skinDir + "topright4.gif");
	Icon right4 = MusicClient.getIcon(skinDir + "right4.gif");
	Icon bottomright4 = MusicClient.getIcon(skinDir + "bottomright4.gif");
	Icon bottom4 = MusicClient.getIcon(skinDir + "bottom4.gif");
	Icon bottomleft4 = MusicClient.getIcon(skinDir + "bottomleft4.gif");

	Icon sortUp = MusicClient.getIcon(skinDir + "sort_up.gif");
	Icon sortDown = MusicClient.getIcon(skinDir + "sort_down.gif");

	/**
	 * Each toolbar button has four images, plain, _down, _inact and _over, loaded in that order
	 * for every button.
	 */
	Icon btn_device = MusicClient.getIcon(skinDir + "btn_device.gif");
	Icon btn_device_down = MusicClient.getIcon(skinDir + "btn_device_down.gif");
	Icon btn_device_inact = MusicClient.getIcon(skinDir + "btn_device_inact.gif");
	Icon btn_device_over = MusicClient.getIcon(skinDir + "btn_device_over.gif");
	Icon btn_hist_next = MusicClient.getIcon(skinDir + "btn_hist_next.gif");
	Icon btn_hist_next_down = MusicClient.getIcon(skinDir + "btn_hist_next_down.gif");
	Icon btn_hist_next_inact = MusicClient.getIcon(skinDir + "btn_hist_next_inact.gif");
	Icon btn_hist_next_over = MusicClient.getIcon(skinDir + "btn_hist_next_over.gif");
	Icon btn_hist_prev = MusicClient.getIcon(skinDir + "btn_hist_prev.gif");
	Icon btn_hist_prev_down = MusicClient.getIcon(skinDir + "btn_hist_prev_down.gif");
	Icon btn_hist_prev_inact = MusicClient.getIcon(skinDir + "btn_hist_prev_inact.gif");
	Icon btn_hist_prev_over = MusicClient.getIcon(skinDir + "btn_hist_prev_over.gif");
	Icon btn_play = MusicClient.getIcon(skinDir + "btn_play.gif");
	Icon btn_play_down = MusicClient.getIcon(skinDir + "btn_play_down.gif");
	Icon btn_play_inact = MusicClient.getIcon(skinDir + "btn_play_inact.gif");
	Icon btn_play_over = MusicClient.getIcon(skinDir + "btn_play_over.gif");
	Icon btn_playlist = MusicClient.getIcon(skinDir + "btn_playlist.gif");
	Icon btn_playlist_down = MusicClient.getIcon(skinDir + "btn_playlist_down.gif");
	Icon btn_playlist_inact = MusicClient.getIcon(skinDir + "btn_playlist_inact.gif");
	Icon btn_playlist_over = MusicClient.getIcon(skinDir + "btn_playlist_over.gif");
	Icon btn_shuffle = MusicClient.getIcon(skinDir + "btn_shuffle.gif");
	Icon btn_shuffle_down = MusicClient.getIcon(skinDir + "btn_shuffle_down.gif");
	Icon btn_shuffle_inact = MusicClient.getIcon(skinDir + "btn_shuffle_inact.gif");
	Icon btn_shuffle_over = MusicClient.getIcon(skinDir + "btn_shuffle_over.gif");
	Icon btn_store = MusicClient.getIcon(skinDir + "btn_store.gif");
	Icon btn_store_down = MusicClient.getIcon(skinDir + "btn_store_down.gif");
	Icon btn_store_inact = MusicClient.getIcon(skinDir + "btn_store_inact.gif");
	Icon btn_store_over = MusicClient.getIcon(skinDir + "btn_store_over.gif");
	Icon button = MusicClient.getIcon(skinDir + "button.gif");
	Icon button2 = MusicClient.getIcon(skinDir + "button2.gif");
	Icon longbutton = MusicClient.getIcon(skinDir + "longbutton.gif");
	Icon longbutton2 = MusicClient.getIcon(skinDir + "longbutton2.gif");

	Icon west = MusicClient.getIcon(skinDir + "w.gif");
	Icon center = MusicClient.getIcon(skinDir + "c.gif");
	Icon east = MusicClient.getIcon(skinDir + "e.gif");
	Icon div_e = MusicClient.getIcon(skinDir + "div_e.gif");
	Icon div_w = MusicClient.getIcon(skinDir + "div_w.gif");
	Icon tab = MusicClient.getIcon(skinDir + "tab.gif");

	/**
	 * Dialog border set: eight edge and corner pieces plus two undertab pieces.
	 */
	Icon dlg_bottom2 = MusicClient.getIcon(skinDir + "dlg_bottom2.gif");
	Icon dlg_bottomleft2 = MusicClient.getIcon(skinDir + "dlg_bottomleft2.gif");
	Icon dlg_bottomright2 = MusicClient.getIcon(skinDir + "dlg_bottomright2.gif");
	Icon dlg_left2 = MusicClient.getIcon(skinDir + "dlg_left2.gif");
	Icon dlg_right2 = MusicClient.getIcon(skinDir + "dlg_right2.gif");
	Icon dlg_top2 = MusicClient.getIcon(skinDir + "dlg_top2.gif");
	Icon dlg_topleft2 = MusicClient.getIcon(skinDir + "dlg_topleft2.gif");
	Icon dlg_topright2 = MusicClient.getIcon(skinDir + "dlg_topright2.gif");
	Icon dlg_undertab_east = MusicClient.getIcon(skinDir + "dlg_undertab_east.gif");
	Icon dlg_undertab_west = MusicClient.getIcon(skinDir + "dlg_undertab_west.gif");


	Icon libraryIcon = MusicClient.getIcon(skinDir + "library.gif");
	Icon filterIcon = MusicClient.getIcon(skinDir + "filter.gif");
	Icon playlistIcon = MusicClient.getIcon(skinDir + "playlist.gif");
	Icon defaultImage = MusicClient.getIcon(skinDir + "nocover.gif");

	/**
	 * Pixel sizes used for layout, fixed per instance like the icons.
	 */
	int buttonWidth = 45;
	int buttonHeight = 17;
	/**
	 * Evaluated once per Skin: 2 when MusicClient.showFrame() returns true, otherwise 25; a later
	 * different result from showFrame does not change an existing skin.
	 */
	int titlePanelHeight = MusicClient.showFrame()?2:25;
	int borderWidth = 12;

	int [] closePos = {20,5,13,12};
	int [] minimizePos = {33,6,25,11};

	Insets listInsets = new Insets(5,5,5,5);
	Insets infoInsets = new Insets(4,8,4,8);

	/**
	 * If no font family named "default" exists, AWT falls back to its Dialog font, here 11 point
	 * plain.
	 */
	Font smallFont = new Font("default", Font.PLAIN, 11);
	Color bgColor = new Color(240, 240, 240);
	Color textColor = new Color(0,0,0);		// black
	Color listTextColor = new Color(0,0,0); // selection colors
	Color listColor = new Color(164, 227, 255);
	Color listSelColor = new Color(140, 200, 225);

	/**
	 * The edge shades step down from white through 0xD0, 0xC0 and 0xB8 to 0x80 gray.
	 */
	Color ltHighlightColor = new Color(0xFF,0xFF,0xFF); // light color for window edge highlights
	Color highlightColor = new Color(0xD0,0xD0,0xD0); // color for window edge highlights
	Color dkHighlightColor = new Color(0xC0,0xC0,0xC0); // dark color for window edge highlights
	Color shadowColor = new Color(0xB8,0xB8,0xB8); 	// window edge shadow color
	Color dkShadowColor = new Color( 0x80, 0x80, 0x80 );

	Color buttonTextColor = new Color(14, 77, 105);
	Color buttonTextColor2 = new Color(14, 77, 255);

	Color disabledColor = new Color(160, 160, 160);
	Color remoteSongColor = new Color(0, 0, 128);
	Color activeSongColor = new Color(0, 128, 0);
	Color inactiveSongColor = new Color(128, 0, 0);
	Color deadSongColor = new Color(0, 0, 0);

	/**
	 * Shared instance; null until the first getSkin or setSkin call.
	 */
	private static Skin theSkin   = null;

	/**
	 * Building a Skin loads every icon, so the first call here does all that loading.
	 */
	public static Skin getSkin() {
		if ( theSkin == null )
			theSkin = new Skin();

		return theSkin;
	}

	/**
	 * Replaces the shared instance for later getSkin calls only; references already held keep the
	 * old skin, and passing null makes the next getSkin build a fresh default.
	 */
	public static void setSkin(Skin s) {
		theSkin = s;
	}
}
