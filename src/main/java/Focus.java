/*
 * Gives the game panel keyboard focus on a mouse press, so arrow keys reach it.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Focus extends MouseAdapter {
	Paper paper = null;

	public Focus(Paper paper) {
		this.paper = paper;
	}

	public void mousePressed(MouseEvent e) {
		paper.requestFocusInWindow();
	}

}
