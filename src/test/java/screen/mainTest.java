/*
 * The tests create a bare git repository in a temporary folder, plus a clone with one pushed
 * commit. They point user.dir at the clone, open the window through main.main and click its
 * buttons on the Swing event thread. Results are checked through the git command line or the
 * window's text fields. setUp finds the frame and its fields by their order in the content pane,
 * so the tests rely on the first text field being the message and the second the URL. tearDown
 * restores user.dir and disposes the frame after each test.
 */
package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that main.main opens, with user.dir at a working copy whose remote is a bare
 * repository in a temporary folder.
 */
public class mainTest {

	/**
	 * TemporaryFolder makes a new root before each test and deletes it afterwards, so repositories
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userDir;
	private File bare;
	private File work;
	private main frame;
	private JTextField txtMsg;
	private JTextField txtUrl;
	private JTextArea txtLog;

	@Before
	public void setUp() throws Exception {
		bare = new File(tmp.getRoot(), "remote.git");
		git(tmp.getRoot(), "init", "--bare", bare.getPath());
		work = cloneOf(bare, "work");
		commitFile(work, "first.txt", "first");
		git(work, "push", "-u", "origin", "HEAD");
		// Saved so tearDown can put the JVM-wide property back once the temporary folder is gone.
		userDir = System.getProperty("user.dir");
		// Set before main.main is called, since the tests expect the window's commands to act on
		// work.
		System.setProperty("user.dir", work.getPath());

		main.main(new String[0]);
		// If no showing frame is a main, frame stays null and the loop below throws
		// NullPointerException.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof main && f.isShowing())
					frame = (main) f;
		});
		List<JTextField> fields = new ArrayList<>();
		// Only direct children of the content pane are scanned. Text fields are kept in the order
		// they were added, and the last JTextArea seen becomes txtLog.
		for (Component c : frame.getContentPane().getComponents()) {
			if (c instanceof JTextField)
				fields.add((JTextField) c);
			else if (c instanceof JTextArea)
				txtLog = (JTextArea) c;
		}
		// With fewer than two text fields this throws IndexOutOfBoundsException.
		txtMsg = fields.get(0);
		txtUrl = fields.get(1);
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("user.dir", userDir);
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	public void mainOpensTheWindow() {
		assertTrue(frame.isShowing());
		// button throws AssertionError when a label is missing, so this loop checks that each of
		// the eight buttons exists.
		for (String text : new String[] {"Status", "Log", "Pull", "Clear", "Add", "Commit", "Push", "Clone"})
			button(text);
	}

	@Test
	public void statusShowsAnUntrackedFile() throws Exception {
		Files.writeString(new File(work, "new.txt").toPath(), "new");
		click("Status");
		assertTrue(txtLog.getText().contains("new.txt"));
	}

	@Test
	public void logShowsOneLinePerCommitNewestFirst() throws Exception {
		commitFile(work, "b.txt", "second");
		click("Log");
		// git log lists the newest commit first, so hashes[0] belongs to "second" and hashes[1] to
		// "first".
		String[] hashes = git(work, "log", "--format=%h").split("\n");
		String[] lines = txtLog.getText().split("\n");
		assertEquals(2, lines.length);
		// Each line must read yyyy-mm-dd, " | ", the short hash, " | " and the subject, optionally
		// followed by a space and more text.
		assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\| " + hashes[0] + " \\| second( .*)?"));
		assertTrue(lines[1], lines[1].matches("\\d{4}-\\d\\d-\\d\\d \\| " + hashes[1] + " \\| first( .*)?"));
	}

	@Test
	public void pullBringsInACommitPushedFromAnotherClone() throws Exception {
		File other = cloneOf(bare, "other");
		commitFile(other, "c.txt", "from other");
		git(other, "push");
		click("Pull");
		assertTrue(new File(work, "c.txt").isFile());
		assertTrue(txtLog.getText().contains("c.txt"));
	}

	@Test
	public void addStagesTheWorkingTree() throws Exception {
		Files.writeString(new File(work, "new.txt").toPath(), "new");
		click("Add");
		// Only new.txt should be staged, because first.txt is committed and unchanged.
		assertEquals("new.txt\n", git(work, "diff", "--cached", "--name-only"));
	}

	@Test
	public void pushSendsTheNewCommitToTheRemote() throws Exception {
		commitFile(work, "b.txt", "second");
		click("Push");
		assertEquals("second\n", git(bare, "log", "-1", "--format=%s"));
	}

	@Test
	public void clearEmptiesLogAndMessageButKeepsUrl() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			txtLog.setText("old output");
			txtMsg.setText("a message");
			txtUrl.setText("some/url");
		});
		click("Clear");
		assertEquals("", txtLog.getText());
		assertEquals("", txtMsg.getText());
		assertEquals("some/url", txtUrl.getText());
	}

	@Test
	public void commitCommitsStagedChangesWithTheMessage() throws Exception {
		Files.writeString(new File(work, "b.txt").toPath(), "b");
		git(work, "add", "b.txt");
		SwingUtilities.invokeAndWait(() -> txtMsg.setText("Second commit"));
		click("Commit");
		assertEquals("Second commit\n", git(work, "log", "-1", "--format=%s"));
		assertTrue(txtLog.getText().contains("Second commit"));
		assertEquals("", txtMsg.getText());
	}

	@Test
	public void commitWithEmptyMessageWarnsAndCommitsNothing() throws Exception {
		Files.writeString(new File(work, "b.txt").toPath(), "b");
		git(work, "add", "b.txt");
		// A count of 1 shows that only the commit from setUp exists.
		assertEquals("Preencha a mensagem.", clickForDialog("Commit"));
		assertEquals("1\n", git(work, "rev-list", "--count", "HEAD"));
	}

	@Test
	public void cloneClonesTheUrlIntoANewFolder() throws Exception {
		SwingUtilities.invokeAndWait(() -> txtUrl.setText(bare.getPath()));
		click("Clone");
		// The clone is expected inside work, in a folder named after the bare repository without
		// ".git".
		assertTrue(new File(work, "remote/first.txt").isFile());
		assertEquals("", txtUrl.getText());
	}

	@Test
	public void cloneWithEmptyUrlWarnsAndClonesNothing() throws Exception {
		assertEquals("Preencha o endereco.", clickForDialog("Clone"));
		assertFalse(new File(work, "remote").exists());
	}

	private JButton button(String text) {
		for (Component c : frame.getContentPane().getComponents())
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
		throw new AssertionError("no button " + text);
	}

	private void click(String text) throws Exception {
		JButton b = button(text);
		// invokeAndWait returns only after the button's listeners have run, so the assertions that
		// follow see their effects.
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/** Clicks a button that opens a message dialog, closes the dialog and returns its message. */
	private String clickForDialog(String text) throws Exception {
		JButton b = button(text);
		// invokeLater is used because a modal dialog blocks doClick until the dialog closes, and
		// invokeAndWait would hang here.
		SwingUtilities.invokeLater(() -> b.doClick());
		// Polls every 50 ms for up to 100 tries, about five seconds, before failing.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// Assumes a JOptionPane dialog whose pane is the first component of its
					// content pane.
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(() -> w.dispose());
					// This empty task waits until the rest of the blocked click handler has run,
					// so git state is final before the assertions.
					SwingUtilities.invokeAndWait(() -> {});
					return (String) pane.getMessage();
				}
			}
		}
		throw new AssertionError("no dialog after " + text);
	}

	private File cloneOf(File repo, String name) throws IOException, InterruptedException {
		File dir = new File(tmp.getRoot(), name);
		git(tmp.getRoot(), "clone", repo.getPath(), dir.getPath());
		// A per-repository identity lets commits succeed without any global git configuration.
		git(dir, "config", "user.name", "Test");
		git(dir, "config", "user.email", "test@example.com");
		return dir;
	}

	private void commitFile(File dir, String file, String subject) throws IOException, InterruptedException {
		Files.writeString(new File(dir, file).toPath(), subject);
		git(dir, "add", file);
		git(dir, "commit", "-m", subject);
	}

	private static String git(File dir, String... args) throws IOException, InterruptedException {
		// Copied into an ArrayList because List.of is immutable and add(0, ...) would throw.
		List<String> cmd = new ArrayList<>(List.of(args));
		cmd.add(0, "git");
		// stderr is discarded so the returned text holds only stdout and the process cannot stall
		// on an unread error pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		// Output is read fully before waitFor, so the process cannot block on a full pipe. Any
		// nonzero exit fails the test with the command in the message.
		assertEquals("git " + cmd, 0, p.waitFor());
		return out;
	}
}
