/**
 * Animates a ring of six sprite frames around the point (156, 94) at radius 48. shift moves the
 * static selectedIndex with wrap-around and starts a thread. That thread's run turns every angle
 * by one degree per frame for 60 frames, one 60-degree slot, and ready stops new turns meanwhile.
 * run holds the object lock for the whole turn and the angles lock for each step, the same lock
 * drawAngles takes. reset restores the copy of the angles saved by the constructor.
 */
public final class Spinner implements Runnable {
	private Thread worker = null;
	private int[] angles = { 270, 330, 390, 90, 150, 210 };
	private int[] savedAngles;
	static int selectedIndex = 0;
	private int frameCount = 0;
	static int direction = -1; //1, growing  0, shrinking;
	private int speed = 1;
	int counter = 0;
	volatile boolean ready = true;

	public Spinner() {
		super();
		int size = angles.length;
		savedAngles = new int[size];
		for (int i = 0; i < size; i++) {
			savedAngles[i] = angles[i];
		}

	}

	/**
	 * Puts the ring back to its starting layout; the shared selectedIndex goes back to 0. A turn
	 * that is running ends first, and one not yet started is dropped.
	 */
	public final synchronized void reset() {
		selectedIndex = 0;
		ready = true;
		System.out
		.println("______________________________________________________");
		int size = angles.length;
		for (int i = 0; i < size; i++) {
			angles[i] = savedAngles[i];
		}
	}

	final void drawAngles() {
		int xpos = 0;
		int ypos = 0;
		int r = 48;
		int cen_x = 156;
		int cen_y = 94;
		synchronized (angles) {
			for (int i = 0; i < 6; i++) {
				// angles are in degrees
				ypos = (int) (cen_y - r
						* Math.sin(angles[i] * 0.017453292519943295));
				// Sine is subtracted because screen y grows downward, so angle 90 lands at (156,
				// 46), straight above the centre.
				xpos = (int) (cen_x + r
						* Math.cos(angles[i] * 0.017453292519943295));
				GameEngine.drawRegion(GameEngine.spinnerImage, i
								* (GameEngine.spinnerImage.getWidth() / 6), 0,
						GameEngine.spinnerImage.getWidth() / 6, GameEngine.spinnerImage.getHeight(), 0, xpos, ypos,
						17);
			}
		}
	}

	final void startWorkers() {
		int i = selectedIndex;
		for (; i < 5; i++) {
			i++;
			worker = new Thread(this);
			worker.start();
		}
	}
	
	final void shift(int idir) {
		switch (idir) {
		case -1:
			break;
		case 0:
			if (this.ready) {
				direction = speed;
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 5;
				}
				ready = false;
				worker = new Thread(this);
				worker.start();
			}
			break;
		case 1:
			if (this.ready) {
				direction = 0;
				selectedIndex++;
				if (selectedIndex > 5) {
					selectedIndex = 0;
				}
				ready = false;
				worker = new Thread(this);
				worker.start();
			}
			break;
		}
	}

	public final void run() {
		// The object lock serialises turns: a thread started before the current turn finishes
		// waits here until it ends.
		synchronized (this) {
			if (!ready) {
				while (frameCount < 60) {
					// One step is taken whole under the lock that drawAngles() reads under.
					synchronized (angles) {
						for (int i = 0; i < angles.length; i++) {
							if (direction == 0) {
								angles[i]--;
							} else {
								angles[i]++;
							}
						}
					}
					frameCount++;
					// ready turns true before the last 30 ms sleep, so a new shift can start a
					// thread early; that thread then waits on the object lock until frameCount has
					// been reset.
					if (frameCount == 60) {
						ready = true;
					}
					// The sleep gives a slow-fast-slow turn: frame 1 sleeps 29 ms, frame 30 sleeps
					// 0 ms, frame 60 sleeps 30 ms.
					int inc = Math.abs(30 - frameCount);

					try {
						Thread.sleep(inc);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				frameCount = 0;
			}
		}
	}
}
