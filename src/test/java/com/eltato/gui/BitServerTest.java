/*
 * Drives the BitServer window on the Swing event thread: each test opens a fresh window, clicks
 * its buttons and types into its port field, then reads the status text. Server start-up and
 * client connections run asynchronously, so waitForStatus polls the status until a phrase has
 * appeared the expected number of times.
 */
package com.eltato.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltato.TestSupport;

import java.awt.Component;
import java.awt.Container;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The window, driven through its own buttons and port field.
 */
public class BitServerTest {

  private BitServer window;

  @Before
  public void open() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        window = new BitServer();
        window.setVisible(true);
      }
    });
  }

  @After
  public void close() {
    window.dispose();
  }

  /**
   * Depth-first search of the component tree for the first component of the given type. A non-null
   * text is compared with the button label through a cast to AbstractButton, so text must stay
   * null unless type is a button type.
   */
  private <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
        return type.cast(component);
      }
      if (component instanceof Container) {
        T found = find((Container) component, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private AbstractButton button(String text) {
    return find(window.getContentPane(), AbstractButton.class, text);
  }

  /**
   * invokeAndWait makes the field update and the click finish before the caller reads any state;
   * with text null the search returns the first JTextField.
   */
  private void start(final String port) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        find(window.getContentPane(), JTextField.class, null).setText(port);
        button("Start Server").doClick();
      }
    });
  }

  /**
   * Splitting with limit -1 keeps trailing empty parts, so the piece count is one more than the
   * number of occurrences: a status with two "Listening" entries splits into 3 parts. The loop
   * polls up to 50 times at 100 ms, then asserts the exact count, with the whole status as the
   * failure message.
   */
  private void waitForStatus(String text, int times) throws InterruptedException {
    for (int i = 0; i < 50 && window.getStatus().split(text, -1).length <= times; i++) {
      Thread.sleep(100);
    }
    assertEquals(window.getStatus(), times + 1, window.getStatus().split(text, -1).length);
  }

  @Test
  public void windowOpens() {
    assertEquals("4444", find(window.getContentPane(), JTextField.class, null).getText());
    assertTrue(button("Start Server").isEnabled());
    assertFalse(button("Stop Server").isEnabled());
    assertTrue(button("Exit").isShowing());
  }

  @Test
  public void portThatIsNoNumberStartsNothing() throws Exception {
    start("");
    start("abc");
    // Each non-numeric port leaves its NumberFormatException text in the status, and both buttons
    // keep their initial states.
    assertTrue(window.getStatus().contains("For input string: \"\""));
    assertTrue(window.getStatus().contains("For input string: \"abc\""));
    assertTrue(button("Start Server").isEnabled());
    assertFalse(button("Stop Server").isEnabled());
  }

  @Test
  public void clientConnectsAndServerStopsAndStartsAgain() throws Exception {
    int port = TestSupport.freePort();
    start("" + port);
    waitForStatus("Listening", 1);
    new Socket("localhost", port).close();
    waitForStatus("Connected to client : ", 1);

    // A second start on the same port must add a second "Listening" entry and accept a second
    // client, which requires that stopping released the port.
    button("Stop Server").doClick();
    assertTrue(button("Start Server").isEnabled());
    start("" + port);
    waitForStatus("Listening", 2);
    new Socket("localhost", port).close();
    waitForStatus("Connected to client : ", 2);
    window.stop();
  }
}
