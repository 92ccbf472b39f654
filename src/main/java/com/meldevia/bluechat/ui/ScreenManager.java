package com.meldevia.bluechat.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Holds open screens for multiple chat rooms.
 * 
 * Cycles through rooms available when using a GUI with
 * limited visibility - low resolution or mobile app.
 */
public class ScreenManager {

    public ChatController getController() {
        return controller;
    }
    private BlueChat midlet;
    private ChatController controller;

    /**
     * A map of ChatScreens with string keys. Used to get screens by
     * name only.
     */
    private Hashtable roomsByName;
    private Hashtable roomsCache;
    private Vector roomList;
    /**
     * The current display.
     */
    private Display display;
    /**
     * Tracks the current index of the ChatScreen being currently displayed.
     */
    private int currentIndex;
    public boolean active;
    /**
     * When true, the shown room is not changed.
     */
    public boolean locked;
    private ChatScreen publicRoom;

    /**
     * Creates a new ScreenManager with a room for each saved room
     * and the public room.
     */
    public ScreenManager(BlueChat midlet, ChatController controller, Display display) {
        this.midlet = midlet;
        this.controller = controller;

        active = false;

        this.display = display;

        locked = false;
        roomsByName = new Hashtable();
        roomsCache = new Hashtable();
        roomList = new Vector();

        currentIndex = 0;

        // Saved rooms already listed as open are skipped. The others open in state 1, are recorded
        // as open and are keyed by upper-case name.
        Vector savedRooms = controller.getLocalDevice().getSavedRooms();
        for (int i = 0; i < savedRooms.size(); i++) {
            if (controller.getLocalDevice().getOpenRooms().contains(((String) savedRooms.elementAt(i)).toUpperCase())) {
                continue;
            }
            ChatScreen screenToAdd = Commands.createChatScreen(controller, this, ((String) savedRooms.elementAt(i)).toUpperCase(), 1);
            addRoom(screenToAdd);
            controller.getLocalDevice().getOpenRooms().addElement(savedRooms.elementAt(i));
            roomsByName.put(((String) savedRooms.elementAt(i)).toUpperCase(), screenToAdd);
        }
        // Added last, so the public room comes after every saved room.
        publicRoom = Commands.createChatScreen(controller, this, "PUBLIC", 1);
        addRoom(publicRoom);


    }

    public BlueChat getMidlet() {
        return midlet;
    }

    public ChatScreen getPublicRoom() {
        return publicRoom;
    }
    
    /**
     * Opens a chat room and records its name in the profile.
     * @param roomName the name of the room to open.
     * @return the associated ChatScreen.
     */
    public ChatScreen openRoom(String roomName) {
        ChatScreen room = Commands.createChatScreen(controller, this, roomName, 2);
        roomsByName.put(roomName.toUpperCase(), room);
        addRoom(room);
        controller.getLocalDevice().addOpenRoom(roomName);
        room.showMenu();
        return room;
    }

    public ChatScreen findOrOpenRoom(String storedValue, Vector addresses, String senderAddress) {
        // Names are trimmed and looked up in upper case. An unknown room comes back null unless it
        // is saved, which opens it in state 1, or open, which opens it in state 2.
        storedValue = storedValue.trim();
        ChatScreen existing = (ChatScreen) roomsByName.get(storedValue.toUpperCase());
        if (existing == null) {
            if (controller.getLocalDevice().getSavedRooms().contains(storedValue)) {
                existing = Commands.createChatScreen(controller, this, storedValue, 1);
                roomsByName.put(storedValue.toUpperCase(), existing);
                addRoom(existing);
            } else if (controller.getLocalDevice().getOpenRooms().contains(storedValue)) {
                existing = Commands.createChatScreen(controller, this, storedValue, 2);
                roomsByName.put(storedValue.toUpperCase(), existing);
                addRoom(existing);
            }
        }
        return existing;
    }

    /**
     * Adds a ChatScreen to this manager's list.
     * @param cs the ChatScreen to add.
     */
    public void addRoom(ChatScreen cs) {
        roomList.addElement(cs);
        // Also keyed by the name as given, next to the upper-case key callers add.
        roomsByName.put(cs.getName(), cs);
        // Index -1 wraps to the last room, so a newly added room is shown unless locked. The first
        // room added is index 0 already, so nothing switches.
        showIndex(-1);
    }

    /**
     * Shows the room with the corresponding index; indexes out of range wrap around.
     * @param newIndex the index of the room to display.
     */
    public void showIndex(int newIndex) {
        if (locked) {
            return;
        }

        // Wrap-around: with 3 rooms, 3 becomes 0 and -1 becomes 2.
        if (newIndex >= roomList.size()) {
            newIndex = 0;
        }
        if (newIndex < 0) {
            newIndex = roomList.size() - 1;
        }

        // Only on a change is the room being left reset to mode 0 and the new one shown.
        if (newIndex != currentIndex) {
            ((ChatScreen) roomList.elementAt(currentIndex)).setMode(0);

            showScreen((Displayable) roomList.elementAt(newIndex));
            currentIndex = newIndex;
        }
        System.gc();
    }

    /**
     * Removes a ChatScreen from this manager's list.
     * @param cs the ChatScreen to remove.
     */
    public void removeRoom(ChatScreen cs) {
        // Rooms in state 1 are also dropped from the saved rooms.
        if (cs.getState() == 1) {
            controller.getLocalDevice().getSavedRooms().removeElement(cs.getName());
        }

        roomsByName.remove(cs.getName().toUpperCase());

        // Removing the current room, or one before it, moves the index back one so it stays in
        // range. Index 0 keeps its place and the room now there is refreshed.
        if (roomList.indexOf(cs) <= currentIndex && currentIndex > 0) {
            currentIndex--;
            roomList.removeElement(cs);
            showScreen((Displayable) roomList.elementAt(currentIndex));
        } else {
            roomList.removeElement(cs);
            refreshCurrent();
        }
    }

    public void showScreen(Displayable newScreen) {
        display.setCurrent(newScreen);
    }
    
    public Hashtable getRoomsByName() {
        return roomsByName;
    }

    /**
     * Refreshes the room currently shown.
     */
    public void refreshCurrent() {
        // An empty list shows nothing.
        if (roomList.size() > 0) {
            ((ChatScreen) roomList.elementAt(currentIndex)).showMain();
        }
    }

    /**
     * Shows the next room.
     */
    public void showNext() {
        showIndex(currentIndex + 1);
    }

    /**
     * Shows the previous room.
     */
    public void showPrevious() {
        showIndex(currentIndex - 1);
    }

    /**
     * Returns the mode of each room; the current room is marked with 4.
     * 
     * @return the modes of the available rooms.
     */
    public int[] getModes() {
        int[] modes = new int[roomList.size()];
        for (int i = 0; i < roomList.size(); i++) {
            if (i == currentIndex) {
                // The current room always reports 4, whatever its own mode.
                modes[i] = 4;
            } else {
                modes[i] = ((ChatScreen) roomList.elementAt(i)).getMode();
            }
        }
        return modes;
    }

    public char[] getSymbols() {
        char[] symbols = new char[roomList.size()];
        for (int i = 0; i < roomList.size(); i++) {
            // A null name shows as a space.
            symbols[i] = ((ChatScreen) roomList.elementAt(i)).getName() == null ? ' ' : ((ChatScreen) roomList.elementAt(i)).getName().charAt(0);
        }
        return symbols;

    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
