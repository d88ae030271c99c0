/*
 * Drives a SimplePlot window through the Swing event thread and checks its plot, legend, menus,
 * dialogs and export against the example data and metadata. Before each test, the static file
 * fields are set and then the window is built, so every test starts from the same loaded state.
 * The helpers run work on the event thread, poll for dialogs and frames by title, search component
 * trees by type, and send synthetic mouse events to the plot panel. Actions that open modal
 * dialogs are queued with invokeLater, so the test thread stays free to find the dialog and press
 * its buttons while the event thread waits inside it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* The jobs of SimplePlot, started as main starts it, with the example data and metadata. */
public class SimplePlotTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the files written by
     * different tests never meet.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The window under test; some tests replace it with a newly built SimplePlot after changing
     * the static inputs.
     */
    SimplePlot top;

    @Before
    public void start() throws Exception {
        // These static inputs are set before construction, and they are set again before every
        // test because the export test clears the metadata file.
        SimplePlot.commandLineData = new File("examples/data.txt");
        SimplePlot.commandLineMetadata = new File("examples/meta.txt");
        // Swing components are built on the event thread, and invokeAndWait means the plot is
        // ready before any test starts.
        onEdt(() -> top = new SimplePlot());
    }

    @After
    public void close() throws Exception {
        // The directory is static, so it would carry over to later tests after the file chooser
        // test changes it.
        SimplePlot.directory = new File(".");
        // Disposing every frame stops a later title lookup from finding a leftover visible window.
        onEdt(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
    }

    @Test
    public void startsWithDataColouredByFirstMetadataColumn() throws Exception {
        // The example data has 4 dimensions and 12 points, and the classes start out as those of
        // metadata column 0.
        assertEquals(4, top.plot.dim);
        assertEquals(12, top.plot.ndata);
        assertArrayEquals(top.plot.meta.classes[0], top.plot.clss);
        assertEquals(Arrays.asList("popA", "popB", "popC"), legendLabels());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < top.metamenu.getItemCount(); i++)
            items.add(top.metamenu.getItem(i).getText());
        // The metadata menu holds Load and LDA, then one item per metadata column, named from 1.
        assertEquals(Arrays.asList("Load", "LDA", "1", "2"), items);
    }

    @Test
    public void loadDataKeepsTheViewUnlessTheDimensionChanges() throws Exception {
        // Reloading data with the same dimension must keep this hand-set anchor.
        top.plot.points[0] = new double[] {50, 60};
        onEdt(() -> top.plot.loadData(new File("examples/data.txt")));
        assertArrayEquals(new double[] {50, 60}, top.plot.points[0], 0);

        // The data file starts with a dimension and a count, then has one row of coefficients per
        // point; here there are 12 identical rows of 3 values.
        File three = write("three.txt", "3 12\n" + "0.2 0.3 0.5\n".repeat(12));
        onEdt(() -> top.plot.loadData(three));
        assertEquals(3, top.plot.dim);
        assertEquals(12, top.plot.ndata);
        assertArrayEquals(new double[] {0.2, 0.3, 0.5}, top.plot.coeffs[11], 0);
        // A change of dimension replaces the view with 3 fresh anchors, which are checked against
        // radius 100 around (110, 110).
        assertEquals(3, top.plot.points.length);
        for (double[] p : top.plot.points) // the default view: anchors on a circle
            assertEquals(100, Math.hypot(p[0] - 110, p[1] - 110), 1e-9);
    }

    @Test
    public void savedViewLoadsBackAndAViewOfAnotherDimensionIsNotApplied() throws Exception {
        // The four anchors match the data's dimension, and the fractional values check that the
        // save and reload keep decimals.
        double[][] view = {{10, 20}, {30.5, 40}, {50, 60}, {70, 80.25}};
        top.plot.points = view;
        File saved = tmp.newFile("view.txt");
        onEdt(() -> top.plot.saveView(saved));
        // The points are blanked, so only loadView can bring back the saved values.
        top.plot.points = new double[4][2];
        onEdt(() -> top.plot.loadView(saved));
        assertArrayEquals(view, top.plot.points);

        // This view file declares 3 anchors while the data has 4 dimensions, so loading it must
        // leave the points as they are.
        File other = write("other.txt", "3\n1 2\n3 4\n5 6\n");
        onEdt(() -> top.plot.loadView(other));
        assertArrayEquals(view, top.plot.points);
    }

    @Test
    public void metadataLinksByNameAndByNumberWithTheirTypes() {
        metadata meta = top.plot.meta;
        assertEquals(2, meta.nummeta);
        assertEquals("b1", meta.names[4]);
        // In this metadata, links holds two entries per link: six entries for three links, with
        // one type per link.
        assertEquals(3, meta.numlinks);
        assertArrayEquals(new int[] {0, 1, 2, 4, 8, 11}, meta.links);
        assertArrayEquals(new int[] {0, 1, 0}, meta.linktype);
        assertEquals(2, meta.linkcolours.length);
    }

    @Test
    public void choosingAMetadataColumnRecoloursAndRelabels() throws Exception {
        // Item 3 is column "2", so metanum becomes 1 because it counts from zero.
        onEdt(() -> top.metamenu.getItem(3).doClick());
        assertEquals(1, top.plot.metanum);
        assertArrayEquals(top.plot.meta.classes[1], top.plot.clss);
        assertEquals(Arrays.asList("coast", "inland"), legendLabels());
    }

    @Test
    public void highlightedAnchorsAreDrawnGreen() throws Exception {
        // Non-numeric input brings up an error dialog with the same title and highlights nothing.
        highlight("two");
        Dialog error = dialog("Highlight Points");
        assertTrue(find(error, JLabel.class).stream().anyMatch(l -> "two is not a whole number.".equals(l.getText())));
        onEdt(() -> press(error, "OK"));
        assertEquals(0, top.plot.numgreenpoints);

        // The surrounding spaces are accepted, and 2 highlights anchors 0 and 1; the pixel at each
        // anchor's position is sampled.
        highlight(" 2 ");
        BufferedImage image = new BufferedImage(top.plot.getWidth(), top.plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> top.plot.paint(image.getGraphics()));
        for (int j = 0; j < 4; j++) {
            Color expected = j < 2 ? Color.green : Color.black;
            assertEquals(expected.getRGB(), image.getRGB((int) top.plot.points[j][0], (int) top.plot.points[j][1]));
        }

        Splot blank = new Splot(4, 3, top); // a panel built from a dimension and a count paints too
        blank.setSize(500, 350);
        onEdt(() -> blank.paint(image.getGraphics()));
        assertEquals(Color.black.getRGB(), image.getRGB((int) blank.points[0][0], (int) blank.points[0][1]));
    }

    @Test
    public void aLegendSwatchSetsItsClassColourUnlessCancelled() throws Exception {
        // The first JPanel in the legend is the swatch for class 0.
        Color before = top.plot.colours[0];
        chooseColour("Cancel", Color.red);
        assertEquals(before, top.plot.colours[0]);
        chooseColour("OK", Color.red);
        assertEquals(Color.red, top.plot.colours[0]);
        assertEquals(Color.red, find(top.legend, JPanel.class).get(0).getBackground());
    }

    @Test
    public void hoveringADotShowsItsNameAndClasses() throws Exception {
        // The pointer is placed at the rounded screen position of point 11; the extra line shows
        // its value in metadata column "2".
        double[] dot = dot(11);
        mouse(MouseEvent.MOUSE_MOVED, (int) Math.round(dot[0]), (int) Math.round(dot[1]));
        assertEquals("point: c4", top.message.getText());
        assertEquals("class: popC", top.message2.getText());
        assertEquals("2   : coast", top.extmessages[0].getText());

        // On an empty spot the labels are compared after trimming, so blank padding still counts
        // as cleared.
        mouse(MouseEvent.MOUSE_MOVED, 450, 300);
        assertEquals("", top.message.getText().trim());
        assertEquals("", top.extmessages[0].getText().trim());
    }

    @Test
    public void draggingAnAnchorMovesItUntilThePointerLeavesThePlot() throws Exception {
        // Pressing on anchor 0's pixel grabs that anchor, and a drag then puts it exactly at the
        // pointer.
        mouse(MouseEvent.MOUSE_PRESSED, (int) top.plot.points[0][0], (int) top.plot.points[0][1]);
        mouse(MouseEvent.MOUSE_DRAGGED, 300, 200);
        assertArrayEquals(new double[] {300, 200}, top.plot.points[0], 0);

        // Once the pointer has left the panel, a further drag no longer moves the anchor.
        mouse(MouseEvent.MOUSE_EXITED, 300, 200);
        mouse(MouseEvent.MOUSE_DRAGGED, 320, 220);
        assertArrayEquals(new double[] {300, 200}, top.plot.points[0], 0);
    }

    @Test
    public void exportWritesTheTemplateThenOnlyItsProcedures() throws Exception {
        // The export must begin with the bundled template verbatim, and every later word must be
        // one the template or this small operator set accounts for.
        File eps = tmp.newFile("plot.eps");
        onEdt(() -> top.plot.exportTops(eps));
        List<String> lines = Files.readAllLines(eps.toPath());
        List<String> template = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Splot.class.getResourceAsStream("template.eps")))) {
            in.lines().forEach(template::add);
        }
        assertEquals(template, lines.subList(0, template.size()));
        assertTrue(template.get(0).startsWith("%!PS-Adobe-3.0 EPSF-3.0"));

        Set<String> known = new HashSet<>(Arrays.asList("gsave", "grestore", "setrgbcolor", "moveto", "lineto", "stroke", "def"));
        // This collects every procedure the template defines in the form /name {.
        Matcher defined = Pattern.compile("/(\\w+)\\s*\\{").matcher(String.join("\n", template));
        while (defined.find())
            known.add(defined.group(1));
        int items = 0;
        for (String line : lines.subList(template.size(), lines.size())) {
            // Parenthesised PostScript strings, such as class names, are removed first; each
            // remaining word must be a number (exponent forms like 1.5E-3 included), a literal
            // /name, or a known operator.
            for (String word : line.replaceAll("\\([^)]*\\)", "").trim().split("\\s+"))
                assertTrue(word, word.matches("-?[0-9.E-]+|/\\w+") || known.contains(word));
            // There is one legenditem line per class, and the example has three: popA, popB and
            // popC.
            if (line.endsWith("legenditem"))
                items++;
        }
        assertEquals(3, items);

        // Without metadata, the export has one plotpt per point and draws neither a legend nor
        // links.
        SimplePlot.commandLineMetadata = null;
        onEdt(() -> top = new SimplePlot());
        File bare = tmp.newFile("bare.eps");
        onEdt(() -> top.plot.exportTops(bare));
        lines = Files.readAllLines(bare.toPath());
        assertEquals(12, lines.stream().filter(l -> l.endsWith("plotpt")).count());
        assertFalse(lines.stream().anyMatch(l -> l.endsWith("legenditem") || l.endsWith("lineto stroke")));
    }

    @Test
    public void helpMenuOpensTheHelpPage() throws Exception {
        // Menu 2 is Help; the page loads asynchronously, so its text is polled for up to 10
        // seconds.
        onEdt(() -> top.mainWindow.getJMenuBar().getMenu(2).getItem(0).doClick());
        JEditorPane pane = find(frame("help"), JEditorPane.class).get(0);
        long end = System.currentTimeMillis() + 10000;
        while (pane.getDocument().getLength() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        String text = pane.getDocument().getText(0, pane.getDocument().getLength());
        assertTrue(text, text.contains("star-coordinates plot") && text.contains("Highlight Points"));
    }

    @Test
    public void ldaOfThreeChosenClassesSetsThemApart() throws Exception {
        // Item 1, LDA, opens a frame of radio buttons for assigning data classes.
        onEdt(() -> top.metamenu.getItem(1).doClick());
        Frame chooser = frame("Choose classes");
        List<JRadioButton> radios = find(chooser, JRadioButton.class);
        onEdt(() -> {
            radios.get(0).doClick();
            radios.get(0).doClick(); // a second click takes popA out again
        });
        assertFalse(radios.get(0).isSelected());
        onEdt(() -> {
            for (int q = 0; q < 3; q++)
                radios.get(3 * q + q).doClick(); // popA class1, popB class2, popC class3
            press(chooser, "OK");
        });
        // Pressing OK must close the chooser before the view is checked.
        assertFalse(chooser.isVisible());
        for (int k = 0; k < 2; k++) { // the LDA view scales the anchors to 0..300
            final int axis = k;
            assertEquals(0, Arrays.stream(top.plot.points).mapToDouble(p -> p[axis]).min().getAsDouble(), 1e-9);
            assertEquals(300, Arrays.stream(top.plot.points).mapToDouble(p -> p[axis]).max().getAsDouble(), 1e-9);
        }
        double[] mean = new double[2]; // each axis sums to zero, so the centred axes are orthogonal
        for (double[] p : top.plot.points)
            for (int k = 0; k < 2; k++)
                mean[k] += p[k] / 4;
        double product = 0;
        for (double[] p : top.plot.points)
            product += (p[0] - mean[0]) * (p[1] - mean[1]);
        assertEquals(0, product, 1e-6);
        // The mean of each class is taken over dots, and dividing by 4 relies on the example
        // having four points in each class.
        double[][] centre = new double[3][2];
        for (int i = 0; i < 12; i++)
            for (int k = 0; k < 2; k++) {
                assertFalse(Double.isNaN(dot(i)[k]));
                centre[top.plot.clss[i]][k] += dot(i)[k] / 4;
            }
        // Every dot must lie more than three times closer to its own class mean than to any other
        // class mean.
        for (int i = 0; i < 12; i++)
            for (int c = 0; c < 3; c++)
                assertTrue(distance(dot(i), centre[top.plot.clss[i]]) * 3 < distance(dot(i), centre[c]) || c == top.plot.clss[i]);
    }

    @Test
    public void fileChoosersOpenInTheDirectoryArgument() throws Exception {
        // The first File item's action owns the file chooser, which by default opens in the
        // working directory.
        LoadDataAction current = (LoadDataAction) top.mainWindow.getJMenuBar().getMenu(0).getItem(0).getAction();
        assertEquals(new File(".").getCanonicalFile(), current.fc.getCurrentDirectory().getCanonicalFile());

        // Only a window built after this change sees the new directory.
        SimplePlot.directory = tmp.getRoot();
        onEdt(() -> top = new SimplePlot());
        LoadDataAction given = (LoadDataAction) top.mainWindow.getJMenuBar().getMenu(0).getItem(0).getAction();
        assertEquals(tmp.getRoot().getCanonicalFile(), given.fc.getCurrentDirectory().getCanonicalFile());
    }

    /**
     * invokeAndWait blocks until r has run and rethrows its exceptions wrapped, so failed asserts
     * inside still fail the test.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    void highlight(String typed) throws Exception {
        // File item 4 opens a modal input dialog, which would block invokeAndWait, so the click is
        // only queued.
        SwingUtilities.invokeLater(() -> top.mainWindow.getJMenuBar().getMenu(0).getItem(4).doClick());
        Dialog input = dialog("Highlight Points");
        onEdt(() -> {
            find(input, JTextField.class).get(0).setText(typed);
            press(input, "OK");
        });
        // This empty task waits until the event thread has finished the work queued by OK, so the
        // asserts that follow see the result.
        onEdt(() -> {});
    }

    void chooseColour(String button, Color colour) throws Exception {
        JPanel swatch = find(top.legend, JPanel.class).get(0);
        // A click at (5, 5) on the first swatch opens a modal colour chooser, so it is queued and
        // not awaited.
        SwingUtilities.invokeLater(() -> swatch.dispatchEvent(new MouseEvent(swatch, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        Dialog chooser = dialog("Choose colour");
        onEdt(() -> {
            find(chooser, JColorChooser.class).get(0).setColor(colour);
            press(chooser, button);
        });
        onEdt(() -> {});
    }

    /**
     * Checks all windows every 50 ms for up to 10 seconds and fails with the title if no showing
     * dialog turns up.
     */
    static Dialog dialog(String title) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && ((Dialog) w).getTitle().equals(title) && w.isShowing())
                    return (Dialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    static void press(Container c, String text) {
        // Clicks the first button with exactly this text; get() throws if there is none.
        find(c, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get().doClick();
    }

    File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        // getBytes uses the platform charset, which is enough for the ASCII numbers written here.
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    void mouse(int id, int x, int y) throws Exception {
        // The coordinates are relative to the plot panel, and each event is a single BUTTON1 event
        // with no modifiers.
        onEdt(() -> top.plot.dispatchEvent(new MouseEvent(top.plot, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Gives point i's screen position as the sum of its coefficients times the anchor positions;
     * coefficients (1, 0, 0, 0) would place it on anchor 0.
     */
    double[] dot(int i) {
        double[] d = new double[2];
        for (int j = 0; j < top.plot.dim; j++)
            for (int k = 0; k < 2; k++)
                d[k] += top.plot.coeffs[i][j] * top.plot.points[j][k];
        return d;
    }

    static double distance(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /**
     * Gathers legend labels in component order and drops any label with empty text.
     */
    List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        for (JLabel l : find(top.legend, JLabel.class))
            if (!l.getText().isEmpty())
                labels.add(l.getText());
        return labels;
    }

    /**
     * Unlike dialog, this does not wait: it takes the first visible frame with the title and
     * throws if there is none.
     */
    static Frame frame(String title) {
        return Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals(title) && f.isVisible()).findFirst().get();
    }

    /**
     * Walks the tree depth-first and collects matches below c, nested panels included, in the
     * order the components appear; c itself is never included.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }
}
