/*
 * Connects the chat screens to Bluetooth messaging. The constructor loads the texts and creates
 * the commands. init() then registers with DeviceDiscoverer, loads the profile, builds the
 * ScreenManager, starts the shared BluetoothServer thread and shows the grid menu. Incoming
 * messages come in through onMessageReceived and are handled by their type. Every outgoing message
 * goes through sendMessage, then sendWithFile, then startTransfer, which starts a new PeerSender.
 * A file transfer is a handshake: offerFile sends "1" to peerMessage's device, acceptFile answers
 * with "2", and the offering side then streams the file as "F". Both sides track the exchange in
 * incomingMessage, peerMessage and pendingInvite.
 */
package com.meldevia.bluechat.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.meldevia.bluechat.bluetooth.BluetoothCallback;
import com.meldevia.bluechat.bluetooth.BluetoothServer;
import com.meldevia.bluechat.bluetooth.BtUtils;
import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;
import com.meldevia.bluechat.bluetooth.PeerSender;
import com.meldevia.bluechat.bluetooth.UserProfile;
import com.meldevia.bluechat.file.FileBrowser;
import com.meldevia.bluechat.file.FileNavigator;
import com.meldevia.bluechat.file.FileStream;

/**
 * UI controller for the Bluechat App.
 */
public class ChatController implements BluetoothCallback, CommandListener, ItemSelectListener {
    /**
     * A reference to the device profile
     */
    public UserProfile localDevice;
    /**
     * Supplies the Display used for every setCurrent, and receives resumeIfPaused and
     * notifyDestroyed.
     */
    private BlueChat midlet;
    /**
     * Commands for this screen.
     */
    private Command alertAcceptCommand, openChatCommand,
            declineCommand, rejectCommand, cancelCommand,
            helpCommand, selectCommand,
            sendTextCommand;
    /**
     * commandAction handles these three public commands: backCommand returns to the main menu, and
     * intervalCommand opens the single IntervalForm.
     */
    public Command backCommand, aboutCommand, intervalCommand;
    /**
     * Holds the open screens.
     */
    private ScreenManager screens = null;
    /**
     * Thread for the Bluetooth server.
     */
    private static BluetoothServer connectionThread = null;
    /**
     * Message of the current file transfer.
     */
    private ChatMessage incomingMessage = null,
            /**
             * Last presence beacon.
             */
            presenceMessage = null;
    /**
     * Thread for the sending.
     */
    private PeerSender activeTransfer = null;
    /**
     * Message of the selected peer.
     */
    private ChatMessage peerMessage = null;
    /**
     * Stays null when file connections are unsupported. The "2" handler calls it inside a try, so
     * any exception there ends in its catch branch.
     */
    private FileNavigator fileHandler = null;
    /**
     * Set true when any file offer ("1") arrives and false when this device makes an offer.
     * cancelCommand uses it to choose between closing the server connection and closing
     * activeTransfer's stream.
     */
    private boolean pendingInvite = false;
    /**
     * Set by acceptFile and read back through getDownloadFolder.
     */
    private String downloadFolder;
    /**
     * Non-null only between showFileProgress and onTransferDone. updateProgress ignores values
     * while it is null.
     */
    private Gauge progressGauge = null;
    /**
     * The screen that was showing before the progress form. onTransferDone restores it.
     */
    private Displayable previousScreen = null;
    private Screen listScreen = null;
    /**
     * The selector last built by showBrowser. The peer commands and sendText read the selected
     * devices from it, so showBrowser must have run before any of them.
     */
    private DeviceSelector browser = null;
    /**
     * Created on peerWriteCommand and read when sendTextCommand fires.
     */
    private TextBox messageBox;
    public static Hashtable activeScreens = new Hashtable();
    /**
     * Static counter added to the device name so each group room gets a new name. For example,
     * "Phone - 1" is followed by "Phone - 2".
     */
    public static int nameCounter = 1;
    private IdleTimer workerThread;

    public ScreenManager getDisplay() {
        return screens;
    }
    /**
     * The chat message that raised the open/reject alert. rejectCommand and openChatCommand both
     * act on it.
     */
    private ChatMessage selectedMessage = null;
    /**
     * The screen that rejectCommand returns to after answering.
     */
    private Displayable screenBeforeAlert = null;

    /**
     * Creates the controller, its commands and its worker threads.
     */
    public ChatController(BlueChat parent) {
        midlet = parent;
        // If the texts fail to load, only an alert is shown. The constructor returns before the
        // commands, screens and worker thread exist, so screens stays null.
        try {
            Strings.load();
        } catch (Exception e) {
            midlet.getDisplay().setCurrent(createAlert("Cannot load the texts: " + e.getMessage(), true));
            return;
        }
        // alertAcceptCommand and openChatCommand share a label and type but are separate objects:
        // one goes on the file-offer alert, the other on the chat-invite alert.
        alertAcceptCommand = new Command(Strings.getMessage("36"), Command.OK, 1);
        openChatCommand = new Command(Strings.getMessage("36"), Command.OK, 1);
        rejectCommand = new Command(Strings.getMessage("37"), Command.OK, 1);
        declineCommand = new Command(Strings.getMessage("37"), Command.CANCEL, 1);
        helpCommand = new Command(Strings.getMessage("127"), Command.SCREEN, 50);
        cancelCommand = new Command(Strings.getMessage("2"), Command.CANCEL, 1);
        backCommand = new Command(Strings.getMessage("28"), Command.BACK, 2);
        aboutCommand = new Command(Strings.getMessage("129"), Command.SCREEN, 40);
        selectCommand = new Command(Strings.getMessage("135"), Command.OK, 1);
        intervalCommand = new Command("Let me know", Command.SCREEN, 60);

        // Must follow command creation, because init ends in buildMenu, which adds these commands
        // to the menu.
        init();

        // The file store is opened only where file connections are supported.
        if (BtUtils.isFileConnectionSupported()) {
              fileHandler = BtUtils.openFileStore(this);
        }
        workerThread = new IdleTimer(this);
        workerThread.start();
    }

    /**
     * Loads the settings, creates the screens, starts the connection
     * receiver and shows the main menu.
     */
    public void init() {
        // Load the shared settings
        DeviceDiscoverer.getInstance().setCallback(this);
        // Runs before the ScreenManager is created, because its constructor reads the saved and
        // open rooms from controller.getLocalDevice().
        loadSettings();

        // Create the resource holder.
        if (screens == null) {
            // Created only once, so a repeated init reuses the same rooms.
            screens = new ScreenManager(midlet, this, midlet.getDisplay());
        }

        // Start the connection receiver.
        if (connectionThread == null || !connectionThread.isAlive()) {
            // The field is static, so the server thread is shared. It is replaced only when it is
            // missing or has stopped.
            connectionThread = new BluetoothServer(this);
            connectionThread.start();

        }

        // A last sync id of "-1" is treated as a first start: the device is hidden from peers,
        // relaying is turned off, a random code is assigned and the profile is saved.
        if ("-1".equals(localDevice.getLastSyncId())) {
            localDevice.visibleToPeers = false;
            localDevice.allowRelay = false;
            Utils.assignRandomCode(localDevice);
            RecordStoreHelper.savePrRecord(this, localDevice);
        }

        showMenu();
    }

    /**
     * Loads the profile from the saved settings.
     */
    public void loadSettings() {
        // Replaces the profile object. buildMenu reads it only the first time it builds the menu.
        localDevice = Utils.loadOrCreateProfile(this);
    }

    /**
     * Shows a progress gauge for file sending.
     * 
     * @param theme the title of the form.
     * @param statusTitle the label of the gauge.
     * @param maxValue the max value.
     * @param initialValue the first value to show.
     */
    public void showFileProgress(String theme, String statusTitle, int maxValue, int initialValue) {
        Form waitForm = new Form(theme);
        progressGauge = new Gauge(statusTitle, false, maxValue, initialValue);
        waitForm.append(progressGauge);
        waitForm.addCommand(cancelCommand);
        waitForm.setCommandListener(this);
        // Captured before the switch so that onTransferDone can go back to it.
        previousScreen = midlet.getDisplay().getCurrent();
        midlet.getDisplay().setCurrent(waitForm);
    }

    public void onTransferDone() {
        // Restores the earlier screen and drops the gauge, so later updateProgress calls do
        // nothing.
        midlet.getDisplay().setCurrent(previousScreen);
        progressGauge = null;
    }

    public void updateProgress(int bytesTransferred) {
        // the gauge is gone once the transfer is done or cancelled
        if (progressGauge != null) {
            progressGauge.setValue(bytesTransferred);
        }
    }

    /**
     * When isTimed is true, the timeout is Alert.FOREVER, so the alert stays until the user
     * dismisses it. When false, the device's default timeout applies.
     */
    public Alert createAlert(String msg, boolean isTimed) {
        Alert alert = new Alert("");
        alert.setString(msg);
        if (isTimed) {
            alert.setTimeout(Alert.FOREVER);
        }
        return alert;
    }

    /**
     * Shows an alert with a corresponding string.
     * 
     * @param errorMessage the string to display.
     * @param isTimed true if the alert should stay until it is dismissed.
     */
    public void showAlert(String errorMessage, boolean isTimed) {
        screens.showScreen(createAlert(errorMessage, isTimed));
    }

    public void showSendError(String theme, String title, String message, int messageLevel) {
        // The title parameter is overwritten with the text of message ID theme, formatted with
        // title and message.
        title = Strings.formatMessage2(theme, title, message);
        // At level 5, the text is followed by "ERR: ", the ID and the text again. The whole line
        // then goes to the public room.
        if (messageLevel == 5) {
            title = title + "ERR: " + theme + " " + title;
        }
        showLog(title, messageLevel);
    }

    /**
     * Shows the text for a message ID at the given level.
     * @param theme the message ID
     * @param message the argument of the text
     * @param messageLevel the level passed to <code>showLog</code>
     */
    public void logEvent(String theme, String message, int messageLevel) {
        // Same as showSendError, but with a single argument for the message ID.
        String title = Strings.formatMessage(theme, message);
        if (messageLevel == 5) {
            title = title + "ERR: " + theme + " " + title;
        }
        showLog(title, messageLevel);
    }

    public void showErrorCode(String code, int messageLevel) {
        // Uses the plain text of the code with no arguments. For example, level 2 reaches showLog
        // but shows nothing.
        String title = Strings.getMessage(code);
        if (messageLevel == 5) {
            title = title + "ERR: " + code + " " + title;
        }
        showLog(title, messageLevel);
    }

    /**
     * Level 6 shows a notice, level 7 an alert that stays until dismissed,
     * level 5 a line in the public room; other levels show nothing.
     */
    public void showLog(String messageString, int messageLevel) {
        if (messageLevel == 6) {
            showAlert(messageString, false);
        } else if (messageLevel == 7) {
            showAlert(messageString, true);
        } else if (messageLevel == 5) {
            // Needs screens to exist, because the line is written into the public room's screen.
            screens.getPublicRoom().showMessage(false, "en", Strings.getMessage("0"), messageString);
        }
    }

    public void clearNotice(String s) {
    }

    public void vibrate() {
        try {
            // Any exception is ignored, so a device without vibration does not interrupt callers
            // such as notifyDevicesFound.
            midlet.getDisplay().vibrate(1000);
        } catch (Exception e) {
        }
    }

    /**
     * Called when a message is received.
     *
     * Types: "C" chat, "P" presence, "R" presence reply, "1" file offer,
     * "2" file accepted, "5" activation.
     *
     * @param message the message received from the peer
     */
    public void onMessageReceived(ChatMessage message) {
        // Resumes the app first, so the screens changed below can be shown.
        midlet.resumeIfPaused();
        if ("C".equals(message.getType())) {
            String senderName = DeviceDiscoverer.getInstance().getDisplayNameFor(message.getSourceAddress());
            // findOrOpenRoom returns a screen only when the room is already mapped or is listed in
            // the profile's saved or open rooms. The first call registers the room, so the second
            // call gets the same screen back.
            if (screens.findOrOpenRoom(message.getRoom(), message.getRecipients(), "") != null) {
                screens.findOrOpenRoom(message.getRoom(), message.getRecipients(), senderName).showMessage(false, message.getSettings().getLanguage(), senderName, message.getText());
            } else if (message.isAddressedToMe()) {
                // An unknown room addressed to this device raises a confirmation alert instead.
                // The current screen and the message are kept for openChatCommand and
                // rejectCommand.
                screenBeforeAlert = midlet.getDisplay().getCurrent();
                selectedMessage = message;
                Alert warning = new Alert("", Strings.formatMessage2("117", message.getSenderName(), message.getText()), null, AlertType.CONFIRMATION);
                warning.setCommandListener(this);
                warning.addCommand(openChatCommand);
                warning.addCommand(rejectCommand);
                warning.setTimeout(Alert.FOREVER);
                screens.showScreen(warning);
            }
        } else if ("P".equals(message.getType())) {
            // The received beacon becomes presenceMessage before announcePresence runs, so
            // hasPendingPresence there examines this incoming message.
            presenceMessage = message;
            DeviceDiscoverer.getInstance().cacheMessage(message);
            announcePresence();
            reopenBrowser();
        } else if ("R".equals(message.getType())) {
            DeviceDiscoverer.getInstance().cacheMessage(message);
            if (hasPendingPresence()) {
                // When hasPendingPresence holds, the reply's recipient list is cleared and the
                // reply is sent again on its own thread.
                message.getRecipients().removeAllElements();
                sendMessage(message, false);
            }
            reopenBrowser();
        } else if ("1".equals(message.getType())) {
            // Set for every offer, even one meant for another device.
            pendingInvite = true;
            if (message.isAddressedToMe()) {
                // Kept so that acceptFile can reuse the offer as the "2" reply.
                incomingMessage = message;
                String senderName = DeviceDiscoverer.getInstance().getDisplayNameFor(message.getSourceAddress());
                Alert warning = new Alert("", Strings.formatMessage2("40", message.getFileName(), senderName), null, AlertType.CONFIRMATION);
                warning.setCommandListener(this);
                warning.addCommand(alertAcceptCommand);
                warning.addCommand(declineCommand);
                warning.setTimeout(Alert.FOREVER);
                midlet.getDisplay().setCurrent(warning);
            }
        } else if ("2".equals(message.getType())) {
            if (message.isAddressedToMe()) {
                try {
                    // On the offering side, incomingMessage is the offer built by offerFile and
                    // peerMessage is the chosen peer. The file is opened, the peer is added, the
                    // message is retyped "F" and sent with the stream. The sender is kept for
                    // cancelCommand.
                    FileStream fileStream = fileHandler.openForRead(incomingMessage, peerMessage);
                    incomingMessage.addRecipient(peerMessage.getSourceAddress());
                    incomingMessage.initialize();

                    incomingMessage.setType("F");
                    activeTransfer = sendWithFile(incomingMessage, true, fileStream);
                } catch (Exception e) {
                    // On any failure, a public-room chat carrying text "41" and the exception
                    // message is sent to incomingMessage's source address instead.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.addRecipient(incomingMessage.getSourceAddress());
                    chatMessage.setType("C");
                    chatMessage.setRoom("PUBLIC");
                    chatMessage.setText(Strings.getMessage("41") + " " + e.getMessage());
                    sendMessage(chatMessage, true);
                }
            }
        } else if ("5".equals(message.getType())) {
            if (message.isAddressedToMe()) {
                // An activation ("5") addressed to this device allows relaying, saves the profile
                // and tells the user.
                localDevice.setAllowRelay(true);
                RecordStoreHelper.savePrRecord(this, localDevice);
                showAlert("You can now use Bluechat. Congratulations!", false);
            }
        }
    }

    /**
     * Sends a "presence" reply to announce this device.
     */
    public void announcePresence() {
        ChatMessage message = new ChatMessage();
        // The reply is addressed to the beacon's source only when hasPendingPresence holds;
        // otherwise it has no recipients.
        if (hasPendingPresence()) {
            message.addRecipient(presenceMessage.getSourceAddress());
        }
        message.setType("R");
        message.setSettings(localDevice);
        message.setSenderName(localDevice.getName());
        // The only send in this class that passes withDelay as true.
        startTransfer(message, true, null, true);
    }

    private boolean hasPendingPresence() {
        // True only when a beacon is stored and isSentByMe reports true for it.
        return presenceMessage != null && presenceMessage.isSentByMe();
    }
    
    public void setPeerMessage(ChatMessage message) {
        peerMessage = message;
    }
    
    public void acceptFile(String folder) {
        try {
            downloadFolder = folder;
            // Reuses the stored offer: it is retyped "2", addressed back to its sender,
            // re-initialized and sent on its own thread. A failure shows a level 6 notice.
            incomingMessage.setType("2");
            incomingMessage.addRecipient(incomingMessage.getSourceAddress());
            incomingMessage.initialize();
            sendMessage(incomingMessage, true);
        } catch (Exception e2) {
            showLog(Strings.getMessage("42") + " " + e2.getMessage(), 6);
        }
    }
    
    public void offerFile(String folder, String fileName, long size) {
        // Cleared so that cancelCommand closes activeTransfer's stream rather than the server
        // connection.
        pendingInvite = false;
        incomingMessage = new ChatMessage();
        incomingMessage.setType("1");
        // Requires peerMessage to be set first, as peerSendFileCommand does through
        // setPeerMessage.
        incomingMessage.addRecipient(peerMessage.getSourceAddress());
        incomingMessage.setRoom("PUBLIC");
        incomingMessage.setFileName(fileName);
        incomingMessage.setFolder(folder);
        // The size travels as decimal text. For example, 2048 becomes "2048".
        incomingMessage.setText(String.valueOf(size));
        sendMessage(incomingMessage, false);
    }
    
    /**
     * Handles the commands of the app's screens.
     */
    public void commandAction(Command c, Displayable s) {
        if (c.equals(selectCommand)) {
            // The select, help and about checks form their own if chain. The chain below is
            // checked afterwards for the same command.
            onItemSelected(mainMenu.getActiveItem());
        } else if (c.equals(helpCommand)) {
            midlet.getDisplay().setCurrent(new AboutForm(this, AboutForm.TYPE_FULL));
        } else if (c.equals(aboutCommand)) {
            midlet.getDisplay().setCurrent(new AboutForm(this, AboutForm.TYPE_BASIC));
        }
        if (c.equals(rejectCommand)) {
            // Rejecting clears the recipients, replaces the text with message "105" formatted with
            // this device's name, re-initializes the message and sends it. The screen shown before
            // the alert then comes back.
            selectedMessage.getRecipients().removeAllElements();
            selectedMessage.setText(Strings.formatMessage("105", localDevice.getName()));
            selectedMessage.initialize();
            sendMessage(selectedMessage, true);
            midlet.getDisplay().setCurrent(screenBeforeAlert);
        } else if (c.equals(openChatCommand)) {
            // Opens a new room under the message's room name and shows the received text in it.
            screens.openRoom(selectedMessage.getRoom()).showMessage(false, selectedMessage.getSettings().getLanguage(), selectedMessage.getSenderName(), selectedMessage.getText());
        } else if (c.equals(alertAcceptCommand)) {
            // Accepting a file offer opens a folder-selection browser.
            FileBrowser browser = new FileBrowser(this, FileBrowser.modeSelect, Strings.getMessage("43"), null, "");
            screens.showScreen(browser);
        } else if (c.equals(declineCommand)) {
            // Declining a file offer needs no action.
            showMenu();
        } else if (c.equals(cancelCommand)) {
            // The earlier screen is restored first. With pendingInvite set, the receiving side
            // closes the server connection; otherwise the sender's stream is closed, which needs
            // activeTransfer to be set.
            onTransferDone();
            if (pendingInvite) {
                connectionThread.closeConnection();
            } else {
                activeTransfer.closeStream();
            }
        } else if (c.equals(Commands.searchAgainCommand)) {
            // Clearing the cache makes checkDevicesAvailable see it as empty, so a new discovery
            // starts.
            DeviceDiscoverer.getInstance().getMessageCache().clear();
            openBrowser();
        } else if (c.equals(backCommand)) {
            showMenu();
        } else if (c.equals(Commands.peerWriteCommand)) {
            // The text box holds at most 50 characters.
            messageBox =
                    new TextBox(Strings.getMessage("110"), "", 50, TextField.ANY);
            // A new send command is made for each box, so the sendTextCommand check matches only
            // the command of the most recent box.
            sendTextCommand =
                    new Command(Strings.getMessage("11"), Command.OK, 1);
            messageBox.addCommand(sendTextCommand);
            messageBox.setCommandListener(this);
            midlet.getDisplay().setCurrent(messageBox);
        } else if (c.equals(sendTextCommand)) {
            sendText(messageBox.getString());
        } else if (c.equals(Commands.peerSendFileCommand)) {
            if (browser.isReady()) {
                showAlert(Strings.getMessage("99"), false);
            }
            // Stores the selected device so that offerFile can address the offer to it.
            setPeerMessage(browser.getSelectedDevice());

            FileBrowser browser = new FileBrowser(this, FileBrowser.modeBrowse, Strings.getMessage("31"), null, "");
            screens.showScreen(browser);
        } else if (c.equals(Commands.peerInfoCommand)) {
            if (browser.isReady()) {
                showAlert(Strings.getMessage("99"), false);
            }
            showDeviceInfo(browser.getSelectedDevice());
        } else if (c.equals(Commands.activateSelfCommand)) {
            PasswordForm passwordDialog = new PasswordForm(this);
            screens.showScreen(passwordDialog);
        } else if (c.equals(Commands.activateUserCommand)) {
            if (browser.isReady()) {
                showAlert( Strings.getMessage("99"), false);
            }
            ChatMessage message = browser.getSelectedDevice();
            // Return an activation message to its sender.
            sendAcceptance(message);
        } else if (c.equals(intervalCommand)) {
            // The IntervalForm is created on first use and reused afterwards.
            if (intervalForm == null) {
                intervalForm = new IntervalForm(this);
            }
            screens.showScreen(intervalForm);
        }
    }

    public PeerSender sendMessage(ChatMessage message, boolean thread) {
        return sendWithFile(message, thread, null);
    }
    
    public PeerSender sendWithFile(ChatMessage message, boolean thread, FileStream fileStream) {
        return startTransfer(message, thread, fileStream, false);
    }
    
    public PeerSender startTransfer(ChatMessage message, boolean thread, FileStream fileStream, boolean withDelay) {
        // Each send creates and starts a new PeerSender. The thread and withDelay flags, the file
        // stream and the shared server thread are passed through as given.
        PeerSender sender = new PeerSender(DeviceDiscoverer.getInstance(), message, thread, this, connectionThread, fileStream, withDelay);
        sender.start();
        return sender;
    }
    
    public void notifyDevicesFound(boolean devicesFound) {
        midlet.resumeIfPaused();
        // When devices are found, the phone vibrates and a presence beacon goes out; when none are
        // found, the menu is shown again.
        if (devicesFound) {
            vibrate();
            sendPresence();
        } else {
            showMenu();
        }
    }
    
    public void sendPresence() {
        ChatMessage message = new ChatMessage();
        message.setSettings(localDevice);
        message.setType("P");
        // Stored before sending, so hasPendingPresence then examines this outgoing beacon.
        presenceMessage = message;
        sendMessage(message, false);
    }
    
    public void sendAcceptance(ChatMessage message) {
        ChatMessage accept = new ChatMessage();
        accept.setSettings(localDevice);
        accept.setType("5");
        // The activation goes only to the source address of the given message.
        accept.addRecipient(message.getSourceAddress());
        sendMessage(accept, false);
    }

    /**
     * Returns the UserProfile object
     * for the current device settings.
     *
     * @return the device profile
     */
    public UserProfile getLocalDevice() {
        return localDevice;
    }

    /**
     * Returns the thread of the Bluetooth server.
     *
     * @return the connection receiver
     */
    public static BluetoothServer getConnectionThread() {
        return connectionThread;
    }

    public ChatMessage getFileMessage() {
        return incomingMessage;
    }

    public String getDownloadFolder() {
        return downloadFolder;
    }

    public void onItemSelected(final ListItem item) {
        int type = item.getType();
        // The types are the ones buildMenu assigns: 4 opens the browser, 100 quits, 5 forwards
        // profileCommand to the public room, and 96 shows the list screen. Other types are
        // ignored.
        if (type == 4) {
            openBrowser();
        } else if (type == 100) {
            midlet.notifyDestroyed();
        } else if (type == 5) {
            screens.getPublicRoom().commandAction(Commands.profileCommand, null);
        } else if (type == 96) {
            showListScreen();
        }
    }
    
    public void onDeviceFound(RemoteDevice device) {
        reopenBrowser();
    }

    public void showBrowser() {
        // Create the screen with the remote devices.
        browser = Commands.createProfileScreen(this, screens);
        screens.showScreen((Displayable) browser);
    }
    
    public void reopenBrowser() {
        showBrowser();
    }
    
    /**
     * Starts a device discovery if nothing is known yet,
     * then shows the device browser.
     */
    public void openBrowser() {
        // Starts a discovery first if needed, then shows whatever devices are known.
        checkDevicesAvailable();
        showBrowser();
    }
    
    public void checkDevicesAvailable() {
        // Discovery starts only when the cache is empty and no discovery is running. The level 2
        // message it logs is not shown by showLog.
        if (DeviceDiscoverer.getInstance().getMessageCache().size() == 0
                && !DeviceDiscoverer.getInstance().isDiscovering()) {
            DeviceDiscoverer.getInstance().startDiscovery();
            showErrorCode("107", 2);
        }
    }
    
    public void showListScreen() {
        listScreen = Commands.createFormScreen(this, screens);
        screens.showScreen((Displayable) listScreen);
    }

    public void showMenu() {
        screens.showScreen(buildMenu());
    }

    private GridCanvas mainMenu = null;

    public GridCanvas buildMenu() {
        // The menu is built only once, so the commands and the activateSelf decision are fixed at
        // the first build. removeMenuCommand is the only later change.
        if (mainMenu == null) {
            mainMenu = new GridCanvas();

            mainMenu.clearOverlays();

            // The item types 4, 96, 5 and 100 are the values onItemSelected dispatches on.
            ListItem item = new ListItem(Strings.getMessage("114"), Strings.getMessage("115"), 0, 0, 0, 0, "/s.jpg", 4, null);
            item.setListener(this);
            mainMenu.addItem(item);

            ListItem item2 = new ListItem(Strings.getMessage("96"), "", 0, 0, 0, 0, "/r.jpg", 96, null);
            item2.setListener(this);
            mainMenu.addItem(item2);

            ListItem item3 = new ListItem(Strings.getMessage("5"), "", 0, 0, 0, 0, "/p.gif", 5, null);
            item3.setListener(this);
            mainMenu.addItem(item3);
            ListItem item4 = new ListItem(Strings.getMessage("12"), "", 0, 0, 0, 0, "/off.jpg", 100, null);
            item4.setListener(this);
            mainMenu.addItem(item4);
            mainMenu.setCommandListener(this);
            mainMenu.addCommand(selectCommand);
            mainMenu.addCommand(helpCommand);
            mainMenu.addCommand(aboutCommand);
            mainMenu.addCommand(intervalCommand);

            // The activate command is offered only while the profile is not visible to peers.
            if (!getLocalDevice().isPeerVisible()) {
                mainMenu.addCommand(Commands.activateSelfCommand);
            }
        }
        return mainMenu;
    }
    
    public void removeMenuCommand() {
        // Needs buildMenu to have run, because mainMenu is null before that.
        mainMenu.removeCommand(Commands.activateSelfCommand);
    }
    
    public Form showDeviceInfo(ChatMessage deviceHandler) {
        // Profile fields that are null are shown as empty strings.
        UserProfile profile = deviceHandler.getSettings();

        StringItem peerRole = new StringItem(Strings.getMessage("20"),
                profile.getName());

        StringItem mostRelevantDevice = new StringItem(Strings.getMessage("22"),
                profile.getBackupAddress()
                == null ? "" : profile.getBackupAddress());
        String devices = "";
        // Every saved room is followed by ", ". For example, rooms A and B give "A, B, ". No rooms
        // shows text "30" instead.
        for (int index = 0; index < profile.getSavedRooms().size(); index++) {
            devices += profile.getSavedRooms().elementAt(index) + ", ";
        }
        StringItem backup = new StringItem(Strings.getMessage("29"), "".equals(devices) ? Strings.getMessage("30") : devices);
        StringItem avatar = new StringItem(Strings.getMessage("108"), profile.getAvatarUrl() == null ? "" : profile.getAvatarUrl());
        StringItem sharedCode = new StringItem(Strings.getMessage("109"), profile.getStatus() == null ? "" : profile.getStatus());
        // One bold monospace font is shared by all five items, and each item ends its line.
        Font fixedFont = Font.getFont(
                Font.FACE_MONOSPACE,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        peerRole.setFont(fixedFont);
        peerRole.setLayout(Item.LAYOUT_NEWLINE_AFTER);

        mostRelevantDevice.setFont(fixedFont);
        mostRelevantDevice.setLayout(Item.LAYOUT_NEWLINE_AFTER);

        backup.setFont(fixedFont);
        backup.setLayout(Item.LAYOUT_NEWLINE_AFTER);

        avatar.setFont(fixedFont);
        avatar.setLayout(Item.LAYOUT_NEWLINE_AFTER);

        sharedCode.setFont(fixedFont);
        sharedCode.setLayout(Item.LAYOUT_NEWLINE_AFTER);

        Form deviceInfo = new Form(profile.getName() + " " + Strings.getMessage("19"));
        deviceInfo.append(peerRole);
        deviceInfo.append(mostRelevantDevice);
        deviceInfo.append(backup);
        deviceInfo.append(avatar);
        deviceInfo.append(sharedCode);
        deviceInfo.addCommand(backCommand);
        deviceInfo.setCommandListener(this);
        screens.showScreen(deviceInfo);
        return deviceInfo;
    }

    /**
     * Sends the entered text to the devices selected in the browser
     * and opens a group chat room for it.
     * @param text the message entered
     */
    public void sendText(String text) {
        String comment = "";
        ChatMessage message = new ChatMessage();

        // Recipients are filled from the devices selected in the browser.
        browser.addDeviceAddresses(message);

        // No messages when no peer devices
        if (message.getRecipients().size() == 0) {
            // With no recipients, an alert is shown and the browser comes back.
            midlet.getDisplay().setCurrent(createAlert(Strings.getMessage("102"), false), (Displayable) browser);
            return;
        }
        // For a device named "Phone" with the counter at 3, the room is "Phone - 3", stored
        // upper-cased as "PHONE - 3". The counter becomes 4.
        String roomName = getLocalDevice().getName() + " - " + nameCounter;
        nameCounter++;

        message.setSenderName(localDevice.getName());
        message.setType("C");
        message.setText(text);
        message.setSettings(localDevice);
        message.setRoom(roomName.toUpperCase());

        ChatScreen senderChat = Commands.createChatScreen(this, screens, roomName.toUpperCase(), 2);
        // The room is registered in the list, under its upper-case name and in the profile's open
        // rooms, so findOrOpenRoom finds it below.
        screens.addRoom(senderChat);
        screens.getRoomsByName().put(senderChat.getName().toUpperCase(), senderChat);
        getLocalDevice().addOpenRoom(roomName);

        // Display this chatMessage
        screens.findOrOpenRoom(roomName, new Vector(), "").showMessage(true, localDevice.getLanguage(), message.getSenderName(), message.getText());

        screens.findOrOpenRoom(roomName, new Vector(), "").showMenu();

        // Sent last, after the sender's own room already shows the text.
        sendMessage(message, false);
    }

    public Screen getListScreen() {
        return listScreen;
    }

    public IdleTimer getWorkerThread() {
        return workerThread;
    }
    private IntervalForm intervalForm = null;
}
