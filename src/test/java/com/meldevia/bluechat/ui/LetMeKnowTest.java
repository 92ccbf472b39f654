package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Gauge;

import org.junit.Test;

public class LetMeKnowTest {
    @Test
    public void searchesByItselfAfterTheInterval() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Phone.press(Phone.current(), "Let me know");
        IntervalForm form = Phone.shown(IntervalForm.class);
        ((Gauge) form.get(1)).setValue(1);
        Phone.press(form, "Save");

        // a minute on, the phone searches, finds bob and sends its presence
        bob.next("P");
    }
}
