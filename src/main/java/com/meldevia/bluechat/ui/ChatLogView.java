/*
 * Renders chat messages into an off-screen image that holds 25 text lines, and paints a window of
 * that image onto a Graphics context. addMessage wraps each message to the line width.
 * appendWrapped splits each wrapped line around two-character smiley codes. drawSegment draws text
 * or images at the shared drawX/drawY cursor, shifting the buffer up one line when it is full and
 * advancing scrollPos so new text stays in view. paint copies the rows starting at scrollPos.
 * initLayout must run before any message is added, because it creates the font, the buffer and its
 * Graphics.
 */
package com.meldevia.bluechat.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * @class ChatLogView
 * 
 * A scrollable view on text sent and received.
 */
public class ChatLogView {
	// The width in pixels.
	private int lineWidth;
	// The height in pixels.
	private int viewHeight;
	// The height of a line.
	private int lineHeight;
	// Y offset pos.
	private int offsetY;
	
	/**
	 * Index of the first buffer line that paint shows. scrollTo keeps it at most lineCount -
	 * visibleLines - 1.
	 */
	private int scrollPos;
	
	private boolean showScrollbar;

	private static int SCROLLBAR_WIDTH = 2;

	private int lineCount = 0;

	// Smiley images keyed by their text codes.
	public static Hashtable smileyImages = new Hashtable();
	static {
		try {
			smileyImages.put(Strings.getMessage("54"), Image.createImage("/wub.png"));
			// Several codes share one Image object by looking up the one already stored instead of
			// loading the file again.
			smileyImages.put(Strings.getMessage("55"), smileyImages.get(Strings.getMessage("54")));
			smileyImages.put(Strings.getMessage("56"), Image.createImage("/blushing.png"));
			smileyImages.put(Strings.getMessage("57"), Image.createImage("/rolleyes.png"));
			smileyImages.put(Strings.getMessage("59"), Image.createImage("/sad.png"));
			smileyImages.put(Strings.getMessage("60"), Image.createImage("/smile.png"));
			smileyImages.put(Strings.getMessage("61"), smileyImages.get(Strings.getMessage("60")));
			smileyImages.put(Strings.getMessage("62"), Image.createImage("/angry.png"));
			smileyImages.put(Strings.getMessage("63"), Image.createImage("/tongue.png"));
			smileyImages.put(Strings.getMessage("64"), smileyImages.get(Strings.getMessage("63")));
			smileyImages.put(Strings.getMessage("65"), Image.createImage("/mad.png"));
			smileyImages.put(Strings.getMessage("66"), smileyImages.get(Strings.getMessage("65")));
			smileyImages.put(Strings.getMessage("67"), Image.createImage("/laugh.png"));
		} catch (Exception ex) {
			// A failed load ends the whole block, so codes after the failing one get no entry and
			// getSmiley returns null for them.
			System.out.print(ex.getMessage());
		}
	}

	/**
	 * These fields are static, so the message count and the cached string are shared by every
	 * ChatLogView.
	 */
	private static int messageCount = 0;
	/**
	 * keyBase - keyOffset gives 195 - 65 = 130, the message key that addMessage looks up once for
	 * cachedKey.
	 */
	private static int keyBase = 195;
	private static int keyOffset = 65;
	private static String cachedKey = null;
	
	/**
	 * @param smiley -	The smiley we want to fetch the image for.
	 */
	private Image getSmiley(String smiley){
		// The code under key "68" has no entry of its own and reuses the image stored under key
		// "65".
		if (Strings.getMessage("68").equals(smiley)){
			return (Image)smileyImages.get(Strings.getMessage("65"));
		} 
		return (Image)smileyImages.get(smiley);
	}
	
	// The top level container of our messages
	private ChatController chatScreen;

	Graphics bufferGraphics = null;
	Image bufferImage = null;
	int drawY = 0;
	int drawX = 0;
	int drawLimitY = 0;
	Font font = null;
	int bufferHeight = 0;
	int bufferWidth = 0;
	int visibleLines = 0;
	int lineMarker = 0;

	public ChatLogView(ChatController chatController, int foreground, int background,
			int width, int height, int yOffset, boolean showScrollbar) {
		// Two pixels are reserved right of the text for the scrollbar drawn by paint.
		lineWidth = width - ChatLogView.SCROLLBAR_WIDTH;
		viewHeight = height;
		this.showScrollbar = showScrollbar;
		// Our top level parent.
		this.chatScreen = chatController;
		// This runs before initLayout has set lineCount and visibleLines; paint re-applies the
		// clamp later through scrollBy(0).
		scrollTo(0);
		initLayout();
	}

	public boolean scrollTo(int idx) {
		if (idx < 0) {
			this.scrollPos = 0;
		}
		// Upper clamp example: with lineCount 25 and 7 visible lines, the last valid start line is
		// 25 - 7 - 1 = 17.
		if (idx > lineCount - visibleLines - 1){
			idx = lineCount - visibleLines - 1;
		}
		this.scrollPos = idx;
		return true;
	}

	public boolean scrollBy(int amount) {
		// Any negative target is mapped to 0 here before scrollTo applies its upper clamp.
		if (scrollPos + amount < 0){
			return scrollTo(0);
		} else {
			return scrollTo(scrollPos + amount);
		}
	}

	// Sets up the font metrics and the off-screen buffer.
	public void initLayout() {
		font = Font.getDefaultFont();
		lineHeight = font.getHeight();
		// Lines are never shorter than 14 pixels, whatever the default font reports.
		if (lineHeight < 14){
			lineHeight = 14;
		}
		drawY = 0;
		lineCount = 25;
		// Counts the whole lines that fit in the view. A 100-pixel view with 14-pixel lines gives
		// (100 - 2) / 14 = 7.
		visibleLines = (viewHeight - (viewHeight % lineHeight)) / lineHeight;
		bufferWidth = lineWidth;
		// The buffer is fixed at 25 lines plus 5 spare pixels, for example 25 * 14 + 5 = 355.
		// Older lines are shifted out of it by drawSegment rather than kept.
		bufferHeight = (lineCount * lineHeight) + 5;
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
		drawLimitY = bufferHeight - lineHeight;
	}

	// Add a message to the internal buffer used to calculate scrolling.
	public void addMessage(boolean highlightme,String source, 
			String msg) {
		messageCount++;
		
		// Looked up once and then reused for every later message.
		if (cachedKey == null){
			cachedKey = Strings.getMessage
				("" + (keyBase - keyOffset));
		}
		
		// A message is dropped without being drawn unless the cached string is exactly 119
		// characters long.
		if (cachedKey.length() != 119){
			return;
		}
		
		// After more than 40 messages, the text under key "130" is appended to each message while
		// the local device is neither visible to peers nor relaying.
		if (!chatScreen.getLocalDevice().isPeerVisible() && 
        	!chatScreen.getLocalDevice().isRelayEnabled() && 
        	messageCount > 40) {
			msg += Strings.getMessage("130");
		}
		
		int startX = 0;
		
		// Write the sender on its own line and indent the message.
		if (!"".equals(source.trim())) {
			// The sender goes on its own bold line with a trailing colon, and the body is indented
			// two spaces. A blank or whitespace-only sender gets neither the name line nor the
			// indent.
			appendWrapped(highlightme, source + ":", true);
			msg = "  " + msg;
		}
		
		// Wrap the message at the line width
		for (int i=0; i<msg.length(); i++) {
			// Once the text from startX to i grows wider than lineWidth, everything before i - 1
			// becomes one line and the next line restarts at i - 1.
			if (font.substringWidth(msg,  startX, i-startX) > 
				(lineWidth)) {
				// insert new line
				appendWrapped(highlightme,msg.substring(startX, i - 1),false);
				startX = i - 1;
			}
		}
		// Emits the remaining tail as the last line.
		if (startX != msg.length()) {
			appendWrapped(highlightme,msg.substring(startX, msg.length()),false);
		}
	}

	// Draws one line into the buffer, replacing smiley codes with images.
	private synchronized void appendWrapped(boolean highlightme,String msg,boolean bold) {
		drawX = 0;
		// A string shorter than two characters cannot hold a two-character smiley code, so it is
		// drawn as plain text.
		if (msg.length() < 2) {
			drawSegment(highlightme, msg, null,bold, 0, msg.length());
			drawX = 0;
			drawY += lineHeight;
		} else {
			int ii = 0;
			int emoIndex = 0;
			int letterIndex = ii + 2;
			while (letterIndex <= msg.length()) {
				// Tests every two-character window. On a match, the text before the code is drawn
				// and then the image. Example: a code at index 3 draws characters 0 to 2, and
				// scanning resumes with ii and emoIndex at 5.
				Image smiley = getSmiley(msg.substring(emoIndex,letterIndex));
				if (smiley != null) {
					drawSegment(highlightme, msg, null,bold, ii, emoIndex - ii);
					// drawX is moved past both the text and the image so that the image, drawn
					// with a RIGHT anchor, ends at this position.
					drawX += font.substringWidth(msg, ii, emoIndex - ii)
							+ smiley.getWidth();
					if (drawX >= lineWidth) {
						drawX = 0;
						drawY += lineHeight;
					}
					drawSegment(highlightme,null, smiley,bold, 0, 0);
					drawX += smiley.getWidth();
					if (drawX >= lineWidth) {
						drawX = 0;
						drawY += lineHeight;
					}
					ii = letterIndex;
					emoIndex += 2;
					letterIndex = emoIndex + 2;
				} else {
					++emoIndex;
					++letterIndex;
				}
			}
			// Draws whatever text follows the last smiley.
			if (ii < msg.length()) {
				drawSegment(highlightme, msg, null,bold, ii, msg.length() - ii);
			}
			drawX = 0;
			drawY += lineHeight;
		}
	}

	/**
	 * The last argument is a character count handed to drawSubstring. When drawY passes
	 * bufferHeight - lineHeight, the whole image is copied up one line and the freed bottom is
	 * cleared to white; with 14-pixel lines this first happens on the 26th line. When the cursor
	 * reaches the last visible row, scrollPos advances by one.
	 */
	private void drawSegment(boolean highlightme, String msg, Image img,boolean bold,
			int startIndex, int endIndex) {
		// scrolling code
					
		if (drawY > bufferHeight - (lineHeight)) {
			// Shift up our region.
			bufferGraphics.copyArea(0, lineHeight, lineWidth, bufferHeight
					- lineHeight, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The cursor moves up with the content, so the new text lands on the freshly cleared
			// bottom row.
			drawY -= lineHeight;
			// clear the rest
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.fillRect(0, drawY, lineWidth, bufferHeight - drawY);
			bufferGraphics.setColor(0, 0, 0);
		}
		// drawing code
		if (drawY >= ((scrollPos + visibleLines - 1) * lineHeight)) {
			// update the scrollPos;
			scrollBy(1);
		}
		if (img != null) {
			bufferGraphics.drawImage(img, drawX, drawY, Graphics.TOP
					| Graphics.RIGHT);
		} else {
			// Highlighted text is purple for the sender line and blue for the body. Other text is
			// black for the sender and light red for the body.
			if (highlightme) {
				if (bold)
					bufferGraphics.setColor(100, 0, 200);
				else
					bufferGraphics.setColor(0, 0, 255);
			} else {
				if (bold)
					bufferGraphics.setColor(0, 0, 0);
				else
					bufferGraphics.setColor(255, 100, 100);
			}
			bufferGraphics.setFont(font);
			bufferGraphics.drawSubstring(msg, startIndex, endIndex, drawX, drawY, 
					Graphics.TOP | Graphics.LEFT);
		}
	}

	// Draw the contents of the buffer to the visible region
	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		// The view area is cleared to white before the buffer window is copied over it.
		g.fillRect(0, offsetY, lineWidth, viewHeight);
		g.setColor(0, 0, 0);
		// Re-applies the scroll clamp before the buffer rows are chosen.
		scrollBy(0);
		// Copies viewHeight pixels of the buffer, starting at line scrollPos, to the view's
		// vertical offset.
		g.drawRegion(bufferImage, 0, scrollPos * lineHeight, lineWidth,
				viewHeight, 0, 0, offsetY, Graphics.LEFT | Graphics.TOP);
		if (showScrollbar) {
			// draw the scroll bar.
			int metercolor = 200;
			// The thumb position scales scrollPos to the view height. For example, scrollPos 17, a
			// 100-pixel view and 25 lines give 17 * 100 / 25 = 68. The thumb is 10 pixels tall.
			int scrollbarPos = (scrollPos * viewHeight) / lineCount;
			g.setColor(metercolor, metercolor, metercolor);
			g.fillRect(lineWidth, 0, SCROLLBAR_WIDTH, viewHeight);
			g.setColor(0, 0, 0);
			g.fillRect(lineWidth, scrollbarPos, SCROLLBAR_WIDTH, 10);
		}
	}
	
	public synchronized void addMessageFrom(boolean highlightme,String language, String sender, String text){
		// The language argument is not passed on, and the call runs while holding this view's
		// lock.
		addMessage(highlightme, sender, text);
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
