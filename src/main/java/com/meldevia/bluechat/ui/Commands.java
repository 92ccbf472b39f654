/*
 * Holds the command objects shared by the chat screens and the factory methods that build those
 * screens. Each label is looked up in Strings while the class initializes, so Strings.load must
 * have run before any field here is touched. A missing key yields a null label, which Command
 * rejects with NullPointerException. Listeners compare incoming commands against these fields, so
 * a screen has to add these exact instances for its handler to recognise them.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Command;

/**
 * Shared commands and factory methods for the chat screens.
 */
public class Commands {
	/**
	 * writeCommand is typed BACK, so the device may map it to its back key rather than the menu;
	 * among commands of one type, a lower priority number is placed more prominently.
	 */
	public static Command writeCommand = 
	        new Command(Strings.getMessage("18"), Command.BACK, 10);
    public static Command openCommand = 
            new Command(Strings.getMessage("17"), Command.SCREEN, 20);
	public static Command closeCommand = 
            new Command(Strings.getMessage("28"), Command.SCREEN, 10);
	public static Command profileCommand = 
            new Command(Strings.getMessage("5"), Command.SCREEN, 102);
	public static Command saveCommand = 
		new Command(Strings.getMessage("7"), Command.OK, 104);
	public static Command enableCommand = 
        new Command(Strings.getMessage("118"), Command.SCREEN, 65);
	public static Command leaveCommand = 
        new Command(Strings.getMessage("120"), Command.SCREEN, 65);
	public static Command infoCommand = 
        new Command(Strings.getMessage("16"), Command.SCREEN, 35);
	public static Command groupChatCommand = 
        new Command(Strings.getMessage("8"), Command.SCREEN, 35);
	public static Command sendCommand = 
        new Command(Strings.getMessage("11"), Command.OK, 10);
    /**
     * cancelCommand and dismissCommand share the same label code and type but are distinct
     * objects, so handlers can tell them apart.
     */
    public static Command cancelCommand = 
            new Command(Strings.getMessage("2"), Command.CANCEL, 20);
    public static Command dismissCommand = 
        new Command(Strings.getMessage("2"), Command.CANCEL, 20);
    public static Command smileysCommand = 
            new Command(Strings.getMessage("9"), Command.SCREEN, 106);
    public static Command insertSmileyCommand = 
            new Command(Strings.getMessage("10"), Command.OK, 107);
    public static Command sendFileCommand = 
            new Command(Strings.getMessage("73"), Command.SCREEN, 108);

    public static Command newRoomCommand = 
            new Command(Strings.getMessage("13"), Command.SCREEN, 109);
    /**
     * These two labels are fixed text rather than lookups, so they do not change with the loaded
     * message table.
     */
    public static Command activateSelfCommand = 
    	new Command("Activate Yourself", Command.SCREEN, 104);
    public static Command activateUserCommand = 
    	new Command("Activate This User", Command.SCREEN, 104);
    
    public static Command peerWriteCommand = 
        new Command(Strings.getMessage("98"), Command.OK, 1);
	public static Command peerSendFileCommand = 
            new Command(Strings.getMessage("73"), Command.SCREEN, 2);
	public static Command peerInfoCommand = 
        new Command(Strings.getMessage("16"), Command.SCREEN, 3);
	public static Command searchAgainCommand = 
        new Command(Strings.getMessage("121"), Command.SCREEN, 4);
    public static Command selectCommand = 
        new Command(Strings.getMessage("135"), Command.OK, 1);

    /**
     * Shares its label code with insertSmileyCommand; only object identity distinguishes the two.
     */
    public static Command createRoomCommand = 
        new Command(Strings.getMessage("10"), Command.OK, 1);

    private static Commands instance = null;
	private Commands( ) {
	}

	/**
	 * Creates a canvas to send chat messages to a device address.
	 * @param chatController The controller for the Bluetooth chat
	 * @param screenManager The screen manager
	 * @param deviceAddress The device address to send chat messages
	 * @param deviceId The id of the device
	 * @return A canvas to send chat messages to a device address.
	 */
    public static ChatScreen createChatScreen(ChatController chatController, ScreenManager screenManager,String deviceAddress, int deviceId) {
    	if(instance == null) {
        	instance = new Commands();
    	}
        // Every call builds a new ChatCanvas for the given address and id.
        return new ChatCanvas(chatController, screenManager, deviceAddress,deviceId);
    }
    
    public static DeviceSelector createProfileScreen(ChatController chatController, ScreenManager screenManager) {
		return new DeviceListScreen(chatController, screenManager);
    }

    /**
     * The screen is returned through the empty Screen interface, so callers must cast it to use it
     * further.
     */
    public static Screen createFormScreen(ChatController chatController, ScreenManager screenManager) {
		return new RecipientScreen(chatController, screenManager);
    }


}
