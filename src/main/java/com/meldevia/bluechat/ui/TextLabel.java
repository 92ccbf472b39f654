package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single line of text drawn on a white background.
 */
public class TextLabel extends UiCanvas {
    private String text;

    /**
     * Create a new label with the specified attributes.
     *
     * @param text The data to display.
     * @param originX The X origin.
     * @param originY The Y origin.
     * @param width The width.
     * @param height The height.
     * @param font The font.
     */
    public TextLabel(String text, int originX, int originY, int width,
            int height, Font font) {
        super(originX, originY, width, height, font, null);

        // drawString throws NullPointerException on null text, so null is stored as "".
        if (text == null) {
            text = "";
        }

        this.text = text;
    }
    
    int offset = 0;

    /**
     * From {@link com.meldevia.bluechat.ui.UiCanvas}.
     */
    protected void paintContent(Graphics g, boolean highLight) {
    	// Filling the whole rectangle first erases the previous text. highLight doesn't change the
    	// look.
    	g.setColor(255, 255, 255);    // Set color to white
        g.fillRect(originX, originY, width, height);
        g.setColor(207, 89, 131);
        g.setFont(getFont());

        g.drawString(text, originX,originY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * From {@link com.meldevia.bluechat.ui.UiCanvas}.
     */
    public void keyPressed(int keyCode) {

    }
    
    /**
     * From {@link com.meldevia.bluechat.ui.UiCanvas}.
     */
    public void keyReleased(int keyCode) {
    
    }
}
