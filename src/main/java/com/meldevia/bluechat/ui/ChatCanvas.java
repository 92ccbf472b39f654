/*
 * Draws one chat room as a full-screen canvas: a coloured header with the room title, input-mode
 * symbols and an optional lock glyph, above a ChatLogView that holds and paints the messages. Key
 * presses scroll that view, switch rooms through the ScreenManager, open the compose box, or
 * toggle the key lock shared through the ScreenManager. Menu commands are forwarded to
 * CommandHandler together with this screen. The mode field is set to 2 by showMessage when a
 * message arrives and back to 0 by showMenu when the room is shown.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Implements the UI of a chat group. Can operate as a chat room, or as single-user
 * chat in case the group has only one member.
 *
 */
public class ChatCanvas extends Canvas implements ChatScreen{
    
    private ChatController controller = null;
	/**
	 * Holds the room type passed to the constructor; paint uses 1 to pick the blue header and any
	 * other value for the green one.
	 */
	private int state = -1;
	/**
	 * 0 after the room is shown through showMenu, 2 after showMessage adds a message.
	 */
	private int mode = 0;
	private String peerName = null;
	private ScreenManager navigator = null;
	private TextBox inputBox = null;
	private String displayText = ""; //$NON-NLS-1$
	private String suffix = ""; //$NON-NLS-1$
	/**
	 * Time of the last 5 press, which keyPressed uses to detect the 5-then-# lock sequence; 0
	 * means no sequence is pending.
	 */
	private long lastKeyTime = 0;
	private ChatLogView messageView = null;
	private ProfileForm profile = null;
	private List list = null;
    
	/**
	 * Constructor. Sets name and room type.
	 * @param peer the name (or list of names) of the peers in the group
	 * @param mode the room type; 2 adds the select command used by group chats
	 * @param navigator the screen manager
	 */
    public ChatCanvas(ChatController controller, ScreenManager navigator, String peer, int mode){
        super();
        this.controller = controller;
        this.navigator = navigator;
		peerName = peer;
		displayText = peerName;
		suffix = ""; //$NON-NLS-1$
		this.state = mode;
		this.mode = 0;
		// The log view's height is the canvas height minus the header row and the 2-pixel
		// separator that paint draws below it.
		int headerHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
		messageView = new ChatLogView(this.controller, 0, 2, getWidth(), getHeight()-(headerHeight+2), 50, false);
		setCommandListener(this);
		addCommand(Commands.closeCommand);
		addCommand(Commands.writeCommand);
		addCommand(Commands.infoCommand);
		addCommand(Commands.sendFileCommand);
		//for group chat option		
		if (mode == 2){
			addCommand(Commands.groupChatCommand);
		}
		else{
			//for normal view option
			if (!"PUBLIC".equals(peerName)) //$NON-NLS-1$
				if (controller.getLocalDevice().getSavedRooms().contains(peerName))
					addCommand(Commands.leaveCommand);
		}
	}
	
	public String getName(){
		return peerName;
	}
	
	public int getState(){
		return state;
	}
	
	public int getMode(){
		return mode;
	}
	
	public void setMode(int newMode){
		this.mode = newMode;
	}

	
	public void showMenu(){
        navigator.showScreen(this);
		// The screen is shown first, and then mode is reset to 0 to mark the room as seen.
		setMode(0);
	}
	
	public void leave(){
	    navigator.removeRoom(this);
	}
	
	public void showMessage(boolean fromMe, String language, String sender, String text){
		setMode(2);
		navigator.getController().clearNotice("agent"); //$NON-NLS-1$
		// repaint only queues a paint request; the message is added to the view afterwards, and
		// refreshCurrent then updates whichever screen is current.
		repaint();
		this.messageView.addMessageFrom(fromMe, language, sender, text);
        navigator.refreshCurrent();
	}
	
	public void paint(Graphics g){
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		if (getState() == 1) g.setColor(60, 40, 180);
		else g.setColor(40, 180, 60);
		g.fillRect(0, 0, getWidth(), font.getHeight());
		
		//paint input mode
		g.setColor(0);
		g.fillRect(0, font.getHeight(), getWidth(), 2);
		
		// Each input-mode symbol is drawn right-aligned, 10 pixels further left per index, in a
		// colour chosen by its mode value; an unknown value keeps the previous colour.
		int[] modes = navigator.getModes();
		char[] symbols = navigator.getSymbols();
		int i = 0;
		for (i= 0; i < modes.length; i++){
			switch(modes[i]){
				case 0: g.setColor(0); break;
				case 1: g.setColor(150, 150, 150); break;
				case 2: g.setColor(150, 150, 150); break;
				case 3: g.setColor(170, 0, 0); break;
				case 4: g.setColor(0xffffff); break;
				default: break;
			}
			g.setFont(font);
			g.drawString(String.valueOf(symbols[i]), 
					getWidth()-(3+i*10), 1, 
					Graphics.RIGHT | Graphics.TOP);
		}
		
		g.setColor(0xffffff);
        g.setFont(font);
		
		// After the loop, i equals the number of mode symbols, so the title may use the width
		// minus 5 pixels, minus 5 more per symbol.
		if (font.stringWidth(displayText+suffix) < getWidth()- 5- i*5){
			g.drawString(displayText+suffix, 3, 1, 
						Graphics.LEFT | Graphics.TOP);
		}
		else{
			// Truncation keeps the suffix and the last two characters of the title, joined to a
			// shortened prefix by "..". For example, a title "ABCDEFGH" that is too wide can
			// become "ABC..GH".
			int endWidth = font.stringWidth(suffix)+font.stringWidth(".."+displayText.substring(displayText.length()-2)); //$NON-NLS-1$
			// Starts at length minus 3, so at least one character falls between the prefix and the
			// two tail characters, then steps down until the prefix width fits the space left
			// after the ending.
			int counter = displayText.length()-3;
			while(counter >= 0){
				if (font.substringWidth(displayText, 0, counter) <= getWidth()-5-i*5-endWidth) break;
				counter--;
			}
			g.drawString(displayText.substring(0, counter)+".."+//$NON-NLS-1$
					displayText.substring(displayText.length()-2)+suffix, 
					3, 1, 
					Graphics.LEFT | Graphics.TOP);
		}
        
        //paint lock symbol
		if (navigator.locked){
			// Small padlock glyph drawn in black at the left of the header from fixed line
			// segments.
			int lw = 3; 
			int lh = 5;
			g.setColor(0);
			g.drawLine(lw, lh+1, lw, lh+3);
			g.drawLine(lw+2, lh+1, lw+2, lh+3);
			g.drawLine(lw+4, lh+1, lw+4, lh+2);
			g.drawLine(lw+6, lh+1, lw+6, lh+2);
			g.drawLine(lw, lh+1, lw+3, lh+1);
			g.drawLine(lw+5, lh, lw+5, lh);
			g.drawLine(lw+5, lh+3, lw+5, lh+3);
		}
		
		// The view's top edge is set on every paint, one pixel below the 2-pixel separator.
		messageView.setOffsetY(font.getHeight()+3);
		messageView.paint(g);
	}
	
	  /**
	   * Pressing 5 and then # within 1000 ms toggles the lock and shows a one-second alert; any
	   * key other than 5 or # clears the pending sequence. A 5 press always returns early, so it
	   * never scrolls. While unlocked, letters open the compose box, 2/8 or up/down scroll one
	   * step, 4/6 or left/right switch rooms, 1/3/7/9 pass fixed targets to scrollTo, and fire or
	   * key code 137 runs the write command. The screen repaints only when the view reports that
	   * it moved.
	   */
	  protected void keyPressed (int w) {
	    //pressing 5 and then # within a second toggles the key lock
	    if (w == Canvas.KEY_NUM5){
	    	lastKeyTime = System.currentTimeMillis();
	    	return;
	    }
	    if (w == Canvas.KEY_POUND){
	    	if (System.currentTimeMillis()-lastKeyTime < 1000){
	    		Alert a = null;
	    		if (!navigator.locked){
	    			a = new Alert("", Strings.getMessage("23"), null, AlertType.INFO);//$NON-NLS-1$ //$NON-NLS-2$
		    		a.setTimeout(1000);
		    		navigator.showScreen(a);
		    		navigator.setLocked(true);
	    		}
	    		else{
	    			a = new Alert("", Strings.getMessage("24"), null, AlertType.INFO);//$NON-NLS-1$ //$NON-NLS-2$
		    		a.setTimeout(1000);
		    		navigator.showScreen(a);
		    		navigator.setLocked(false);
	    		}
	    		// Clearing the timestamp means a second # needs a fresh 5 before it toggles again.
	    		lastKeyTime = 0;
	    		this.repaint();
	    		return;
	    	}
	    }
	    else lastKeyTime = 0;
	    
	    //keys are ignored while locked
	    if (!navigator.locked){
	    	//alphanumeric
			if (w >= 97 && w <= 122 || w >= 65 && w <= 90){
				inputBox = CommandHandler.openInputBox(navigator, this);
				inputBox.insert(""+(char)w, 0); //$NON-NLS-1$
			}
	    	else if (w == 137) this.commandAction(Commands.writeCommand, null);
			else if (w == Canvas.KEY_NUM2 || getGameAction(w) == Canvas.UP){
				if (messageView.scrollBy(-1)) this.repaint();
			}
			else if (w == Canvas.KEY_NUM8 || getGameAction(w) == Canvas.DOWN){
				if (messageView.scrollBy(1)) this.repaint();
			}
			else if (w == Canvas.KEY_NUM4 || getGameAction(w) == Canvas.LEFT){
				navigator.showPrevious();
			}
			else if (w == Canvas.KEY_NUM6 || getGameAction(w) == Canvas.RIGHT){
				navigator.showNext();
			}
			else if (w == Canvas.KEY_NUM1){
				if (messageView.scrollTo(0)) this.repaint();
			}
			else if (w == Canvas.KEY_NUM3){
				if (messageView.scrollTo(-2)) this.repaint();
			}
			else if (w == Canvas.KEY_NUM7){
				if (messageView.scrollTo(-1)) this.repaint();
			}
			else if (w == Canvas.KEY_NUM9){
				if (messageView.scrollTo(-3)) this.repaint();
			}
			else if (getGameAction(w) == Canvas.FIRE) this.commandAction(Commands.writeCommand, null);
	    }
	  }
	  
	  protected void keyReleased (int w) {
	    // Star acts on release rather than on press; a star press only clears the lock-sequence
	    // timestamp in keyPressed.
	    if (!navigator.locked && w == KEY_STAR){
	    	this.commandAction(Commands.writeCommand, null);
	    }
	  }
	  
	  protected void keyRepeated (int w){
		  // A held key repeats the press handling, so holding a scroll key keeps scrolling and
		  // holding 5 keeps renewing the lock timestamp.
		  keyPressed(w);
	  }
	  
	  public void commandAction(Command comm, Displayable d){
		  // All commands go through CommandHandler with this room, including those fired by the
		  // key handlers, which pass a null displayable.
		  CommandHandler.handleCommand(comm, d, controller, navigator, this);
	  }

	public List getList() {
		return list;
	}

	public ProfileForm getProfile() {
		return profile;
	}

	public void setProfile(ProfileForm profile) {
		this.profile = profile;
	}
	public void showMain(){
        this.repaint();
    }
	
}
