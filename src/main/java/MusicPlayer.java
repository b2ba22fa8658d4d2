import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Utility class responsible for managing background music playback
 * throughout the Word Hunt application using J2ME Manager player (MIDI format).
 * <p>
 * It handles starting, stopping, loading tracks by type, 
 * and adjusting volume.
 */
public final class MusicPlayer {
	/** Indicates whether the music player is currently stopped or inactive. */
	private boolean stopped = true;
	/** Reference to the main game canvas, used for volume settings. */
	public CrosswordCanvas canvas;
	/** The J2ME media player instance controlling audio playback. */
	public static Player player;

	public MusicPlayer(CrosswordCanvas c) {
		canvas = c;
	}

	/**
	 * Starts playing music of a specific type. It first ensures any existing track
	 * is stopped, then loads the corresponding MIDI resource based on the track
	 * {@code type}, sets looping behavior, and adjusts volume based on the canvas
	 * setting.
	 *
	 * @param type The identifier for the music track to play.
	 */
	public final void playMusic(byte type) {
		System.out.println("type==" + type + "  canvas.volume ==" + canvas.volume);
		if (stopped == false) {
			stopMusic();
		}
		try {
			try {
				stopped = false;
				player = null;
				player = Manager.createPlayer(openTrack(type), "audio/midi");
				if (type == 0 || type == 1 || type == 2) {
					player.setLoopCount(-1);
				} else {
					player.setLoopCount(1);
				}
				player.realize();
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				int vl = canvas.volume * 33;
				if (vc != null) {
					vc.setLevel(vl);
				}
				player.prefetch();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens and returns the input stream for a specified MIDI music track resource.
	 * 
	 * @param trackNumber The index number of the music resource.
	 * @return An InputStream to read the MIDI file, or null if an error occurs.
	 */
	private InputStream openTrack(int trackNumber) {
		InputStream is = null;
		try {
			switch (trackNumber) {
			case 0:
				is = getClass().getResourceAsStream("/WordHunt.mid");
				break;
			case 1:
				is = getClass().getResourceAsStream("/WordHunt_Jungle.mid");
				break;
			case 2:
				is = getClass().getResourceAsStream("/WordHunt_Galaxy.mid");
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Stops and closes the current music player instance if it is running.
	 */
	public final void stopMusic() {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopped = true;
	}
}
