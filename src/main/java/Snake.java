/*
 * Opens a fixed 500 by 400 window holding one Paper, whose 10-pixel cells form the game grid.
 */
import java.awt.BorderLayout;

import javax.swing.JFrame;

public class Snake extends JFrame {
	/** Start a new game window */
	public Snake(int myPort, String remHost, int remPort) {
		Paper paper = new Paper(myPort, remHost, remPort);
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.getContentPane().add(paper, BorderLayout.CENTER);
		this.setSize(500, 400);
		this.setResizable(false);
		this.setVisible(true);
	}

	public static void main(String[] args) {
		// Arguments are local port, peer host and peer port.
		new Snake(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
	}
}
