/*
 * Fetches a batch of puzzles over HTTP for the difficulty chosen on the game screen and stores
 * them through StatsStore. run() is meant to execute on a worker thread. It calls downloadPuzzle,
 * which first asks a validation URL for a plain OK reply, then requests puzzles numbered after the
 * stored count, and passes the body to storePuzzles. The connection and response stream sit in
 * fields so that cancel(), called from another thread, can close them and set the cancelled flag
 * that the later stages check. Results go back through idle, downloaded, errorMessage and the game
 * screen's currentScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The PuzzleDownloader class is a worker thread responsible for downloading
 * new puzzles from a remote server. It handles connection setup,
 * license validation, data fetching, and storage operations.
 */
public final class PuzzleDownloader implements Runnable {

	public CrosswordCanvas game;
	/**
	 * Starts true. run() sets it false once an attempt finishes without an exception, whether or
	 * not anything was stored, and reset() restores it.
	 */
	public boolean idle = true;
	public String errorMessage = "";
	/**
	 * Set by cancel(); validateLicense, downloadPuzzle and fetchUrl check it, so a cancelled
	 * download returns false or null.
	 */
	public boolean cancelled = false;
	/**
	 * Kept in fields rather than locals so cancel() can close them while fetchUrl is blocked
	 * reading.
	 */
	public HttpConnection connection;
	public InputStream responseStream;
	public int itemNumber;
	/**
	 * Chooses which item number is sent. run() clears it after every attempt, even one that threw,
	 * so it applies to a single download.
	 */
	public boolean testMode;
	public boolean downloaded;

	public PuzzleDownloader(CrosswordCanvas game) {
		this.game = game;
	}

	/**
	 * Resets the state of the downloader.
	 */
	public final void reset() {
		cancelled = false;
		downloaded = false;
		idle = true;
	}

	/**
	 * The main entry point for the thread execution. It determines the difficulty
	 * level and fetches/stores the new puzzle.
	 */
	public final void run() {
		errorMessage = "";
		cancelled = false;

		try {
			// Each branch asks for puzzles after the stored count and then points levelIndex at
			// the newest stored puzzle, offset by 100. For example, a count of 10 that rises to 20
			// during storage gives 100 + 20 - 1 = 119. A difficulty outside 0 to 2 fetches
			// nothing.
			if (game.gameScreen.difficulty == 0) {
				downloaded = downloadPuzzle("Elementary",
						game.midlet.stats.puzzleCounts[game.gameScreen.difficulty]);
				game.levelIndex = (100 + (game.midlet.stats.puzzleCounts[game.gameScreen.difficulty])) - 1;
			} else if (game.gameScreen.difficulty == 1) {
				downloaded = downloadPuzzle("Intermediate",
						game.midlet.stats.puzzleCounts[game.gameScreen.difficulty]);
				game.levelIndex = (100 + (game.midlet.stats.puzzleCounts[game.gameScreen.difficulty])) - 1;
			} else if (game.gameScreen.difficulty == 2) {
				downloaded = downloadPuzzle("Expert",
						game.midlet.stats.puzzleCounts[game.gameScreen.difficulty]);
				game.levelIndex = (100 + (game.midlet.stats.puzzleCounts[game.gameScreen.difficulty])) - 1;
			}
			// Reached even when downloadPuzzle returned false; the game screen's reference to this
			// worker is dropped either way.
			idle = false;
			game.gameScreen.downloadWorker = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		testMode = false;
	}

	/**
	 * Checks if the application is licensed by contacting a validation server.
	 * 
	 * @return true if the license is valid, false otherwise.
	 */
	private boolean validateLicense() {
		String result;
		String validateUrl = game.midlet.getAppProperty("ValidateURL");
		String manu = game.midlet.getAppProperty("Manufacturer_Name");
		String device = game.midlet.getAppProperty("x-up-calling-line-id");
		String user = game.midlet.getAppProperty("x-up-subno");
		String itemID = game.midlet.getAppProperty("Item_ID");
		String priceModelID = game.midlet.getAppProperty("Price_ID");
		// Properties are joined by plain concatenation, so a property missing from the descriptor
		// appears as the text null.
		String requestUrl = validateUrl + "?" + "device=" + manu + "&" + "msisdn="
				+ device + "&" + "subscriberID=" + user + "&" + "itemID="
				+ itemID + "&" + "priceModelID=" + priceModelID;
		// A failed request or a cancel counts as unlicensed. Only a body that trims to exactly OK
		// passes.
		if ((result = fetchUrl(requestUrl)) == null || cancelled) {
			return false;
		}
		if (result.trim().equals("OK")) {
			return true;
		}

		return false;
	}

	/**
	 * Downloads the specific puzzle data.
	 * 
	 * @param difficulty The difficulty string ("Elementary", "Intermediate",
	 *                   "Expert").
	 * @return true if the download and storage was successful.
	 */
	private boolean downloadPuzzle(String difficulty, int number) {
		if (validateLicense() && !cancelled) {
			String result = null;
			String downloadUrl = game.midlet.getAppProperty("DownloadURL");
			itemNumber = testMode ? 100 : 13768;
			String requestUrl;

			// puzzletype is 0, 1 or 2, and any name other than the first two falls to type 2.
			// puzzleno is one past the stored count, so a count of 20 asks from 21, and the
			// initial count of -1 asks from 0.
			if (difficulty.equals("Elementary")) {
				requestUrl = downloadUrl + "?puzzleno=" + (number + 1)+ "&puzzletype=0&noofpuzzles=10&itemID=";
			} else if (difficulty.equals("Intermediate")) {
				requestUrl = downloadUrl + "?puzzleno=" + (number + 1)+ "&puzzletype=1&noofpuzzles=10&itemID=";
			} else {
				requestUrl = downloadUrl + "?puzzleno=" + (number + 1)+ "&puzzletype=2&noofpuzzles=10&itemID=";
			}

			// A null body, from an HTTP error, an exception or a cancel, switches the game screen
			// to the FAILED screen.
			if ((result = fetchUrl(requestUrl + itemNumber)) == null) {
				game.gameScreen.currentScreen = PuzzleMenu.FAILED;
				return false;
			}

			if(result.trim().equals("Puzzles not available")) {
				game.gameScreen.currentScreen = PuzzleMenu.NOT_AVAILABLE;
				return false;
			}
			if (result.trim().equals("Puzzles not available")) {
				errorMessage = result.trim();
				return false;
			}
			// A cancel after the body arrived still returns true but stores nothing.
			if (!cancelled) {
				storePuzzles(difficulty, number, result);
			}
			return true;
		}
		return false;
	}

	/**
	 * Connects to a URL and fetches the response as a string.
	 */
	private String fetchUrl(String url) {
		String body = null;
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
		} catch (Exception e) {
			return null;
		}
		try {
			StringBuffer buf = new StringBuffer();
			connection = (HttpConnection) Connector.open(url);

			int statusCode;

			// Any status other than 200, or a cancel already set, returns null; the finally block
			// still closes the connection.
			if ((statusCode = connection.getResponseCode()) == HttpConnection.HTTP_OK && !cancelled) {

				// getLength() is -1 when no content length is sent. In that case the stream is
				// read to its end; otherwise at most length bytes are read.
				int length = (int) connection.getLength();
				responseStream = connection.openInputStream();
				if (length == -1) {
					int value;
					while ((responseStream != null) && (value = responseStream.read()) != -1) {
						// Each byte is widened to one char with no charset decoding.
						buf.append((char) value);
					}
				} else {
					for (int i = 0; i < length; i++) {
						int value = responseStream.read();
						if (value == -1) {
							break;
						}
						buf.append((char) value);
					}
				}
				responseStream.close();
				body = buf.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			// A failure here leaves body null.
			e.printStackTrace();
		} finally {
			try {
				if (responseStream != null) {
					responseStream.close();
					responseStream = null;
				}
			} catch (Exception e) {
			}

			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
			}
		}
		// A cancel during the read discards whatever was collected.
		if (!cancelled)
			return body;
		else
			return null;
	}

	/**
	 * Parses the downloaded data and calls StatsStore to write it to persistent
	 * storage.
	 */
	private void storePuzzles(String difficulty, int number, String result) {
		// The trimmed body with a trailing $ is turned into bytes using the platform default
		// encoding and parsed back by the canvas readers.
		ByteArrayInputStream bais = new ByteArrayInputStream((result.trim() + "$").getBytes());
		String[] strings;
		int[] ints;
		// Each pass reads one word list and one clue array, appends each as a new record in that
		// difficulty's two stores, and adds one to its count. The loop ends when the canvas sets
		// endOfData, or at the first exception, which keeps the puzzles stored before it.
		do {
			try {
				strings = game.readStrings(bais);
				StatsStore.writeStrings(difficulty, strings);
				ints = game.readInts(bais);
				StatsStore.writeClues(difficulty, ints);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			if (difficulty.equals("Elementary")) {
				game.midlet.stats.puzzleCounts[0]++;
			} else if (difficulty.equals("Intermediate")) {
				game.midlet.stats.puzzleCounts[1]++;
			} else if (difficulty.equals("Expert")) {
				game.midlet.stats.puzzleCounts[2]++;
			}
		} while (!game.endOfData);
	}

	/**
	 * Cancels ongoing network process by closing streams and connection.
	 */
	public final void cancel() {
		// The flag is set first, so a fetchUrl woken by the closed stream sees the cancel and
		// returns null.
		cancelled = true;
		try {
			if (responseStream != null) {
				responseStream.close();
				responseStream = null;
			}
		} catch (Exception e) {
		}

		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (Exception e) {
		}
	}
}
