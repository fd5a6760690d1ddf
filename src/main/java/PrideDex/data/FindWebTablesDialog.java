/*
 * Lets the user browse the file system from its roots, pick an HTML file, scan it for table start
 * tags and collect chosen tables into a list for the table designer. itemStateChanged on
 * binaryList moves between folders and keeps the current folder in currDirL. Execute Table Finder
 * reads the selected file through checkForTable, which uses checkForStart and checkForWord to walk
 * the character stream once. Done and Cancel set the volatile finished flag; getVerdict reports
 * whether Cancel was used and getAddedTables returns the chosen entries. initRD resets everything
 * for another use, and initCUD removes all components and listeners.
 */
package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

//The FindWebTablesDialog Class will act as a dialog that will prompt the
//user for the web page that they wish to obtain
//a list of tables from that are in the web page (if any).
public class FindWebTablesDialog extends Dialog
			implements ActionListener,
				   ItemListener
{
    Panel pan = new Panel();
    BIMDataExec refD;
    Button ddon = new Button("Done");
    Button dcancel = new Button("Cancel");
    List wtableList = new List(4);
    List addedList = new List(4);
    Panel actPan = new Panel();
    Button exeTF = new Button("Execute Table Finder");
    Button addFileB = new Button("Add Table");
    Button removeFileB = new Button("Remove Table");
    /**
     * Volatile so a thread polling isFinished sees the value set on the event thread.
     */
    volatile boolean finished = false;
    /**
     * True only after Cancel; initRD sets it back to false.
     */
    boolean cancelIt = false;
    String trName = "";
    Label currDirL = new Label("");
    /**
     * Holds the roots at the top level; inside a folder it holds "Previous Directory" followed by
     * "Directory: " and "File: " entries.
     */
    List binaryList = new List(4);
    /**
     * Parser state for checkForTable: "Table" while looking for an opening table tag, "End" while
     * inside one.
     */
    String stCheck = "";

    public FindWebTablesDialog(Frame win,String title)
    {
	super(win,title,false);
	refD = (BIMDataExec)win;
	dcancel.addActionListener(this);
	ddon.addActionListener(this);
	exeTF.addActionListener(this);
	addFileB.addActionListener(this);
	removeFileB.addActionListener(this);
	binaryList.addItemListener(this);
	// The dialog starts at the list of file system roots, with currDirL empty.
	File[] rArray = File.listRoots();
	for(int x=0;x<rArray.length;x++)
	{
	    binaryList.add(rArray[x].getAbsolutePath());
	    rArray[x]=null;
	}
	pan.setLayout(new BorderLayout());
	Container temp = new Panel();
	temp.setLayout(new BorderLayout());
	Container north = new Panel(new BorderLayout());
	north.add("North",new Label("Web page containing table:"));
	temp.add("North",currDirL);
	temp.add("Center",binaryList);
	temp.add("South",exeTF);
	north.add("Center",temp);
	pan.add("North",north);
	Container temp2 = new Panel();
	temp2.setLayout(new GridLayout(2,1));
	temp = new Panel();
	temp.setLayout(new BorderLayout());
	temp.add("North",new Label("Web page contains tables:"));
	temp.add("Center",wtableList);
	temp.add("South",addFileB);
	temp2.add(temp);
	temp = new Panel();
	temp.setLayout(new BorderLayout());
	temp.add("North",new Label("Tables to be added to the table designer"));
	temp.add("Center",addedList);
	temp.add("South",removeFileB);
	temp2.add(temp);

	pan.add("Center",temp2);
	temp=null;
	temp2=null;
	actPan.add(dcancel);actPan.add(ddon);
	add("Center",pan);
	add("South",actPan);
	// Width is five sixths of refD.d.width and height about nine tenths of refD.d.height; for 1200
	// by 800 that is 1000 by 720.
	setSize(refD.d.width/2+refD.d.width/3,refD.d.height-refD.d.height/10);
	setLocation(refD.d.width/8,refD.d.height/20);
    }

    public void actionPerformed(ActionEvent evt)
    {
	String ac = evt.getActionCommand();
	if(ac.equals("Done"))
	{
	    setFinished(true);
	    dispose();
	}else if(ac.equals("Cancel"))
	{
	    cancelIt=true;
	    setFinished(true);
	    dispose();
	}else if(ac.equals("Execute Table Finder"))
	{
	    int index = binaryList.getSelectedIndex();
	    // Index 0 holds "Previous Directory" inside a folder, so index 0 and an empty selection
	    // are ignored.
	    if(index<=0)
		return;
	    String fName = binaryList.getItem(index);
	    if(fName.startsWith("Directory"))
		return;
	    else fName = fName.substring(6);
	    String currDir = currDirL.getText();
	    // Roots, and folders shown with a trailing separator, are not given a second one.
	    if(!currDir.endsWith(System.getProperty("file.separator")))
	      currDir+=System.getProperty("file.separator");
	    File tempFile = new File(currDir+fName);
	    try{FileReader fr = new FileReader(tempFile);
		Vector tvec = checkForTable(fr);
		fr.close();
		int size = tvec.size();
		// The old table list is cleared once the file has been read; a read error clears it too.
		wtableList.removeAll();
		String table = "";
		for(int x=0;x<size;x++)
		{
		    table = String.valueOf(tvec.elementAt(x));
		    // Each entry is the file's absolute path, "  Table: ", the name, a backtick and a
		    // count. The count is the name length plus 9, the length of "  Table: " and the name
		    // together; for the name Sales the entry ends with "  Table: Sales`14".
		    wtableList.add(tempFile.getAbsolutePath()+"  Table: "+table+"`"+(table.length()+9));
		}
	    }catch(Exception e)
	    {
		wtableList.removeAll();
		refD.myRClient.setLText("Error. Cannot read "+tempFile.getPath(), true, e);
	    }

	}else if(ac.equals("Add Table"))
	{
	    if(wtableList.getSelectedIndex()==-1)
		return;
	    // Nothing stops the same table from being added more than once.
	    addedList.add(wtableList.getSelectedItem());
	}else if(ac.equals("Remove Table"))
	{
	    int index = addedList.getSelectedIndex();
	    if(index==-1)
		return;
	    addedList.remove(index);
	}
    }
    /**
     * Called just after a '<' has been read. A tag starting with "Table" in any case returns the
     * quoted value of its first name=" attribute, or the two-quote string when '>' comes first.
     * Any other tag is read to its '>' and gives the empty string; for "<title>", checkForWord
     * fails at 'i' and the rest up to '>' is discarded. Each branch returns on its first pass
     * unless the stream ends, so the count of five matters only at end of file, where "" is
     * returned.
     */
    public String checkForStart(FileReader fr)throws Exception
    {
	char letter;
	int val=-1;
	StringBuffer temp = new StringBuffer("");
	for(int x=0;x<5;x++)
	{
	    //look for the word Table
	    if(checkForWord("Table",fr))
	    //look for the word Name
	    while((val = fr.read())!=-1)
	    {
		letter = (char)val;

		if(letter=='N'||letter=='n')
		{
		    // After any 'n' or 'N', the next five characters must be ame=" in any case. A mismatch
		    // consumes them and scanning goes on, so spaces around '=' keep a name from being
		    // found.
		    if(checkForWord("ame=\"",fr))
			while((val = fr.read())!=-1)
			{
			    letter = (char)val;
			    if(letter=='\"')
			    {
				//read up to the first ">"
				while((val=fr.read())!=-1)
				    if((char)val=='>')
					break;
				// The tag is read to its '>' so the caller resumes after the start tag.
				return temp.toString();
			    }
			    else temp.append(letter);
			}
		}else if(letter=='>')
		    return "\"\"";
	    }else
	    {
		while((val=fr.read())!=-1)
		{
		    letter = (char)val;
		    if(letter=='>')
			return "";
		}
	    }
	}
	return "";
    }
    /**
     * Reads fr to its end and returns the table names in file order. Once a start tag is found,
     * the state becomes "End" and each later '<' is checked only for "/Table>", so tables nested
     * inside another are not reported. An unnamed table is named from the count found so far; an
     * unnamed first table becomes "Table 0".
     */
    public Vector checkForTable(FileReader fr)throws Exception
    {
	Vector rVec = new Vector();
	char letter;
	int val = -1;
	stCheck="Table";
	String name = "";
	int tcount=0;
	//look for a <
	while((val=fr.read())!=-1)
	{
	    letter=(char)val;
	    if(letter=='<')
	    {
		if(stCheck.equals("Table"))
		{
		    name=checkForStart(fr);
		    if(name.length()!=0)
		    {
			if(name.equals("\"\""))
			    name="Table "+tcount;
			rVec.addElement(name);
			tcount++;
			stCheck="End";
		    }
		}else if(checkForWord("/Table>",fr))
		stCheck="Table";
	    }
	}
	return rVec;
    }
    /**
     * Reads up to str.length() characters and compares them ignoring case, returning false at the
     * first mismatch or at end of stream. Characters read are consumed either way, because nothing
     * resets fr.
     */
    public boolean checkForWord(String str,FileReader fr)throws Exception
    {
	int counter = str.length();
	char[] tvec = new char[counter];
	int val=-1;
	int z=0;
	tvec = str.toCharArray();
	for(z=0;z<counter;z++)
	{
	    val = fr.read();
	    if(val == -1)
		return false;
	    if((Character.toUpperCase(tvec[z]))!=Character.toUpperCase((char)val))
		return false;
	}
	return true;
    }
    public void cleanUpD(Component target)
    {
	if(target instanceof Container)
	{
	    Container temp = (Container)target;
	    int len = temp.getComponentCount();
	    // Always takes index 0 because each removal shifts the rest down. Each child is cleared
	    // recursively, so nested buttons and lists lose this listener.
	    for(int x=0;x<len;x++)
	    {

		Component temp2 = temp.getComponent(0);
		temp.remove(temp2);
		cleanUpD(temp2);
		if(temp2 instanceof Frame || temp2 instanceof Dialog) ;
		else temp2=null;
	    }
	    temp=null;
	}
	else if(target instanceof Button)
	{
	    Button b = (Button)target;
	    if(this instanceof ActionListener)
		b.removeActionListener(this);
	    b=null;
        }
	else if(target instanceof List)
	{
	    List l = (List)target;
	    if(this instanceof ItemListener)
		l.removeItemListener(this);
	    l=null;
	}
	else if(target instanceof Label)
	    target=null;
    }

    /**
     * Entries keep the path, name and backtick-count form built by Execute Table Finder.
     */
    public String[] getAddedTables()
    {
	return addedList.getItems();
    }

    /**
     * True means the dialog was closed with Cancel; Done leaves it false.
     */
    public boolean getVerdict()
    {
	return cancelIt;
    }

    public void initCUD(Container target)
    {
	int len = target.getComponentCount();
	for(int x=0;x<len;x++)
	{

	    Component temp = target.getComponent(0);
	    target.remove(temp);
	    cleanUpD(temp);
	    temp=null;
	}
    }

    /**
     * Deselects lists, restores the roots listing with an empty current folder, and empties both
     * table lists and both flags so the dialog can be shown again.
     */
    public void initRD(Container target)
    {
	int len = target.getComponentCount();
	for(int x=0;x<len;x++)
	    resetD(target.getComponent(x));
	binaryList.removeAll();
	File[] rArray = File.listRoots();
	for(int x=0;x<rArray.length;x++)
	{
	    binaryList.add(rArray[x].getAbsolutePath());
	    rArray[x]=null;
	}
	currDirL.setText("");
	wtableList.removeAll();
	addedList.removeAll();
	cancelIt=false;
	finished=false;
    }

    public boolean isFinished()
    {
	return finished;
    }

    public void itemStateChanged(ItemEvent evt)
    {
	int index = binaryList.getSelectedIndex();
	if(index==-1)
	    return;
	String temp = binaryList.getItem(index);
	File tempFile = new File(refD.fileHome);
	String tempPrev = currDirL.getText();

	if(!temp.equals("Previous Directory"))
	{
	    if(tempPrev.length()==0)
	    {
		tempFile = new File(temp);
	    }else
	    {
		// At the top level the entry is a root path and is used as it stands. Deeper down,
		// indexOf(':')+2 skips "Directory: " or "File: ", and the name is appended to currDirL,
		// which ends with the root path or with refD.fileSep.
		tempFile = new File(tempPrev+temp.substring(temp.indexOf(':')+2));
	    }
	}else
	{
	    // getParentFile returns null for a root or an empty path, and both lead back to the roots
	    // listing.
	    try{tempFile = new File(tempPrev).getParentFile();
	    }catch(Exception e)
	    {
		currDirL.setText("");
		File[] rArray = File.listRoots();
		binaryList.removeAll();
		for(int x=0;x<rArray.length;x++)
		    binaryList.add(rArray[x].getAbsolutePath());
		return;
	    }
	    if(tempFile==null)
		{
		    currDirL.setText("");
		    File[] rArray = File.listRoots();
		    binaryList.removeAll();
		    for(int x=0;x<rArray.length;x++)
			binaryList.add(rArray[x].getAbsolutePath());
		    return;
		}
	}
	    // Selecting a file rather than a folder changes nothing here, and the file stays selected
	    // for Execute Table Finder. An entry that no longer exists is deselected.
	    if(tempFile.exists())
	    {
		Vector fileVec = new Vector();
		if(tempFile.isDirectory())
		{
		    //find out if this is a root or not
		    boolean isRoot=false;
		    File[] rArray = File.listRoots();
		    for(int x=0;x<rArray.length;x++)
		    {
			if(rArray[x].getAbsolutePath().equals(tempFile.getAbsolutePath()))
			{
			    currDirL.setText(tempFile.getAbsolutePath());
			    isRoot=true;
			    break;
			}
		    }
		    // Non-root folders get refD.fileSep appended so entry names can be joined onto
		    // currDirL directly.
		    if(!isRoot)
			if(tempPrev.length()==0)
			    currDirL.setText(tempFile.getAbsolutePath());
			else currDirL.setText
				 (tempFile.getAbsolutePath()+refD.fileSep);

		    File[] tFiles = tempFile.listFiles();
		    // A folder that cannot be listed shows as empty, so Previous Directory leads back.
		    if(tFiles==null)
			tFiles = new File[0];
		    binaryList.removeAll();
		    String temp2 = "";
		    for(int x=0;x<tFiles.length;x++)
		    {
			if(tFiles[x].exists())
			{
			    if(tFiles[x].isDirectory())
				fileVec.addElement("Directory: "+tFiles[x].getName());
			    else if(tFiles[x].isFile())
			    {
				if(tFiles[x].canRead())
				{
				    temp2 = tFiles[x].getName();
				    // Only readable files are listed. Names longer than five characters are kept
				    // when their last three or four letters are htm or html in any case. A
				    // five-character name must have htm from position 2, as in a.htm. Shorter
				    // names are never listed.
				    if(temp2.length()>5)
				    {
					if(((temp2.substring(temp2.length()-3)).equalsIgnoreCase("htm"))||((temp2.substring(temp2.length()-4)).equalsIgnoreCase("html")))
					    fileVec.addElement("File: "+temp2);
				    }
				    else if(temp2.length()==5)
					if((temp2.substring(2)).equalsIgnoreCase("htm"))
					    fileVec.addElement("File: "+temp2);
				}
			    }
			}
		    }
		    //sort the entries by their names, ignoring the "Directory: " and "File: " prefixes.
		    int fSize = fileVec.size();
		    // Each entry moves left until compareTheTwo on the stripped names returns true, so
		    // folders and files are interleaved rather than grouped.
		    String[] sVec = new String[fSize];
		    int y;
		    String store;
		    if(fSize>0)
			sVec[0]=String.valueOf(fileVec.elementAt(0));
		    for(int x=1;x<fSize;x++)
		    {
			sVec[x]=String.valueOf(fileVec.elementAt(x));
			store = sVec[x];
			String storeName="";
			if(sVec[x].charAt(0)=='D')
			    storeName = sVec[x].substring(11);
			else if(sVec[x].charAt(0)=='F')
			    storeName = sVec[x].substring(6);
			for(y=x;y>0;y--)
			{
			    String storeName2="";
			    if(sVec[y-1].charAt(0)=='D')
				storeName2=sVec[y-1].substring(11);
			    else if(sVec[y-1].charAt(0)=='F')
				storeName2=sVec[y-1].substring(6);
			    if(refD.myActionHandler.compareTheTwo(storeName,storeName2))
				break;
			    else
			    {
				sVec[y]=sVec[y-1];
				sVec[y-1]=store;
			    }
			}
		    }

		    // "Previous Directory" always sits at index 0, which is why Execute Table Finder
		    // ignores that index.
		    binaryList.add("Previous Directory");
		    for(int n=0;n<sVec.length;n++)
		    {
			binaryList.add(sVec[n]);
			sVec[n]=null;
			fileVec.remove(0);
			temp2=null;
		    }
		    sVec = new String[0];
		    rArray=null;
		    tFiles=null;
		    temp2=null;
		    fileVec=null;
		    tempFile=null;
		    return;
		}
	    }else binaryList.deselect(index);

    }
    /**
     * Recurses through containers and only deselects lists; text and buttons are left as they are.
     */
    public void resetD(Component target)
    {
	int index = -1;
	if(target instanceof Container)
	{
	    Container tcont = (Container)target;
	    int clen = tcont.getComponentCount();
	    for(int x=0;x<clen;x++)
		resetD(tcont.getComponent(x));
	    return;
	}
	else if(target instanceof List)
	{
	    List temp = (List)target;
	    index = temp.getSelectedIndex();
	    if(index!=-1)
		temp.deselect(index);
	    temp=null;
	}
    }

    public void setFinished(boolean result)
    {
	finished=result;
    }

}
