/*
 * Paints a 200×200 picture in which each tile has its own colour, then hosts the puzzle applet in
 * a Frame through proxy stub and context objects that serve parameters from a map, images from a
 * temporary folder, and audio clips that only count their plays by file name. start captures what
 * init prints and waits for the sound loader threads; scrambled then adds the canvas and
 * scrambles. pixel, click and home address cells by column and row, so each test can check the
 * matrix, the label, the drawn pixels and the play counts.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

// Hosts the applet as a browser would, then works behind the AUTHOR & COPYRIGHT check by adding
// the applet's own canvas itself.
public class SlidingPuzzle2echTest {
	
	/**
	 * B is both the last cell index and the blank's piece number, 11 here; integer division makes
	 * W 50 and H 66, so the three rows cover only 198 pixels.
	 */
	static final int ROWS = 3, COLUMNS = 4, B = ROWS*COLUMNS - 1, W = 200/COLUMNS, H = 200/ROWS;
	
	Frame frame = new Frame ();
	Map<String, Integer> plays = new HashMap<> ();
	String printed;
	
	@After
	public void close () { frame.dispose(); }
	
	/**
	 * Gives each piece an opaque colour with red piece*20 and green 255-piece*20, both within 0 to
	 * 255 for pieces 0 to 11; piece 3 gives red 60 and green 195.
	 */
	static int colour (int piece) { return 0xFF000000 | (piece*20) << 16 | (255 - piece*20) << 8 | 90; }
	
	SlidingPuzzle2ech start (String... params) throws Exception {
		File dir = Files.createTempDirectory ("puzzle").toFile();
		BufferedImage picture = new BufferedImage (200, 200, BufferedImage.TYPE_INT_RGB);
		// Rows 198 and 199 give y/H of 3, so Math.min folds them into the last row.
		for (int x=0;x < 200;x++) for (int y=0;y < 200;y++)
			picture.setRGB (x, y, colour (Math.min (y/H, ROWS - 1)*COLUMNS + x/W));
		ImageIO.write (picture, "png", new File (dir, "picture.png"));
		URL base = dir.toURI().toURL();
		
		Map<String, String> map = new HashMap<> ();
		// Parameters come as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0;i < params.length;i += 2) map.put (params[i], params[i+1]);
		ClassLoader loader = getClass().getClassLoader();
		// Every context call other than getImage returns a fresh clip proxy keyed by the file name
		// of its URL argument.
		AppletContext context = (AppletContext) Proxy.newProxyInstance (loader, new Class[] {AppletContext.class}, (p, m, a) -> {
			if (m.getName().equals ("getImage")) return Toolkit.getDefaultToolkit().getImage ((URL) a[0]);
			String name = new File (((URL) a[0]).getFile()).getName();
			return Proxy.newProxyInstance (loader, new Class[] {AudioClip.class}, (q, n, b) -> {
				if (n.getName().equals ("play")) plays.merge (name, 1, Integer::sum);
				return null;
			});
		});
		// Any stub method not listed, such as the document or code base, returns the temporary
		// folder, so relative names like picture.png resolve there.
		AppletStub stub = (AppletStub) Proxy.newProxyInstance (loader, new Class[] {AppletStub.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return map.get (a[0]);
				case "getAppletContext": return context;
				case "isActive": return true;
				case "appletResize": return null;
				default: return base;
			}
		});
		
		SlidingPuzzle2ech applet = new SlidingPuzzle2ech ();
		applet.setStub (stub);
		// With no layout manager, the applet keeps exactly the bounds set below.
		frame.setLayout (null);
		frame.add (applet);
		frame.setSize (300, 340);
		applet.setBounds (40, 40, 200, 260);
		frame.setVisible (true);
		
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
		// System.out is restored in finally, so a failing init cannot leave later output captured.
		System.setOut (new PrintStream (buffer, true));
		try {
			applet.init();
		}
		finally { System.setOut (out); }
		printed = buffer.toString();
		// Joining the loader threads puts any clip in place before a test clicks, so no play is
		// lost.
		if (applet.sound != null) applet.sound.join();
		if (applet.finalsound != null) applet.finalsound.join();
		return applet;
	}
	// Starts past the licence check: the test lays out the canvas itself, as init would.
	SlidingPuzzle2ech scrambled () throws Exception {
		// Single values for ROWS and COLUMNS leave the random pick no choice.
		SlidingPuzzle2ech applet = start ("IMAGE", "picture.png", "ROWS", "" + ROWS, "COLUMNS", "" + COLUMNS,
			"SOUND.CLICK", "click.au", "SOUND.SOLVED", "solved.au");
		applet.add (applet.canvas);
		applet.scramble();
		return applet;
	}
	static int pixel (SlidingPuzzle2ech applet, int column, int row) {
		return ((BufferedImage) applet.canvas.bufferI).getRGB (column*W + W/2, row*H + H/2);
	}
	static void click (SlidingPuzzle2ech applet, int column, int row) {
		applet.canvas.mouseDown (null, column*W + W/2, row*H + H/2);
	}
	static void home (SlidingPuzzle2ech applet) {
		for (int i=0;i <= B;i++) applet.matrix[i] = i;
	}
	
	@Test
	public void startReadsParametersAndRefusesWithoutAuthorAndCopyright () throws Exception {
		SlidingPuzzle2ech applet = start ("IMAGE", "picture.png", "COLUMNS", "3,5",
			"BGCOLOR", "#336699", "FGCOLOR", "FFFF00", "FONT", "Helvetica-bold-14");
		assertEquals ("AUTHOR & COPYRIGHT parameters are incorrect.", printed.trim());
		assertEquals (0, applet.getComponentCount());
		assertEquals (new Color (0x336699), applet.getBackground());
		assertEquals (Color.yellow, applet.getForeground());
		assertEquals (new Font ("Helvetica", Font.BOLD, 14), applet.getFont());
		assertEquals (4, applet.rows);
		assertTrue (applet.columns == 3 || applet.columns == 5);
		assertEquals (200, applet.canvas.width);
	}
	@Test
	public void scrambleButtonGivesASolvableArrangementDrawnInMatrixOrder () throws Exception {
		SlidingPuzzle2ech applet = scrambled ();
		applet.handleEvent (new Event (applet.scramble, Event.ACTION_EVENT, null));
		
		HashSet<Integer> seen = new HashSet<> ();
		int inversions = 0;
		for (int i=0;i <= B;i++) {
			seen.add (applet.matrix[i]);
			for (int j=i;j <= B;j++) if (applet.matrix[j] < applet.matrix[i]) inversions++;
		}
		assertEquals (B + 1, seen.size());
		assertEquals (B, applet.matrix[B]);
		assertEquals (0, inversions%2);
		assertEquals ("CLICKS: 0000", applet.clickslabel.getText());
		assertEquals (applet.getBackground(), applet.clickslabel.getBackground());
		assertFalse (applet.isSolved());
		for (int i=0;i < B;i++) assertEquals (colour (applet.matrix[i]), pixel (applet, i%COLUMNS, i/COLUMNS));
		assertEquals (applet.getBackground().getRGB(), pixel (applet, COLUMNS - 1, ROWS - 1));
	}
	@Test
	public void slideShiftsPiecesTowardTheBlankAndCounts () throws Exception {
		SlidingPuzzle2ech applet = scrambled ();
		home (applet);
		click (applet, 3, 0);
		assertArrayEquals (new int[] {0, 1, 2, B, 4, 5, 6, 3, 8, 9, 10, 7}, applet.matrix);
		click (applet, 0, 0);
		assertArrayEquals (new int[] {B, 0, 1, 2, 4, 5, 6, 3, 8, 9, 10, 7}, applet.matrix);
		click (applet, 0, 2);
		click (applet, 3, 2);
		assertArrayEquals (new int[] {4, 0, 1, 2, 8, 5, 6, 3, 9, 10, 7, B}, applet.matrix);
		assertEquals ("CLICKS: 0004", applet.clickslabel.getText());
		assertEquals (colour (10), pixel (applet, 1, 2));
		
		// The blank's own cell, a cell sharing neither its row nor column, and y 199 (199/66 is 3,
		// past the last row) all leave matrix, count and sounds unchanged.
		click (applet, 3, 2);
		click (applet, 1, 1);
		applet.canvas.mouseDown (null, (COLUMNS - 1)*W + W/2, 199);
		assertArrayEquals (new int[] {4, 0, 1, 2, 8, 5, 6, 3, 9, 10, 7, B}, applet.matrix);
		assertEquals (new Point (3, 2), applet.getBlank());
		assertEquals ("CLICKS: 0004", applet.clickslabel.getText());
		assertEquals (4, (int) plays.get ("click.au"));
		assertNull (plays.get ("solved.au"));
	}
	@Test
	public void lastSlideSolvesThePuzzle () throws Exception {
		SlidingPuzzle2ech applet = scrambled ();
		home (applet);
		// blankx is set by hand because the applet tracks the blank's position apart from the
		// matrix.
		applet.matrix[B - 1] = B; applet.matrix[B] = B - 1;
		applet.blankx = COLUMNS - 2;
		click (applet, COLUMNS - 1, ROWS - 1);
		assertTrue (applet.isSolved());
		assertEquals (colour (B), pixel (applet, COLUMNS - 1, ROWS - 1));
		assertEquals (1, (int) plays.get ("solved.au"));
	}
	@Test
	public void solveButtonShowsThePictureWithoutCounting () throws Exception {
		SlidingPuzzle2ech applet = scrambled ();
		click (applet, COLUMNS - 1, 1);
		applet.handleEvent (new Event (applet.solve, Event.ACTION_EVENT, null));
		for (int i=0;i <= B;i++) assertEquals (i, applet.matrix[i]);
		assertEquals ("CLICKS: -------", applet.clickslabel.getText());
		assertEquals (Color.red, applet.clickslabel.getBackground());
		assertEquals (Color.yellow, applet.clickslabel.getForeground());
		assertEquals (colour (B), pixel (applet, COLUMNS - 1, ROWS - 1));
		
		// The blank is back at bottom right, so a slide from there moves real pieces.
		click (applet, 0, 1);
		// The click at (0,1) shares neither row nor column with the blank, so only this one shifts
		// 8, 9 and 10 right.
		click (applet, 0, 2);
		assertArrayEquals (new int[] {0, 1, 2, 3, 4, 5, 6, 7, B, 8, 9, 10}, applet.matrix);
	}
	@Test
	public void oddArrangementsAreMadeEvenAndClicksShowFourDigits () throws Exception {
		SlidingPuzzle2ech applet = scrambled ();
		home (applet);
		// Swapping 4 and 5 leaves one inversion, an odd arrangement; checkConfiguration swaps
		// cells 0 and 1 to make it even, and a second call sees two inversions and changes
		// nothing.
		applet.matrix[4] = 5; applet.matrix[5] = 4;
		applet.checkConfiguration();
		assertArrayEquals (new int[] {1, 0, 2, 3, 5, 4, 6, 7, 8, 9, 10, B}, applet.matrix);
		applet.checkConfiguration();
		assertEquals (1, applet.matrix[0]);
		
		// Counts are padded to four digits and longer ones keep their last four, so 12345 shows as
		// 2345.
		applet.showClicks (7);
		assertEquals ("CLICKS: 0007", applet.clickslabel.getText());
		applet.showClicks (12345);
		assertEquals ("CLICKS: 2345", applet.clickslabel.getText());
	}
	@Test
	public void coloursAndRandomPicksFollowTheirRules () {
		// A null applet is enough here, since makeColor and getRandom never touch it.
		AppletUtil3 aut = new AppletUtil3 (null);
		assertEquals (new Color (0xC0C0C0), aut.makeColor ("#C0C0C0", Color.red));
		assertEquals (new Color (0x0A0B0C), aut.makeColor ("0a0b0c", Color.red));
		assertEquals (Color.red, aut.makeColor (null, Color.red));
		assertEquals (Color.red, aut.makeColor ("silver", Color.red));
		// After the # is stripped this is six characters starting with '-', which parseInt would
		// read as negative, so the sign check returns the fallback.
		assertEquals (Color.red, aut.makeColor ("#-FFFFF", Color.red));
		
		assertEquals (4, aut.getRandom ("4"));
		HashSet<Integer> seen = new HashSet<> ();
		// With 200 draws, the chance of never seeing one of the three values is about (2/3)^200,
		// so the set is all but certain to fill.
		for (int i=0;i < 200;i++) seen.add (aut.getRandom ("3,4,5"));
		assertEquals (new HashSet<> (Arrays.asList (3, 4, 5)), seen);
	}
}
