package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 
 * Represents a part of a UI screen (Region).
 * 
 * 
 */
public abstract class UiCanvas extends Canvas {
	/* The height in pixels */
	protected int height;

	/* The width in pixels */
	protected int width;

	/* The X origin of the region */
	protected int originX;

	/* The Y origin of the activeRegion. */
	protected int originY;

	/* The active font. */
	protected Font font;

	/* The active background color. */
	protected int backgroundColor = -1;

	/* The active foreground color. */
	protected int foregroundColor = -1;

	/* The title of the activeRegion. */
	protected String title;

	/* The parent grid. */
	protected GridCanvas parent;

	/* The default Font */
	protected static Font defaultFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected UiCanvas(int x, int y, int w, int h, String title) {
		this(x, y, w, h, null, title);
	}

	/**
	 * A null font is replaced with the shared small monospace default.
	 */
	protected UiCanvas(final int x, final int y, final int w, final int h,
			final Font font, final String title) {

		this.originX = x;
		this.originY = y;
		this.width = w;
		this.height = h;
		this.font = font;
		this.title = title;

		if (this.font == null) {
			// Set the default font.
			this.font = this.defaultFont;
		}
	}

	// Draws the default background of a region on a graphics context.
	protected void paintBackground(Graphics g) {
		// A root fills the whole canvas; a child fills its own width and height from 0,0.
		g.setColor(this.getBackgroundColor());
		if (this.parent == null) {
			// I am alone.
			g.fillRect(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
		} else {
			// I have a parent.
			g.fillRect(0, 0, this.width, this.height);
		}
	}

	/**
	 * -1 marks an unset color. A root caches white, while a child returns its parent's color
	 * without caching it, so it follows later changes in the parent.
	 */
	public final int getBackgroundColor() {
		if (this.backgroundColor == (-1)) {
			if (this.parent == null) {
				this.backgroundColor = 0xFFFFFF;
			} else {
				/* Inherit background color */
				return parent.getBackgroundColor();
			}
		}
		return this.backgroundColor;
	}

	/**
	 * Uses Canvas's size, because getWidth and getHeight are overridden to return the region size.
	 */
	protected final int getCanvasHeight() {
		return super.getHeight();
	}

	protected final int getCanvasWidth() {
		return super.getWidth();
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getOriginX() {
		return this.originX;
	}

	public final int getOriginY() {
		return originY;
	}

	public final Font getFont() {
		if (this.font == null) {
			if (this.parent == null) {
				this.font = Font.getDefaultFont();
			} else {
				return parent.getFont();
			}
		}
		return this.font;
	}

	/**
	 * Follows the same rule as the background color: a root caches black and children inherit.
	 */
	public final int getForegroundColor() {
		if (this.foregroundColor == -1) {
			if (this.parent == null) {
				this.foregroundColor = 0x000000;
			} else {
				return this.parent.getForegroundColor();
			}
		}
		return this.foregroundColor;
	}

	public GridCanvas getParent() {
		return this.parent;
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void keyRepeated(int keyCode) {
	}

	protected void paint(Graphics g) {
		this.paintBackground(g);
		g.setColor(this.getForegroundColor());
		g.setFont(this.getFont());
		this.paintContent(g, true);
	}
	
	/**
	 * Saves the clip, font and color, paints clipped to the region's origin and size, then
	 * restores them so the next sibling starts from the caller's state.
	 */
	public final void paintChild(Graphics g,boolean isSelected) {
		/* Save the old clip. */
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		Font oldFont = g.getFont();
		int oldColor = g.getColor();

		/* Set the clip. */
		g.setClip(this.originX,this.originY, this.width, this.height);

		/* Set the font to paint with. */
		g.setFont(this.getFont());
		
		/* Set the foreground color. */
		g.setColor(this.getForegroundColor());
		
		/* Paint the real deal. */
		this.paintContent(g,isSelected);
		
		/* Restore the old clip. */
		g.setClip(clipX,clipY,clipWidth,clipHeight);

		/* Restore the old font. */
		g.setFont(oldFont);
		
		/* Restore old color. */
		g.setColor(oldColor);
	}
	
	protected abstract void paintContent(Graphics g,boolean isSelected);

	/**
	 * Requests climb to the root canvas, which repaints only the region's rectangle; repaintNow
	 * also waits in serviceRepaints until the paint is done.
	 */
	public void repaintRegion(UiCanvas region, boolean repaintNow) {
		if (this.parent != null) {
			/* Pass up repaint region to the parent canvas. */
			this.parent.repaintRegion(region, repaintNow);
		} else {
			this.repaint(region.getOriginX(), region.getOriginY(), region
					.getWidth(), region.getHeight());
			if (repaintNow)
				this.serviceRepaints();
		}
	}

	protected void setParent(GridCanvas parent) {
		this.parent = parent;
	}

	/* Sets the X axis origin of the region. */
	public void setOriginX(int originX) {
		this.originX = originX;
	}

	/* Sets the Y axis origin of the region. */
	public void setOriginY(int originY) {
		this.originY = originY;
	}
}
