package com.meldevia.bluechat.ui;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;

/**
 * Grid of room names to pick or create a chat room from. A timer refreshes the unread markers
 * while this is the controller's list screen.
 */
public class RecipientScreen extends GridCanvas implements Screen, ItemSelectListener, CommandListener {

    private ScreenManager session;
    private ChatController controller;
    private Timer refreshTimer;
    private TextBox nameBox;


    public RecipientScreen(ChatController controller, ScreenManager session) {
        init(controller, session);
    }

    private void init(ChatController controller, ScreenManager session) {

        this.session = session;
        this.controller = controller;


        this.clearItems();

        Enumeration messages = DeviceDiscoverer.getInstance().getMessageCache().elements();
        ChatMessage msg;
        Vector nicknames = new Vector();

        // The public room goes first and is not uppercased. All later names come through
        // mergeNames.
        nicknames.addElement(session.getPublicRoom().getName());
        while (messages.hasMoreElements()) {
            msg = (ChatMessage) messages.nextElement();

            mergeNames(nicknames, msg.getSettings().getOpenRooms());
        }

        mergeNames(nicknames, session.getController().getLocalDevice().getOpenRooms());
        mergeNames(nicknames, session.getController().getLocalDevice().getSavedRooms());

        ListItem item;

        for (int i = 0; i < nicknames.size(); i++) {
            // Type 17 marks a room entry. The room name is also stored as the item's data, which
            // updateBlinking reads.
            item = new ListItem((String) nicknames.elementAt(i), "", 0, 0, 0, 0, "/r.jpg", 17, nicknames.elementAt(i));
            item.setListener(this);
            addItem(item);
        }

        updateCurrent().repaint();


        addCommand(Commands.selectCommand);
        addCommand(Commands.newRoomCommand);
        addCommand(Commands.closeCommand);

        session.showScreen(this);

        setCommandListener(this);

        setMode(GridCanvas.MODE_SCROLLING);

        repaint();

        refreshTimer = new Timer();
        // First refresh after 500 ms, then every 500 ms until updateBlinking cancels the timer.
        refreshTimer.schedule(
                new TimerTask() {

                    public void run() {
                        refreshItemsOf(RecipientScreen.this);
                    }
                }, 500, 500);

    }

    /**
     * Handles commands from this screen and from the name entry box.
     */
    public void commandAction(Command c, Displayable d) {

        if (c.equals(Commands.newRoomCommand)) {
            nameBox = new TextBox(Strings.getMessage("25"), "", 1000, TextField.ANY);
            nameBox.addCommand(Commands.createRoomCommand);
            nameBox.addCommand(Commands.closeCommand);
            nameBox.setCommandListener(this);
            session.getMidlet().getDisplay().setCurrent(nameBox);

        } else if (c.equals(Commands.createRoomCommand)) {
            if (nameBox.getString().length() == 0) {
                controller.showAlert(Strings.getMessage("26"), false);
            } else {
                // Names are uppercased to match the entries built by mergeNames. The room is saved
                // and announced only if it is neither open nor saved, but its chat screen is
                // opened either way.
                if (!controller.getLocalDevice().getOpenRooms().contains(nameBox.getString().toUpperCase()) &&
                    !controller.getLocalDevice().getSavedRooms().contains(nameBox.getString().toUpperCase())) {
                    controller.getLocalDevice().addSavedRoom(nameBox.getString().toUpperCase());
                    RecordStoreHelper.saveRrRecord(controller, nameBox.getString().toUpperCase());
                    controller.announcePresence();
                }

                session.addRoom(Commands.createChatScreen(controller, session, nameBox.getString().toUpperCase(), 1));
                session.findOrOpenRoom(nameBox.getString().toUpperCase(), new Vector(), "").showMenu();
                session.getController().getLocalDevice().addOpenRoom(nameBox.getString().toUpperCase());
            }
        } else if (c.equals(Commands.closeCommand)) {
            controller.showMenu();
        } else if (c.equals(Commands.selectCommand)) {
            this.onItemSelected(getActiveItem());
        }
    }

    /**
     * Appends each name in b to a in upper case, skipping names already present, so order of first
     * appearance is kept.
     */
    private void mergeNames(Vector a, Vector b) {

        for (int i = 0; i < b.size(); i++) {
            String name = ((String) b.elementAt(i)).toUpperCase();

            if (!a.contains(name)) {
                a.addElement(name);
            }
        }
    }

    public void onItemSelected(ListItem item) {
        // depending on type, open new chat screen
        String room;

        if (item.getType() == 17) {
            room = item.getLabel();

            // A chat screen is created only if no room of that name is registered yet.
            if (session.getRoomsByName().get(room) == null) {
                session.addRoom(Commands.createChatScreen(controller, session, room, 1));
                controller.getLocalDevice().addOpenRoom(room);
            }

            session.findOrOpenRoom(room, new Vector(), "").showMenu();

        }
    }

    private void updateBlinking() {
        // The timer stops itself once another screen has become the list screen.
        if (controller.getListScreen() != this) {
            refreshTimer.cancel();
            return;
        }


        ListItem item;
        ChatScreen s;

        for (int i = 0; i < getItems().size(); i++) {
            item = (ListItem) getItems().elementAt(i);
            String room = (String) item.getData();

            s = session.findOrOpenRoom(room, null, null);

            if (s != null) {
                // An item blinks while its room's chat screen is in mode 2. Rooms the lookup does
                // not return keep their current state.
                item.setBlinking(s.getMode() == 2);
            }
        }

        repaint();


    }

    static void refreshItemsOf(RecipientScreen listScreen) {

        listScreen.updateBlinking();
    }
}
