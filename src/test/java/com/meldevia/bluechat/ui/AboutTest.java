/*
 * Opens Help and then About from the main menu and closes each with Close. The label of each
 * form's first item tells the two apart.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class AboutTest {
    @Test
    public void helpAndAboutShowAndClose() throws Exception {
        Phone.start();
        GridCanvas menu = Phone.menu();
        assertEquals("Help", show(menu, "Help").getLabel());
        assertEquals("About", show(menu, "About").getLabel());
    }

    private StringItem show(GridCanvas menu, String command) throws Exception {
        Phone.press(menu, command);
        AboutForm form = Phone.shown(AboutForm.class);
        Phone.press(form, "Close");
        // This waits until the menu is shown again, so the next command is pressed only after
        // Close has returned there.
        Phone.menu();
        return (StringItem) form.get(0);
    }
}
