package music.cpp.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * This static class contains some methods useful for formatting & displaying popup menus
 */
public class PopupUtil {

    
    /**
     * Split a submenu into "More..." submenus if it is too tall for the screen.
     */
    public static void checkSubMenuHeights(JMenu menu, int screenHeight, int minY, int separatorHeight) {
        // Every item counts as one row of separatorHeight. With screenHeight 800, minY 500 and
        // rows of 20, maxY is 800 - 500 + 20 = 320.
        int menuHeight = menu.getItemCount() * separatorHeight;
        int offset = minY;
        int maxY = screenHeight - offset + separatorHeight;
        if (maxY < minY) {
            // Split to the space below only when the menu fits there but without a two-row margin,
            // is shorter than the space above, and more than five rows fit below.
            if (menuHeight > maxY - 2 * separatorHeight && menuHeight <= maxY && menuHeight < minY - 2 * separatorHeight && maxY > 5 * separatorHeight) {
                // This max makes a difference
                makeSubMenus(menu, maxY - 2 * separatorHeight, separatorHeight);
            } else if (menuHeight > minY - 2 * separatorHeight) {
                // This min makes a difference
                makeSubMenus(menu, minY - 2 * separatorHeight, separatorHeight);
            }
        } else {
            // Two rows are always kept free, so a 320 px space takes at most 280 px of items.
            if (menuHeight > maxY - 2 * separatorHeight) {
                // This max makes a difference
                makeSubMenus(menu, maxY - 2 * separatorHeight, separatorHeight);
            }
        }
    }

    
    /**
     * Find the best popup width. We allow this menu to be as wide as it needs.
     */
    public static int getMaxPreferredWidth(JMenu menu) {
        // The result is the widest item plus the widest nested cascade. For example, items up to
        // 150 px and a submenu whose own result is 200 px give 350.
        int bestWidth = menu.getPreferredSize().width;
        int bestSubmenuWidth = 0;

        int ec = menu.getItemCount();
        for (int i = 0; i < ec; ++i) {
            Component item = menu.getMenuComponent(i);
            int size = item.getPreferredSize().width;
            if (size > bestWidth) {
                bestWidth = size;
            }
            if (item instanceof JMenu) {
                // Recursion covers every nested level, so the result grows with cascade depth.
                size = getMaxPreferredWidth((JMenu) item);
                if (size > bestSubmenuWidth) {
                    bestSubmenuWidth = size;
                }
            }
        }
        return bestWidth + bestSubmenuWidth;
    }

    /**
     * Find the best popup width. We allow this menu to be as wide as it needs.
     */
    public static int getMaxPreferredWidth(JPopupMenu popup) {        
        int bestWidth = popup.getPreferredSize().width;
        int bestSubmenuWidth = 0;
        
        // Only submenus are examined, because the popup's own preferred width already covers its
        // direct items.
        for (int ec = popup.getComponentCount(), i = 0; i < ec; ++i) {
            Component item = popup.getComponentAtIndex(i);            
            if (item instanceof JMenu) {
                int size = getMaxPreferredWidth((JMenu) item);
                if (size > bestSubmenuWidth) {
                    bestSubmenuWidth = size;
                }
            }
        }

        return bestWidth + bestSubmenuWidth;
    }

    
    /**
     * Make submenus of suitable size
     */
    public static void makeSubMenus(JMenu menu, int maxHeight, int separatorHeight) {
        int y = 0;
        JMenu current = null;
        JMenu first = null;
        for (int ec = menu.getItemCount(), i = 0; i < ec; ++i) {
            Component item = menu.getMenuComponent(i);
            // One row below maxHeight is kept free for the "More..." entry itself. With maxHeight
            // 100 and rows of 20, four items stay before the first split.
            if (y + separatorHeight > maxHeight - separatorHeight) {
                y = 0;

                // Make a new submenu, and add it after the last one in the submenu range
                JMenu last = new JMenu("More...");
                last.enableInputMethods(false);
                // Each later "More..." goes at index 0 of the previous one, so it sits above the
                // items moved there.
                if (current == null) {
                    // Add this at the very top of the submenu
                    first = last;
                } else {
                    // Add this after the previous submenu
                    current.insert(last, 0);
                }
                // Move all the following items into this current submenu range
                current = last;
            }
            y += separatorHeight;
            if (current != null) {
                // Items are moved rather than copied, so i and ec step back to land on the item
                // that shifted into this index.
                menu.remove(i);
                current.add(item);
                --i;
                --ec;
            }
        }

        // Move the first submenu to the beginning of the range
        if (first != null) {
            // The first "More..." ends up at the top of the original menu.
            menu.insert(first, 0);
        }
    }
    
    
    /**
     * Modify popup submenus to be a suitable width
     */
    public static void setSubMenuText(JPopupMenu popup, int maxScreenWidth, int x, int prefWidth) {
        int width = popup.getPreferredSize().width;
        // This is the room right of everything, less a 40 px gap. With a 1280 screen, x 100,
        // prefWidth 200 and width 300 it is 640, and desiredMaxWidth is then 260.
        int suggestedMaxWidth = maxScreenWidth - x - prefWidth - width - 40;    // space for the menu's final position
        int desiredMaxWidth = 0;
        if (x + prefWidth < maxScreenWidth - width) {
            desiredMaxWidth = x + prefWidth - 40;   // 40 px gap
        } else {
            desiredMaxWidth = maxScreenWidth - width - 40;
        }

        FontMetrics fm = popup.getFontMetrics(popup.getFont());
        for (int ec = popup.getComponentCount(), i = 0; i < ec; ++i) {
            Component item = popup.getComponentAtIndex(i);
            if (item instanceof JMenuItem) {

                if (item instanceof JMenu) {
                    // Explore the subitems
                    int subitems = ((JMenu) item).getItemCount();
                    for (int j = 0; j < subitems; ++j) {
                        Component subitem = ((JMenu) item).getMenuComponent(j);
                        if (subitem instanceof JMenuItem) {
                            String text = ((JMenuItem) subitem).getText();
                            int length = fm.stringWidth(text);
                            // Text is shortened only when it is too wide for both limits, and then
                            // to the larger of the two.
                            if (length > suggestedMaxWidth && length >= desiredMaxWidth) {
                                // Chop it
                                if (suggestedMaxWidth >= desiredMaxWidth) {
                                    text = shortenString((JMenuItem) subitem, text, suggestedMaxWidth);
                                    ((JMenuItem) subitem).setText(text);
                                } else {
                                    text = shortenString((JMenuItem) subitem, text, desiredMaxWidth);
                                    ((JMenuItem) subitem).setText(text);
                                }
                            }
                        }
                    }
                }

                // Top-level items are shortened only when the popup is at least as wide as the
                // screen.
                if (width >= maxScreenWidth) {
                    String text = ((JMenuItem) item).getText();
                    if (suggestedMaxWidth >= desiredMaxWidth) {
                        text = shortenString((JMenuItem) item, text, suggestedMaxWidth);
                        ((JMenuItem) item).setText(text);
                    } else {
                        text = shortenString((JMenuItem) item, text, desiredMaxWidth);
                        ((JMenuItem) item).setText(text);
                    }
                }

            }
        }

    }
    
    
    /**
     * Return the menu string shortened to the correct width if necessary
     */
    private static String shortenString(JMenuItem menu, String text, int width) {
        FontMetrics fm = menu.getFontMetrics(menu.getFont());
        int length = fm.stringWidth(text);
        if (length <= width) {
            return text;
        }
        // Characters are removed from the end until the text fits, then its last three are
        // replaced by "...". What keeps fewer than three characters becomes "...".
        while (length > width && text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            length = fm.stringWidth(text);
        }
        text = text.substring(0, Math.max(0, text.length() - 3)).concat("...");
        return text;
    }
    
    
    /**
     * Show this popup menu correctly
     */
    public static void show(JPopupMenu popup, Component invoker, int x, int y) {
        show(popup, invoker, x, y, false, false);
    }

    
    /**
     * Show this popup menu correctly
     */
    public static void show(JPopupMenu popup, Component invoker, int x, int y, boolean forceSubmenuWidth, boolean forceSubMenuSize) {
        // Cleanup the menu, making sure there aren't any adjacent separators.
        // This is not exactly the most efficient algorithm...
        boolean separator = false;
        // The count is re-read on every pass because separators are removed inside the loop.
        for (int i = 0; i < popup.getComponentCount(); ++i) {
            Component item = popup.getComponent(i);
            if (item instanceof JSeparator) {
                // Leading, trailing and back-to-back separators are removed, and each removal is
                // reported.
                if (i == 0 || i == popup.getComponentCount() - 1 || separator == true) {
                    if (i == 0) {
                        App.firewall("Menu started with separator");
                    } else if (i == popup.getComponentCount() - 1) {
                        App.firewall("Menu ended with separator");
                    } else {
                        App.firewall("Menu contained adjacent separators");
                    }
                    popup.remove(i);
                    // Stepping back re-examines the item that moved into this index, or, after
                    // the last one, the item that is now last.
                    i -= (i > 0 && i == popup.getComponentCount()) ? 2 : 1;
                }                
                separator = true;
            } else {
                separator = false;
            }
        }

        // An empty popup is not shown, and the code below needs a first component.
        if (popup.getComponentCount() == 0) {
            return;
        }

        // Figure out where the popup will be relative to its parent (if applicable)
        int parentX = 0;
        int parentY = 0;
        if (invoker != null) {
            // The invoker must be showing on screen for this call.
            Point parentPt = invoker.getLocationOnScreen();
            parentX = parentPt.x;
            parentY = parentPt.y;
        }

        // Determine the orientation that cuases the least trouble
        Dimension screenSize = popup.getToolkit().getScreenSize();
        Dimension pref = popup.getPreferredSize();
        // Negative means overflow past the bottom. For a 1024 screen, parentY 600, y 100 and a 500
        // px menu this is -176, so y becomes -76.
        int height = screenSize.height - (parentY + y + pref.height);
        if (height < 0) {
            y = y + height;
        }

        // Determine the border size (if a border was installed)
        int borderSize = 0;
        Border border = popup.getBorder();
        if (border != null) {
            // Only the top inset is counted, once per "More..." level.
            borderSize = border.getBorderInsets(popup).top;
        }
        int borders = 0;

        // The menu may use the screen height minus five item heights
        int componentHeight = popup.getComponentAtIndex(0).getPreferredSize().height;
        // Every row is assumed to be as tall as the first item. With a 1024 screen and 20 px rows
        // the limit is 924.
        int menuHeight = screenSize.height - (5 * componentHeight);

        // Split the menu into "More..." submenus if it is too tall
        if (pref.height > menuHeight) {
            int totalItems = popup.getComponentCount();
            int totalHeight = 0;
            // Keep track of the last submenu
            JMenu last = null;
            // Keep track of the first submenu
            JMenu first = null;

            for (int i = 0; i < totalItems; ++i) {
                Component item = popup.getComponentAtIndex(i);
                item.enableInputMethods(false);

                if (totalHeight + componentHeight > menuHeight) {
                    // Make a new submenu, and add it after the last one in the submenu range
                    JMenu menu = new JMenu("More...");
                    menu.enableInputMethods(false);
                    if (last == null) {
                        // Add this at the very top of the screen
                        first = menu;
                    } else {
                        // Add this after the last submenu
                        last.insert(menu, 0);
                    }
                    // Move all the following items into this current submenu range
                    last = menu;
                    // Each new level starts its height at one more border than the last.
                    totalHeight = ++borders * borderSize;
                }
                if (item instanceof JPopupMenu.Separator) {
                    // Separators count at their own height, not a full row.
                    totalHeight += item.getPreferredSize().height;
                } else {
                    totalHeight += componentHeight;
                }

                if (last != null) {
                    // Once a split has happened, every remaining item moves into the newest
                    // submenu.
                    popup.remove(i);
                    last.add(item);
                    --i;
                    --totalItems;
                }

                if (forceSubMenuSize && item instanceof JMenu) {
                    // The space already used plus three rows is passed as the height above this
                    // submenu.
                    checkSubMenuHeights((JMenu) item, screenSize.height, totalHeight + 3 * componentHeight, componentHeight);
                }
            }

            if (first != null) {
                popup.insert(first, 0);
            }

            // Move the menu near the top of the screen
            y = -parentY + 2 * componentHeight;
        }

        // Shorten the submenu lengths
        int width = 0;
        if (forceSubmenuWidth) {
            // The screen x of the invoker and the popup offset are passed as the x and prefWidth
            // arguments.
            setSubMenuText(popup, screenSize.width, parentX, x);
            width = screenSize.width - (parentX + x + pref.width);
        } else {
            // Ensue the menu doesn't cause the display to get wider
            width = screenSize.width - (parentX + x + getMaxPreferredWidth(popup)) - 20; // 20px buffer
        }
        // Shift left by however far the right edge would pass the screen.
        if (width < 0) {
            x = x + width;
        }

        // If things are messed up.. resolve
        if (x + parentX < 0) {
            // Keep the left edge from going past the left of the screen.
            x = -parentX;
        }

        // Show our wonderful menu
        popup.show(invoker, x, y);
    }

}
