/*
 * Drives ProjectListDialog through real Swing windows. In one test a child JVM runs this class's
 * main, which starts OPMain without files while a second thread clicks the dialog's buttons and
 * answers its file choosers as the arguments say. The parent then checks the child's exit code and
 * printed figures. Another test opens the dialog from its own main and checks its title and button
 * row. Both tests are skipped without a display.
 */
package de.elronia.delphi.dialog;

import static de.elronia.delphi.parser.DeclarationsTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.elronia.delphi.OPMain;
import de.elronia.delphi.parser.DeclarationsTest;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The project dialog that OPMain shows when no file is given, and on its own. */
class ProjectListDialogTest {

    @TempDir
    Path dir;

    /** Finds a showing window, or a component of one, waiting for it up to ten seconds. */
    private static <T> T showing(Class<T> type) throws Exception {
        // Polls for up to 200 rounds. The 50 ms sleep sits in the loop update, so the first look
        // happens at once. Hidden windows are skipped; a window of the wanted type is returned
        // itself, otherwise the first matching component inside it.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                T found = !w.isShowing() ? null : type.isInstance(w) ? type.cast(w) : find(w, type, c -> true);
                if (found != null) return found;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * In a JVM of its own: OPMain without files, its dialog answered by a user with clicks such as
     * "Load=p.lst", "Add=A.pas;B.pas" (the file chooser's answer), "Remove=1" (the row selected first), "Run".
     */
    public static void main(String[] clicks) throws Exception {
        // The clicks run on their own thread so they can go on while OPMain.main runs on this one.
        // Any failure ends the JVM with code 3, which makes the parent's check for exit code 0
        // fail.
        new Thread(() -> {
            try {
                for (String click : clicks) {
                    String[] c = click.split("=");
                    // Each click looks up the showing dialog anew and takes the first button whose
                    // text starts with the click's name, e.g. "Load" for "Load=p.lst".
                    ProjectListDialog dialog = showing(ProjectListDialog.class);
                    JButton button = find(dialog, JButton.class, b -> b.getText().startsWith(c[0]));
                    // the files that a chooser answered are added after it closes: wait for the row to remove
                    while (c[0].equals("Remove") && find(dialog, JList.class, l -> true).getModel().getSize() <= Integer.parseInt(c[1])) Thread.sleep(50);
                    // Selecting the row and clicking happen on the event dispatch thread.
                    // invokeLater returns at once, so this thread can go on to find and answer the
                    // file chooser that the click opens.
                    SwingUtilities.invokeLater(() -> {
                        if (c[0].equals("Remove")) find(dialog, JList.class, l -> true).setSelectedIndex(Integer.parseInt(c[1]));
                        button.doClick();
                    });
                    if (c[0].equals("Load") || c[0].equals("Add")) {
                        JFileChooser chooser = showing(JFileChooser.class);
                        SwingUtilities.invokeAndWait(() -> {
                            // The chooser's answer splits on ";", so "A.pas;B.pas" selects two
                            // files. The names are made absolute against the child's working
                            // folder, which is the test's temporary folder.
                            chooser.setSelectedFiles(Arrays.stream(c[1].split(";")).map(File::new).map(File::getAbsoluteFile).toArray(File[]::new));
                            chooser.approveSelection();
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(3);
            }
        }).start();
        // No file names are passed, so OPMain shows the dialog that the clicking thread is waiting
        // for.
        OPMain.main(new String[] {"-f", "none"});
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "Load=p.lst Load=Zoo.dpr Run | 3 of 3 files successfully analyzed. | Zoo.dpr [Zoo] Primary: analyzed",
            "Add=Animals.pas;Pets.pas Remove=1 Run | 1 of 1 files successfully analyzed. | Animals.pas [Animals] Primary: analyzed"})
    void opMainWithoutFilesRunsWhatTheDialogHolds(String clicks, String figures, String entry) throws Exception {
        // First row: p.lst holds Zoo.dpr, and loading Zoo.dpr as well ends in three analyzed
        // files. Second row: adding two units and removing row 1 leaves only Animals.pas, giving 1
        // of 1.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        DeclarationsTest.copySample(dir);
        Files.writeString(dir.resolve("p.lst"), "Zoo.dpr\n");
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), ProjectListDialogTest.class.getName()));
        command.addAll(List.of(clicks.split(" ")));
        // stderr is merged into the output so that a stack trace from the clicking thread appears
        // in the failure message and the "Exception in" check can see it.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains(figures) && out.contains(entry), out);
        assertFalse(out.contains("Exception in"), out);
    }

    @Test
    void showsItselfFromItsOwnMainWithAllButtonsInOneRow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The dialog's own main is called on the event dispatch thread. The Load and Run buttons
        // sharing a y coordinate shows that the buttons lie in one row.
        SwingUtilities.invokeAndWait(() -> ProjectListDialog.main(new String[0]));
        ProjectListDialog dialog = showing(ProjectListDialog.class);
        try {
            assertEquals("Project List Editor", dialog.getTitle());
            Component load = find(dialog, JButton.class, b -> b.getText().startsWith("Load"));
            assertEquals(load.getY(), find(dialog, JButton.class, b -> b.getText().equals("Run")).getY());
        } finally {
            // The dialog is disposed even when an assertion fails, so it does not stay open for
            // later tests.
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }
}
