/*
 * Keeps a file-backed store under the working directory: fixed-width record tables, '`'-separated
 * templates, a catalog tree with per-branch permission digits, user files, logs and timestamped
 * backups. The constructor sets the paths, repairs files left by interrupted saves, loads the
 * serialized settings, then loads the templates and the tree, and starts a thread that flushes
 * queued log lines every two seconds. getRDatabase loads a table and opens a pending-change map
 * for it, changeDID fills that map, and saveNewData or saveAllData write it back. Operations wait
 * in 500 ms polling loops on shared flags and a counter, so that a restore waits for running
 * operations and blocks new ones.
 */
package PrideDex.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BIMRMIDB {

	// object reference in order to perform various reference- server commands
	BIMDataExec refData;

	/**
	 * Next free record index per table path string, held as a Long. getRDatabase sets it to the
	 * number of records read, and each Add in changeDID takes the current value and stores it plus
	 * one.
	 */
	Hashtable uniqueHash = new Hashtable();
	/**
	 * Per table path string, a Hashtable of record key to the event "Add" or "Edit" not yet
	 * written. getRDatabase creates an empty one, changeDID fills it, saveNewData removes keys as
	 * it writes them and saveAllData clears it. Access to the inner tables is guarded by syncISH.
	 */
	Hashtable toSavesH = new Hashtable();
	/**
	 * Both are set by setupOSProperties; fileHome is the process working directory and every other
	 * path is built from it.
	 */
	String fileSep, fileHome;
	File catFile;
	String templatePath, userPath, logPath, backupPath, logCPath, binPath;
	/**
	 * Read through getTotalAttemptsAllowed; setSSettings caps the stored value at 999.
	 */
	volatile int totalAttemptsAllowed = 8;
	/**
	 * Template name to loaded BIMDTemplates; filled by initializeTemplate and kept in step with
	 * the Templates folder by the rename, rewrite and delete methods.
	 */
	Hashtable templateHash = new Hashtable();
	/**
	 * Used only as a lock, so that saveAllData and saveNewData write one table file at a time.
	 * Each of these lock strings is built with new String, so each is a separate object rather
	 * than one shared interned literal.
	 */
	String syncSave = new String("");
	/**
	 * Permission digit per branch, keyed by the branch names below localhost joined with '`', for
	 * example "Cat", "Cat`Sub" and "Cat`Sub`Dir"; loaded by initializeTree and written back by
	 * saveCatalog.
	 */
	Hashtable TNodesPerm = new Hashtable();
	/**
	 * Set by initializeTree to the node named localhost; saveCatalog and restoreDatabases walk its
	 * children.
	 */
	DefaultMutableTreeNode baseTN; // root node
	String osName;
	/**
	 * Byte limits; logError stops appending once the error log reaches maxLogLength.
	 */
	volatile long maxBinLength = 100000, maxLogLength = 100000;
	/**
	 * Held in milliseconds. The settings file stores it in minutes, and initSettings multiplies by
	 * 60 * 1000 when it loads it.
	 */
	volatile long saverSleep = 1800000; // 30 minutes 1800000
	String syncRestore = new String("");
	/**
	 * Accepted bin type names, guarded by syncBT. When the list given to setBinTypes or read by
	 * initSettings contains ".", allBins is set and the names after it are not kept.
	 */
	Vector binTypesVec = new Vector();
	volatile boolean allBins = false;
	/**
	 * ssPort stays -1 until initSettings reads it, and setSSettings writes back whatever value is
	 * current.
	 */
	volatile int maxClients = 25, queueLimit = 50, ssPort = -1;
	String syncSS = new String("");
	String syncBT = new String("");
	/**
	 * Created with the fields but started only at the end of initServe, after the templates and
	 * the tree have loaded.
	 */
	LogThread lThread = new LogThread(this);
	/**
	 * Entries are appended by tokenConnLog and removed from index 0 by LogThread; Vector's own
	 * locking covers each single add or remove.
	 */
	Vector logVec = new Vector(); // String[] {ConnID`Message}
	String syncSettings = new String("");
	/**
	 * Both are in milliseconds; retrieveSSettings reports them in minutes.
	 */
	volatile long activitySleepMax = 600000, // 10 minutes
			respondTime = 60000; // 1 minute
	/**
	 * The same object as this, used by initializeTemplate to reach the paths and the template map.
	 */
	BIMRMIDB self;

	String syncTL = new String("");
	String syncISH = new String("");

	/**
	 * bsyncI lets only one item change or table save run at a time; bsyncR is true while
	 * restoreDatabases is running.
	 */
	volatile boolean bsyncI = false, bsyncR = false;
	String syncBSI = new String("");
	String syncBSR = new String("");

	volatile int iBSI = 0;
	/**
	 * Count of gated operations currently inside; restoreDatabases waits for it to reach zero
	 * before it claims the store.
	 */
	volatile int iBSR = 0;

	/**
	 * True while operations may enter their wait loops. restoreDatabases sets it false to stop new
	 * entrants while it waits for current ones to leave.
	 */
	volatile boolean bSA = true;
	String syncAR = new String("");

	/**
	 * Characters that isRestricted refuses in any name and that restrictChars strips out.
	 */
	static char[] cRestr = { '\\', '/', ':', '?', '"', '<', '>', '|', '&' };

	/**
	 * Catalog names in tree order, rebuilt by initializeTree and kept in step by createNewCatalog
	 * and rearrangeBranchesR.
	 */
	Vector catVec = new Vector(); // Vector of catalog names

	/**
	 * Order matters. Every path comes from setupOSProperties, and validateFiles must repair
	 * leftover temp files before anything reads them. initSettings may end the process if the
	 * settings file is unreadable, and initServe then loads the templates and the tree and starts
	 * the log thread.
	 */
	public BIMRMIDB(BIMDataExec refData) {
		// object referencing in order to gain access to other methods, variables
		// of reference server
		this.refData = refData;
		// Assigned before the loading calls, because initializeTemplate reads fields through self.
		self = this;
		setupOSProperties();
		validateFiles();
		initSettings();
		initServe();
	}

	/**
	 * Copies each named file into the matching Backup subfolder under the name plus '`' plus a
	 * timestamp, so several backups of one file can coexist. Each catalog copy also copies
	 * BranchPermissions under "BranchPermissions" plus the same stamp. Any I/O failure propagates
	 * as thrown.
	 */
	public void backupDatabases(String[] tables, String[] templates, String[] catalogs, String[] users,
			String[] errorLogs, String[] connLogs) throws Exception {
		// Entry gate shared by most operations. It waits until no restore has closed the gate
		// through bSA. If others are already inside, the call joins them; when none are, it joins
		// only if no restore holds the store. On success iBSR counts this call; otherwise it
		// sleeps 500 ms and tries again. The lock order, syncAR then syncBSR, is the same in every
		// copy of this loop.
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		// Every name in every array is checked before any copy starts, so one bad name aborts the
		// whole call with nothing written.
		for (int i = 0; i < tables.length; i++)
			if (isRestricted(tables[i]))
				throw new Exception();
		for (int i = 0; i < templates.length; i++)
			if (isRestricted(templates[i]))
				throw new Exception();
		for (int i = 0; i < catalogs.length; i++)
			if (isRestricted(catalogs[i]))
				throw new Exception();
		for (int i = 0; i < users.length; i++)
			if (isRestricted(users[i]))
				throw new Exception();
		for (int i = 0; i < errorLogs.length; i++)
			if (isRestricted(errorLogs[i]))
				throw new Exception();
		for (int i = 0; i < connLogs.length; i++)
			if (isRestricted(connLogs[i]))
				throw new Exception();

		String stamp = "";
		for (int i = 0; i < tables.length; i++) {
			File tempTF = new File(fileHome + fileSep + tables[i]);
			// DateFormat's default format contains '/' and ':', which are restricted in file
			// names, so restrictChars strips them. The stamp is taken per file, so files copied in
			// one call can carry different stamps if the clock moves on.
			stamp = restrictChars(DateFormat.getInstance().format(new Date()));
			// The '`' separator is what restoreDatabases uses to split a backup name back into the
			// original file name and the stamp.
			File dataFile = new File(backupPath + fileSep + "Tables" + fileSep + tables[i] + "`"
					+ stamp);
			dataFile.createNewFile();
			FileOutputStream dataOS = new FileOutputStream(dataFile);
			FileInputStream dataIS = new FileInputStream(tempTF);
			// Copies in 100000-byte blocks while more than one block remains, then copies the
			// remainder with one read. For a 250000-byte file the loop copies the blocks at 0 and
			// 100000 and leaves index at 200000, and the last read takes 50000 bytes. For exactly
			// 200000 bytes the loop runs once and the last read takes 100000. Files under 100000
			// bytes, including empty ones, go through the single read in the else branch.
			long length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it dealts with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();
		}
		for (int i = 0; i < templates.length; i++) {
			// Templates are read from the Templates folder rather than fileHome; the copy uses the
			// same block scheme as tables.
			File tempTF = new File(templatePath + fileSep + templates[i]);
			stamp = restrictChars(DateFormat.getInstance().format(new Date()));
			File dataFile = new File(backupPath + fileSep + "Templates" + fileSep + templates[i] + "`"
					+ stamp);
			dataFile.createNewFile();
			FileOutputStream dataOS = new FileOutputStream(dataFile);
			FileInputStream dataIS = new FileInputStream(tempTF);
			long length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it dealts with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();
		}
		for (int i = 0; i < catalogs.length; i++) {
			// Catalog names are files directly in fileHome, such as CatalogStorage.
			File tempTF = new File(fileHome + fileSep + catalogs[i]);
			Date todaysDate = new Date();
			stamp = DateFormat.getInstance().format(todaysDate);
			stamp = restrictChars(stamp);
			File dataFile = new File(backupPath + fileSep + "Catalogs" + fileSep + catalogs[i] + "`"
					+ stamp);
			dataFile.createNewFile();
			FileOutputStream dataOS = new FileOutputStream(dataFile);
			FileInputStream dataIS = new FileInputStream(tempTF);
			long length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it dealts with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();

			// The permission file is saved as BranchPermissions plus the stamp, with no '`'.
			// getAllBackups lists only catalog backups starting with "C", so this copy is never
			// offered alone, and restoreDatabases rebuilds this name from the stamp after the
			// catalog's '`'.
			tempTF = new File(fileHome + fileSep + "BranchPermissions");
			dataFile = new File(backupPath + fileSep + "Catalogs" + fileSep + "BranchPermissions"
					+ stamp);
			dataFile.createNewFile();
			dataOS = new FileOutputStream(dataFile);
			dataIS = new FileInputStream(tempTF);
			length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it deals with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();
		}
		for (int i = 0; i < users.length; i++) {
			// User files come from the Users folder and are copied byte for byte, password line
			// included.
			File tempTF = new File(userPath + fileSep + users[i]);
			stamp = restrictChars(DateFormat.getInstance().format(new Date()));
			File dataFile = new File(backupPath + fileSep + "Users" + fileSep + users[i] + "`" + stamp);
			dataFile.createNewFile();
			FileOutputStream dataOS = new FileOutputStream(dataFile);
			FileInputStream dataIS = new FileInputStream(tempTF);
			long length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it deals with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();

		}
		for (int i = 0; i < connLogs.length; i++) {
			// Connection logs are read from logCPath, and the error logs below from logPath. Each
			// keeps its own Backup subfolder name, which getAllBackups and deleteBackups also use.
			File tempTF = new File(logCPath + fileSep + connLogs[i]);
			stamp = restrictChars(DateFormat.getInstance().format(new Date()));
			File dataFile = new File(backupPath + fileSep + "Connection Logs" + fileSep + connLogs[i]
					+ "`" + stamp);
			dataFile.createNewFile();
			FileOutputStream dataOS = new FileOutputStream(dataFile);
			FileInputStream dataIS = new FileInputStream(tempTF);
			long length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it dealts with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();

		}
		for (int i = 0; i < errorLogs.length; i++) {
			File tempTF = new File(logPath + fileSep + errorLogs[i]);
			stamp = restrictChars(DateFormat.getInstance().format(new Date()));
			File dataFile = new File(backupPath + fileSep + "Error Logs" + fileSep + errorLogs[i] + "`"
					+ stamp);
			dataFile.createNewFile();
			FileOutputStream dataOS = new FileOutputStream(dataFile);
			FileInputStream dataIS = new FileInputStream(tempTF);
			long length = tempTF.length();
			// Now divide the length up into 100,000 long chunks and write them to the backup database file
			// Make sure it dealts with the last chunk properly, where there won't be 100,000 to be pulled off
			if (length >= 100000) {
				long index = 0;
				while (index+100000 < length) {
					byte[] binWrite = new byte[100000];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
					index=index+100000;
				}
				// Write last bit of the data file
				byte[] binWrite = new byte[new Long(length-index).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			} else {
				byte[] binWrite = new byte[new Long(length).intValue()];
				dataIS.read(binWrite);
				dataOS.write(binWrite);
			}

			// Backup is complete, close the streams
			dataIS.close();
			dataOS.close();
		}
	}

	/**
	 * Checks an item against its template, then applies an "Add", "Edit" or "Delete" through
	 * refData.myRClient. For Add and Edit it records the key in the table's pending-change map so
	 * that saveNewData writes it later. refID is the table path string, such as "[X, Tmpl,
	 * Databasefile1]", whose last two parts name the template and the table file. Validation runs
	 * before any lock is taken, so a rejected item changes no state.
	 */
	public void changeDID(String refID, BIMData toChange, String copyKey, String updateEvent) throws Exception {
		// parse toChange for instances of the '`' character, if any throw exception

		String[] checkStuff = toChange.getData();
		// In the table file, '`' ends a shorter field, and getRDatabase stops reading a field when
		// it meets one. A value containing '`' would therefore be cut short on reload, so such
		// values are rejected.
		for (int i = 0; i < checkStuff.length; i++) {
			int length = checkStuff[i].length();
			for (int j = 0; j < length; j++) {
				if (checkStuff[i].charAt(j) == '`')
					throw new Exception();
			}
		}

		int sIndex = refID.lastIndexOf(',');
		// The template name is the text between the last two commas, skipping the space after the
		// earlier one: for "[X, Tmpl, Databasefile1]" it is "Tmpl".
		BIMDTemplates tempTNeeded = getTemplate(refID.substring(refID.lastIndexOf(',', sIndex - 1) + 2, sIndex));
		// An item without a description takes the template's. Its type becomes "String", and its
		// length is the total number of characters in the description strings, so {"Name", "Age"}
		// gives 7.
		if (toChange.refInfo.getRefDesc().length == 0) {
			toChange.refInfo.setRefType("String");
			String[] getDec = tempTNeeded.getTemplateDescription();
			long length = 0;
			for (int i = 0; i < getDec.length; i++)
				length = length + (new Integer(getDec[i].length())).longValue();
			toChange.refInfo.setRefLength(length);
			toChange.refInfo.setRefDesc(getDec);
		}

		Vector tComps = tempTNeeded.getTypes();
		int compCTR = 0, sizeS = tComps.size();
		char currentChar;
		// Each template field typed "Number" may hold at most one '.', and every other character
		// must be a digit or appear in refData.numAllowd. A leading '-' is skipped by starting at
		// index 1, so "-12.5" passes, "1.2.3" fails at the second '.', and an empty value passes.
		for (int i = 97; compCTR < sizeS; i++, compCTR++) {
			if (String.valueOf(tComps.elementAt(compCTR)).equals("Number")) {
				String[] compValue = checkStuff;
				int stringLeng = 0, actualIndex = 1;
				boolean periodReached = false;
				stringLeng = compValue[compCTR].length();
				if (stringLeng > 0 && compValue[compCTR].charAt(0) == '-') {
					for (int j = actualIndex; j < stringLeng; j++) {
						if ((currentChar = compValue[compCTR].charAt(j)) == '.')
							if (periodReached)
								throw new Exception();
							else
								periodReached = true;
						else if (!Character.isDigit(currentChar)) {
							boolean bFound = false;
							for (int k = 0; k < refData.numAllowd.length; k++)
								if (currentChar == refData.numAllowd[k]) {
									bFound = true;
									break;
								}
							if (!bFound)
								throw new Exception();
						}
					}
				} else {
					for (int j = 0; j < stringLeng; j++) {
						if ((currentChar = compValue[compCTR].charAt(j)) == '.')
							if (periodReached)
								throw new Exception();
							else
								periodReached = true;
						else if (!Character.isDigit(currentChar)) {
							boolean bFound = false;
							for (int k = 0; k < refData.numAllowd.length; k++)
								if (currentChar == refData.numAllowd[k]) {
									bFound = true;
									break;
								}
							if (!bFound)
								throw new Exception();
						}
					}
				}
			}
		}

		// Takes the single item/save slot first, then the shared entry gate described at
		// backupDatabases; both are released on normal and exceptional exit from the try below.
		while (true) {
			synchronized (syncBSI) {
				if (!bsyncI) {
					bsyncI = true;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}

		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}

		try {
			// sIndex + 2 is where the table file name starts, after the last ", ".
			sIndex = refID.lastIndexOf(',');
			sIndex = sIndex + 2;
			BIMDTable tempDT = (BIMDTable)refData.openTables.get(refID);
			tempDT.getholdDItems();
			toChange.getSize();

			if (updateEvent.equals("Add")) {
				// An added item gets the table's next record index. Its pending key is the table
				// name plus that index, the same form getRDatabase uses for loaded records, so
				// with three records in Databasefile1 the new key is "Databasefile13". The index
				// is then advanced, so the next Add gets 4.
				long tempRefPos = ((Long)uniqueHash.get(refID)).longValue();
				refData.myRClient.enterNewItem(refID, toChange.getData(), tempRefPos);

				Object possHasher = toSavesH.get(refID);
				if (possHasher != null)
					synchronized (syncISH) {
						((Hashtable)possHasher).put(new String(refID.substring(sIndex, refID.length() - 1)
								+ tempRefPos), updateEvent);
					}
				uniqueHash.put(new String(refID), new Long(tempRefPos + 1));
			} else if (updateEvent.equals("Edit")) {
				// Edit and Delete need the item to still be in the open table under copyKey; a
				// missing item is reported to the client and fails the call.
				Object temp = tempDT.get(copyKey);
				if (temp == null) {
					refData.myRClient.setLText(new String("Error editting item it no longer exists"), true, new String(
							"n"));
					throw new Exception();
				}

				refData.myRClient.editDataObject(refID, toChange.getData(), copyKey, false);
				Object possHasher = toSavesH.get(refID);
				if (possHasher != null)
					synchronized (syncISH) {
						((Hashtable)possHasher).put(copyKey, updateEvent);
					}
			} else if (updateEvent.equals("Delete")) {
				Object temp = tempDT.get(copyKey);
				if (temp == null) {
					refData.myRClient.setLText(new String("Error deleting item it no longer exists"), true, new String(
							"n"));
					throw new Exception();
				}

				BIMData holdData = (BIMData)temp;
				// Unlike Add and Edit, a delete is not recorded in the pending-change map.
				refData.myRClient.deleteDataObject(refID, toChange.getData(), copyKey, false);
			}

			// The success path releases both slots; the catch below releases them too before
			// rethrowing the original exception.
			synchronized (syncBSI) {
				bsyncI = false;
			}
			synchronized (syncBSR) {
				iBSR--;
			}
		} catch (Exception exc) {
			synchronized (syncBSR) {
				iBSR--;
			}
			synchronized (syncBSI) {
				bsyncI = false;
			}

			throw exc;
		}
	}

	/**
	 * Compares up to the first eight characters of both strings, ignoring case, by each
	 * character's position in a digits-then-letters order. Returns true when bottomLine sorts
	 * after possable, or when every compared position ties. For "b" against "a" the positions are
	 * 11 and 10, giving true. For "abc" against "abd" the third characters give 12 and 13, giving
	 * false. "ab" against "abc" compares two ties and returns true.
	 */
	public boolean compareTheTwo(String bottomLine, String possable) {
		char[] alphaOrder = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
				'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
		String tempb = bottomLine.toLowerCase();
		String temps = possable.toLowerCase();
		int bL = tempb.length();
		int sL = temps.length();
		int maxIt;
		// Uses the shorter length when either string is under eight characters, else exactly
		// eight.
		if (bL < 8 || sL < 8)
			if (bL <= sL)
				maxIt = bL;
			else
				maxIt = sL;
		else
			maxIt = 8;
		// A character outside alphaOrder leaves its index at the previous value, starting from -1.
		int b = -1, s = -1;
		for (int i = 0; i < maxIt; i++) {
			char letter = tempb.charAt(i);
			for (int j = 0; j < alphaOrder.length; j++)
				if (letter == alphaOrder[j]) {
					b = j;
					break;
				}
			letter = temps.charAt(i);
			for (int j = 0; j < alphaOrder.length; j++)
				if (letter == alphaOrder[j]) {
					s = j;
					break;
				}
			if (b > s)
				return true;
			else if (s > b)
				return false;
		}
		return true;
	}

	/**
	 * Returns the first of "New Catalog0", "New Catalog1", and so on that is not already in
	 * catVec, and adds it there; with "New Catalog0" taken the result is "New Catalog1". Only the
	 * in-memory list changes.
	 */
	public String createNewCatalog() throws Exception {

		String beginName = "New Catalog", endName = "";
		int counter = 0;
		while (true) {
			endName = beginName + counter;
			if (!catVec.contains(endName)) {
				catVec.addElement(endName);
				break;
			}
			counter++;
		}

		return endName;
	}

	/**
	 * Creates an empty table file in fileHome under a name that is not among the directory's
	 * current entries. It tries "DatabasefileNew Database" plus 0, 1 and upward, up to the number
	 * of entries. If all of those are taken, or the directory is empty, it falls back to
	 * "DatabasefileNewDatabase" plus the entry count plus one, without the space. With entries
	 * {"A", "DatabasefileNew Database0"} the result is "DatabasefileNew Database1"; an empty
	 * directory gives "DatabasefileNewDatabase1".
	 */
	public String createNewFile() throws Exception {
		String[] fileList = new File(fileHome).list();
		boolean success = false;
		String toMake = "";
		int length = fileList.length;
		for (int i = 0; i < length; i++) {
			toMake = "DatabasefileNew Database" + i;
			// A candidate is free only if the scan reaches the last entry without a match; a match
			// breaks out early and leaves success false.
			for (int j = 0; j < length; j++)
				if (toMake.equals(fileList[j]))
					break;
				else if (j == length - 1) {
					// name is free
					success = true;
				}
			if (success)
				break;
		}
		File newFilePlacer;
		if (success) {
			newFilePlacer = new File(fileHome + fileSep + toMake);
		} else {
			length++;
			toMake = "DatabasefileNewDatabase" + length;
			newFilePlacer = new File(fileHome + fileSep + toMake);
		}
		try {
			// File.createNewFile reports an existing name by returning false, not by throwing, so
			// only an I/O failure reaches the catch.
			newFilePlacer.createNewFile();
		} catch (Exception exc) {
			newFilePlacer.delete();
			throw new Exception();
		}

		return toMake;
	}

	/**
	 * Writes a four-line user file: the name, the password, a third line "0  ", and the clearance;
	 * getUserInfo reads back lines one, two and four. An existing user is reported to the client,
	 * and the call then returns without error.
	 */
	public void createUser(String uName, String pWord, String clearance) throws Exception {
		if (isRestricted(uName))
			throw new Exception();
		// The name localhost may not be given a clearance below 6; the attempt is logged and
		// refused. Integer.parseInt runs only for that name, so a non-numeric clearance throws
		// NumberFormatException there and nowhere else.
		if (uName.equals("localhost") && Integer.parseInt(clearance) < 6) {
			tokenConnLog(new String(uName + "attempted to self modify permission level to: " + clearance));
			throw new Exception();
		}
		try {
			File newUserFile = new File(userPath + fileSep + uName);
			if (newUserFile.exists()) {
				refData.myRClient.setLText(new String("User " + uName + " already exists"), true, "");
				return;
			}
			RandomAccessFile tempRAF = new RandomAccessFile(newUserFile, "rw");
			tempRAF.writeBytes(uName + "\n");
			tempRAF.writeBytes(pWord + "\n");
			tempRAF.writeBytes("0  \n");
			tempRAF.writeBytes(clearance + "\n");
			tempRAF.close();
		} catch (Exception exc) {
			// Any write failure is logged and replaced by a plain Exception.
			tokenConnLog(new String("Error writing new user file"));
			throw new Exception();
		}
	}

	/**
	 * Deletes backup files by their full stored names, stamp included, from each Backup subfolder;
	 * names with no matching file are skipped.
	 */
	public void deleteBackups(String[] tables, String[] templates, String[] catalogs, String[] users,
			String[] errorLogs, String[] connLogs) throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		for (int i = 0; i < tables.length; i++)
			if (isRestricted(tables[i]))
				throw new Exception();
		for (int i = 0; i < templates.length; i++)
			if (isRestricted(templates[i]))
				throw new Exception();
		for (int i = 0; i < catalogs.length; i++)
			if (isRestricted(catalogs[i]))
				throw new Exception();
		for (int i = 0; i < users.length; i++)
			if (isRestricted(users[i]))
				throw new Exception();
		for (int i = 0; i < errorLogs.length; i++)
			if (isRestricted(errorLogs[i]))
				throw new Exception();
		for (int i = 0; i < connLogs.length; i++)
			if (isRestricted(connLogs[i]))
				throw new Exception();

		for (int i = 0; i < tables.length; i++) {
			File tempTF = new File(backupPath + fileSep + "Tables" + fileSep + tables[i]);
			if (tempTF.exists())
				tempTF.delete();
		}
		for (int i = 0; i < templates.length; i++) {
			File tempTF = new File(backupPath + fileSep + "Templates" + fileSep + templates[i]);
			if (tempTF.exists())
				tempTF.delete();
		}
		for (int i = 0; i < catalogs.length; i++) {
			File tempTF = new File(backupPath + fileSep + "Catalogs" + fileSep + catalogs[i]);
			if (tempTF.exists())
				tempTF.delete();
		}
		for (int i = 0; i < users.length; i++) {
			File tempTF = new File(backupPath + fileSep + "Users" + fileSep + users[i]);
			if (tempTF.exists())
				tempTF.delete();
		}
		for (int i = 0; i < errorLogs.length; i++) {
			File tempTF = new File(backupPath + fileSep + "Error Logs" + fileSep + errorLogs[i]);
			if (tempTF.exists())
				tempTF.delete();
		}
		for (int i = 0; i < connLogs.length; i++) {
			File tempTF = new File(backupPath + fileSep + "Connection Logs" + fileSep + connLogs[i]);
			if (tempTF.exists())
				tempTF.delete();
		}
	}

	/**
	 * Deletes a file directly under fileHome; a missing file is not an error.
	 */
	public void deleteDB(String spec) throws Exception {
		if (isRestricted(spec))
			throw new Exception();
		File delFile = new File(fileHome + fileSep + spec);
		if (!delFile.exists())
			return;
		delFile.delete();
	}

	/**
	 * Removes the template file and its cached BIMDTemplates, calling cleanUpD on it. A restricted
	 * name, a missing file or any later failure is reported to the client through setLText and
	 * rethrown as a plain Exception.
	 */
	public void deleteTemplate(String templateName) throws Exception {
		try {
			if (isRestricted(templateName))
				throw new Exception();
			File fromTF = new File(templatePath + fileSep + templateName);
			if (!fromTF.exists())
				throw new Exception();

			fromTF.delete();
			Object temp;
			if ((temp = templateHash.remove(new String(templateName))) != null) {
				BIMDTemplates deltemp = (BIMDTemplates)temp;
				deltemp.cleanUpD();
				deltemp = null;
			}
		} catch (Exception exc) {
			refData.myRClient.setLText(new String("Error deleting template"), true, exc);
			throw new Exception();
		}
	}

	/**
	 * Unlike deleteDB, this treats a missing user file as an error.
	 */
	public void deleteUser(String uName) throws Exception {
		if (isRestricted(uName))
			throw new Exception();
		File fromTF = new File(userPath + fileSep + uName);
		if (!fromTF.exists())
			throw new Exception();
		fromTF.delete();
	}

	/**
	 * Changes only the in-memory permission; it reaches disk when saveCatalog next writes
	 * BranchPermissions.
	 */
	public void editBranchPermission(String branchID, Integer newPermInt) throws Exception {
		TNodesPerm.put(branchID, newPermInt);
	}

	/**
	 * Deletes a user's error log when bCorB is true, or their connection log when it is false. The
	 * user file must exist; a missing log is not an error.
	 */
	public void eraseLog(String uName, boolean bCorB) throws Exception {
		if (isRestricted(uName))
			throw new Exception();
		File userFile = new File(userPath + fileSep + uName);
		if (!userFile.exists())
			throw new Exception();
		File delLog;
		if (bCorB)
			delLog = new File(logPath + fileSep + uName);
		else
			delLog = new File(logCPath + fileSep + uName);
		if (!delLog.exists())
			return;

		delLog.delete();
	}

	/**
	 * Lists what backupDatabases can copy, as six String arrays: [0] the fileHome entries starting
	 * with "Databasefile", [1] templates, [2] only "CatalogStorage", [3] users, [4] connection
	 * logs and [5] error logs. Slots 4 and 5 are in the opposite order to backupDatabases' last
	 * two parameters.
	 */
	public Object[] getAllBackables() throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		String[] databases = (new File(fileHome)).list();
		Vector nonTempDatabases = new Vector(databases.length);
		// The length test keeps substring(0, 12) from throwing on names shorter than twelve
		// characters.
		for (int i = 0; i < databases.length; i++)
			if (!(databases[i].length() > 11 && databases[i].substring(0, 12).equals("Databasefile")))
				continue;
			else
				nonTempDatabases.addElement(databases[i]);
		databases = new String[nonTempDatabases.size()];
		for (int i = 0; i < databases.length; i++)
			databases[i] = String.valueOf(nonTempDatabases.elementAt(i));

		String[] templates = (new File(fileHome + fileSep + "Templates")).list();
		String[] catalogs = new String[1];
		catalogs[0] = "CatalogStorage";
		String[] users = (new File(fileHome + fileSep + "Users")).list();
		String[] connLogs = (new File(fileHome + fileSep + "Connection Logs")).list();

		String[] errorLogs = (new File(fileHome + fileSep + "Error Logs")).list();
		Object[] toReturn = new Object[6];
		toReturn[0] = databases;
		toReturn[1] = templates;
		toReturn[2] = catalogs;
		toReturn[3] = users;
		toReturn[4] = connLogs;
		toReturn[5] = errorLogs;
		return toReturn;
	}

	/**
	 * Lists stored backups in the same six-slot layout as getAllBackables, reading the Backup
	 * subfolders. Catalog names are kept only if they start with "C", which drops the
	 * BranchPermissions copies; each of those is restored together with its catalog.
	 */
	public Object[] getAllBackups() throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		String[] databases = (new File(backupPath + fileSep + "Tables")).list();
		String[] templates = (new File(backupPath + fileSep + "Templates")).list();
		String[] catalogs = (new File(backupPath + fileSep + "Catalogs")).list();
		Vector catalogBackups = new Vector();
		for (int i = 0; i < catalogs.length; i++)
			if (catalogs[i].startsWith("C"))
				catalogBackups.addElement(catalogs[i]);
		catalogs = new String[catalogBackups.size()];
		for (int i = 0; i < catalogs.length; i++)
			catalogs[i] = String.valueOf(catalogBackups.elementAt(i));
		String[] users = (new File(backupPath + fileSep + "Users")).list();
		String[] connLogs = (new File(backupPath + fileSep + "Connection Logs")).list();
		String[] errorLogs = (new File(backupPath + fileSep + "Error Logs")).list();

		Object[] toReturn = new Object[6];
		toReturn[0] = databases;
		toReturn[1] = templates;
		toReturn[2] = catalogs;
		toReturn[3] = users;
		toReturn[4] = connLogs;
		toReturn[5] = errorLogs;
		return toReturn;
	}

	/**
	 * The names come in Hashtable key order, which has no defined sequence.
	 */
	public String[] getAllTemplateNames() throws Exception {
		String[] toReturn = new String[templateHash.size()];
		Enumeration enume = templateHash.keys();
		int i = 0;
		while (enume.hasMoreElements())
			toReturn[i++] = String.valueOf(enume.nextElement());
		return toReturn;
	}

	/**
	 * Returns the shared Vector itself; setBinTypes empties and refills that same object under
	 * syncBT.
	 */
	public Vector getBinTypes() {
		synchronized (syncBT) {
			return binTypesVec;
		}
	}

	public DefaultMutableTreeNode getCatTree() throws Exception {
		return baseTN;
	}

	/**
	 * Returns the names of log files that are readable and belong to a user whose file still
	 * exists. It lists error logs when bCorB is true and connection logs otherwise. A missing log
	 * folder is an error.
	 */
	public Vector getLogNames(boolean bCorB) throws Exception {
		File toRead = new File(logPath);
		if (!bCorB)
			toRead = new File(logCPath);
		if (!toRead.exists())
			throw new Exception();
		Vector toReturn = new Vector();
		String[] dirList = toRead.list();
		int length = dirList.length;
		for (int i = 0; i < length; i++) {

			File possUserFile = new File(logPath + fileSep + dirList[i]);
			if (!bCorB)
				possUserFile = new File(logCPath + fileSep + dirList[i]);
			if (possUserFile.canRead()) {
				File userFile = new File(userPath + fileSep + dirList[i]);
				if (userFile.exists())
					toReturn.addElement(dirList[i]);
			}
		}
		return toReturn;
	}

	public long getMaxBinLength() {
		return maxBinLength;
	}

	public int getMaxClients() {
		return maxClients;
	}

	public long getMaxLogLength() {
		return maxLogLength;
	}

	public int getQueueLimit() {
		return queueLimit;
	}

	/**
	 * Loads every record of a table file into a new BIMDTable, keyed by file name plus record
	 * index, and returns a Vector holding that table and the keys in file order. It also resets
	 * the table's pending-change map and sets its next record index to the number of records read;
	 * changeDID and the save methods rely on both.
	 */
	public Vector getRDatabase(String rString) throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		// Splits rString into parts. Reading starts after '[' and each part ends at a comma; the
		// next part starts two characters later, skipping ", ", and the last part drops the
		// closing ']'. "[A, B, C]" gives A, B and C, with tIndex 3. At most seven parts fit in the
		// array.
		String[] pathParts = new String[7];
		String stringV = rString;
		int tIndex = 0, findInter = 0, index = 1;
		while ((findInter = stringV.indexOf(',', index)) != -1) {
			pathParts[tIndex] = stringV.substring(index, findInter);
			index = findInter + 2;
			tIndex++;
		}
		pathParts[tIndex++] = stringV.substring(index, stringV.length() - 1);

		int length = tIndex;

		RandomAccessFile tempRAF = null;
		try {
			Hashtable refAlphDat = new BIMDTable(100);
			Vector holdKeys = new Vector(100);
			long currentSpot = 0;
			int sIndex = stringV.lastIndexOf(',');

			// The table file name is the last path part, and the template name is the part before
			// it.
			if (isRestricted(stringV.substring(sIndex + 2, stringV.length() - 1)))
				throw new Exception();
			File tempTF = new File(
					fileHome + fileSep + stringV.substring(sIndex + 2, stringV.length() - 1));
			tempRAF = new RandomAccessFile(tempTF, "rw");
			int thePlace = 0;

			BIMDTemplates tempTNeeded = (BIMDTemplates)templateHash.get(new String(stringV.substring(
					stringV.lastIndexOf(',', sIndex - 1) + 2, sIndex)));

			Vector tComps = tempTNeeded.getFields();
			boolean[] TFA = new boolean[tComps.size()];
			int txtFPart = tempTNeeded.getPartTF();
			int txtAPart = tempTNeeded.getPartTA();
			int compCTR = 0, intLeng = tempTNeeded.getNumOfFields();
			int nLength = 0;

			// A record's width nLength is the sum of its field widths. Fields whose template
			// component is a JTextField take getPartTF bytes and all others take getPartTA, so two
			// text fields of 20 and one area of 200 give 240.
			for (int i = 0; i < TFA.length; i++) {
				if (tComps.elementAt(i) instanceof JTextField) {
					TFA[i] = true;
					nLength += txtFPart;
				} else {
					TFA[i] = false;
					nLength += txtAPart;
				}
			}

			if (intLeng == -1)
				throw new Exception();
			String[] toRead = new String[intLeng];
			byte[] toReadB;
			compCTR = 0;
			currentSpot = 0;
			// With a 500-byte file and nLength 240, records 0 and 1 are read, using 480 bytes. The
			// next record would need 720 bytes, which exceeds 500, so the loop stops and the
			// trailing 20 bytes are ignored.
			long max = tempRAF.length();
			// read fixed-length records while a whole record remains
			while (max >= (currentSpot + 1) * nLength) {
				thePlace = 0;
				for (; compCTR < intLeng; compCTR++) {
					byte current;
					int readThis = txtAPart;
					if (TFA[compCTR])
						readThis = txtFPart;
					toReadB = new byte[readThis];
					int innerCounter = 0;
					// Each field holds up to its width in bytes. A shorter value ends at '`', and
					// the '-' padding after it is skipped by the seek below. A value that fills
					// the width has no terminator and is taken whole.
					for (; innerCounter < readThis; innerCounter++)
						if ((char)(current = tempRAF.readByte()) == '`') {
							toRead[compCTR] = new String(toReadB, 0, innerCounter);
							break;
						} else
							toReadB[innerCounter] = current;
					if (innerCounter == readThis)
						toRead[compCTR] = new String(toReadB, 0, readThis);

					if (TFA[compCTR])
						thePlace = thePlace + txtFPart;
					else
						thePlace = thePlace + txtAPart;
					// Seeking to the computed start of the next field, rather than continuing from
					// the read position, is what skips the padding.
					tempRAF.seek(currentSpot * nLength + thePlace);
				}
				BIMData bTD = new BIMData(toRead, intLeng, tempTNeeded.getTemplateDescription());
				// Keys are the file name plus the record index, such as "Databasefile10" for
				// record 0 of Databasefile1; changeDID uses the same form for added items.
				refAlphDat.put(new String(tempTF.getName() + currentSpot), bTD);
				holdKeys.addElement(new String(tempTF.getName() + currentSpot));

				currentSpot++;
				compCTR = 0;
				tempRAF.seek(currentSpot * nLength);
			}
			tempRAF.close();

			// Loading discards any pending changes recorded for this table and restarts its index
			// at the record count.
			toSavesH.put(stringV, new Hashtable());
			uniqueHash.put(new String(stringV), new Long(currentSpot));
			Vector toReturn = new Vector();
			toReturn.addElement(refAlphDat);
			toReturn.addElement(holdKeys);
			return toReturn;
		} catch (IOException IOe) {
			// I/O failures are logged and replaced by a plain Exception, while other exceptions,
			// such as a missing template, pass through as thrown. The finally block closes the
			// file on every path; closing an already closed RandomAccessFile has no effect.
			tokenConnLog(new String("Error accessing database file"));
			throw new Exception();
		} finally {
			if (tempRAF != null)
				tempRAF.close();
		}
	}

	/**
	 * Unlike getTemplate, this does not log a missing name.
	 */
	public BIMDTemplates getRTemplates(String tName) throws Exception {
		Object temp;
		if ((temp = templateHash.get(tName)) == null)
			throw new Exception();
		return (BIMDTemplates)temp;
	}

	public long getRespondTime() {
		return respondTime;
	}

	public long getSaverSleep() {
		return saverSleep;
	}

	/**
	 * Any failure, including a missing name, is logged and replaced by a plain Exception.
	 */
	public BIMDTemplates getTemplate(String key) throws Exception {
		try {
			Object temp = templateHash.get(key);
			if (temp == null)
				throw new Exception();
			return (BIMDTemplates)temp;
		} catch (Exception e) {
			tokenConnLog(new String("Error in getTemplate"));
			throw new Exception();
		}
	}

	public int getTotalAttemptsAllowed() {
		return totalAttemptsAllowed;
	}

	/**
	 * Returns the name, password and clearance, which are lines one, two and four of the user
	 * file; it skips the third line, which createUser writes as "0  ". A read failure becomes a
	 * plain Exception, and a short file yields null entries from readLine.
	 */
	public Vector getUserInfo(String uName) throws Exception {
		Vector uInfoV = new Vector(3);

		if (isRestricted(uName))
			throw new Exception();
		File userFile = new File(userPath + fileSep + uName);
		if (!userFile.exists())
			throw new Exception();
		else {
			try {
				RandomAccessFile tempRAF = new RandomAccessFile(userFile, "rw");
				uInfoV.addElement(tempRAF.readLine());
				uInfoV.addElement(tempRAF.readLine());
				tempRAF.readLine();
				uInfoV.addElement(tempRAF.readLine());
				tempRAF.close();
			} catch (Exception e) {
				throw new Exception();
			}
		}
		return uInfoV;
	}

	/**
	 * Lists every entry of the Users folder without filtering.
	 */
	public Vector getUsers() throws Exception {
		String[] users = (new File(userPath)).list();
		Vector toReturn = new Vector(users.length);
		for (int i = 0; i < users.length; i++)
			toReturn.addElement(users[i]);
		return toReturn;
	}

	/**
	 * Loads every template file, logging and skipping any that fail, then loads the catalog tree;
	 * if the tree cannot load, System.exit ends the process. The log thread starts last.
	 */
	public void initServe() {

		String[] templates = new File(templatePath).list();
		for (int i = 0; i < templates.length; i++) {
			try {
				initializeTemplate(templates[i]);
			} catch (Exception e) {
				System.out.println("Unable to initialize template " + templates[i]);
			}
		}

		try {
			initializeTree();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Unable to initialize server tree");
			System.exit(0);
		}

		lThread.start();
	}

	/**
	 * Reads SetupSettings.ser as serialized objects in the order setSSettings writes them. The
	 * sequence is a count, the port, saver sleep in minutes, activity and respond times in
	 * milliseconds, attempts, max log length, max clients, queue limit and max bin length,
	 * followed by count minus 9 bin type strings. A count of 12 means three bin strings. Without
	 * the file the options menu is disabled and the defaults stay. Any read failure is logged and
	 * ends the process.
	 */
	public void initSettings() {
		try {
			File sSFile = new File(fileHome + fileSep + "SetupSettings.ser");
			if (!sSFile.exists()) {
				refData.menuManageOptions.setEnabled(false);
				return;
			}
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(sSFile));

			int lengthT = ((Integer)(in.readObject())).intValue();
			ssPort = (Integer)(in.readObject());
			// Stored in minutes but held in milliseconds, so 30 becomes 1800000.
			saverSleep = ((Integer)(in.readObject())).intValue() * 60 * 1000;
			activitySleepMax = ((Long)(in.readObject())).longValue();
			respondTime = ((Long)(in.readObject())).longValue();
			totalAttemptsAllowed = ((Integer)(in.readObject())).intValue();
			maxLogLength = ((Long)(in.readObject())).longValue();
			maxClients = ((Integer)(in.readObject())).intValue();
			queueLimit = ((Integer)(in.readObject())).intValue();
			maxBinLength = ((Long)(in.readObject())).longValue();
			allBins = false;

			// Empties the list by removing index 0 as many times as it had elements.
			int size = binTypesVec.size();
			for (int i = 0; i < size; i++) {
				binTypesVec.remove(0);
			}
			String toProc = null;
			for (int i = 0; i < (lengthT - 9); i++) {
				toProc = String.valueOf(in.readObject());
				// A "." entry sets allBins and stops reading further names, so any names after it
				// are not loaded.
				if (toProc.equals(".")) {
					allBins = true;
					break;
				}
				binTypesVec.addElement(toProc);
			}

			toProc = null;
			in.close();
		} catch (Exception exc) {
			tokenConnLog(new String("General"), new String("Unable to import server settings"));
			System.exit(0);
		}
	}

	/**
	 * Reads one template file line by line. Each line is a template name followed by its field
	 * entries, separated by '`', and is cached in templateHash under that name, replacing any
	 * earlier entry. StringTokenizer skips empty tokens, so a trailing '`' adds no field. An empty
	 * line makes nextToken throw, which is logged and rethrown as a plain Exception. The method is
	 * synchronized on this object.
	 */
	public synchronized void initializeTemplate(String tName) throws Exception {
		if (isRestricted(tName))
			throw new Exception();
		File templateFile = new File(self.templatePath + self.fileSep + tName);
		if (!templateFile.exists())
			throw new Exception();

		RandomAccessFile tempRAF = new RandomAccessFile(templateFile, "rw");
		try {
			String stringV = null;
			while ((stringV = tempRAF.readLine()) != null) {
				BIMDTemplates uSendTemp = new BIMDTemplates();
				StringTokenizer tP = new StringTokenizer(stringV, "`", false);

				String tempPass = tP.nextToken();
				Vector fieldsV = new Vector();
				while (tP.hasMoreTokens())
					fieldsV.addElement(new String(tP.nextToken()));
				stringV = "";
				String[] temp = new String[fieldsV.size()];
				for (int i = 0; i < fieldsV.size(); i++)
					temp[i] = (String)fieldsV.elementAt(i);

				uSendTemp.setData(temp);
				uSendTemp.setTheName(tempPass);

				self.templateHash.put(tempPass, uSendTemp);
			}
			tempRAF.close();
		} catch (Exception exc) {
			tokenConnLog(new String("General"), new String("Error initializing templates"));
			throw new Exception();
		}
	}

	/**
	 * Rebuilds the catalog tree under a root named localhost from CatalogStorage, and reloads
	 * catVec and TNodesPerm. Each line starts with a catalog name, and each later token starts
	 * with a letter giving its level. An 's' token goes under the catalog, a 'd' under the latest
	 * 's', and an 'a' under the latest 'd'. An 'm' token with a count starts a name spread over
	 * that many tokens, attached under the latest 'a'. A failed read is logged and replaced by a
	 * plain Exception.
	 */
	public synchronized void initializeTree() throws Exception {
		try {
			Hashtable tempHash = new Hashtable();

			int sectorCounter = 0, catMax;
			String mainStringP = "", stringV = "", parentS = "localhost";

			RandomAccessFile tempRAF = new RandomAccessFile(catFile, "rw");
			// BranchPermissions holds one ASCII digit for each catalog, 's' node and 'd' node, in
			// the order they appear here. saveCatalog writes them in the same depth-first order,
			// so the two files must be read and written as a pair.
			RandomAccessFile permRAF = new RandomAccessFile(new File(fileHome + fileSep + "BranchPermissions"), "rw");
			byte[] permB = new byte[1];

			// names of the current branch at each depth, each prefixed with ", "
			String tempnOld0 = "", tempnOld1 = "", tempnOld2 = "", tempnOld3 = "";
			// tempHash maps path strings such as "[Database Tree, localhost, Cat, Sub]" to nodes;
			// it serves only to find each new node's parent during this load.
			String tempKey = "[Database Tree, " + parentS;

			tempHash.put(new String(tempKey + "]"), new DefaultMutableTreeNode(parentS));
			// Permissions and catalog names are rebuilt from scratch, so entries for branches no
			// longer in the file disappear.
			TNodesPerm.clear();

			catVec.removeAllElements();
			while ((stringV = tempRAF.readLine()) != null) {

				StringTokenizer tokens = new StringTokenizer(stringV, "`", false);
				mainStringP = tokens.nextToken();
				if (mainStringP == null)
					break;
				// record catalog name
				catVec.addElement(mainStringP);

				DefaultMutableTreeNode tempDMTN = new DefaultMutableTreeNode(mainStringP);
				((DefaultMutableTreeNode)tempHash.get(tempKey + "]")).add(tempDMTN);

				// Each depth's name is stored with a leading ", ", so the prefixes concatenate
				// directly into path keys.
				tempnOld0 = ", " + mainStringP;
				tempHash.put(new String(tempKey + tempnOld0 + "]"), tempDMTN);

				// read from permission file
				permRAF.readFully(permB);
				// The catalog's permission is the next byte of the permission file, stored under
				// the bare catalog name with the ", " prefix cut off.
				TNodesPerm.put(new String(tempnOld0.substring(2)), Integer.valueOf(new String(permB, 0, 1)));

				catMax = 0;
				stringV = "";
				DefaultMutableTreeNode temp5DMTN;
				// catMax counts the tokens still to gather for an 'm' name; while it is above
				// zero, each token is appended with a '`' instead of being read as a node.
				while (tokens.hasMoreTokens()) {
					if (catMax > 0) { // collecting the tokens of a long name
						stringV = stringV + tokens.nextToken() + "`";
						if (--catMax != 0) // not all of the long string is here yet...
							continue;
						// long string has just arrived!
						mainStringP = stringV;
						temp5DMTN = new DefaultMutableTreeNode(mainStringP.substring(1, mainStringP.length() - 2));
						// 96 marks an assembled long name and is mapped to the 'm' case below.
						sectorCounter = 96;
					} else {
						mainStringP = tokens.nextToken();
						temp5DMTN = new DefaultMutableTreeNode(mainStringP.substring(1));
						sectorCounter = mainStringP.charAt(0);
					}

					if (sectorCounter == 109) { // m: name spread over the following tokens
						catMax = Integer.parseInt(mainStringP.substring(1)) - 1;
						stringV = mainStringP + "`";
						continue;
					}

					if (sectorCounter == 96)
						sectorCounter = 109; // chars for m and `

					switch (sectorCounter) {
						case 97: // a
							((DefaultMutableTreeNode)tempHash.get(new String(tempKey + tempnOld0 + tempnOld1
									+ tempnOld2 + "]"))).add(temp5DMTN);
							// 'a' nodes only update tempnOld3 and the lookup map; they take no
							// permission digit.
							tempnOld3 = ", " + mainStringP.substring(1);
							tempHash.put(new String(tempKey + tempnOld0 + tempnOld1 + tempnOld2 + tempnOld3 + "]"),
									temp5DMTN);
							continue;
						case 100: // d
							((DefaultMutableTreeNode)tempHash.get(new String(tempKey + tempnOld0 + tempnOld1 + "]")))
									.add(temp5DMTN);
							tempnOld2 = ", " + mainStringP.substring(1);
							tempHash.put(new String(tempKey + tempnOld0 + tempnOld1 + tempnOld2 + "]"), temp5DMTN);

							// A 'd' branch's permission key joins the catalog, 's' and 'd' names
							// with '`', such as "Cat`Sub`Dir".
							permRAF.readFully(permB);
							TNodesPerm.put(new String(tempnOld0.substring(2) + "`" + tempnOld1.substring(2) + "`"
									+ tempnOld2.substring(2)), Integer.valueOf(new String(permB, 0, 1)));
							continue;
						case 109: // long name
							((DefaultMutableTreeNode)tempHash.get(new String(tempKey + tempnOld0 + tempnOld1
									+ tempnOld2 + tempnOld3 + "]"))).add(temp5DMTN);
							tempHash.put(new String(tempKey + tempnOld0 + tempnOld1 + tempnOld2 + tempnOld3
									+ mainStringP.substring(1, mainStringP.length() - 2) + "]"), temp5DMTN);
							continue;
						case 115: // s
							((DefaultMutableTreeNode)tempHash.get(new String(tempKey + tempnOld0 + "]")))
									.add(temp5DMTN);
							tempnOld1 = ", " + mainStringP.substring(1);
							tempHash.put(new String(tempKey + tempnOld0 + tempnOld1 + "]"), temp5DMTN);

							// An 's' branch's permission key is the catalog and 's' names joined
							// by '`', such as "Cat`Sub".
							permRAF.readFully(permB);
							TNodesPerm.put(new String(tempnOld0.substring(2) + "`" + tempnOld1.substring(2)),
									Integer.valueOf(new String(permB, 0, 1)));
							continue;
						// Tokens with any other leading letter are skipped.
						default:
							continue;
					}

				}

			}
			tempRAF.close();
			permRAF.close();

			// initializes global tree root variable
			baseTN = (DefaultMutableTreeNode)tempHash.get(new String(tempKey + "]"));

		} catch (IOException e) {
			tokenConnLog(new String("General"), new String("Error accessing catalog file"));
			throw new Exception();
		}
	}

	public boolean isAllBins() {
		return allBins;
	}

	/**
	 * Refuses a name that contains any character in cRestr, or that ends in "temp" in any case,
	 * the suffix of the working files that validateFiles recovers. "Reporttemp" and "A:B" are
	 * refused; a name of three characters or fewer is only checked for characters.
	 */
	public static boolean isRestricted(String toCheck) {
		int length = toCheck.length();

		if (length > 3)
			if (toCheck.substring(toCheck.length() - 4).equalsIgnoreCase("temp"))
				return true;
		for (int i = 0; i < length; i++)
			for (int j = 0; j < cRestr.length; j++)
				if (toCheck.charAt(i) == cRestr[j])
					return true;
		return false;
	}

	/**
	 * Appends a timestamped line to the error log named localhost, up to maxLogLength bytes. A
	 * file that is already full is left as is, and a line that would run past the limit is cut
	 * short. With a limit of 100000, 99990 bytes present and a 30-character line, sDiff is 10, and
	 * the first 9 characters plus a newline are written.
	 */
	public void logError(String error) throws Exception {
		File toWriteTo = new File(logPath + fileSep + "localhost");
		RandomAccessFile tempRAF = new RandomAccessFile(toWriteTo, "rw");
		long max = 0;
		String log = "";
		if (tempRAF.length() > 0)
			max = tempRAF.length();

		if (max >= getMaxLogLength()) {
			tempRAF.close();
			return;
		}

		tempRAF.seek(max);
		try {
			// If formatting fails, the timestamp falls back to Date.toString, so the line is still
			// written.
			log = DateFormat.getInstance().format(new Date()) + "`    " + error;
		} catch (Exception exInst) {
			log = String.valueOf(new Date()) + "`    " + error;
		}
		if ((max + log.length()) > getMaxLogLength()) {
			int sDiff = new Long(getMaxLogLength() - max).intValue();

			tempRAF.writeBytes(log.substring(0, sDiff - 1) + "\n");
		} else
			tempRAF.writeBytes(log + "\n");
		tempRAF.close();
	}

	/**
	 * Returns each line of a user's error log when bCorB is true, or of their connection log when
	 * it is false. The user file and the log must both exist, and an empty log gives an empty
	 * Vector.
	 */
	public Vector readLog(String uName, boolean bCorB) throws Exception {

		if (isRestricted(uName))
			throw new Exception();
		File possUFile = new File(userPath + fileSep + uName);
		if (!possUFile.exists())
			throw new Exception();
		File logFile = new File(logPath + fileSep + uName);
		if (!bCorB)
			logFile = new File(logCPath + fileSep + uName);
		if (!logFile.exists())
			throw new Exception();
		RandomAccessFile tempRAF = new RandomAccessFile(logFile, "rw");
		long max = tempRAF.length();
		Vector toReturn = new Vector();
		if (max == 0) {
			tempRAF.close();
			return toReturn;
		}
		String tempStr = "";
		while ((tempStr = tempRAF.readLine()) != null)
			toReturn.addElement(tempStr);
		tempRAF.close();
		return toReturn;
	}

	/**
	 * Applies a "New", "Remove" or "Rename" to the branch at treePath, such as "[Database Tree,
	 * localhost, Cat, Sub]". refData.myRClient changes the tree, then this method brings catVec,
	 * TNodesPerm and the pending-save maps in line and saves the catalog. Depth is the number of
	 * path parts, so localhost is at depth 2 and a catalog at depth 3. Permission keys skip the
	 * first two parts.
	 */
	public void rearrangeBranchesR(String treePath, String newName, String branchTask) throws Exception {
		int tIndex = 0;
		int findInter;
		int index = 1;
		String[] longDName = new String[7];
		while ((findInter = treePath.indexOf(',', index)) != -1) {
			longDName[tIndex] = treePath.substring(index, findInter);
			index = findInter + 2;
			// After six parts, the rest of the string, commas included, becomes the seventh part.
			if (++tIndex == 6)
				break;
		}
		longDName[tIndex++] = treePath.substring(index, treePath.length() - 1);
		// There should never be any treePath at level 0
		if (tIndex <= 1)
			throw new Exception();
		// Depth 1 is always refused, and only "New", which adds a catalog, may target localhost
		// itself.
		if (tIndex == 2 && !branchTask.equals("New"))
			throw new Exception();
		int depth = tIndex;
		String branchesTB = "[" + longDName[0];
		for (int i = 1; i < depth; i++)
			branchesTB = branchesTB + ", " + longDName[i];
		branchesTB = branchesTB + "]";
		// The branch is found in refData.indivTNodes by its path rebuilt in TreePath text form,
		// "[a, b, c]".
		if (!refData.indivTNodes.containsKey(branchesTB)) {
			refData.myRClient.setLText(new String("Error unable to locate branch " + branchesTB), true,
					new String("n"));
			throw new Exception();
		}
		refData.myRClient.rearrangeBranches(new TreePath(((DefaultMutableTreeNode)refData.indivTNodes
				.get(branchesTB)).getPath()), newName, branchTask);

		// Depth 3 is a catalog, so catVec follows a remove or rename of it.
		if (depth == 3) {
			if (branchTask.equals("Remove"))
				catVec.removeElementAt(catVec.indexOf(longDName[2]));
			else if (branchTask.equals("Rename"))
				catVec.setElementAt(newName, catVec.indexOf(longDName[2]));
		}

		// Modify Hashtable of branch permissions TNodesPerm
		if (depth < 6) {
			// A new branch gets permission 0 under the path from the catalog down plus the new
			// name: "[Database Tree, localhost, Cat]" with "Sub" gives the key "Cat`Sub". At depth
			// 2 the key is just the new catalog name.
			if (branchTask.equals("New")) {
				String tempHashKey = "";
				for (int k = 2; k < depth; k++) // start at 2, the base 'localhost' is not included
					tempHashKey = tempHashKey + longDName[k] + "`";
				tempHashKey = tempHashKey + newName;
				TNodesPerm.put(tempHashKey, new Integer(0));
			} else if (branchTask.equals("Remove")) {
				// A remove drops the branch's own key: the path parts from the catalog down, with
				// the trailing '`' cut, so "[Database Tree, localhost, Cat, Sub]" removes
				// "Cat`Sub".
				String tempHashKey = "";
				for (int k = 2; k < depth; k++) // start at 2, the base 'localhost' is not included
					tempHashKey = tempHashKey + longDName[k] + "`";
				tempHashKey = tempHashKey.substring(0, tempHashKey.length() - 1); // remove the ending `
				TNodesPerm.remove(tempHashKey);
			} else if (branchTask.equals("Rename")) {
				// Move saved-state entries to the renamed path
				String treePath2 = branchesTB.substring(0, branchesTB.length() - 1); // not +"]"
				// These are the old and new paths without the closing ']'. For "[Database Tree,
				// localhost, Cat, Old]" renamed to "New", treePath2 is "[Database Tree, localhost,
				// Cat, Old" and tempTreePath is "[Database Tree, localhost, Cat, New".
				String tempTreePath = branchesTB.substring(0, branchesTB.length() - (longDName[depth - 1].length() + 1))
						+ newName; // +"]"
				// At depth 5 the branch path may be a key of toSavesH; if so, its pending map and
				// its next record index move to the new path together.
				if (depth == 5) {
					Object temp = toSavesH.remove(branchesTB);
					if (temp != null) {
						toSavesH.put(tempTreePath + "]", temp);
						uniqueHash.put(tempTreePath + "]",
								uniqueHash.remove(treePath2 + "]"));
					}
				}
				// get the string up to depth-2, the name of the third
				// deepest branch change.
				String tempHashKey = "";

				// fComp is the old permission key and tempHashKey the new one, both built from the
				// parts between the catalog and the renamed name, so "Cat`Old" becomes "Cat`New".
				for (int k = 2; k < (depth - 1); k++)
					tempHashKey = tempHashKey + longDName[k] + "`";
				String origPointer = tempHashKey; // excluding newName
				tempHashKey = tempHashKey + newName;
				String fComp = origPointer + longDName[depth - 1];
				// will include only one longDName
				Object temp;
				if ((temp = TNodesPerm.remove(fComp)) != null) {
					Integer permVal = (Integer)temp;
					TNodesPerm.put(tempHashKey, permVal);
				}
				// Renaming a catalog also moves the pending-save and permission entries of its
				// children and grandchildren, found by looking up the node under its new name.
				if (depth == 3) {
					DefaultMutableTreeNode tempDMTN;
					String tempKey;
					if ((temp = refData.indivTNodes.get(treePath.substring(0, treePath.length()
							- (longDName[depth - 1].length() + 1)) + newName + "]")) != null) {
						DefaultMutableTreeNode secDepth = (DefaultMutableTreeNode)temp;
						if (!secDepth.isLeaf()) {
							Enumeration eNum2I = secDepth.children();
							String TNodeAdd = "";
							while (eNum2I.hasMoreElements()) {
								tempDMTN = (DefaultMutableTreeNode)eNum2I.nextElement();
								tempKey = tempDMTN.toString();
								temp = toSavesH.remove(treePath2 + ", " + tempKey + "]");
								if (temp != null) {
									toSavesH.put(tempTreePath + ", " + tempKey + "]", temp);
									uniqueHash.put(tempTreePath + ", " + tempKey + "]",
											uniqueHash.remove(treePath2 + ", " + tempKey + "]"));
								}

								temp = null;
								if ((temp = TNodesPerm.remove(new String(fComp + "`" + tempKey))) != null) {
									TNodesPerm.put(new String(tempHashKey + "`" + tempKey), temp);
								}
								if (!tempDMTN.isLeaf()) {
									Enumeration eNum3I = tempDMTN.children();
									while (eNum3I.hasMoreElements()) {
										TNodeAdd = ((DefaultMutableTreeNode)eNum3I.nextElement()).toString();
										temp = toSavesH.remove(treePath2 + ", " + tempKey + ", " + TNodeAdd + "]");
										if (temp != null) {
											toSavesH.put(tempTreePath + ", " + tempKey + ", " + TNodeAdd + "]", temp);
											uniqueHash.put(tempTreePath + ", " + tempKey + ", " + TNodeAdd + "]",
													uniqueHash.remove(treePath2 + ", " + tempKey + ", " + TNodeAdd
															+ "]"));
										}

										temp = null;
										if ((temp = TNodesPerm.remove(new String(fComp + "`" + tempKey + "`"
												+ TNodeAdd))) != null) {
											TNodesPerm.put(new String(tempHashKey + "`" + tempKey + "`" + TNodeAdd),
													temp);
										}

									}
								}
							}
						}
					}
				}
				// Renaming a second-level branch moves the same kinds of entries, for its direct
				// children only.
				if (depth == 4) {
					DefaultMutableTreeNode tempDMTN;
					String tempKey;
					if ((temp = refData.indivTNodes.get(treePath.substring(0, treePath.length()
							- (longDName[depth - 1].length() + 1)) + newName + "]")) != null) {
						DefaultMutableTreeNode secDepth = (DefaultMutableTreeNode)temp;
						if (!secDepth.isLeaf()) {
							Enumeration eNum2I = secDepth.children();
							while (eNum2I.hasMoreElements()) {
								tempDMTN = (DefaultMutableTreeNode)eNum2I.nextElement();
								tempKey = tempDMTN.toString();
								temp = toSavesH.remove(treePath2 + ", " + tempKey + "]");
								if (temp != null) {
									toSavesH.put(tempTreePath + ", " + tempKey + "]", temp);
									uniqueHash.put(tempTreePath + ", " + tempKey + "]",
											uniqueHash.remove(treePath2 + ", " + tempKey + "]"));
								}

								temp = null;
								if ((temp = TNodesPerm.remove(new String(fComp + "`" + tempKey))) != null) {
									TNodesPerm.put(new String(tempHashKey + "`" + tempKey), temp);
								}
							}
						}
					}
				}
			}
		}
		// Writes the updated tree and permissions to disk through the action handler, after every
		// in-memory map has been changed.
		refData.myActionHandler.saveCatalog();
	}

	/**
	 * Replaces oldChild under parent with newChild, moving all of oldChild's children across in
	 * their original order. newChild is appended as parent's last child, so its position among its
	 * siblings can change.
	 */
	public void reattachChildren(DefaultMutableTreeNode parent, DefaultMutableTreeNode oldChild,
			DefaultMutableTreeNode newChild) {
		parent.remove(oldChild);
		int childC = oldChild.getChildCount();
		DefaultMutableTreeNode tempCHelp;
		for (int i = 0; i < childC; i++) {
			// each removal shifts the remaining children down
			tempCHelp = (DefaultMutableTreeNode)oldChild.getChildAt(0);
			oldChild.remove(tempCHelp);
			newChild.add(tempCHelp);
		}
		tempCHelp = null;
		parent.add(newChild);
	}

	/**
	 * Detaches toRemove from parent, then walks up to four levels of its descendants, removing
	 * each level's nodes from their parents after handling their own children.
	 */
	public void removeTN(DefaultMutableTreeNode parent, DefaultMutableTreeNode toRemove) {
		parent.remove(toRemove);

		if (toRemove.isLeaf())
			return;
		Enumeration DMTNs = toRemove.children();
		DefaultMutableTreeNode ddMTN;
		while (DMTNs.hasMoreElements()) {
			ddMTN = (DefaultMutableTreeNode)DMTNs.nextElement();
			if (!ddMTN.isLeaf()) {
				Enumeration DMTNs2 = ddMTN.children();
				DefaultMutableTreeNode d2MTN;
				while (DMTNs2.hasMoreElements()) {
					d2MTN = (DefaultMutableTreeNode)DMTNs2.nextElement();
					if (!d2MTN.isLeaf()) {
						Enumeration DMTNs3 = d2MTN.children();
						while (DMTNs3.hasMoreElements()) {
							DefaultMutableTreeNode d3MTN = (DefaultMutableTreeNode)DMTNs3.nextElement();
							if (!d3MTN.isLeaf()) {
								Enumeration DMTNs4 = d3MTN.children();
								while (DMTNs4.hasMoreElements())
									d3MTN.remove((DefaultMutableTreeNode)DMTNs4.nextElement());
								DMTNs4 = null;
							}
							d2MTN.remove(d3MTN);
						}
						DMTNs3 = null;
					}
					ddMTN.remove(d2MTN);
				}
				DMTNs2 = null;
			}
			toRemove.remove(ddMTN);
		}
		DMTNs = null;
		toRemove = null;
	}

	/**
	 * Renames a table file in fileHome to tFile. The source is the part of fTemp after its last
	 * '`', or all of fTemp if it has none, so "x`Databasefile1" names Databasefile1. An existing
	 * target or a missing source fails the call.
	 */
	public void renameIFile(String fTemp, String tFile) throws Exception {
		if (isRestricted(tFile) || isRestricted(fTemp))
			throw new Exception();
		File rFile = new File(fileHome + fileSep
				+ fTemp.substring(fTemp.lastIndexOf('`') + 1));
		File prosFile = new File(fileHome + fileSep + tFile);
		if (prosFile.exists())
			throw new Exception();
		if (!rFile.exists())
			throw new Exception();
		rFile.renameTo(new File(fileHome + fileSep + tFile));
	}

	/**
	 * Renames a template by copying its file to a new file named tTemp, swapping the leading name
	 * token from fTemp to tTemp and keeping the field tokens. It then deletes the old file and
	 * re-keys the cached template. A target file that already exists, or a line already named
	 * tTemp, fails the call. On failure the new file is deleted and a plain Exception is thrown.
	 */
	public void renameTemplate(String fTemp, String tTemp) throws Exception {
		if (isRestricted(tTemp) || isRestricted(fTemp))
			throw new Exception();

		File tempTF = new File(templatePath + fileSep + tTemp);
		if (tempTF.exists())
			throw new Exception();

		try {
			File templateFile = new File(templatePath + fileSep + fTemp);
			if (!templateFile.exists())
				throw new Exception();
			RandomAccessFile rTFile = new RandomAccessFile(templateFile, "rw");
			RandomAccessFile tempRAF = new RandomAccessFile(tempTF, "rw");

			String stringV = "", stringV2 = "";
			StringBuffer building = new StringBuffer();
			while ((stringV = rTFile.readLine()) != null) {

				StringTokenizer tokens = new StringTokenizer(stringV, "`", false);
				stringV2 = tokens.nextToken();
				if (stringV2 == null)
					break;
				else if (stringV2.equals(fTemp))
					building.append(tTemp);
				else if (stringV2.equals(tTemp)) {
					refData.myRClient.setLText(new String("Error. New template name already exists"), true, new String(
							"n"));
					tempTF.delete();
					rTFile.close();
					tempRAF.close();
					throw new Exception();
				} else
					building.append(stringV2);
				building.append("`");

				while (tokens.hasMoreTokens()) {
					building.append(tokens.nextToken());
					building.append("`");
				}
			}
			// The collected text is written in one call, ending with a single newline.
			building.append("\n");
			tempRAF.writeBytes(building.toString());
			stringV = "";

			rTFile.close();
			tempRAF.close();
			templateFile.delete();
			Object temp;
			if ((temp = templateHash.get(fTemp)) != null) {
				BIMDTemplates toRename = (BIMDTemplates)temp;
				toRename.setTheName(tTemp);
				templateHash.remove(fTemp);
				templateHash.put(new String(tTemp), toRename);
			}
			temp = null;
		} catch (Exception exc) {
			tokenConnLog(new String("Error renaming branch"));
			tempTF.delete();
			throw new Exception();
		}
	}

	/**
	 * Copies selected backups, each named original plus '`' plus stamp, over the live files. Each
	 * live file is first renamed to its name plus '`' and listed in needToRestore, while names
	 * that did not exist go in needToDel, so a failure can put everything back. Restoring exactly
	 * one catalog rebuilds the tree, removes table files it no longer names and ends the process.
	 * Otherwise, tables not in the tree are removed, and the remaining tables and the restored
	 * templates are reloaded.
	 */
	public void restoreDatabases(String[] tables, String[] templates, String[] catalogs, String[] users,
			String[] errorLogs, String[] connLogs) throws Exception {
		// retry loop
		while (true) {
			// Clearing bSA first stops new operations from entering. The next loop then waits for
			// those already inside to finish before counting this call and setting bsyncR.
			synchronized (syncAR) {
				if (bSA) {
					bSA = false;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		// retry loop (for removal)
		while (true) {
			synchronized (syncBSR) {
				if (iBSR == 0 && !bsyncR) {
					iBSR++;
					bsyncR = true;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		for (int i = 0; i < tables.length; i++)
			if (isRestricted(tables[i]))
				throw new Exception();
		for (int i = 0; i < templates.length; i++)
			if (isRestricted(templates[i]))
				throw new Exception();
		for (int i = 0; i < catalogs.length; i++)
			if (isRestricted(catalogs[i]))
				throw new Exception();
		for (int i = 0; i < users.length; i++)
			if (isRestricted(users[i]))
				throw new Exception();
		for (int i = 0; i < errorLogs.length; i++)
			if (isRestricted(errorLogs[i]))
				throw new Exception();
		for (int i = 0; i < connLogs.length; i++)
			if (isRestricted(connLogs[i]))
				throw new Exception();
		Vector needToDel = new Vector(), needToRestore = new Vector();
		try {
			for (int i = 0; i < tables.length; i++) {
				// The live name is the backup name up to its first '`'. A name without one throws
				// here, inside the try, which triggers the rollback below.
				File realTF = new File(fileHome + fileSep + tables[i].substring(0, tables[i].indexOf('`')));
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					// Keeping the current file under its name plus '`' is what lets the rollback
					// rename it back and the success path delete it.
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(fileHome + fileSep + tables[i].substring(0, tables[i].indexOf('`')));
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				File dataFile = new File(backupPath + fileSep + "Tables" + fileSep + tables[i]);
				FileOutputStream dataOS = new FileOutputStream(realTF);
				FileInputStream dataIS = new FileInputStream(dataFile);
				long length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();
			}
			for (int i = 0; i < templates.length; i++) {
				File realTF = new File(templatePath + fileSep + templates[i].substring(0, templates[i].indexOf('`')));
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(templatePath + fileSep + templates[i].substring(0, templates[i].indexOf('`')));
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				File dataFile = new File(backupPath + fileSep + "Templates" + fileSep + templates[i]);
				FileOutputStream dataOS = new FileOutputStream(realTF);
				FileInputStream dataIS = new FileInputStream(dataFile);
				long length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();
			}
			for (int i = 0; i < catalogs.length; i++) {
				File realTF = new File(fileHome + fileSep + catalogs[i].substring(0, catalogs[i].indexOf('`')));
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(fileHome + fileSep + catalogs[i].substring(0, catalogs[i].indexOf('`')));
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				File dataFile = new File(backupPath + fileSep + "Catalogs" + fileSep + catalogs[i]);
				FileOutputStream dataOS = new FileOutputStream(realTF);
				FileInputStream dataIS = new FileInputStream(dataFile);
				long length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();

				realTF = new File(fileHome + fileSep + "BranchPermissions");
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(fileHome + fileSep + "BranchPermissions");
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				// The permission backup is BranchPermissions plus the stamp taken from the catalog
				// backup name, matching how backupDatabases named it.
				dataFile = new File(backupPath + fileSep + "Catalogs" + fileSep + "BranchPermissions"
						+ catalogs[i].substring(catalogs[i].indexOf('`') + 1));
				dataOS = new FileOutputStream(realTF);
				dataIS = new FileInputStream(dataFile);
				length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();
			}
			for (int i = 0; i < users.length; i++) {
				File realTF = new File(userPath + fileSep + users[i].substring(0, users[i].indexOf('`')));
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(userPath + fileSep + users[i].substring(0, users[i].indexOf('`')));
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				File dataFile = new File(backupPath + fileSep + "Users" + fileSep + users[i]);
				FileOutputStream dataOS = new FileOutputStream(realTF);
				FileInputStream dataIS = new FileInputStream(dataFile);
				long length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();
			}
			for (int i = 0; i < connLogs.length; i++) {
				File realTF = new File(logCPath + fileSep + connLogs[i].substring(0, connLogs[i].indexOf('`')));
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(logCPath + fileSep + connLogs[i].substring(0, connLogs[i].indexOf('`')));
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				File dataFile = new File(backupPath + fileSep + "Connection Logs" + fileSep + connLogs[i]);
				FileOutputStream dataOS = new FileOutputStream(realTF);
				FileInputStream dataIS = new FileInputStream(dataFile);
				long length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();
			}
			for (int i = 0; i < errorLogs.length; i++) {
				File realTF = new File(logPath + fileSep + errorLogs[i].substring(0, errorLogs[i].indexOf('`')));
				if (realTF.exists()) {
					needToRestore.addElement(realTF.getAbsolutePath());
					realTF.renameTo(new File(realTF.getAbsolutePath() + "`"));
					realTF = new File(logPath + fileSep + errorLogs[i].substring(0, errorLogs[i].indexOf('`')));
				} else
					needToDel.addElement(realTF.getAbsolutePath());
				File dataFile = new File(backupPath + fileSep + "Error Logs" + fileSep + errorLogs[i]);
				FileOutputStream dataOS = new FileOutputStream(realTF);
				FileInputStream dataIS = new FileInputStream(dataFile);
				long length = dataFile.length();
				if (length >= 100000) {
					long index = 0;
					while (index+100000 < length) {
						byte[] binWrite = new byte[100000];
						dataIS.read(binWrite);
						dataOS.write(binWrite);
						index=index+100000;
					}
					// Write last bit of the data file
					byte[] binWrite = new byte[new Long(length-index).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				} else {
					byte[] binWrite = new byte[new Long(length).intValue()];
					dataIS.read(binWrite);
					dataOS.write(binWrite);
				}

				// Copy is complete, close the streams
				dataIS.close();
				dataOS.close();
			}
			// With one catalog restored, the whole tree is replaced: the thread refData.eQThr is
			// asked to finish and is waited on, then the tree is rebuilt from the restored files.
			if (catalogs.length == 1) {
				// FULL REFRESH, TREE CANNOT BE FORMED...
				// MUST SHUTDOWN
				try {
					refData.eQThr.finishThread();
					while (refData.eQThr.isAlive())
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
					// Clean out existence databases...
					TNodesPerm.clear();
					initializeTree();
					// Table file names are the names of nodes two levels below each catalog. Every
					// "Databasefile" entry longer than twelve characters that is not one of these,
					// and is not a saved original ending in '`', is deleted.
					String[] databaseList = (new File(fileHome)).list();
					DefaultMutableTreeNode localDMTN = baseTN, currRefDMTN, dmTN;
					if (!localDMTN.isLeaf()) {
						Vector adaptiveTables = new Vector();
						Enumeration ds = localDMTN.children();
						dmTN = null;
						while (ds.hasMoreElements()) {
							currRefDMTN = (DefaultMutableTreeNode)ds.nextElement();
							if (!currRefDMTN.isLeaf()) {
								Enumeration ds2 = currRefDMTN.children();
								while (ds2.hasMoreElements()) {
									dmTN = (DefaultMutableTreeNode)ds2.nextElement();
									if (!dmTN.isLeaf()) {
										Enumeration eNum3I = dmTN.children();
										while (eNum3I.hasMoreElements()) {
											dmTN = (DefaultMutableTreeNode)eNum3I.nextElement();
											String tableId = dmTN.toString();
											adaptiveTables.addElement(tableId);
										}
										eNum3I = null;
									}
								}
								ds2 = null;
							}
						}
						dmTN = null;
						currRefDMTN = null;
						ds = null;
						// Check all databases initialized on Server,
						// delete if not included in adaptiveTables
						for (int i = 0; i < databaseList.length; i++)
							if (databaseList[i].length() > 12
									&& databaseList[i].substring(0, 12).equals("Databasefile")
									&& !adaptiveTables.contains(databaseList[i])
									&& !(databaseList[i].charAt(databaseList[i].length() - 1) == '`'))
								(new File(fileHome + fileSep + databaseList[i])).delete();
						adaptiveTables = null;
					}
					// Once the rebuild succeeds, the '`' copies of the replaced files are deleted
					// and the process ends, so the next start loads the restored state.
					for (int j = 0; j < needToRestore.size(); j++) {
						File tempDel = new File(String.valueOf(needToRestore.elementAt(j)) + "`");
						if (tempDel.exists())
							tempDel.delete();
					}
					System.exit(0);
				} catch (Exception exc) {
					throw exc;
				}
			} else {
				// PARTIAL REFRESH, TREE STANDS ALONE...
				// MUST DUMP, THEN REFILL...
				DefaultMutableTreeNode localDMTN = baseTN, currRefDMTN, dmTN;

				// adaptiveTables records which restored tables are named in the current tree, and
				// adaptivePaths holds their TreePath text for reloading.
				Vector adaptiveTables = new Vector();
				Vector adaptivePaths = new Vector();
				String tempName = "";
				if (!localDMTN.isLeaf()) {
					Enumeration ds = localDMTN.children();
					dmTN = null;
					while (ds.hasMoreElements()) {
						currRefDMTN = (DefaultMutableTreeNode)ds.nextElement();
						if (!currRefDMTN.isLeaf()) {
							Enumeration ds2 = currRefDMTN.children();
							while (ds2.hasMoreElements()) {
								dmTN = (DefaultMutableTreeNode)ds2.nextElement();
								if (!dmTN.isLeaf()) {
									Enumeration eNum3I = dmTN.children();
									while (eNum3I.hasMoreElements()) {
										dmTN = (DefaultMutableTreeNode)eNum3I.nextElement();
										tempName = dmTN.toString();
										// create TreePath

										for (int i = 0; i < tables.length; i++)
											if (tables[i].substring(0, 12).equals("Databasefile")
													&& tempName
															.equals(tables[i].substring(0, tables[i].indexOf('`')))) {
												// A restored table is kept when its name before '`'
												// equals a node two levels below a catalog.
												adaptiveTables.addElement(new Integer(i));

												TreeNode[] path = dmTN.getPath();
												adaptivePaths.addElement(new TreePath(path).toString());

											}
									}
									eNum3I = null;
								}
							}
							ds2 = null;
						}
					}
					dmTN = null;
					currRefDMTN = null;
					ds = null;
				}
				// Restored table files not named in the tree are deleted, since no node refers to
				// them.
				for (int j = 0; j < tables.length; j++) {
					if (!adaptiveTables.contains(new Integer(j))) {
						(new File(fileHome + fileSep + tables[j].substring(0, tables[j].indexOf('`')))).delete();
					}
				}
				adaptiveTables = null;

				// returns all tNodes changed on the server due to restore
				// operation

				String[] tNamesToSend = new String[adaptivePaths.size()];

				for (int j = 0; j < tNamesToSend.length; j++)
					tNamesToSend[j] = String.valueOf(adaptivePaths.elementAt(j));
				// Restored templates are reloaded and announced before the tables that use them.
				for (int j = 0; j < templates.length; j++) {
					initializeTemplate(templates[j].substring(0, templates[j].indexOf('`')));
					refData.myActionHandler.reinitMain(new String("Template"), templates[j].substring(0, templates[j]
							.indexOf('`')));
				}

				// A failure while reloading tables reverts the files in the same way as the outer
				// catch, then ends the process.
				try {
					for (int j = 0; j < tNamesToSend.length; j++)
						refData.myActionHandler.reinitMain(new String("Table"), tNamesToSend[j]);
				} catch (Exception exc) {
					// try to revert as much as possible...
					for (int j = 0; j < needToDel.size(); j++)
						(new File(String.valueOf(needToDel.elementAt(j)))).delete();
					for (int j = 0; j < needToRestore.size(); j++) {
						String topLevelRespath = String.valueOf(needToRestore.elementAt(j));
						File tempDel = new File(topLevelRespath);
						if (tempDel.exists()) {
							tempDel.delete();
						}
						(new File(topLevelRespath + "`")).renameTo(new File(topLevelRespath));
					}
					System.exit(0);
				}
			}
		} catch (Exception e) {
			// try to revert as much as possible...
			for (int j = 0; j < needToDel.size(); j++)
				(new File(String.valueOf(needToDel.elementAt(j)))).delete();
			// Each replaced file is deleted and its '`' copy renamed back over it; files the
			// restore created were deleted just above.
			for (int j = 0; j < needToRestore.size(); j++) {
				String topLevelRespath = String.valueOf(needToRestore.elementAt(j));
				File tempDel = new File(topLevelRespath);
				if (tempDel.exists()) {
					tempDel.delete();
				}
				(new File(topLevelRespath + "`")).renameTo(new File(topLevelRespath));
			}
			// reload the templates from disk
			Enumeration keyE = templateHash.keys();
			// Cached templates are reloaded from the files now on disk, and those whose file no
			// longer exists are dropped.
			String tempStrHelper = "";
			while (keyE.hasMoreElements()) {
				tempStrHelper = String.valueOf(keyE.nextElement());
				if (!new File(templatePath + fileSep + tempStrHelper).exists())
					templateHash.remove(tempStrHelper);
				else {
					initializeTemplate(tempStrHelper);
					refData.myActionHandler.reinitMain(new String("Template"), tempStrHelper);
				}
			}
			throw new Exception();
		}

		// On success, the '`' copies of the replaced files are deleted.
		for (int j = 0; j < needToRestore.size(); j++) {
			File tempDel = new File(String.valueOf(needToRestore.elementAt(j)) + "`");
			if (tempDel.exists())
				tempDel.delete();
		}
	}

	/**
	 * Returns toChange with every cRestr character removed. After a removal, i steps back so that
	 * the character shifted into that slot is checked, and the loop bound shrinks by the number
	 * removed. "a/b:c" becomes "abc".
	 */
	public static String restrictChars(String toChange) {
		int length = toChange.length();
		int restr = 0;
		for (int i = 0; i < (length - restr); i++) {
			for (int j = 0; j < cRestr.length; j++)
				if (toChange.charAt(i) == cRestr[j]) {
					toChange = toChange.substring(0, i) + toChange.substring(i + 1);
					i--;
					restr++;
					break;
				}
		}
		return toChange;
	}

	/**
	 * Returns the settings as ten strings, with times in minutes: port, saver sleep, activity
	 * sleep, respond time, attempts, max log length, max clients, queue limit, max bin length, and
	 * the bin types. The bin types are joined by commas, such as "exe,zip", or given as "." when
	 * allBins is set. setSSettings takes the same values without the port, so its indices are one
	 * lower.
	 */
	public String[] retrieveSSettings() throws Exception {
		synchronized (syncSettings) {
			String[] passB = new String[10];

			passB[0] = String.valueOf(ssPort);
			passB[1] = String.valueOf(saverSleep / 60000);
			passB[2] = String.valueOf(activitySleepMax / 60000);
			passB[3] = String.valueOf(respondTime / 60000);
			passB[4] = String.valueOf(totalAttemptsAllowed);
			passB[5] = String.valueOf(maxLogLength);
			passB[6] = String.valueOf(maxClients);
			passB[7] = String.valueOf(queueLimit);
			passB[8] = String.valueOf(maxBinLength);

			StringBuffer bins = new StringBuffer();
			int size = binTypesVec.size();
			for (int i = 0; i < size; i++) {
				bins.append(String.valueOf(binTypesVec.elementAt(i)));
				bins.append(",");
			}
			passB[9] = bins.toString();
			// Drops the comma appended after the last name.
			if (size > 0)
				passB[9] = passB[9].substring(0, passB[9].length() - 1);
			if (allBins)
				passB[9] = ".";

			return passB;
		}
	}

	/**
	 * Writes description as one line, each element followed by '`', to origName plus "Temp". It
	 * then updates or creates the cached template and replaces the template file; the "Temp"
	 * suffix is what validateFiles recognises after an interruption. When description[0] differs
	 * from origName, the cache entry and the file move to the new name. On failure the temp file
	 * is deleted and the error reported.
	 */
	public void rewriteTemplate(String origName, String[] description) throws Exception {
		// The first value of description is the template name to write to,
		// the remaining values are the template data.
		if (isRestricted(origName) || isRestricted(description[0]))
			throw new Exception();
		File temp1 = new File(templatePath + fileSep + origName + "Temp");
		if (temp1.exists()) {
			temp1.delete();
			temp1 = new File(templatePath + fileSep + origName + "Temp");
		}
		try {
			File origFile = new File(templatePath + fileSep + origName);
			RandomAccessFile tempRAF = new RandomAccessFile(temp1, "rw");
			StringBuffer mBuffer = new StringBuffer();
			for (int i = 0; i < description.length; i++) {
				mBuffer.append(description[i]);
				mBuffer.append("`");
			}
			mBuffer.append("\n");
			tempRAF.writeBytes(mBuffer.toString());
			tempRAF.close();
			Object temp;
			if (!description[0].equals(origName))
			{
				if ((temp = templateHash.get(new String(origName))) != null) {
					// The template data is description without its first element, which is the
					// name.
					String[] reTypes = new String[description.length - 1];
					for (int i = 1; i < description.length; i++)
						reTypes[i - 1] = description[i];
					BIMDTemplates toRename = (BIMDTemplates)temp;
					toRename.setData(reTypes);
					toRename.setTheName(description[0]);
					templateHash.remove(new String(origName));
					templateHash.put(description[0], toRename);
				} else {
					String[] reTypes = new String[description.length - 1];
					for (int i = 1; i < description.length; i++)
						reTypes[i - 1] = description[i];
					BIMDTemplates toRename = new BIMDTemplates();
					toRename.setData(reTypes);
					toRename.setTheName(description[0]);
					templateHash.remove(new String(origName));
					templateHash.put(description[0], toRename);
				}
				temp = null;
				if (origFile.exists())
					origFile.delete();
				temp1.renameTo(new File(templatePath + fileSep + description[0]));
				return;
			}

			String[] reTypes = new String[description.length - 1];
			for (int i = 1; i < description.length; i++)
				reTypes[i - 1] = description[i];
			if ((temp = templateHash.get(description[0])) != null) {
				BIMDTemplates toRewrite = (BIMDTemplates)temp;
				toRewrite.setData(reTypes);
				toRewrite.setTheName(description[0]);
				templateHash.put(description[0], toRewrite);
			} else {
				BIMDTemplates toRewrite = new BIMDTemplates();
				toRewrite.setData(reTypes);
				toRewrite.setTheName(description[0]);
				templateHash.put(description[0], toRewrite);
			}
			temp = null;
			if (origFile.exists())
				origFile.delete();
			temp1.renameTo(new File(templatePath + fileSep + origName));
		} catch (Exception exc) {
			temp1.delete();
			refData.myRClient.setLText(new String("Error editting template"), true, exc);
			throw new Exception();
		}
	}

	/**
	 * Rewrites a whole table file from the open BIMDTable. Each key, in holdDItems order, is
	 * written as one fixed-width record at its index into tableName plus "temp", which then
	 * replaces the file. The pending-change map is cleared, as the full rewrite covers it. The
	 * call takes the entry gate, then the item/save slot, then syncSave.
	 */
	public void saveAllData(String refString) throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		// retry loop for removal
		while (true) {
			synchronized (syncBSI) {
				if (!bsyncI) {
					bsyncI = true;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}

		try {
			synchronized (syncSave) {
				// only allows one table save to occur at a time
				String tableName = refString.substring(refString.lastIndexOf(',') + 2, refString.length() - 1);

				// Check for banned characters, if so, fail
				if (isRestricted(tableName))
					throw new Exception();

				// The working file ends in "temp", so an interrupted save leaves a file that
				// validateFiles promotes or discards at the next start.
				File tempMainFile = new File(fileHome + fileSep + tableName + "temp");
				RandomAccessFile tempRAF = new RandomAccessFile(tempMainFile, "rw");
				Object temp;

				int sIndex = refString.lastIndexOf(',');
				sIndex = refString.lastIndexOf(',', sIndex - 1);
				// The template is the second-to-last path part, as in getRDatabase.
				if ((temp = templateHash.get(refString.substring(sIndex + 2, refString.lastIndexOf(',')))) == null)
					throw new Exception();
				BIMDTemplates tempTNeeded = (BIMDTemplates)temp;
				Vector tComps = tempTNeeded.getFields();

				boolean[] TFA = new boolean[tComps.size()];
				int txtFPart = tempTNeeded.getPartTF();
				int txtAPart = tempTNeeded.getPartTA();
				int intLeng = tempTNeeded.getNumOfFields();
				int nLength = 0;

				for (int i = 0; i < TFA.length; i++) {
					if (tComps.elementAt(i) instanceof JTextField) {
						TFA[i] = true;
						nLength += txtFPart;
					} else {
						TFA[i] = false;
						nLength += txtAPart;
					}
				}

				BIMDTable table = (BIMDTable)refData.openTables.get(refString);
				Vector tempVec = table.getholdDItems();

				if ((temp = toSavesH.get(refString)) == null)
					throw new Exception();
				synchronized (syncISH) {
					Hashtable tempH = (Hashtable)temp;
					tempH.clear();

					int vSize = tempVec.size();
					for (int i = 0; i < vSize; i++) {
						Object tempPass = tempVec.elementAt(i);
						// A key with no item in the table writes nothing at its slot.
						if ((temp = table.get(tempPass)) != null) {
							BIMData outPass = (BIMData)temp;
							tempRAF.seek(i * nLength);

							String[] outPassB = outPass.getData();

							for (int j = 0; j < intLeng; j++) {
								int stringL = outPassB[j].length();
								// Field encoding: a shorter value is written, then '`', then '-'
								// up to the width, so "abc" in a 10-byte field becomes
								// "abc`------". A value of width minus one gets the '`' and no
								// dashes. A longer or exactly full value is cut to the width with
								// no terminator.
								if (stringL < ((TFA[j]) ? txtFPart : txtAPart)) {
									int k = 0;
									tempRAF.writeBytes(outPassB[j]);
									tempRAF.writeBytes("`");
									stringL++;
									for (; k < (((TFA[j]) ? txtFPart : txtAPart) - stringL); k++)
										tempRAF.writeBytes("-");
								} else
									tempRAF.writeBytes(outPassB[j].substring(0, ((TFA[j]) ? txtFPart : txtAPart)));
							}
						}
					}
				}

				// The old file is deleted before the rename. If the process stops between the two
				// steps, validateFiles renames a Databasefile temp into place at the next start.
				tempRAF.close();
				(new File(fileHome + fileSep + tableName)).delete();
				tempMainFile.renameTo(new File(fileHome + fileSep + tableName));
			}

			// The client is told the table is saved only after the file has been replaced.
			refData.myRClient.dataSaved(refString);

			synchronized (syncBSI) {
				bsyncI = false;
			}
		} catch (Exception exc) {
			synchronized (syncBSI) {
				bsyncI = false;
			}
			tokenConnLog(new String("Error saving new data"));
			throw exc;
		}
	}

	/**
	 * Writes the catalog lines to CatalogStorage plus "Temp" and the branch permissions to
	 * BranchPermissionsTemp, then replaces both files. Permission digits are written by walking
	 * baseTN depth-first through the catalogs, their children and their grandchildren, the order
	 * in which initializeTree reads them back. Any failure, including a branch with no TNodesPerm
	 * entry, deletes both temp files and throws a plain Exception.
	 */
	public void saveCatalog(String[] catTable) throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		// Leftover temp files from an earlier attempt are deleted before writing.
		String parentP = catFile.getAbsolutePath();
		File tmpCatF = new File(parentP + "Temp");
		if (tmpCatF.exists()) {
			tmpCatF.delete();
			tmpCatF = new File(parentP + "Temp");
		}

		File tempBFile = new File(fileHome + fileSep + "BranchPermissionsTemp");
		if (tempBFile.exists()) {
			tempBFile.delete();
			tempBFile = new File(fileHome + fileSep + "BranchPermissionsTemp");
		}

		try {
			RandomAccessFile tempRAF = new RandomAccessFile(tmpCatF, "rw");

			for (int i = 0; i < catTable.length; i++) {
				tempRAF.writeBytes(catTable[i]);
				tempRAF.writeBytes("\n");
			}
			tempRAF.close();
			File permissions = new File(fileHome + fileSep + "BranchPermissions");
			RandomAccessFile permRAF = new RandomAccessFile(tempBFile, "rw");
			DefaultMutableTreeNode tempDMTN;
			if (!baseTN.isLeaf()) { // ROOT AND SUB-BRANCHES REALLY DO EXIST
				Enumeration eNum = baseTN.children();
				DefaultMutableTreeNode tempDMTN2;
				String secDepName = "", thirDepName = "";
				while (eNum.hasMoreElements()) {
					tempDMTN = (DefaultMutableTreeNode)eNum.nextElement();
					secDepName = tempDMTN.toString(); // depth = 2

					// Each value must be a single digit, 0 to 9, because initializeTree reads back
					// exactly one byte per branch.
					permRAF.writeBytes(((Integer)TNodesPerm.get(secDepName)).toString());

					if (!tempDMTN.isLeaf()) {
						// if not a leaf, continues on and gets
						// children
						Enumeration eNum2 = tempDMTN.children();
						while (eNum2.hasMoreElements()) {
							tempDMTN2 = (DefaultMutableTreeNode)eNum2.nextElement();
							thirDepName = tempDMTN2.toString(); // depth = 3

							permRAF.writeBytes(((Integer)TNodesPerm.get(new String(secDepName + "`" + thirDepName)))
									.toString());
							if (!tempDMTN2.isLeaf()) {
								// if not a leaf, continues on and
								// gets children
								Enumeration eNum3 = tempDMTN2.children();
								String treeNodeDirectory = "";
								while (eNum3.hasMoreElements()) {
									treeNodeDirectory = ((DefaultMutableTreeNode)eNum3.nextElement()).toString();
									permRAF.writeBytes(((Integer)TNodesPerm.get(new String(secDepName + "`"
											+ thirDepName + "`" + treeNodeDirectory))).toString());
								}
							}
						}
					}
				}
			}

			// The catalog is replaced before the permissions. validateFiles treats a temp catalog
			// with no live catalog as a save cut off at this point, and promotes both temp files
			// together.
			permRAF.close();
			// test for and delete any existences of names to create file...
			if (catFile.exists())
				catFile.delete();
			tmpCatF.renameTo(new File(parentP));

			if (permissions.exists())
				permissions.delete();

			tempBFile.renameTo(new File(fileHome + fileSep + "BranchPermissions"));

		} catch (Exception e) {
			tokenConnLog(new String("Error saving catalog"));
			tmpCatF.delete();
			tempBFile.delete();
			throw new Exception();
		}
	}

	/**
	 * Writes only the pending changes into the existing table file. For each key marked "Add" or
	 * "Edit", the item is written at its record offset and the key is removed from the pending
	 * map. Keys whose item is gone stay pending. The call takes the same locks as saveAllData, and
	 * the file must already exist.
	 */
	public void saveNewData(String refString) throws Exception {
		// retry loop
		while (true) {
			synchronized (syncAR) {
				if (bSA) {
					synchronized (syncBSR) {
						if (iBSR == 0) {
							if (!bsyncR) {
								iBSR++;
								break;
							}
						} else {
							iBSR++;
							break;
						}
					}
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}
		// retry loop for removal
		while (true) {
			synchronized (syncBSI) {
				if (!bsyncI) {
					bsyncI = true;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
			}
		}

		try {
			synchronized (syncSave) {
				// only allows one table save to occur at a time
				String tableName = refString.substring(refString.lastIndexOf(',') + 2, refString.length() - 1);

				// Check for banned characters, if so, fail
				if (isRestricted(tableName))
					throw new Exception();

				File tempMainFile = new File(fileHome + fileSep + tableName);
				if (!tempMainFile.exists())
					throw new Exception();
				RandomAccessFile tempRAF = new RandomAccessFile(tempMainFile, "rw");

				Object temp = toSavesH.get(refString);
				if (temp == null)
					throw new Exception();

				synchronized (syncISH) {
					Hashtable tempH = (Hashtable)temp;
					Enumeration eTempH = tempH.keys();

					int sIndex = refString.lastIndexOf(',');
					sIndex = refString.lastIndexOf(',', sIndex - 1);
					if ((temp = templateHash.get(refString.substring(sIndex + 2, refString.lastIndexOf(',')))) == null)
						throw new Exception();
					BIMDTemplates tempTNeeded = (BIMDTemplates)temp;
					Vector tComps = tempTNeeded.getFields();

					boolean[] TFA = new boolean[tComps.size()];
					int txtFPart = tempTNeeded.getPartTF();
					int txtAPart = tempTNeeded.getPartTA();
					int intLeng = tempTNeeded.getNumOfFields();
					int nLength = 0;

					for (int i = 0; i < TFA.length; i++) {
						if (tComps.elementAt(i) instanceof JTextField) {
							TFA[i] = true;
							nLength += txtFPart;
						} else {
							TFA[i] = false;
							nLength += txtAPart;
						}
					}
					BIMDTable table = (BIMDTable)refData.openTables.get(refString);
					Vector tempVec = table.getholdDItems();
					while (eTempH.hasMoreElements()) {
						String tempPass = String.valueOf(eTempH.nextElement());
						String tempEvent = String.valueOf(tempH.get(tempPass));
						if (tempEvent.equals("Edit") || tempEvent.equals("Add")) {
							if ((temp = table.get(tempPass)) != null) {
								BIMData outPass = (BIMData)temp;
								// The record offset is the key's position in holdDItems times the
								// record width, so at index 4 with width 240 writing starts at
								// byte 960. Fields use the same '`' and '-' encoding as
								// saveAllData.
								tempRAF.seek(tempVec.indexOf(tempPass) * nLength);
								String[] tempStringArray = outPass.getData();

								// Output string length ( as column amount )
								for (int i = 0; i < intLeng; i++) {
									int stringL = tempStringArray[i].length();
									if (stringL < ((TFA[i]) ? txtFPart : txtAPart)) {
										// Smaller String
										int j = 0;
										tempRAF.writeBytes(tempStringArray[i]); // WRITE DATA TO FILE
										tempRAF.writeBytes("`");
										stringL++;
										for (; j < (((TFA[i]) ? txtFPart : txtAPart) - stringL); j++)
											// pad the rest of the field
											tempRAF.writeBytes("-");
									} else
										tempRAF.writeBytes(tempStringArray[i].substring(0,
												((TFA[i]) ? txtFPart : txtAPart))); // WRITE DATA TO FILE
								}
								tempH.remove(tempPass);
							}
						}
					}
					tempRAF.close();
				}
			}
			refData.myRClient.dataSaved(refString);

			synchronized (syncBSI) {
				bsyncI = false;
			}
		} catch (Exception exc) {
			synchronized (syncBSI) {
				bsyncI = false;
			}
			tokenConnLog(new String("Error saving new data"));
			throw exc;
		}
	}

	public void setAllBins(boolean allBins_v) {
		allBins = allBins_v;
	}

	/**
	 * Replaces the bin type list from binT; a "." entry sets allBins and ends the copy, keeping
	 * only the names before it.
	 */
	public void setBinTypes(Vector binT) {
		synchronized (syncBT) {
			binTypesVec.removeAllElements();
			setAllBins(false);
			String toEv = null;
			int size = binT.size();
			for (int i = 0; i < size; i++) {
				toEv = String.valueOf(binT.elementAt(i));
				if (toEv.equals(".")) {
					setAllBins(true);
					break;
				}
				binTypesVec.addElement(toEv);
			}
			return;
		}
	}

	public void setMaxBinLength(long maxBinLength_v) {
		maxBinLength = maxBinLength_v;
	}

	public void setMaxClients(int maxClients_v) {
		maxClients = maxClients_v;
	}

	public void setMaxLogLength(long maxLogLength_v) {
		maxLogLength = maxLogLength_v;
	}

	public void setQueueLimit(int queueLimit_v) {
		queueLimit = queueLimit_v;
	}

	public void setRespondTime(long respondTime_v) {
		respondTime = respondTime_v;
	}

	/**
	 * Takes nine strings: saver sleep, activity sleep and respond time in minutes, password
	 * attempts capped at 999, max log length, max clients, queue limit, max bin length, and a
	 * comma-separated list of bin types. It writes them to SetupSettingstemp in the order
	 * initSettings reads, replaces SetupSettings.ser, and then updates the live fields. A failure
	 * while writing the temp file leaves the old file and the live settings unchanged. Parsing
	 * comes first, so a bad number throws before any file is touched.
	 */
	public void setSSettings(String[] passBack) throws Exception {
		synchronized (syncSettings) {
			Long ReSaverSleep = new Long(passBack[0]);
			Long activitySleepReMax = new Long(passBack[1]);
			Long respondTimeRe = new Long(passBack[2]);

			Integer maxPwAttempts = new Integer(passBack[3]);
			if (maxPwAttempts.intValue() > 999)
				maxPwAttempts = new Integer(999);

			Long maxLogLen = new Long(passBack[4]);

			Long maxClients = new Long(passBack[5]);
			Integer queLim = new Integer(passBack[6]);
			Long maxBinLen = new Long(passBack[7]);

			int index = 0, findInter;
			Vector binS = new Vector();

			// Splits on commas and trims each part, so "exe, zip" gives "exe" and "zip". The last
			// part is added only when the trimmed text is longer than the index reached, so "exe,"
			// gives just "exe".
			while ((findInter = passBack[8].indexOf(',', index)) != -1) {
				binS.addElement(passBack[8].substring(index, findInter).trim());
				index = findInter + 1;
			}
			if (passBack[8].trim().length() > index)
				binS.addElement(passBack[8].substring(index).trim());

			File tempSetFile = new File(fileHome + fileSep + "SetupSettingstemp");
			try {
				ObjectOutputStream objOutS = new ObjectOutputStream(new FileOutputStream(tempSetFile));
				// The leading count is the number of bin strings plus 9, and initSettings
				// subtracts 9 from it.
				objOutS.writeObject(new Integer(binS.size() + 9));
				objOutS.writeObject(new Integer(ssPort));
				// Saver sleep is stored in minutes, while the activity and respond times are
				// stored in milliseconds, matching how initSettings converts them.
				objOutS.writeObject(new Integer(ReSaverSleep.intValue()));
				objOutS.writeObject(new Long(activitySleepReMax.longValue() * 60000));
				objOutS.writeObject(new Long(respondTimeRe.longValue() * 60000));
				objOutS.writeObject(maxPwAttempts);
				objOutS.writeObject(maxLogLen);
				objOutS.writeObject(new Integer(maxClients.intValue()));
				objOutS.writeObject(queLim);
				objOutS.writeObject(maxBinLen);
				int size = binS.size();
				for (index = 0; index < size; index++) {
					objOutS.writeObject(String.valueOf(binS.elementAt(index)));
				}
				objOutS.close();

				File copySFile = new File(fileHome + fileSep + "SetupSettings.ser");
				if (copySFile.exists())
					copySFile.delete();
				tempSetFile.renameTo(new File(fileHome + fileSep + "SetupSettings.ser"));

				setSaverSleep(ReSaverSleep.longValue() * 60000);
				activitySleepMax = activitySleepReMax.longValue() * 60000;
				setRespondTime(respondTimeRe.longValue() * 60000);
				setTotalAttemptsAllowed(maxPwAttempts.intValue());
				setMaxLogLength(maxLogLen.longValue());
				setMaxClients(maxClients.intValue());
				setQueueLimit(queLim.intValue());
				setMaxBinLength(maxBinLen.longValue());
				setBinTypes(binS);
				return;
			} catch (Exception exc) {
				tempSetFile.delete();
				throw new Exception();
			}
		}
	}

	public void setSaverSleep(long saverSleep_v) {
		saverSleep = saverSleep_v;
	}

	public void setTotalAttemptsAllowed(int attempts_v) {
		totalAttemptsAllowed = attempts_v;
	}

	/**
	 * All folders are fixed names under the working directory the process was started in; backup
	 * folders sit under Backup.
	 */
	public void setupOSProperties() {
		fileSep = System.getProperty("file.separator");
		osName = System.getProperty("os.name");
		fileHome = System.getProperty("user.dir");
		catFile = new File(fileHome + fileSep + "CatalogStorage");
		templatePath = fileHome + fileSep + "Templates";
		userPath = fileHome + fileSep + "Users";
		logPath = fileHome + fileSep + "Error Logs";
		backupPath = fileHome + fileSep + "Backup";
		logCPath = fileHome + fileSep + "Connection Logs";
		binPath = fileHome + fileSep + "Binaries";
	}

	/**
	 * Replaces the second comma-separated part of a path string with the root node's name, joined
	 * to the first part by a space. With root localhost, "[Database Tree, x, Cat]" becomes
	 * "[Database Tree localhost, Cat]". The input needs at least two commas.
	 */
	public String standString(String toStand) {
		StringBuffer sBuffer = new StringBuffer("");
		int firstIndex = toStand.indexOf(','), secIndex = toStand.indexOf(',', firstIndex + 1);
		sBuffer.append(toStand);
		String concString = sBuffer.toString();
		return concString.substring(0, firstIndex) + " " + baseTN.toString() + concString.substring(secIndex);
	}

	/**
	 * Queues a line for the localhost connection log; LogThread writes it on its next pass.
	 */
	public void tokenConnLog(String error) {
		logVec.addElement(new String("localhost`" + new Date().toString() + "  " + error));
	}

	/**
	 * Queues a line for the log file named cID. LogThread takes the part before the first '`' as
	 * the file name, so cID itself must not contain '`'.
	 */
	public void tokenConnLog(String cID, String error) {
		logVec.addElement(new String(cID + "`" + (new Date()).toString() + "  " + error));
	}

	public void validateFiles() {
		// Recover from interrupted saves. A file whose name ends in "temp"
		// is renamed to the name without "temp" if that file does not exist,
		// otherwise the temp file is deleted.
		//
		// CatalogStorageTemp and BranchPermissionsTemp are handled first.

		File temp = new File(catFile.getAbsolutePath() + "Temp");

		String[] files;
		int i;
		// A catalog temp with no live catalog means a catalog save stopped after deleting the live
		// catalog. In that case the old permission file is discarded and both temp files are
		// promoted together to keep them matched. With a live catalog, the temp is an unfinished
		// write and is dropped.
		if (temp.exists()) {
			if (!catFile.exists()) {
				File temp2 = new File(fileHome + fileSep + "BranchPermissions");
				temp2.delete();
				temp.renameTo(new File(catFile.getAbsolutePath()));
				temp = new File(fileHome + fileSep + "BranchPermissionsTemp");
				temp.renameTo(new File(fileHome + fileSep + "BranchPermissions"));
			} else
				temp.delete();
		}

		// A permission temp left on its own is promoted only when no live permission file exists.
		temp = new File(fileHome + fileSep + "BranchPermissionsTemp");
		if (temp.exists()) {
			if (!(new File(fileHome + fileSep + "BranchPermissions")).exists())
				temp.renameTo(new File(fileHome + fileSep + "BranchPermissions"));
			else
				temp.delete();
		}

		// Check the Templates for "temp" names, then the same for
		// Users, logs, backups, binaries and database files.

		files = (new File(templatePath)).list();
		// Each folder must exist, because File.list returns null for a missing directory and the
		// loop would throw. A name longer than four characters that ends in "temp", in any case,
		// is renamed to the name without it if that name is free, and otherwise deleted.
		for (i = 0; i < files.length; i++) {
			if (files[i].length() > 4) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")) {
					if (!new File(templatePath, files[i].substring(0, indexOfDot)).exists())
						(new File(templatePath, files[i])).renameTo(new File(templatePath, files[i].substring(0, indexOfDot)));
					else
						(new File(templatePath, files[i])).delete();
				}
			}
		}
		files = (new File(userPath)).list();
		for (i = 0; i < files.length; i++) {
			if (files[i].length() > 4) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")) {
					if (!new File(userPath, files[i].substring(0, indexOfDot)).exists())
						(new File(userPath, files[i])).renameTo(new File(userPath, files[i].substring(0, indexOfDot)));
					else
						(new File(userPath, files[i])).delete();
				}
			}
		}
		files = (new File(logPath)).list();
		for (i = 0; i < files.length; i++) {
			if (files[i].length() > 4) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")) {
					if (!new File(logPath, files[i].substring(0, indexOfDot)).exists())
						(new File(logPath, files[i])).renameTo(new File(logPath, files[i].substring(0, indexOfDot)));
					else
						(new File(logPath, files[i])).delete();
				}
			}
		}
		files = (new File(backupPath)).list();
		for (i = 0; i < files.length; i++) {
			if (files[i].length() > 4) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")) {
					if (!new File(backupPath, files[i].substring(0, indexOfDot)).exists())
						(new File(backupPath, files[i])).renameTo(new File(backupPath, files[i].substring(0, indexOfDot)));
					else
						(new File(backupPath, files[i])).delete();
				}
			}
		}
		files = (new File(logCPath)).list();
		for (i = 0; i < files.length; i++) {
			if (files[i].length() > 4) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")) {
					if (!new File(logCPath, files[i].substring(0, indexOfDot)).exists())
						(new File(logCPath, files[i])).renameTo(new File(logCPath, files[i].substring(0, indexOfDot)));
					else
						(new File(logCPath, files[i])).delete();
				}
			}
		}
		binPath = fileHome + fileSep + "Binaries";
		files = (new File(binPath)).list();
		for (i = 0; i < files.length; i++) {
			if (files[i].length() > 4) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")) {
					if (!new File(binPath, files[i].substring(0, indexOfDot)).exists())
						(new File(binPath, files[i])).renameTo(new File(binPath, files[i].substring(0, indexOfDot)));
					else
						(new File(binPath, files[i])).delete();
				}
			}
		}
		files = (new File(fileHome)).list();
		for (i = 0; i < files.length; i++) {
			// Database files must start with "Databasefile" and be longer than sixteen characters,
			// which is "Databasefile" plus "temp" plus at least one more; this matches the working
			// file saveAllData writes.
			if (files[i].length() > 16) {
				int indexOfDot = files[i].length() - 4;
				if (files[i].substring(indexOfDot).equalsIgnoreCase("temp")
						&& files[i].startsWith("Databasefile")) {
					if (!new File(fileHome, files[i].substring(0, indexOfDot)).exists())
						(new File(fileHome, files[i])).renameTo(new File(fileHome, files[i].substring(0, indexOfDot)));
					else
						(new File(fileHome, files[i])).delete();
				}
			}
		}
	}

	/**
	 * Appends one line to the file toLogT in pathT; a restricted name is silently dropped. If the
	 * file cannot be opened, opening is retried every second without limit. Once it is open, a
	 * failed write closes the file and gives up.
	 */
	public static void writeConnLog(String toLogT, String toLogS, String pathT, String fileSepT) {
		if (isRestricted(toLogT))
			return;

		File temp = new File(pathT + fileSepT + toLogT);
		while (true) {
			try {
				RandomAccessFile tempRAF = new RandomAccessFile(temp, "rw");
				try {
					tempRAF.seek(tempRAF.length());
					tempRAF.writeBytes(toLogS + "\n");
					tempRAF.close();
					return;
				} catch (Exception exc) {
					try {
						tempRAF.close();
					} catch (IOException excIOE) {
					}
					return;
				}
			} catch (IOException IOe) {
				// file busy, try again later
				try {
					Thread.sleep(1000);
				} catch (Exception exc) {
				}
			}
		}
	}

	/**
	 * Every two seconds, drains the entries that were in logVec at the start of the pass, oldest
	 * first, and splits each at its first '`' into the target file name and the text. Entries
	 * added during a pass wait for the next one.
	 */
	static class LogThread extends Thread {
		private final BIMRMIDB parent;

		LogThread(BIMRMIDB t) {
			parent = t;
		}

		public void run() {
			while (true) {
				try {
					Thread.sleep(2000);
				} catch (Exception exc) {
				}
				int size = parent.logVec.size();
				String entry = null;
				int sepIndex = -1;
				for (int i = 0; i < size; i++) {
					// entries are "ConnID`Message"
					entry = String.valueOf(parent.logVec.remove(0));
					// Both tokenConnLog methods put a '`' after the connection ID, and this split
					// relies on it.
					writeConnLog(entry.substring(0, sepIndex = entry.indexOf('`')), entry.substring(sepIndex + 1, entry
							.length()), parent.logCPath, parent.fileSep);
				}
			}
		}
	}

	/**
	 * Holds a parent, an argument array, a user name and a method name; its run method has an
	 * empty body.
	 */
	static class MethEThr extends Thread {
		private final BIMRMIDB parent;

		Object args = new Object[0];
		String userNL, methName;

		/**
		 * This constructor leaves args as an empty Object array.
		 */
		MethEThr(BIMRMIDB t, String uN, String mName) {
			parent = t;
			userNL = uN;
			methName = mName;
		}

		MethEThr(BIMRMIDB t, Object[] args, String uN, String mName) {
			parent = t;
			this.args = args;
			userNL = uN;
			methName = mName;
		}

		public void run() {
		}
	}
}
