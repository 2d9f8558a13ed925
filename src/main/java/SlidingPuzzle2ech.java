/*
 * Runs a sliding-tile puzzle applet that reads grid size, colours, sounds and the picture from
 * applet parameters, builds the picture canvas with Scramble and Solve buttons, and holds the
 * puzzle state. The state is matrix, one piece number per cell in reading order, plus the blank
 * cell (blankx, blanky), whose entry is the highest number. scramble shuffles the array and
 * corrects its parity, movePiece slides pieces for clicks the canvas passes up, and both give the
 * array to the canvas to redraw.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.net.URL;

public final class SlidingPuzzle2ech extends Applet {
	
	AudioThread2 sound, finalsound;
	AppletUtil3 aut;
	
	/**
	 * Set by Solve, or after a move that restores index order; the canvas then draws the blank
	 * cell's piece too.
	 */
	boolean solved = false;
	
	Button scramble, solve;
	
	Image image, bufferI;
	SPCanvas2 canvas;
	
	Graphics bufferG;
	
	int rows, columns, width, height, blankx, blanky, matrix[], pool[];
	int clicks;
	Label clickslabel = new Label ();
	
	MediaTracker mt;
	
	public void init () {
		
		aut = new AppletUtil3 (this);
		mt = new MediaTracker (this);
		
		width = size().width;
		height = size().height;
		bufferI = createImage (width, height);
		bufferG = bufferI.getGraphics();
		
		setBackground (aut.makeColor (getParameter ("BGCOLOR"), Color.lightGray));
		setForeground (aut.makeColor (getParameter ("FGCOLOR"), Color.black));
		setFont (aut.getFont());
		
		// Activates sound-file
		
		String temp = getParameter ("SOUND.SOLVED");
		
		if (temp != null) {
			try {
				// If the URL or player can't be made, finalsound stays null and the solved sound
				// is skipped.
				finalsound = new AudioThread2 (this, new URL (getDocumentBase(), temp));
			}
			catch (Exception e) { }
		}
		
		// Without ROWS or COLUMNS the grid is 4 by 4; both arrays hold one entry per cell.
		rows = getParameter ("ROWS") != null ? aut.getRandom (getParameter ("ROWS")) : 4;
		columns = getParameter ("COLUMNS") != null ? aut.getRandom (getParameter ("COLUMNS")) : 4;
		matrix = new int [rows*columns];
		pool = new int [rows*columns];
		
		// Activates sound-file
		
		temp = getParameter ("SOUND.CLICK");

		if (temp != null) {
			try {
				sound = new AudioThread2 (this, new URL (getDocumentBase(), temp));
			}
			catch (Exception e) { }
		}
		
		// Loads picture
		
		temp = getParameter ("IMAGE");
		
		if (temp != null) {
			try {
				// Waits for the picture before building the canvas, which takes its size and crops
				// from it.
				image = getImage (getDocumentBase(), temp);
				mt.addImage (image, 0);
				mt.waitForID (0);
			}
			catch (Exception e) { }
		}
		
		canvas = new SPCanvas2 (this, image, rows, columns);
		
		Panel bottompanel = new Panel (); Panel panel1 = new Panel (); Panel panel2 = new Panel ();
		bottompanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
		panel1.setLayout (new GridLayout (1,2,0,0));
		panel2.setLayout (new GridLayout (0,1,0,0));
		
		clickslabel.setAlignment (Label.CENTER);
		showClicks (clicks);
		
		scramble = new Button ("Scramble");
		solve = new Button ("Solve");
		
		bottompanel.add (scramble);
		bottompanel.add (solve);
		
		panel2.add (bottompanel);
		panel2.add (clickslabel);
			
		if ("Jane Doe, http://www.puzzlemaker.example".equals (getParameter ("AUTHOR")) && "SlidingPuzzle applet, Copyright 1998, Jane Doe".equals (getParameter ("COPYRIGHT"))) {
			setLayout (new BorderLayout (0,0));
			add ("North", canvas);
			add ("Center", panel2);
			scramble();
		}
		else System.out.println ("AUTHOR & COPYRIGHT parameters are incorrect.");
	}
	public void showClicks (int clicks) {
		// Pads to at least four digits and keeps the last four: 7 shows 0007, 12345 shows 2345.
		String string = "0000" + clicks;
		clickslabel.setText ("CLICKS: " + string.substring (string.length() - 4));
	}
	public void scramble () {
		// Undoes the red and yellow colours that Solve sets.
		clickslabel.setBackground (getBackground());
		clickslabel.setForeground (getForeground());
		clicks = 0;
		showClicks (clicks);
		solved = false;
		// The blank starts at bottom right, holding rows*columns - 1.
		blankx = columns - 1; blanky = rows - 1;
		
		for (int i=0;i < rows*columns - 1; i++) pool[i] = i;
		
		// Each value is drawn from the shrinking pool[0..i-1], and the pool's last entry
		// fills the used slot, giving a random order of 0..rows*columns-2.
		for (int i=rows*columns - 1;i > 0; i--) {
			// For 2 by 2, pool is 0,1,2; rand 1 puts 1 first and pool becomes 0,2,2; rand 0 puts 0
			// and pool becomes 2,2,2; then 2 follows, giving 1,0,2,3.
			int rand = (int)(Math.random()*i);
			matrix[rows*columns - 1 - i] = pool[rand];
			pool[rand] = pool[i-1];
		}
		
		matrix[rows*columns - 1] = rows*columns - 1;
		
		// Must run before drawing so the shown shuffle can be solved.
		checkConfiguration();
		canvas.paintConfiguration (matrix);
	}
	public boolean handleEvent (Event evt) {
		if (evt.id == Event.ACTION_EVENT) {
			if (evt.target == scramble) scramble();
			else if (evt.target == solve) {
				// Shows the finished picture without counting moves; solved makes the blank cell
				// draw its piece, and the blank goes back to bottom right with its own value.
				for (int i=0;i < rows*columns;i++) {
					matrix[i] = i;
				}
				blankx = columns - 1; blanky = rows - 1;
				clickslabel.setBackground (Color.red);
				clickslabel.setForeground (Color.yellow);
				clickslabel.setText ("CLICKS: -------");
				solved = true;
				canvas.paintConfiguration (matrix);
			}
		}
		return super.handleEvent (evt);
	}
	// Swaps the first two pieces when the permutation is odd, so the puzzle stays solvable.
	public void checkConfiguration () {
		// Counts inversions, pairs i < j with matrix[j] < matrix[i]. With the blank's largest
		// number at the end, only an even count is solvable, and swapping two entries flips
		// parity: 1,0,2,3 has one inversion and becomes 0,1,2,3.
		int index = 0;
		
		for (int i=0;i < rows*columns;i++) {
			for (int j=i;j < rows*columns; j++) {
				if (matrix[j] < matrix[i]) index++;
			}
		}
		
		if (index%2 == 1) {
			int temp = matrix[0];
			matrix[0] = matrix[1];
			matrix[1] = temp;
		}
	}
	public Point getBlank () { return new Point (blankx, blanky); }
	public boolean isSolved () { return solved; }
	public void movePiece (int newx, int newy) {
		boolean clickcount = false;
		
		// A click on the blank, or outside its row and column, changes nothing and isn't counted.
		if (newx - blankx != 0 || newy - blanky != 0) {
			
			if (newx - blankx == 0) {
				if (blanky < newy) {
					// Copies start beside the blank and move toward the click, so each value is
					// copied before being overwritten; with the blank at row 1 and a click at row
					// 3, rows 2 and 3 move up one.
					for (int i=0;i < newy - blanky;i++) matrix[(blanky+i)*columns + newx] = matrix[(blanky+i+1)*columns + newx];
				}
				else { 
					for (int i=0;i < blanky - newy;i++) matrix[(blanky-i)*columns + newx] = matrix[(blanky-i-1)*columns + newx];
				}
				clickcount = true;
			}
			else if (newy - blanky == 0) {
				if (blankx < newx) { 
					for (int i=0;i < newx - blankx;i++) matrix[newy*columns + blankx+i] = matrix[newy*columns + blankx+i+1];
				}
				else { 
					// Same shift along the row: blank at column 3 and a click at column 1 move
					// columns 2 and 1 right by one.
					for (int i=0;i < blankx - newx;i++) matrix[newy*columns + blankx-i] = matrix[newy*columns + blankx-i-1];
				}
				clickcount = true;
			}
			
			if (clickcount) {
				clicks ++;
				showClicks (clicks);
				// The clicked cell becomes the blank; one slide counts as one click however many
				// pieces moved.
				matrix [newy*columns + newx] = rows*columns - 1;
				blankx = newx;
				blanky = newy;
				if (sound != null) sound.playAudio();
				// Solved only when every cell holds its own index.
				solved = true;
				for (int i=0;i < rows*columns;i++) if (matrix[i] != i) solved = false;
				canvas.paintConfiguration (matrix);
				if (solved && finalsound != null) finalsound.playAudio();
			}
		}
	}
}
