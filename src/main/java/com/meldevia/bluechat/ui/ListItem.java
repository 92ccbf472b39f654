/*
 * Represents one tile of a grid or list screen: an optional icon, loaded once per path and cached,
 * a label and optional subtitle cut to fit, and a translucent overlay chosen by the item's state.
 * When the parent grid is in full mode, only a blinking marker is painted. A FIRE press marks the
 * item pressed and repaints it; the release clears that state, repaints, and then notifies the
 * listener. The overlay pixel arrays are static, so every item shares them.
 */
package com.meldevia.bluechat.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends UiCanvas {

    protected String label = "";
    protected String subtitle = "";
    protected boolean pressed;
    protected ItemSelectListener listener;
    protected String imagePath;
    protected int type;
    // Translucent overlay pixels shared by all items, sized by the first item created
    protected static int[] bgPixels = null;
    protected static int[] selectedPixels = null;
    protected static int[] pressedPixels = null;
    protected static int[] normalPixels = null;

    protected Image icon = null;
    protected Object data;
    protected int blinkFrame = 0;
    protected int blinkColors[] = { 0xff0000, 0xffffff };
    protected boolean blinking = false;
    /**
     * Keyed by image path and shared by all items, so each path is decoded once; entries are never
     * removed.
     */
    private static Hashtable imageCache = new Hashtable();

    public ListItem(String text, String subtext, int x, int y, int w, int h,
            String image, int styleType, Object data) {
        this(text, subtext, x, y, w, h, null, image, styleType, data);


        init();


    }

    public ListItem(String text, String subtext, int x, int y, int w, int h,
            javax.microedition.lcdui.Font font, String image, int styleType,
            Object data) {
        super(x, y, w, h, font, image);

        // Null texts become empty strings, so truncation never sees null, and an empty subtitle
        // selects the single-line layout.
        if (null == text) {
            text = "";
        }

        if (null == subtext) {
            subtext = "";
        }

        this.label = text;
        this.subtitle = subtext;
        this.imagePath = image;

        this.type = styleType;
        this.data = data;

        init();


    }

    private void init() {

        try {
            if (this.imagePath != null) {
                if (imageCache.get(imagePath) != null) {
                    icon = (Image) imageCache.get(imagePath);
                } else {
                    icon = Image.createImage(imagePath);
                    imageCache.put(this.imagePath, icon);
                }

                // The tile only grows to fit the icon and never shrinks.
                if (icon.getWidth() > width) {
                    width = icon.getWidth();
                }

                // The height is re-derived only when the icon is taller, leaving room for one text
                // line below it: an icon of 40, a font of 12 and a height of 30 give 40 + 12 + 1 =
                // 53.
                if (icon.getHeight() > height) {
                    height = icon.getHeight() + font.getHeight() + 1;
                }

            }
        } catch (Exception e) {

            // If createImage throws, icon stays null and the item is laid out and painted without
            // an image.
            System.out.println("e" + e.getMessage());
        }

        // The arrays are filled only once, at this item's width times height. Each value is ARGB,
        // with the alpha in the high byte, so drawRGB with processAlpha blends it over the painted
        // content.
        if (bgPixels == null) {
            bgPixels = new int[width * height];
            selectedPixels = new int[width * height];
            pressedPixels = new int[width * height];
            normalPixels = new int[width * height];

            for (int i = 0; i < bgPixels.length; i++) {
                bgPixels[i] = 0x99999999;
                selectedPixels[i] = 0x9944ff66;
                pressedPixels[i] = 0x99ff4466;
                normalPixels[i] = 0xaaffffff;
            }

        }


    }

    public String getLabel() {
        return this.label;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    protected void paintContent(Graphics g, boolean selected) {
        int sty;

        if (parent.getMode() == GridCanvas.MODE_FULL) {
            if (blinking) {
                // The modulo keeps the index inside blinkColors, so with two colours the marker
                // alternates red and white on each repaint.
                blinkFrame = blinkFrame % blinkColors.length;
                g.setColor(blinkColors[blinkFrame]);

                g.drawString("*", this.originX + 3, this.originY + 3, Graphics.TOP | Graphics.LEFT);

                blinkFrame++;
            }

            return;
        }


        if (icon != null) {
            g.drawImage(icon, originX, originY, Graphics.TOP | Graphics.LEFT);

        }

        // an item whose image failed to load has no icon
        int iconHeight = icon != null ? icon.getHeight() : 0;
        g.setColor(0, 0, 0);
        g.setFont(font);
        if ("".equals(subtitle)) {
            sty = Graphics.TOP | Graphics.LEFT;
            g.drawString(truncateText(label, font, width - 2), originX + (2), (originY + (iconHeight + 1)), sty);
        } else {
            sty = Graphics.TOP | Graphics.LEFT;
            // With a subtitle, the label moves up one font height and the subtitle takes the slot
            // just below the icon.
            g.drawString(truncateText(label, font, width - 2), originX + (2),
                    (originY + (iconHeight + 1) - font.getHeight()), sty);

            sty = Graphics.TOP | Graphics.LEFT;
            g.drawString(truncateText(subtitle, font, width - 2), originX + (2), (originY + (iconHeight + 1)), sty);
        }
        g.setColor(0x00);


        // Overlays are chosen in priority order: pressed, then selected, then membership in the
        // parent's overlays, then normal. A selected item gets only a one-pixel outline and no
        // fill.
        if (pressed) {

            g.drawRGB(pressedPixels, 0, width, originX, originY, width, height, true);
        } else if (selected) {
            g.drawRect(originX, originY, width - 1, height - 1);
        } else if (parent != null && parent.getOverlays().contains(this)) {
            g.drawRGB(selectedPixels, 0, width, originX, originY, width, height, true);
        } else {
            g.drawRGB(normalPixels, 0, width, originX, originY, width, height, true);
        }
    }

    /**
     * Scans for the first prefix length i whose width plus ".." exceeds the limit, then keeps i -
     * 1 characters: with 8-pixel characters, a 6-pixel ".." and a 50-pixel limit, i is 6, so five
     * characters (40) plus ".." give 46.
     */
    private String truncateText(String text, Font font, int width) {
        int i;
        int w;

        w = font.stringWidth(text);


        if (w > width) {

            int ew = font.stringWidth("..");

            for (i = 0; i < text.length(); i++) {
                if (font.substringWidth(text, 0, i) + ew > width) {
                    break;
                }
            }

            return text.substring(0, i - 1) + "..";
        } else {
            return text;
        }



    }

    /**
     * Pressing only changes how the item looks; the selection is reported on release.
     */
    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case FIRE:
                pressed = true;
                repaintRegion(this, true);
                break;

            default:
        }

    }

    public void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case FIRE:

                pressed = false;
                repaintRegion(this, true);

                // The listener is optional and is called after the repaint request, with this item
                // as the argument.
                if (listener != null) {
                    listener.onItemSelected(this);
                }
                break;

            default:
        }

    }

    public void setListener(ItemSelectListener o) {
        this.listener = o;
    }

    public void setBlinking(boolean c) {
        this.blinking = c;
    }
}
