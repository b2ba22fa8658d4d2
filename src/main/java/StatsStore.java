/*
 * Keeps per-difficulty statistics and a snapshot of the game in progress in record 1 of the STATS
 * record store, and appends downloaded puzzle words and clues to per-difficulty stores. create()
 * builds the single instance, and its constructor loads at once, so the GameMidlet's canvas and
 * its levelScreen must already exist. load() writes values straight into the midlet and canvas,
 * and save() reads them back in exactly the same field order, so the two must always change
 * together. The static methods work on stores named by the caller: words go in the store named
 * after the difficulty, and clue arrays go in that name with clue appended, one record per call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class StatsStore {
	private GameMidlet midlet;
	private static StatsStore instance;
	/**
	 * Indexed by difficulty 0 to 2, like the other stat arrays. load() zeroes them for a new
	 * store.
	 */
	public int[] solved = new int[3];
	public int[] bestScore = new int[3];
	public int[] bestTime = new int[3];
	public int[] attempts = new int[3];
	/**
	 * Starts at -1 for each difficulty. load() overwrites it from a saved record, but a store that
	 * has never been saved keeps -1.
	 */
	public int[] puzzleCounts = new int[] { -1, -1, -1 };
	public boolean firstSave = false;

	/**
	 * Each call replaces the static instance. If load() throws, the exception reaches the caller
	 * and the previous instance stays.
	 */
	public static synchronized StatsStore create(GameMidlet midlet)
			throws IOException, RecordStoreException {
		instance = new StatsStore(midlet);
		return instance;
	}

	// Private so only create() can do it
	private StatsStore(GameMidlet midlet) throws IOException,
			RecordStoreException {
		this.midlet = midlet;
		load();
	}

	private synchronized void load() throws IOException, RecordStoreException {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			rs = RecordStore.openRecordStore("STATS", true);

			// A new store gets an empty placeholder record so that record ID 1 exists for save()
			// to overwrite with setRecord.
			if (rs.getNumRecords() == 0) {

				int dummy = 0;
				rs.addRecord(null, 0, 0);
				for (short i = 0; i < 3; i++) {
					solved[i] = dummy;
					bestScore[i] = dummy;
					bestTime[i] = dummy;
					attempts[i] = dummy;
				}
				// A freshly created store has nothing to read yet
				return;
			}
			byte[] data;
			// Record 1 holds the whole snapshot. For the zero-length placeholder getRecord returns
			// null, so a store that was created but never saved reads nothing here.
			if ((data = rs.getRecord(1)) != null) {
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);

				// The read order must mirror save(): twelve stat ints, the three puzzle counts,
				// the three array lengths, and then the bytes of each array.
				for (int i = 0; i < 3; i++) {
					solved[i] = dis.readInt();
					bestScore[i] = dis.readInt();
					bestTime[i] = dis.readInt();
					attempts[i] = dis.readInt();
				}
				
				  for (int i = 0; i < puzzleCounts.length; i++) {
					puzzleCounts[i] = dis.readInt();
					}
				// Lengths come before contents so that each solved array is rebuilt at its saved
				// size.
				midlet.elementaryLength = dis.readInt();
				midlet.intermediateLength = dis.readInt();
				midlet.expertLength = dis.readInt();
				midlet.canvas.elementarySolved = new byte[midlet.elementaryLength];
				midlet.canvas.intermediateSolved = new byte[midlet.intermediateLength];
				midlet.canvas.expertSolved = new byte[midlet.expertLength];
				for (int i = 0; i < midlet.elementaryLength; i++) {
					midlet.canvas.elementarySolved[i] = dis.readByte();
				}
				for (int i = 0; i < midlet.intermediateLength; i++) {
					midlet.canvas.intermediateSolved[i] = dis.readByte();
				}
				for (int i = 0; i < midlet.expertLength; i++) {
					midlet.canvas.expertSolved[i] = dis.readByte();
				}
				midlet.canvas.difficulty = dis.readUTF();
				 midlet.canvas.levelIndex = dis.readInt();
				midlet.canvas.remainingTime = dis.readInt();
				midlet.canvas.savedClueCount = dis.readInt();
				midlet.canvas.levelScreen.themeSelect = dis.readInt();
				midlet.canvas.volume = dis.readInt();
				midlet.canvas.startCol = dis.readInt();
				midlet.canvas.startRow = dis.readInt();
				midlet.canvas.endCol = dis.readInt();
				midlet.canvas.endRow = dis.readInt();
				midlet.canvas.firstPointSet = dis.readBoolean();
				midlet.canvas.selectingActive = dis.readBoolean();
				midlet.canvas.levelEnded = dis.readBoolean();
				midlet.canvas.cursorX = dis.readInt();
				midlet.canvas.cursorY = dis.readInt();
				midlet.canvas.cursorCol = dis.readInt();
				midlet.canvas.cursorRow = dis.readInt();
				midlet.canvas.dragX = dis.readInt();
				midlet.canvas.dragY = dis.readInt();
				midlet.canvas.foundCount = dis.readInt();
				// savedClueCount, read earlier, sizes solvedClues before its flags are read.
				midlet.canvas.solvedClues = new boolean[midlet.canvas.savedClueCount];
				for (int i = 0; i < midlet.canvas.savedClueCount; i++) {
					midlet.canvas.solvedClues[i] = dis.readBoolean();
				}

				// solvedCells is filled in place, not created, so the canvas must already hold at
				// least a 10 by 10 array.
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 10; j++) {
						midlet.canvas.solvedCells[i][j] = dis.readBoolean();
					}
				}
			}

		} finally {

			// Closing dis also closes the byte stream. If a read fails, the fields read so far
			// keep their new values and the exception propagates after cleanup.
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	// Save to the record store
	public synchronized void save() throws IOException, RecordStoreException {
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			rs = RecordStore.openRecordStore("STATS", true);

			for (int i = 0; i < 3; i++) {
				dos.writeInt(solved[i]);
				dos.writeInt(bestScore[i]);
				dos.writeInt(bestTime[i]);
				dos.writeInt(attempts[i]);
			}
			
			
			  for (int i = 0; i < puzzleCounts.length; i++) {
			  dos.writeInt(puzzleCounts[i]); }
			 
			// The midlet's length fields are refreshed from the live arrays, so each length
			// written matches the bytes that follow it.
			midlet.elementaryLength = midlet.canvas.elementarySolved.length;
			dos.writeInt(midlet.elementaryLength);
			midlet.intermediateLength = midlet.canvas.intermediateSolved.length;
			dos.writeInt(midlet.intermediateLength);
			midlet.expertLength = midlet.canvas.expertSolved.length;
			dos.writeInt(midlet.expertLength);
			for (int i = 0; i < midlet.elementaryLength; i++) {
				dos.writeByte(midlet.canvas.elementarySolved[i]);
			}
			for (int i = 0; i < midlet.intermediateLength; i++) {
				dos.writeByte(midlet.canvas.intermediateSolved[i]);
			}
			for (int i = 0; i < midlet.expertLength; i++) {
				dos.writeByte(midlet.canvas.expertSolved[i]);
			}
			dos.writeUTF(midlet.canvas.difficulty);
			dos.writeInt(midlet.canvas.levelIndex);
			dos.writeInt(midlet.canvas.remainingTime);
			// savedClueCount is likewise taken from the current solvedClues length before it is
			// written, so load() reads back exactly that many flags.
			midlet.canvas.savedClueCount = midlet.canvas.solvedClues.length;
			dos.writeInt(midlet.canvas.savedClueCount);
			dos.writeInt(midlet.canvas.levelScreen.themeSelect);
			dos.writeInt(midlet.canvas.volume);
			dos.writeInt(midlet.canvas.startCol);
			dos.writeInt(midlet.canvas.startRow);
			dos.writeInt(midlet.canvas.endCol);
			dos.writeInt(midlet.canvas.endRow);
			dos.writeBoolean(midlet.canvas.firstPointSet);
			dos.writeBoolean(midlet.canvas.selectingActive);
			dos.writeBoolean(midlet.canvas.levelEnded);
			dos.writeInt(midlet.canvas.cursorX);
			dos.writeInt(midlet.canvas.cursorY);
			dos.writeInt(midlet.canvas.cursorCol);
			dos.writeInt(midlet.canvas.cursorRow);
			dos.writeInt(midlet.canvas.dragX);
			dos.writeInt(midlet.canvas.dragY);
			dos.writeInt(midlet.canvas.foundCount);
			for (int i = 0; i < midlet.canvas.savedClueCount; i++) {
				dos.writeBoolean(midlet.canvas.solvedClues[i]);
			}

			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					dos.writeBoolean(midlet.canvas.solvedCells[i][j]);
				}
			}

			// The snapshot is fully encoded before the store is reopened without the create flag.
			// setRecord then replaces record 1 in place, which relies on the record that load()
			// added for a new store.
			byte[] data = baos.toByteArray();
			rs.closeRecordStore();
			rs = RecordStore.openRecordStore("STATS", false);
			if (firstSave == true) {
				rs.setRecord(1, data, 0, data.length);
				firstSave = false;
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Fills the caller's array with exactly words.length UTF strings from one record, so the
	 * caller must size it to the count that was written; a shorter record raises an EOFException.
	 * Errors are printed and then rethrown.
	 */
	public static void readStrings(String rms, int recID, String[] words)
			throws IOException, RecordStoreException {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			rs = RecordStore.openRecordStore(rms, true);
			byte[] data;
			if ((data = rs.getRecord(recID)) != null) {
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				for (int j = 0; j < words.length; j++) {
					words[j] = dis.readUTF();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Appends one record of UTF strings with no count, so readers must know how many words to
	 * expect.
	 */
	public static void writeStrings(String rms, String[] words)
			throws IOException, RecordStoreException {
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			rs = RecordStore.openRecordStore(rms, true);

			for (int i = 0; i < words.length; i++) {
				dos.writeUTF(words[i]);
			}

			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);

		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads the count-prefixed array written by writeClues from the store named rms plus clue.
	 * Returns null when the record holds no data.
	 */
	public static int[] readClues(String rms, int recID) throws IOException,
			RecordStoreException {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		int[] words = null;
		try {
			rs = RecordStore.openRecordStore(rms + "clue", true);
			byte[] data;
			if ((data = rs.getRecord(recID)) != null) {
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				int count = dis.readInt();
				// Each int takes 4 bytes, so a count above the remaining bytes divided by 4 is
				// rejected before allocating. For example, 12 remaining bytes allow at most 3.
				if (count < 0 || count > dis.available() / 4) {
					throw new IOException("Invalid clue count: " + count);
				}
				words = new int[count];
				for (int j = 0; j < words.length; j++) {
					words[j] = dis.readInt();
				}
			}

		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return words;
	}

	public static void writeClues(String rms, int[] words) throws IOException,
			RecordStoreException {
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			rs = RecordStore.openRecordStore(rms + "clue", true);
			// The length prefix lets readClues size its array and check it against the remaining
			// bytes.
			dos.writeInt(words.length);
			for (int i = 0; i < words.length; i++) {
				dos.writeInt(words[i]);

			}

			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);

		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

}
