package com.eb.radi;

import com.eb.testutil.Ui;

import java.awt.TextArea;

import org.junit.After;
import org.junit.Test;

/**
 * The console that shows the displays' errors.
 */
public class DebugConsoleTest {

    @After
    public void close() throws Exception {
        Ui.closeWindows();
    }

    @Test
    public void theConsoleStillShowsOutputAfterTheThreadThatWroteEnds() throws Exception {
        Thread writer = new Thread(() -> Debug.println("first line"));
        writer.start();
        writer.join();
        TextArea text = Ui.find(Ui.waitForWindow(Debug.Console.class, w -> true), TextArea.class);
        Ui.waitFor("the first line", () -> text.getText().contains("first line"));
        // the console finds the thread gone after two seconds or so
        Thread.sleep(3500);
        Debug.println("second line");
        Ui.waitFor("the second line", () -> text.getText().contains("second line"));
    }
}
