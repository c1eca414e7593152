package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives the real window: starts it through main, presses its buttons and answers the file
 * chooser that each one opens.
 */
public class MainJFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	// Covers start() too, so that a window or a dialog that never shows fails the test.
	@Rule
	public Timeout timeout = Timeout.seconds(20);
	private MainJFrame frame;
	private File bmp;

	@Before
	public void start() throws Exception {
		// 3x2, an odd width: 0xFF8040 packs to 0xfc08, 0x0000FF to 0x001f, 0x00FF00 to 0x07e0,
		// 0xFFFFFF to 0xffff, 0x000000 to 0x0000 and 0xFF0000 to 0xf800.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 3, 2, new int[] { 0xFF8040, 0x0000FF, 0x00FF00, 0xFFFFFF, 0x000000, 0xFF0000 }, 0, 3);
		bmp = tmp.newFile("picture.bmp");
		ImageIO.write(image, "bmp", bmp);
		MainJFrame.main(new String[0]);
		while (frame == null) {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof MainJFrame && f.isShowing()) {
					frame = (MainJFrame) f;
				}
			}
			Thread.sleep(20);
		}
		assertEquals(450, frame.getWidth());
		assertEquals(299, frame.getHeight());
	}

	@After
	public void close() {
		frame.dispose();
	}

	@Test
	public void openFillsWidthAndHeigth() throws Exception {
		press("Open", bmp, true);
		assertEquals("3", fields().get(0).getText());
		assertEquals("2", fields().get(1).getText());
	}

	@Test
	public void saveAsWritesTheImage565Array() throws Exception {
		press("Open", bmp, true);
		File c = new File(tmp.getRoot(), "picture.c");
		press("Save as", c, true);
		assertEquals("const uint32_t image565[]={\n"
				+ "0x00000024, 0x00000014, 0x00000003, 0x00000002, 0x00000010,\n"
				+ "0x001ffc08, 0xfc0807e0, \n"
				+ "0x0000ffff, 0xfffff800\n"
				+ "};\n" + System.lineSeparator(), new String(Files.readAllBytes(c.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		press("Open", bmp, false);
		assertEquals("", fields().get(0).getText());
		assertEquals("", fields().get(1).getText());
		press("Open", bmp, true);
		File c = new File(tmp.getRoot(), "picture.c");
		press("Save as", c, false);
		assertEquals("3", fields().get(0).getText());
		assertFalse(c.exists());
	}

	@Test
	public void saveAsBeforeOpenAsksForAPicture() throws Exception {
		click("Save as");
		final JOptionPane pane = shown(JOptionPane.class);
		assertEquals("Open a picture first.", pane.getMessage());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.setValue(JOptionPane.OK_OPTION);
			}
		});
	}

	/**
	 * Presses the button, checks the filter of the chooser that it opens, selects the file, approves or cancels,
	 * and returns once the button's event is over.
	 */
	private void press(String text, final File file, final boolean approve) throws Exception {
		click(text);
		final JFileChooser chooser = shown(JFileChooser.class);
		// Each chooser offers its one filter alone.
		assertEquals(1, chooser.getChoosableFileFilters().length);
		assertEquals(text.equals("Open") ? "Bit Map Picture" : "C file", chooser.getFileFilter().getDescription());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				if (approve) {
					chooser.approveSelection();
				} else {
					chooser.cancelSelection();
				}
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private void click(String text) {
		for (final JButton button : all(frame, JButton.class, new ArrayList<JButton>())) {
			if (button.getText().equals(text)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						button.doClick();
					}
				});
			}
		}
	}

	/**
	 * Waits for a dialog that holds a component of the type and returns that component.
	 */
	private static <T> T shown(Class<T> type) throws InterruptedException {
		List<T> found = new ArrayList<T>();
		while (found.isEmpty()) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					all(w, type, found);
				}
			}
		}
		return found.get(0);
	}

	private List<JTextField> fields() {
		return all(frame, JTextField.class, new ArrayList<JTextField>());
	}

	private static <T> List<T> all(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				all((Container) c, type, found);
			}
		}
		return found;
	}
}
