/*
 * Drives the local snake on its own thread: every step it advances the head one cell and passes it
 * to Paper.addPoint, removing the tail once growth is used up. Key presses queue turns, applied
 * one per step. The server side also places four fruits every 60 steps and sends them to the peer.
 * Eating a fruit adds growth, while hitting either snake or leaving the grid ends the game and
 * notifies the peer.
 */
import java.awt.Point;
import java.util.LinkedList;
import java.util.Random;

/** Builds Snake */
class SnakeBuilder implements Runnable {
	private Paper paper = null;
	private static final int ROUND_TIME = 60;		//steps between new fruits
	private static final int SLEEP_TIME = 85;		//milliseconds
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;
	/**
	 * Pending turns from key presses, so two quick turns are both applied on successive steps.
	 */
	private LinkedList directionList = null;
	private int direction = 0;
	private int x = 0;
	private int y = 0;
	public boolean gameOver = false;
	private int count = 15;							//segments left to grow
	public LinkedList fr = null;	

	public SnakeBuilder(Paper paper) {
		directionList = new LinkedList();
		fr = new LinkedList();
		// The server starts top-left heading right and the client bottom-right heading left, which
		// keeps the snakes apart.
		if (paper.isServer) {
			x = 1;
			y = 2;
			direction = RIGHT;
		} else {
			x = 47;
			y = 35;
			direction = LEFT;
		}
		this.paper = paper;
		new Thread(this).start();
	}

	public void snakeLeft() {
		int last = 0;
		// Checked against the last queued turn rather than the current direction, so a turn on the
		// same axis is rejected even when several turns are pending.
		last = !directionList.isEmpty() ? ((Integer) directionList.getLast())
				.intValue() : direction;
		if (last != RIGHT && last != LEFT) {
			directionList.add(new Integer(LEFT));
		}
	}

	public void snakeRight() {
		int last = 0;
		last = !directionList.isEmpty() ? ((Integer) directionList.getLast())
				.intValue() : direction;
		if (last != RIGHT && last != LEFT) {
			directionList.add(new Integer(RIGHT));
		}
	}

	public void snakeUp() {
		int last = 0;
		last = !directionList.isEmpty() ? ((Integer) directionList.getLast())
				.intValue() : direction;
		if (last != UP && last != DOWN) {
			directionList.add(new Integer(UP));
		}
	}

	public void snakeDown() {
		int last = 0;
		last = !directionList.isEmpty() ? ((Integer) directionList.getLast())
				.intValue() : direction;
		if (last != UP && last != DOWN) {
			directionList.add(new Integer(DOWN));
		}
	}

	public Point nextPoint() {
		if (!directionList.isEmpty()) {
			direction = ((Integer) directionList.remove()).intValue();
		}
		switch (direction) {
		case UP:// up (y-)
			y--;
			break;
		case DOWN:// down (y+)
			y++;
			break;
		case LEFT:// left (x-)
			x--;
			break;
		case RIGHT:// right (x+)
			x++;
			break;
		default:
			break;
		}
		Point point = new Point(x, y);
		// Eating a fruit adds seven growth steps: from count 0, the next seven steps keep the
		// tail.
		if (fr.remove(point)) {
			count = count + 7;
		}
		// The bounds match the 50 by 38 cell panel, and the new head is checked against every
		// current cell of both snakes.
		if (paper.hostList.contains(point) || paper.remoteList.contains(point)
				|| x < 0 || x > 49 || y < 0 || y > 37) {
			gameOver = true;
			paper.sendGameOver();
			paper.whoWon = "Game Over";
			// An off-grid marker is returned in place of the colliding head.
			point = new Point(-1, -1);
		}
		return point;
	}

	public void run() {
		int time = ROUND_TIME;
		Point point = null;
		String fru = null;
		Random random = new Random();
		while (!gameOver) {

			if (paper.isServer) {
				--time;
				// Every 60 steps, about 5.1 seconds at 85 ms each, the server draws four new
				// fruits and sends them as one message.
				if (time == 0) {
					fr.clear();
					time = ROUND_TIME;
					fru = "";
					for(int i = 0; i < paper.fruits.length; i++) {
						point = new Point(random.nextInt(48), random.nextInt(36));
						if(paper.hostList.contains(point) || paper.remoteList.contains(point)) {
							// An occupied cell is retried by repeating the same index.
							i--;
						}else {
							fr.add(point);
							paper.fruits[i] = point;
							fru = fru + (int) point.getX() + " " + (int) point.getY() + " ";
						}
					}
					paper.sendFruits(fru);
					paper.newFruits = true;
				}
			}

			// A positive count grows the snake by skipping tail removal; at zero the tail, the
			// first cell of hostList, is removed as the head advances.
			if (count > 0) {
				paper.addPoint(nextPoint());
				count--;
			} else if (count == 0) {
				paper.addPoint(nextPoint(), (Point) paper.hostList.remove(0));
			}

			try {
				Thread.sleep(SLEEP_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
