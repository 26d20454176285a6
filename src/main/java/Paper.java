/*
 * Runs a two-player snake game over UDP: the panel draws both snakes and the fruits on a grid of
 * 10-pixel cells, while a background thread exchanges moves with the peer. The constructor
 * resolves the peer, binds the local port and starts run. run first settles which side is server,
 * then creates the SnakeBuilder and the key listener, then loops forever passing each datagram to
 * recivePoint. Local cells enter hostList through addPoint, which also sends them, and peer cells
 * enter remoteList. The lists, fruit arrays, flags and erase points are shared by the network
 * thread, the SnakeBuilder thread and painting.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;

class Paper extends JPanel implements Runnable {
	/**
	 * Cells of the local snake, tail first and head last; synchronized because several threads
	 * add, remove and read it.
	 */
	public List hostList = Collections.synchronizedList(new LinkedList());
	public List remoteList = Collections.synchronizedList(new LinkedList());
	public Point[] fruits = new Point[4];
	/**
	 * Fruits drawn in the previous batch, kept so the next batch can clear them.
	 */
	public Point[] oldFruits = null;
	public int myPort = 0;
	public String remHost = null;
	public int remPort = 0;
	public DatagramSocket socket = null;
	public SnakeBuilder sb = null;
	public Point hostErasePoint = null;
	public Point remoteErasePoint = null;
	private InetAddress ia = null;
	public boolean isServer = false;
	public boolean newFruits = false;
	public String whoWon = null;
	private Color[] col = { Color.pink, Color.orange, Color.green, Color.yellow };

	public Paper(int myPort, String remHost, int remPort) {
		this.myPort = myPort;
		this.remHost = remHost;
		this.remPort = remPort;
		try {
			ia = InetAddress.getByName(remHost);
			socket = new DatagramSocket(myPort);
		} catch (Exception e) {
			e.printStackTrace();
		}

		addMouseListener(new Focus(this));
		setFocusable(true);
		// The network thread starts here; sb stays null until its handshake finishes.
		new Thread(this).start();

	}

	public void paintComponent(Graphics g) {
		Point point = null;

		g.setColor(Color.blue);
		// Iterating a synchronized list requires holding the list's own lock.
		synchronized (hostList) {
			for (Iterator iterator = hostList.iterator(); iterator.hasNext();) {
				point = (Point) iterator.next();
				g.fillRect((int) (point.getX() * 10), (int) (point.getY() * 10), 10, 10);
				if (hostErasePoint != null) {
					g.clearRect((int) (hostErasePoint.getX() * 10),
							(int) (hostErasePoint.getY() * 10), 10, 10);
				}
			}
		}
		synchronized (remoteList) {
			g.setColor(Color.red);
			for (Iterator iterator = remoteList.iterator(); iterator.hasNext();) {
				point = (Point) iterator.next();
				g.fillRect((int) (point.getX() * 10), (int) (point.getY() * 10), 10, 10);
				if (remoteErasePoint != null) {
					g.clearRect((int) (remoteErasePoint.getX() * 10),
							(int) (remoteErasePoint.getY() * 10), 10, 10);
				}
			}
		}

		// Fruits are drawn only once per new batch: old positions are cleared, new ones drawn,
		// then copied into oldFruits for the next batch.
		if (newFruits) {
			for (int i = 0; i < fruits.length; i++) {
				g.setColor(col[i]);
				if (oldFruits != null) {
					g.clearRect((int) (oldFruits[i].getX() * 10),
							(int) (oldFruits[i].getY() * 10), 10, 10);
				}
				g.fillOval((int) (fruits[i].getX() * 10),
						(int) (fruits[i].getY() * 10), 9, 9);

			}
			if (oldFruits == null) {
				oldFruits = new Point[fruits.length];
			}
			for (int i = 0; i < fruits.length; i++) {
				oldFruits[i] = fruits[i];
			}
			newFruits = false;
		}

		if (whoWon != null) {
			g.setColor(Color.orange);
			g.fillRect(200, 155, 110, 32);
			g.setColor(Color.black);
			g.drawString(whoWon, 225, 175);
		}
	}

	/** reviceas a point, no element is deleted */
	public void addPoint(Point point) {
		hostList.add(point);
		sendPoint(point, false);
		repaint();
	}

	/** reviceas a point and a point to be deleted */
	public void addPoint(Point point, Point point2) {
		hostErasePoint = point2;
		hostList.add(point);
		sendPoint(point, true);
		repaint();
	}

	public void sendFruits(String fru) {
		try {
			socket.send(new DatagramPacket(fru.getBytes(), 0, fru.length(), ia,
					remPort));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendGameOver() {
		String go = "gameover";
		try {
			socket.send(new DatagramPacket(go.getBytes(), 0, go.length(), ia,
					remPort));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receiver tells "x y" and "x y remove" apart by counting tokens.
	 */
	private void sendPoint(Point point, boolean del) {
		/** Sends a point, marked with "remove" when the tail is deleted */
		String msg = null;
		if (del) {
			msg = (int) (point.getX()) + " " + (int) (point.getY()) + " remove";
		} else {
			msg = (int) (point.getX()) + " " + (int) (point.getY());
		}
		try {
			socket.send(new DatagramPacket(msg.getBytes(), 0, msg.length(), ia, remPort));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void recivePoint(String string) {
		StringTokenizer st = new StringTokenizer(string, " ");
		Point point = null;

		// Dispatch by token count: one token is the peer's gameover, so this side wins; two are a
		// peer cell; three add a cell and drop the peer's tail; anything longer is a fruit batch
		// of four x y pairs.
		if (st.countTokens() == 1) {
			sb.gameOver = true;
			whoWon = "Winner!";

		} else if (st.countTokens() == 2) {
			remoteList.add(new Point(Integer.parseInt(st.nextToken()), Integer
					.parseInt(st.nextToken())));

		} else if (st.countTokens() == 3) {
			remoteList.add(new Point(Integer.parseInt(st.nextToken()), Integer
					.parseInt(st.nextToken())));
			// The peer's tail is the first entry, mirroring how SnakeBuilder removes index 0 of
			// hostList.
			remoteErasePoint = (Point) remoteList.remove(0);

		} else {
			if (sb.fr != null) {
				sb.fr.clear();
			}

			for (int i = 0; i < fruits.length; i++) {
				point = new Point(Integer.parseInt(st.nextToken()), Integer
						.parseInt(st.nextToken()));
				fruits[i] = point;
				sb.fr.add(point);

			}
			newFruits = true;
		}

		repaint();
	}

	public void run() {
		// 50 bytes holds the longest fruit batch, four pairs such as "47 35 " making 24 bytes.
		byte[] buffer = new byte[50];
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		String test = null;
		try {
			// Both sides first announce themselves as server.
			test = "I am server";
			socket.send(new DatagramPacket(test.getBytes(), 0, test.length(),
					ia, remPort));
			socket.receive(dp);
			test = new String(dp.getData(), dp.getOffset(), dp.getLength());
			if (test.equals("I am server")) {
				test = "I am client";
				socket.send(new DatagramPacket(test.getBytes(), 0, test
						.length(), ia, remPort));
				socket.receive(dp);		//the server's first cell, or "I am client" when both started at once
				test = new String(dp.getData(), dp.getOffset(), dp.getLength());
				if (test.equals("I am client")) {
					// Both answered as client, so the higher local port becomes server: with ports
					// 5001 and 5000, the 5001 side is server.
					isServer = socket.getLocalPort() > remPort;
				} else {
					recivePoint(test);
				}
			} else if (test.equals("I am client")) {
				// The peer already answered as client, so this side is server.
				isServer = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The builder is created only after the handshake, so isServer is settled before it picks
		// a start position and fruit duty.
		sb = new SnakeBuilder(this);
		addKeyListener(new SteerKey(sb));
		
		while (true) {
			try {
				socket.receive(dp);
				recivePoint(new String(dp.getData(),dp.getOffset(),dp.getLength()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
