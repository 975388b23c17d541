/*
 * Drives the Swing configuration window through its components and checks what it writes to conf/.
 * Before all tests, the shipped kissy_config.xml and kissy_scoring.xml are copied into a temporary
 * home, jdbc.cfg is pointed at a loopback port with no server, and the home property is set. Each
 * test opens a fresh window on the event thread and disposes it afterwards. Components are found
 * by a recursive type search and picked by index or button text, so the tests follow the window's
 * layout order. saveWithoutNumbers clicks save with invokeLater, and its test thread closes the
 * messages that the save raises.
 */
package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.backend.util.Path;

/**
 * The configuration window (needs a display: xvfb-run), driven through its
 * components, over copies of the shipped conf files with no database running.
 */
class KissyListenerTest {

	@TempDir
	static File home;

	/**
	 * A new instance for each test, set on the event thread in open.
	 */
	private KissyListener window;

	@BeforeAll
	static void copyConf() throws Exception {
		File conf = new File(home, "conf");
		conf.mkdir();
		for (String name : new String[] { "kissy_config.xml", "kissy_scoring.xml" }) {
			Files.copy(new File("../conf", name).toPath(), new File(conf, name).toPath());
		}
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// Turning localhost/ into localhost:port/ makes the JDBC URL name a port that was free
		// when checked. The window thus runs with no reachable database.
		Files.writeString(new File(conf, "jdbc.cfg").toPath(), Files.readString(new File("../conf/jdbc.cfg").toPath())
				.replace("localhost/", "localhost:" + port + "/"));
		System.setProperty(Path.HOME_PROPERTY, home.getPath());
	}

	@BeforeEach
	void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window = new KissyListener();
			window.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(window::dispose);
	}

	/**
	 * Searches the whole component tree depth first: each child is tested and then, if it is a
	 * Container, searched in turn. Results come in parent-before-descendant, left-to-right order,
	 * so get(0) in callers means the first match in that order.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static JButton button(Container container, String text) {
		// Matches the exact text. If no button matches, get() throws NoSuchElementException and
		// the test fails.
		return find(container, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private Container tab(int i) {
		// Index i follows the tab order asserted in editAndSave: 0 Repositories, 1 Database
		// Configuration, 2 Score Weights, 3 Anti-Pattern Configuration, 4 Miscellaneous.
		return (Container) find(window, JTabbedPane.class).get(0).getComponentAt(i);
	}

	private static int size(Container tab) {
		// The number of entries in the first list found on that tab.
		return find(tab, JList.class).get(0).getModel().getSize();
	}

	@Test
	void editAndSave() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("KISSy Configuration Window", window.getTitle());
			JTabbedPane tabs = find(window, JTabbedPane.class).get(0);
			assertEquals(List.of("Repositories", "Database Configuration", "Score Weights",
					"Anti-Pattern Configuration", "Miscellaneous"),
					List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3),
							tabs.getTitleAt(4)));
			button(tab(0), "New Repository...").doClick();
			// The new repository is the last entry, and selecting it makes the text areas below
			// edit it.
			find(tab(0), JList.class).get(0).setSelectedIndex(size(tab(0)) - 1);
			List<JTextArea> repo = find(tab(0), JTextArea.class); // folder, URL, username
			repo.get(0).setText("src/a");
			repo.get(1).setText("file:///tmp/svn/a");
			repo.get(2).setText("anna");
			find(tab(0), JPasswordField.class).get(0).setText("secret");
			find(tab(0), JComboBox.class).get(0).setSelectedIndex(0); // svn
			find(tab(1), JTextArea.class).get(0).setText("localhost/kissy"); // the window adds jdbc:hsqldb:hsql://
			find(tab(2), JTable.class).get(0).setValueAt("9", 1, 2); // weight of a class
			find(tab(3), JList.class).get(0).setSelectedIndex(0);
			find(tab(3), JTextArea.class).get(1).setText("3"); // malus, taken without leaving the anti-pattern
			find(tab(4), JComboBox.class).get(0).setSelectedIndex(0); // Java
			button(window, "Save Configuration").doClick();
		});
		String cfg = Files.readString(new File(home, "conf/jdbc.cfg").toPath());
		assertTrue(cfg.contains("JDBC_URL = \"jdbc:hsqldb:hsql://localhost/kissy\"") && cfg.contains("LANGUAGE = \"java\""),
				cfg);
		KissyRepositoryParser repos = new KissyRepositoryParser();
		repos.parse(Path.getPath("conf/kissy_config.xml"));
		// The repository added above is expected last in the parsed list.
		KissyRepository a = repos.getRepositories().get(repos.getRepositories().size() - 1);
		assertEquals(List.of("src/a", "svn", "file:///tmp/svn/a", "anna", "secret"),
				List.of(a.getRelativeFolder(), a.getType(), a.getURL(), a.getUsername(), a.getPassword()));
		KissyScoreInfoParser scores = new KissyScoreInfoParser();
		scores.parse(Path.getPath("conf/kissy_scoring.xml"));
		assertEquals(9, scores.getWeights().get("class"));
		String query = scores.getAntipatternQueries().values().iterator().next();
		// The parser puts each anti-pattern's malus into its query, so the 3 typed on tab 3 shows
		// up in the query that the map yields first.
		assertTrue(query.startsWith("SELECT res.PackageId as id, 3 as malus FROM"), query);
	}

	@Test
	void newDeleteAndRevert() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Container repos = tab(0);
			int n = size(repos);
			button(repos, "New Repository...").doClick();
			assertEquals(n + 1, size(repos));
			// Index n is the entry just added, so deleting it brings the count back to n.
			find(repos, JList.class).get(0).setSelectedIndex(n);
			button(repos, "Delete Repository...").doClick();
			assertEquals(n, size(repos));
			button(repos, "New Repository...").doClick();
			// Revert drops the unsaved new entry; with n entries again, the earlier delete is
			// shown as not kept.
			button(repos, "Revert changes...").doClick();
			assertEquals(n, size(repos));

			Container antipatterns = tab(3);
			int m = size(antipatterns);
			List<JTextArea> fields = find(antipatterns, JTextArea.class); // description, malus, query
			fields.get(0).setText("Tiny");
			fields.get(1).setText("1");
			fields.get(2).setText("SELECT id, ;param; as malus FROM TTypes");
			// The new entry is named by the description field, which the selection of "Tiny" below
			// relies on.
			button(antipatterns, "New Antipattern...").doClick();
			assertEquals(m + 1, size(antipatterns));
			find(antipatterns, JList.class).get(0).setSelectedValue("Tiny", false);
			button(antipatterns, "Delete Antipattern...").doClick();
			assertEquals(m, size(antipatterns));
			button(antipatterns, "New Antipattern...").doClick();
			button(antipatterns, "Revert changes...").doClick();
			assertEquals(m, size(antipatterns));
		});
	}

	@Test
	void editCellAndEmptySelections() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(tab(2), JTable.class).get(0);
			// Editing through the cell editor, then stopCellEditing, commits the typed text to the
			// table model and ends editing.
			table.editCellAt(1, 2);
			((JTextField) table.getEditorComponent()).setText("8");
			table.getCellEditor().stopCellEditing();
			assertEquals("8", table.getValueAt(1, 2));
			assertFalse(table.isEditing());

			JList<?> repos = find(tab(0), JList.class).get(0);
			button(tab(0), "New Repository...").doClick();
			repos.setSelectedIndex(0);
			repos.clearSelection(); // ctrl-click on the selected entry
			Container antipatterns = tab(3);
			JList<?> list = find(antipatterns, JList.class).get(0);
			button(antipatterns, "Delete Antipattern...").doClick(); // none selected
			list.setSelectedIndex(0);
			// Leaves the anti-pattern list with no selection after having one, so New below runs
			// on the typed fields alone.
			list.clearSelection();
			List<JTextArea> fields = find(antipatterns, JTextArea.class); // description, malus, query
			fields.get(0).setText("Plain");
			fields.get(2).setText("SELECT id, malus FROM TTypes");
			button(antipatterns, "New Antipattern...").doClick();
			list.setSelectedValue("Plain", false);
			// Selecting the entry made while nothing was selected must show the query typed before
			// New.
			assertEquals("SELECT id, malus FROM TTypes", fields.get(2).getText());
		});
	}

	@Test
	void saveWithoutNumbers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Both numeric fields are emptied so that their sections cannot be saved.
			find(tab(4), JTextArea.class).get(0).setText(""); // crawl threads
			find(tab(2), JTextArea.class).get(0).setText(""); // feedback weight
		});
		// A snapshot taken before the save, to show that a failed save leaves jdbc.cfg unchanged.
		String cfg = Files.readString(new File(home, "conf/jdbc.cfg").toPath());
		// invokeLater keeps the test thread free to close the modal messages; invokeAndWait would
		// wait on them.
		SwingUtilities.invokeLater(() -> button(window, "Save Configuration").doClick());
		// The database message is expected before the score-weights message.
		assertTrue(message().startsWith("The database configuration was not saved"));
		assertTrue(message().startsWith("The score weights were not saved"));
		assertEquals(cfg, Files.readString(new File(home, "conf/jdbc.cfg").toPath()));
	}

	/** Closes the next message the window shows and returns its text. */
	private static String message() throws Exception {
		// Polls up to 50 times, 100 ms apart, so about five seconds. The sleep runs after each
		// round.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				// The first showing dialog is taken, and its text is read from the JOptionPane
				// inside it.
				if (w instanceof JDialog && w.isShowing()) {
					Object text = find((Container) w, JOptionPane.class).get(0).getMessage();
					SwingUtilities.invokeAndWait(w::dispose);
					return (String) text;
				}
			}
		}
		// The text "none" when no dialog appears within the time, which fails the startsWith
		// assertions.
		return "none";
	}
}
