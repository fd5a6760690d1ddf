import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

// This class extracts the entries of the Standard Base jar file
// into the working directory, if they do not exist already.
class BIMExtract {
    /**
     * Extracts every entry of StandardBase.jar into the working directory. Entries whose file
     * already exists are skipped, as are names containing BIMExtract.class and names under
     * META-INF. Any exception ends the run.
     */
    public static void main(String args[]) {
	try {
	    JarInputStream afis = new JarInputStream(new FileInputStream(new File("StandardBase.jar")));
		
	    String workingPath = System.getProperty("user.dir");

           // The trailing separator makes the wPLength prefix checks below compare whole directory
           // names, so "/home/ab" does not match the working path "/home/a/".
           if (workingPath.endsWith(System.getProperty("file.separator")) == false) {
	       workingPath = workingPath + System.getProperty("file.separator");
	   }
	    final int wPLength = workingPath.length();

	    // Jar entry names always use '/', so each name is resolved against this directory URL and
	    // then turned back into a local file path.
	    String webURLStr = new File(workingPath).toURL().toString();

        if (webURLStr.endsWith("/") == false) {
	    webURLStr = webURLStr + "/";
        }

	    ZipEntry zipEntry;
	    byte[] buffer = new byte[100000];
	    boolean FileNotDirectory;
	    String tempSaveS;
	    BufferedOutputStream bos = null;
	    File f = null;
	    while (true == true) {
		try {
		    // at the end of the jar the entry is null, and the extraction is done
		    zipEntry = afis.getNextJarEntry();
		    if (zipEntry == null) {
			afis.close();
			System.out.println("Done");
			break;
		    }
		    if ((zipEntry.getName().indexOf("BIMExtract.class") != -1) || (zipEntry.getName().startsWith("META-INF"))) {
			afis.closeEntry();
			continue;
		    }
		    tempSaveS = webURLStr + zipEntry.getName();

		    f = new File(new URL(tempSaveS).getFile());

		    if (f.exists()) {
			afis.closeEntry();
		} else {
		    String readyS = zipEntry.getName();
		    final int et = readyS.length();
		    System.out.println(f.getAbsolutePath());
		    FileNotDirectory = true;

		    // A name ending in '/' or in the local separator is treated as a directory, even when
		    // isDirectory() reports otherwise.
		    if ((readyS.charAt(et - 1) == '/') || (readyS.charAt(et - 1) == System.getProperty("file.separator").charAt(0))) {
			FileNotDirectory = false;
		    }

		    if (zipEntry.isDirectory()) {
			FileNotDirectory = false;
		    }
		    if (FileNotDirectory == false) {
			try {
			    File f2 = new File(new URL(webURLStr + readyS).getFile());
			    // A path no longer than the working path cannot lie below it.
			    if (f2.getAbsolutePath().length() <= wPLength) {
				System.out.println("Error. Back track attempt.");
				System.exit(0);
			    }
			// The canonical form resolves ".." and links and keeps case, so mkdirs stays inside.
			if (isInsideWorkingPath(f2, workingPath) == false) {
			    System.out.println("Error. Back track attempt.");
			    System.exit(0);
			}
			f2.mkdirs();
		    } catch (Exception f2p) {
                        f2p.printStackTrace();
                    }
	        } else {
		    File f3 = f.getParentFile();

			if (f3.exists() == false) {
			    try {
                                if (f3.getAbsolutePath().length() <= wPLength) {
				    System.out.println("Error. Back track attempt.");
				    System.exit(0);
				}
				
				if (isInsideWorkingPath(f3, workingPath) == false) {
				    System.out.println("Error. Back track attempt.");
				    System.exit(0);
				}

				f3.mkdirs();
			    } catch (Exception f3p) {
                                f3p.printStackTrace();
                            }
                        }

			// The canonical form resolves ".." and links before the file is opened, so the written
			// file must end up under the working directory.
			if (isInsideWorkingPath(f, workingPath) == false) {
			    System.out.println("Error. Back track attempt.");
			    System.exit(0);
			}

			bos = new BufferedOutputStream(new FileOutputStream(f));				
			while (true) {
			    // ZipInputStream.available() reports 1 until the entry's end is reached, so each
			    // read takes at most one byte. The loop ends only when read returns -1.
			    int av2 = afis.available();
			    if (av2 > buffer.length) {
				av2 = buffer.length;
			    }
			    final int read = afis.read(buffer, 0, av2);
			    if (read == -1) {
				bos.close();
				bos = null;
				break;
			    }
			    bos.write(buffer, 0, read);
			}
		    }
		    afis.closeEntry();
		}
	    } catch (Exception zep) {
		// A failure partway through an entry ends the run: it is reported, and the entry's partial
		// file is closed and removed so that a later run extracts it again. The jar is closed.
		zep.printStackTrace();
		if (bos != null) {
		    try { bos.close(); } catch (IOException bce) {}
		    f.delete();
		}
		afis.close();
		break;
	    }
	}
    } catch (Exception p) {
	p.printStackTrace();
    }
    }

    private static boolean isInsideWorkingPath(File f, String workingPath) throws IOException {
	// Adding a trailing separator keeps a sibling directory that shares the name prefix from
	// passing the check.
	String base = new File(workingPath).getCanonicalPath();
	if (base.endsWith(File.separator) == false) {
	    base = base + File.separator;
	}
	return f.getCanonicalPath().startsWith(base);
    }
}
