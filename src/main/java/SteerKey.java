/*
 * Maps the arrow keys to SnakeBuilder turns and ignores other keys. Paper installs it once the
 * handshake has created the builder.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Listens for player choises, or keyboard events */
class SteerKey extends KeyAdapter {

	SnakeBuilder sb = null;

	public SteerKey(SnakeBuilder sb) {
		this.sb = sb;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			sb.snakeLeft();
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			sb.snakeRight();
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			sb.snakeUp();
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			sb.snakeDown();
		}
	}
}
