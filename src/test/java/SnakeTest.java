/*
 * Drives a Snake window and its Paper board through JUnit, with the test acting as the other
 * player over a UDP socket on localhost. Each test starts a Paper aimed at the test's own
 * DatagramSocket. It then trades plain-text datagrams with it: handshake strings, "x y" cells, "x
 * y remove" tail drops, eight-number fruit lists and "gameover". The helpers share the peer and
 * paper fields, so start (directly or through pair) must run before send, receive or press. Checks
 * read Paper's fields or paint it offscreen and test pixel colours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.Test;

/** Plays the other player with a DatagramSocket on localhost */
public class SnakeTest {
	/**
	 * Bounds both socket receives and waitFor polling, so a stalled exchange fails after ten
	 * seconds instead of hanging.
	 */
	private static final int TIMEOUT = 10000;		//milliseconds
	private DatagramSocket peer = null;
	private Paper paper = null;

	@Test
	public void windowHoldsTheBoard() throws Exception {
		peer = new DatagramSocket(0);
		Snake snake = new Snake(0, "localhost", peer.getLocalPort());
		assertEquals(new Dimension(500, 400), snake.getSize());
		assertFalse(snake.isResizable());
		assertEquals(JFrame.EXIT_ON_CLOSE, snake.getDefaultCloseOperation());
		paper = (Paper) snake.getContentPane().getComponent(0);
		// The board must take focus on opening, lose it when cleared, and win it back on a mouse
		// press.
		waitFor(paper::isFocusOwner);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearFocusOwner();
		waitFor(() -> !paper.isFocusOwner());
		paper.dispatchEvent(new MouseEvent(paper, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
		waitFor(paper::isFocusOwner);
		snake.dispose();
	}

	@Test
	public void firstStartedIsClientSecondIsServer() throws Exception {
		start();
		int port = peer.getLocalPort();
		// Closing frees the port number so the second Paper can bind it and receive what the first
		// Paper sends there.
		peer.close();
		Paper second = new Paper(port, "localhost", paper.socket.getLocalPort());
		waitFor(() -> paper.sb != null && second.sb != null);
		assertFalse(paper.isServer);
		assertTrue(second.isServer);
		//both started at once: the higher port serves
		DatagramSocket[] two = { new DatagramSocket(0), new DatagramSocket(0) };
		// Sorting puts the lower port in peer, so the new Paper binds the higher port freed by
		// closing two[1].
		Arrays.sort(two, Comparator.comparingInt(DatagramSocket::getLocalPort));
		peer = two[0];
		peer.setSoTimeout(TIMEOUT);
		port = two[1].getLocalPort();
		two[1].close();
		paper = new Paper(port, "localhost", peer.getLocalPort());
		assertEquals("I am server", receive());
		send("I am server");
		assertEquals("I am client", receive());
		send("I am client");
		assertEquals("2 2", receive());
	}

	@Test
	public void ownSnakeGrowsFifteenCellsThenDropsItsTail() throws Exception {
		pair(true);
		assertEquals("2 2", receive());
		long begin = System.currentTimeMillis();
		// Cells 3 to 16 plus the starting 2 2 make fifteen, so the sixteenth cell, 17 2, is the
		// first to carry "remove".
		for (int x = 3; x <= 16; x++) {
			assertEquals(x + " 2", receive());
		}
		assertEquals("17 2 remove", receive());
		// Fifteen steps arrive after begin, so requiring at least 14 × 85 ms checks that steps are
		// paced at least 85 ms apart.
		assertTrue(System.currentTimeMillis() - begin >= 14 * 85);
		paper.sb.gameOver = true;
		// With 10-pixel cells, pixel (175, 25) lies in cell (17, 2), the head.
		assertEquals(Color.blue.getRGB(), paint().getRGB(175, 25));
	}

	@Test
	public void peerCellsShowAndOldestIsDropped() throws Exception {
		pair(false);
		send("6 5");
		send("7 5 remove");
		waitFor(() -> paper.remoteList.equals(Arrays.asList(new Point(6, 5), new Point(7, 5))));
		// Pixel (75, 55) lies in the peer's cell (7, 5).
		assertEquals(Color.red.getRGB(), paint().getRGB(75, 55));
	}

	@Test
	public void arrowKeysQueueTurnsAndIgnoreTheCurrentAxis() throws Exception {
		pair(true);
		receive();
		String last = receive();
		press(KeyEvent.VK_LEFT);
		press(KeyEvent.VK_DOWN);
		press(KeyEvent.VK_RIGHT);
		String next = null;
		// LEFT is dropped while moving along x, DOWN turns at the next step, and RIGHT waits in
		// the queue for the step after.
		while ((next = receive()).endsWith(" 2")) {
			last = next;
		}
		int x = Integer.parseInt(last.split(" ")[0]);
		assertEquals(x + " 3", next);
		assertEquals((x + 1) + " 3", receive());
	}

	@Test
	public void fruitFromPeerGrowsSnakeSevenMoreCells() throws Exception {
		pair(false);
		// Eight numbers are four fruit points, the first at (30, 35), which pixel (304, 354) falls
		// inside.
		send("30 35 1 1 2 2 3 3");
		waitFor(() -> paper.newFruits);
		assertEquals(4, paper.sb.fr.size());
		assertEquals(new Point(30, 35), paper.fruits[0]);
		assertEquals(Color.pink.getRGB(), paint().getRGB(304, 354));
		for (int x = 46; x > 30; x--) {
			receive();
		}
		assertEquals("30 35 remove", receive());
		// After eating, seven cells arrive without "remove", then tail drops resume at 22 35.
		for (int x = 29; x > 22; x--) {
			assertEquals(x + " 35", receive());
		}
		assertEquals("22 35 remove", receive());
	}

	@Test
	public void serverSendsFourFruitsEverySixtySteps() throws Exception {
		pair(true);
		// Sixty-four queued turns zigzag the snake so it stays on the board long enough for the
		// fruit message.
		for (int i = 0; i < 16; i++) {
			press(KeyEvent.VK_DOWN);
			press(KeyEvent.VK_RIGHT);
			press(KeyEvent.VK_UP);
			press(KeyEvent.VK_RIGHT);
		}
		int steps = 0;
		String[] msg = null;
		// Only the fruit message has eight fields; counting 59 moves before it shows it comes on
		// the sixtieth step.
		while ((msg = receive().split(" ")).length != 8) {
			steps++;
		}
		assertEquals(59, steps);
		for (int i = 0; i < 4; i++) {
			Point fruit = new Point(Integer.parseInt(msg[2 * i]), Integer.parseInt(msg[2 * i + 1]));
			assertEquals(fruit, paper.fruits[i]);
			assertTrue(paper.sb.fr.contains(fruit));
		}
	}

	@Test
	public void leavingTheBoardEndsTheGame() throws Exception {
		pair(true);
		press(KeyEvent.VK_UP);
		// Turning up from row 2 runs off the top, so the last cell sent is in row 0.
		assertTrue(lastCellBeforeGameOver().endsWith(" 0"));
		waitFor(() -> "Game Over".equals(paper.whoWon));
	}

	@Test
	public void headOnEitherSnakeEndsTheGame() throws Exception {
		pair(true);
		// A peer cell at 10 2 lies ahead, so the own snake stops at 9 2.
		send("10 2");
		assertEquals("9 2", lastCellBeforeGameOver());
		pair(true);
		receive();
		receive();
		// Down, left, up loops the head back into its own body, ending in row 3.
		press(KeyEvent.VK_DOWN);
		press(KeyEvent.VK_LEFT);
		press(KeyEvent.VK_UP);
		assertTrue(lastCellBeforeGameOver().endsWith(" 3"));
	}

	@Test
	public void gameOverFromPeerStopsSnakeAndShowsWinner() throws Exception {
		pair(true);
		receive();
		send("gameover");
		waitFor(() -> "Winner!".equals(paper.whoWon));
		peer.setSoTimeout(1000);
		// After "gameover" fewer than six cells may still arrive; one second of silence ends the
		// loop.
		for (int cells = 0;; cells++) {
			try {
				receive();
			} catch (SocketTimeoutException e) {
				break;
			}
			assertTrue(cells < 5);
		}
	}

	/** Starts a Paper whose other player is this test */
	private void start() throws Exception {
		peer = new DatagramSocket(0);
		peer.setSoTimeout(TIMEOUT);
		paper = new Paper(0, "localhost", peer.getLocalPort());
		assertEquals("I am server", receive());
	}

	private void pair(boolean asServer) throws Exception {
		start();
		send(asServer ? "I am client" : "I am server");
		if (!asServer) {
			assertEquals("I am client", receive());
			send("2 2");
		}
		waitFor(() -> paper.sb != null);
	}

	private String lastCellBeforeGameOver() throws Exception {
		String last = null;
		String msg = null;
		while (!(msg = receive()).equals("gameover")) {
			last = msg;
		}
		return last;
	}

	private void press(int key) throws Exception {
		// Calling the single key listener directly skips any need for keyboard focus.
		waitFor(() -> paper.getKeyListeners().length == 1);
		paper.getKeyListeners()[0].keyPressed(new KeyEvent(paper, KeyEvent.KEY_PRESSED, 0, 0, key,
				KeyEvent.CHAR_UNDEFINED));
	}

	private BufferedImage paint() {
		BufferedImage image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
		// Painting into an offscreen image lets pixels be read without showing a window.
		paper.paintComponent(image.getGraphics());
		return image;
	}

	private String receive() throws Exception {
		DatagramPacket dp = new DatagramPacket(new byte[50], 50);
		peer.receive(dp);
		return new String(dp.getData(), 0, dp.getLength());
	}

	private void send(String msg) throws Exception {
		peer.send(new DatagramPacket(msg.getBytes(), msg.length(), InetAddress.getByName("localhost"),
				paper.socket.getLocalPort()));
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!done.getAsBoolean()) {
			// Polls every 10 ms and fails with "timed out" once TIMEOUT has passed.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
