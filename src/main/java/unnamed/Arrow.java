package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// fields
public final class Arrow {
	/**
	 * One instance per file name. getOrPlay reuses it on later calls.
	 */
	private static Hashtable 	cache = new Hashtable();
	private Player		   player;
	private InputStream 			  stream;

// methods
	private void play(String fileName, int loopCount) {
		try {
			if (this.player == null) {
				this.stream = this.getClass().getResourceAsStream("/res/music/" + fileName);
				String contentType = null;
				// The content type comes from the extension, in lower or upper case. Other names
				// pass a null type.
				if (fileName.indexOf(".mid") == -1 && fileName.indexOf(".MID") == -1) {
					if (fileName.indexOf(".wav") == -1 && fileName.indexOf(".WAV") == -1) {
						if (fileName.indexOf(".mp3") == -1 && fileName.indexOf(".MP3") == -1) {
							if (fileName.indexOf(".amr") != -1 || fileName.indexOf(".AMR") != -1) {
								contentType = "audio/amr";
							}
						} else {
							contentType = "audio/mpeg";
						}
					} else {
						contentType = "audio/x-wav";
					}
				} else {
					contentType = "audio/midi";
				}

				this.player = Manager.createPlayer(this.stream, contentType);
				this.player.realize();
				this.player.prefetch();
				this.setLoopCount(loopCount);
				this.start();
			} else {
				// A cached player is stopped and then prepared again. Only this path registers the
				// game as a player listener, once: a replay first takes the earlier one off.
				this.player.stop();
				this.player.realize();
				this.player.prefetch();
				this.player.removePlayerListener(GameView.getInstance());
				this.player.addPlayerListener(GameView.getInstance());
				this.setLoopCount(loopCount);
				this.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void setLoopCount(int loopCount) {
		// setLoopCount is not allowed in the CLOSED and STARTED states.
		if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.STARTED) {
			this.player.setLoopCount(loopCount);
		}

	}

	private void start() {
		try {
			// Skips start when the player is already STARTED.
			if (this.player != null && this.player.getState() != Player.STARTED) {
				this.player.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final void stop() {
		try {
			if (this.player != null) {
				this.player.stop();
			}
		} catch (Exception ex) {
			;
		}

	}

	public final void stopIfStarted() {
		try {
			// Only a player in the STARTED state is stopped.
			if (this.player != null && this.player.getState() == Player.STARTED) {
				this.player.stop();
			}
		} catch (Exception ex) {
			;
		}

	}

	/**
	 * Closes the player and drops it, so the next getOrPlay of this name builds a fresh one.
	 */
	public final void release() {
		try {
			if (this.player != null) {
				this.player.close();
			}
		} catch (Exception ex) {
			;
		}
		this.player = null;
		this.stream = null;
	}

	public final void close() {
		this.stop();
		this.release();
	}

	/**
	 * The first call creates and plays. Later calls replay the cached instance with the new loop
	 * count.
	 */
	public static Arrow getOrPlay(String fileName, int loopCount) {
		Arrow arrow = (Arrow) cache.get(fileName);
		if (arrow == null) {
			arrow = new Arrow();
			arrow.play(fileName, loopCount);
			cache.put(fileName, arrow);
		} else {
			arrow.play(fileName, loopCount);
		}

		return arrow;
	}
}
