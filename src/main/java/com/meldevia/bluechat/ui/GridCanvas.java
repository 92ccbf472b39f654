package com.meldevia.bluechat.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Represents a grid of tiles fit into width * height
 * 
 */
public class GridCanvas extends UiCanvas {
	
	/* The children */
	protected Vector items;

	/* Overlays result from user actions */
	private Vector overlays;

	/* The selected item */
	protected UiCanvas current;

	/* Dimensions of the tiles in cells */
	private int itemWidth;
	private int itemHeight;

	/* The geometry of the grid */
	private int columns;
	private int rows;

	/* Number of cells to be displayed per page */
	private int cellsPerPage;

	/* The offset of the current page */
	private int scrollOffset;

	/* Items positioning */
	private int gapX;
	private int gapY;

	/* Display mode */
	private int mode;
	// default means the grid is not yet filled.
	public static int MODE_DEFAULT = 0;
	// full scrolling
	public static int MODE_FULL = 1;
	// full manual scroll back
	public static int MODE_SCROLLING = 2;

	/* Spacing between items */
	private static int CELL_GAP = 2;
	private int selectedIndex;

	/**
	 * Starts empty with all geometry at zero until addItem fills it in; the size is taken from the
	 * whole canvas.
	 */
	public GridCanvas() {
		super(0, 0, 0, 0, null);

		this.mode = MODE_DEFAULT;
		this.selectedIndex = 0;

		/* Initialize the items vector */
		this.items = new Vector();
		this.overlays = new Vector();
		this.current = null;

		this.itemWidth = 0;
		this.itemHeight = 0;

		this.columns = 0;
		this.rows = 0;
		this.cellsPerPage = 0;
		this.scrollOffset = 0;
		this.gapX = 0;
		this.gapY = 0;
		/* The grid always covers the whole canvas. */
		super.width = getCanvasWidth();
		super.height = getCanvasHeight();
	}

	/**
	 * Returns the first overlay, or the current item when there are no
	 * overlays.
	 * 
	 * @return the ListItem representing this canvas.
	 */
	public ListItem getActiveItem() {
		// Returns null when there are no items; otherwise the first overlay takes precedence over
		// the selected item.
		if (this.items.size() == 0)
			return null;
		if (this.overlays.size() == 0)
			return (ListItem) this.updateCurrent();
		return (ListItem) this.overlays.elementAt(0);
	}

	/**
	 * A grid has more than one UiCanvas
	 * 
	 * @return true if there is more than one UiCanvas
	 */
	public boolean isReady() {
		// True only with at least two items.
		return this.items.size() > 1;
	}

	public void addItem(UiCanvas item) {

		// Duplicates are not added again, but the geometry is recomputed from the passed item
		// every time, so all tiles are taken to share its size.
		if (!this.items.contains(item)) {
			this.items.addElement(item);
			item.setParent(this);
			this.repaintRegion(item, false);
		}
		/* Initialize the geometry variables */
		this.itemWidth = item.getWidth();
		this.itemHeight = item.getHeight();

		// Rows must be known before cellsPerPage and gapY, and columns before gapX.
		this.rows = this.calcRows();
		this.columns = this.calcColumns();

		this.cellsPerPage = this.rows * this.columns;

		this.gapY = this.calcGapY();
		this.gapX = this.calcGapX();

	}

	public void addOverlay(ListItem item) {
		if (!this.overlays.contains(item)) {
			this.overlays.addElement(item);
		}
	}

	public void removeOverlay(ListItem item) {
		if (this.overlays.contains(item)) {
			this.overlays.removeElement(item);
		}
	}

	public void clearOverlays() {
		this.overlays.removeAllElements();
	}

	public Vector getOverlays() {
		return this.overlays;
	}

	/* Updates the current item from the selected index. */
	protected UiCanvas updateCurrent() {
		if (this.items.size() > 0)
			this.current = (UiCanvas) this.items.elementAt(this.selectedIndex);
		else
			this.current = null;
		return this.current;
	}

	/* Called when a new item is added */
	private int calcColumns() {
		int rest = this.getWidth() % (this.itemWidth + CELL_GAP);
		return (this.getWidth() - rest) / this.itemWidth;
	}

	private int calcRows() {
		int rest = this.getHeight() % (this.itemHeight + CELL_GAP);
		return (this.getHeight() - rest) / this.itemHeight;
	}

	/**
	 * Spreads the leftover width over columns + 1 gaps; e.g. width 176, 40 px tiles and 3 columns
	 * give (176 - 126) / 4 = 12.
	 */
	private int calcGapX() {
		return (this.getWidth() - (this.itemWidth + CELL_GAP) * this.columns)
				/ (this.columns + 1);
	}

	private int calcGapY() {
		return (this.getHeight() - (this.itemHeight + CELL_GAP) * this.rows)
				/ (this.rows + 1);
	}

	/* Arrows navigation */
	public void keyPressed(int keyCode) {
		// Any key press in full mode switches to scrolling mode, so the next paint draws the
		// background again.
		if (this.mode == GridCanvas.MODE_FULL) {
			this.setMode(GridCanvas.MODE_SCROLLING);
		}
		int action = this.getGameAction(keyCode);
		switch (action) {
		case Canvas.UP:
			this.moveSelection(0, -1);
			break;
		case Canvas.DOWN:
			this.moveSelection(0, 1);
			break;
		case Canvas.LEFT:
			this.moveSelection(-1, 0);
			break;
		case Canvas.RIGHT:
			this.moveSelection(1, 0);
			break;
		}
		this.repaint();
		// The selection moves before the key is forwarded, so the newly selected item receives it.
		// The grid never forwards a key to itself.
		UiCanvas current = this.updateCurrent();
		if (current != null && current != this)
			current.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		UiCanvas current = this.updateCurrent();
		if (current != null && current != this)
			current.keyReleased(keyCode);
	}

	public void keyRepeated(int keyCode) {
		UiCanvas current = this.updateCurrent();
		if (current != null && current != this)
			current.keyRepeated(keyCode);
	}

	/**
	 * dx moves one cell and dy one row of columns cells. The index is clamped to the item range;
	 * with no items it ends at -1, which updateCurrent does not read. The page scrolls by one row
	 * when the selection leaves it.
	 */
	protected void moveSelection(int dx, int dy) {
		// Adjust the index in the list
		this.selectedIndex += (dx + (dy * this.columns));

		// Limit our index
		if (this.selectedIndex < 0) {
			this.selectedIndex = 0;
		}
		if (this.selectedIndex > (this.items.size() - 1)) {
			this.selectedIndex = this.items.size() - 1;
		}

		// Keep it on page
		if ((this.selectedIndex < this.scrollOffset)) {
			this.scrollOffset -= this.columns;
		}
		if (this.selectedIndex > (this.scrollOffset + this.cellsPerPage - 1)) {
			this.scrollOffset += this.columns;
		}
	}

	public void clearItems() {
		this.items.removeAllElements();
	}

	/**
	 * Items are placed and drawn row by row from scrollOffset, and drawing stops at the first
	 * index past the end. Every mode except default becomes full after a paint.
	 */
	protected void paint(Graphics g) {

		/* Make sure we have a current */
		if (this.current == null)
			this.updateCurrent();

		/* paint the background if we have free space */
		if (this.mode != GridCanvas.MODE_FULL)
			this.paintBackground(g);

		g.setColor(this.getForegroundColor());

		/* Draw the viewable items */
		for (int row = 0; row < this.rows; row++) {
			for (int col = 0; col < this.columns; col++) {
				// e.g. offset 6 with 3 columns, at row 1 and column 2, gives 6 + 3 + 2 = 11.
				int index = this.scrollOffset + row * this.columns + col;

				/* Make sure we are still within the bounds of our vector */
				if (index >= this.items.size()) {
					/* Stop here, reached the end of items */
					if (this.mode != GridCanvas.MODE_DEFAULT)
						this.mode = GridCanvas.MODE_FULL;
					return;
				}

				/* Get the item we are sitting on */
				UiCanvas item = (UiCanvas) this.items.elementAt(index);

				/* Set the proper origins for the item */
				item.setOriginX(this.gapX * (col + 1) + col * this.itemWidth);
				item.setOriginY(this.gapY * (row + 1) + row * this.itemHeight);

				/* And finally, paint the item on the Graphics context */
				item.paintChild(g, this.current == item);
			}
		}
		if (this.mode != GridCanvas.MODE_DEFAULT)
			this.mode = GridCanvas.MODE_FULL;
	}

	protected void paintContent(Graphics g, boolean isSelected) {
	}

	protected void showNotify() {
		super.showNotify();
		this.repaint();
	}

	public Vector getItems() {
		return this.items;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int m) {
		this.mode = m;
	}

}
