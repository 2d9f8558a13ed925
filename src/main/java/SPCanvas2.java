/*
 * Shows the picture as a grid of bevelled tiles ordered by the applet's state array, and turns
 * clicks into cell positions for the applet. The constructor crops one image per cell.
 * paintConfiguration redraws every cell into an off-screen buffer, looking up the piece each array
 * value names, and paint and update only copy that buffer. Clicks go to the applet's movePiece,
 * which changes the array and calls paintConfiguration again.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

final class SPCanvas2 extends Canvas {
	
	SlidingPuzzle2ech slider;
	
	int rows, columns, width, height;
	Image image, bufferI, pieces[][];
	Graphics bufferG;
	
	MediaTracker mt;
	
	SPCanvas2 (SlidingPuzzle2ech parent, Image picture, int r, int c) {
		
		slider = parent;
		
		image = picture;
		// The picture must already be loaded, because its size sets the canvas size and every cell
		// size.
		width = image.getWidth(null);
		height = image.getHeight(null);
		rows = r;
		columns = c;
		
		mt = new MediaTracker (slider);
		partitionImage();
	}
	
	public Dimension minimumSize () { return new Dimension (width, height); }
	public Dimension preferredSize () { return new Dimension (width, height); }
	
	private void partitionImage () {
		
		// Crop the image into one piece per cell, leaving a 1-pixel border on each side.
		
		pieces = new Image [rows][columns];
                // Integer cell size: 400 pixels over 4 columns gives w = 100, so piece (0,1) is
                // cropped from x = 101 with width 98, leaving room for the bevel.
                int w = width / columns;
		int h = height / rows;
		
		for (int i=0;i<rows;i++) {
			
			for (int j=0;j<columns;j++) {
                            pieces[i][j] = createImage (new FilteredImageSource (image.getSource(),
											     new CropImageFilter (j*w + 1, i*h + 1, w - 2, h - 2)));
                            mt.addImage (pieces[i][j], 0);
			}
			
			// Waits after each row until the crops queued so far are ready; an interrupt only ends
			// the wait.
			try {
				if (!mt.checkID (0)) mt.waitForID (0);
			}
			catch (InterruptedException e) { }
		}
	}
        @Override
	public void update (Graphics g) { g.drawImage (bufferI, 0, 0, null); }
        @Override
	public void paint (Graphics g) { g.drawImage (bufferI, 0, 0, null); }
        @Override
	public boolean mouseDown (Event evt, int x, int y) {
		// With w = 100, x = 250 maps to column 2; a width of 403 makes x = 400 map to column 4,
		// which the check rejects.
		int w = width / columns;
		int h = height / rows;
		// Converts the pixel position to a cell column and row; the leftover pixels past the last
		// column or row belong to no cell.
		if (x/w < columns && y/h < rows) slider.movePiece (x/w, y/h);
		return true;
	}
	
	public void paintConfiguration (int [] matrix) {
		
		// The buffer is made on the first call and reused afterwards.
		if (bufferI == null) {
                    bufferI = createImage (width, height);
                    bufferG = bufferI.getGraphics();
		}
		
		bufferG.setColor (slider.getBackground());
		bufferG.fillRect (0, 0, width, height);
		
		for (int i=0;i<rows;i++) {
                    for (int j=0;j<columns;j++) {
                        int w = width/columns;
                        int h = height/rows;
                        // Value v names the piece cropped from row v / columns, column v %
                        // columns; with 4 columns, 6 draws piece (1,2).
                        int k = matrix [i*columns + j]/columns;
                        int l = matrix [i*columns + j]%columns;
                        
                        // The blank cell is only left empty while the puzzle is unsolved.
                        if (i != slider.blanky || j != slider.blankx || slider.solved) {
                            // Light top and left edges with dark right and bottom edges form the
                            // raised bevel, and the piece sits inside at the same 1-pixel offset
                            // as its crop.
                            bufferG.setColor (slider.getBackground().brighter());
                            bufferG.drawLine (j*w, i*h, (j+1)*w - 1, i*h);
                            bufferG.drawLine (j*w, i*h, j*w, (i+1)*h - 1);
			
                            bufferG.setColor (slider.getBackground().darker());
                            bufferG.drawLine ((j+1)*w - 1, i*h, (j+1)*w - 1, (i+1)*h - 1);
                            bufferG.drawLine (j*w, (i+1)*h - 1, (j+1)*w - 1, (i+1)*h - 1);
			
                            bufferG.drawImage (pieces[k][l], j*w + 1, i*h + 1, null);
                        }
                        else {
                            bufferG.setColor (slider.getBackground());
                            bufferG.fillRect (j*w, i*h, w, h);
                        }
                    }
		}
		
		repaint();
	}
}
