/*
 * Shows preset sound effects followed by user-added WAV files in a one-column table, and lets the
 * user play, add and remove them. The user-added files are kept in a static map that all instances
 * share. deserialize loads that map once from an XML file under the account path, and serialize
 * writes it back only after addSound or removeSound has marked it unsaved. initGUI fills the table
 * with the presets first and then the shared entries, so rows at or after presetCount are the
 * user's files. Playback runs on its own thread, which polls a volatile stop flag. Button actions,
 * selection changes, Enter and double-clicks all go through the inner ChooserEvents controller.
 */
package com.zalrelix.common.dialog.choosers.sound;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;
import com.zalrelix.common.dialog.util.ExistingOnlyFileValidator;
import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;
import com.zalrelix.sax.Utility;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class SoundChooser extends BasicChooser{
	//attributes

	private static final String panelXmlFile = "sound_chooser_panel.xml";
	private static final String frameId = "IDF_SOUND_CHOOSER_PANEL";

	/**
	 * The single controller that receives skin actions, table selection changes and mouse clicks
	 * for this panel.
	 */
	private final ChooserEvents callbackHandler = new ChooserEvents();

	private InstanceTable soundTable;
	/**
	 * Cells are never editable, so clicks only select rows; each cell holds a SoundEntry, whose
	 * toString supplies the text shown.
	 */
	private final DefaultTableModel tableModel = new DefaultTableModel() {
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	private InstanceButton playButton;
	private InstanceButton removeButton;

	/**
	 * Number of leading rows that came from initialSounds; valueChanged enables Remove only when
	 * the lowest selected row is at or after this index.
	 */
	private int presetCount;

	/**
	 * Preset IDs given to the constructor; initGUI copies them into the table and then sets this
	 * to null.
	 */
	private String[] initialSounds;

	/**
	 * Volatile because the Swing thread sets it in stopPlaying while the playback thread reads it
	 * on every loop pass.
	 */
	private volatile boolean stopRequested;
	/**
	 * True from playSound until the playback thread's finally block resets it on the Swing thread;
	 * the Play action uses it to toggle between playing and stopping.
	 */
	private boolean playing;


	/**
	 * The list of user-added sound files, stored under the current account folder.
	 */
	private static final String soundsFileName = "\\sounds\\sounds.xml";
	/**
	 * The order matters: the three index constants below select from this array, and the same
	 * array is passed to Parser so that tokenPath can match by index.
	 */
	private static final String[] xmlTagNames = new String[]{
			"soundlist", "sound", "path",
		};

	private static final int listTagIndex = 0;
	private static final int soundTagIndex = 1;
	private static final int pathTagIndex = 2;

	/**
	 * loaded makes deserialize run at most once. saved starts true, so serialize writes nothing
	 * until the map has changed.
	 */
	private static boolean loaded;
	private static boolean saved = true;

	/**
	 * Keyed by soundId, which for a file is its path; a TreeMap, so the table and the saved file
	 * both list entries sorted by path. Access it only while holding the class lock.
	 */
	private static final Map sounds = new TreeMap();
	//---------------------------------------------------

	private static class SoundEntry {
		//attributes
		public final String soundId;
		/**
		 * For a file entry soundId equals filePath; a preset entry has a null filePath, which
		 * playSound uses to read the preset's bytes from SoundEffects instead of a file.
		 */
		public final String filePath;
		public final String displayName;

		//operations
		public SoundEntry(File file){
			// For example, a file sounds/ding.wav gets soundId and filePath "sounds/ding.wav" and
			// displayName "ding.wav".
			this.soundId = this.filePath = file.getPath();
			this.displayName = file.getName();
		}

		/**
		 * Creates an entry for a preset sound effect identified by its ID.
		 * @param soundId
		 */
		public SoundEntry(String soundId){
			this.soundId = soundId; this.displayName = soundId;
			this.filePath = null;
		}

		public String toString(){ return displayName; }
	}
	//operations	
	public SoundChooser(SkinAPI skinAPI, JPanel parentPanel, String[] sounds) {
		this(skinAPI, sounds);
		this.createGUI(parentPanel);
	}
	public SoundChooser(SkinAPI skinAPI, String[] sounds) {
		super(skinAPI);
		this.initialSounds = sounds; 
	}
	protected void parseAction(InstanceQuery query, String[] tokens, int index){
		this.callbackHandler.parseAction(query, tokens, index);
	}
	private SoundEntry getSelectedItem(){
		return this.getItemAt(this.soundTable.getSelectedRow());
	}
	private SoundEntry getItemAt(int row){
		// A row of -1, which is what JTable reports when nothing is selected, gives null.
		return row == -1 ? null : (SoundEntry)this.soundTable.getValueAt(row, 0);
	}
	public String getSelectedSoundID(){
		SoundEntry entry = this.getSelectedItem();
		return entry == null ? null : entry.soundId;
	}
	public void setSelectedSoundID(String soundID){
		// A null ID clears the selection; otherwise the first row with a matching ID is selected,
		// and if no row matches the selection is left as it was.
		if(soundID == null){ this.soundTable.getSelectionModel().clearSelection(); return; }

		for(int i = 0; i < this.tableModel.getRowCount(); i++)
			if(soundID.equals(this.getItemAt(i).soundId)){
				this.soundTable.getSelectionModel().setSelectionInterval(i, i);
				break;
			}
	}

	/**
	 * Returns false only when the selected entry is a file that no longer exists. It then asks
	 * whether to remove it and removes the selected rows on result 0. It returns false after
	 * either answer, so the caller neither plays nor confirms.
	 */
	boolean checkIfSelectedFileExists(){
		SoundEntry entry = this.getSelectedItem();

		if(entry != null && entry.filePath != null && !new File(entry.filePath).exists()){
			CommonDialog d = CommonDialog.createCustomDialogFromResource(this.skinAPI, this.panel,
				CommonResourceLoader.getString(this.skinAPI, "IDS_SCP_INEXISTANT_FILE_IN_TABLE"),
				null, "Common.Error", new String[]{
					"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO"
				},
				0);

			d.show(1);


			if(d.getResult() == 0) this.removeSelectedSounds();

			return false;
		}

		return true;
	}

	private void removeSelectedSounds(){
		int tmp[] = this.soundTable.getSelectedRows();

		// Goes from the highest row down so that removing a row does not shift the rows still to
		// be removed; with rows 3 and 5 selected, row 5 goes first, then row 3.
		for(int i = tmp.length - 1; i >= 0; i--){
			// The entry is removed from the shared map before its row, because getItemAt reads
			// that row.
			this.removeSound(this.getItemAt(tmp[i]));
			tableModel.removeRow(tmp[i]);
		}
	}
	/**
	 * The button text and flags are set on the calling thread before the worker starts, so a
	 * second Play action already sees playing as true.
	 */
	private void playSound(final SoundEntry entry){
		this.playButton.setText(CommonResourceLoader.getString(this.skinAPI, "IDS_SCP_STOP"));
		this.playing = true;
		this.stopRequested = false;

		new Thread(new Runnable(){
			public void run(){
				AudioInputStream ain = null;  SourceDataLine sdl = null;

				// A preset entry is decoded from the byte array that SoundEffects holds under its
				// ID; a file entry is read from disk.
				try{
					//==== Get an audio input stream
					if(entry.filePath == null)
						ain = AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[])SoundEffects.get(entry.soundId)));
					else
						ain = AudioSystem.getAudioInputStream(new File(entry.filePath));

					//=== Get an output line
					AudioFormat fmt = ain.getFormat();
					// Asks for an output line that matches the stream's format; if none is
					// available an exception is thrown and handled by the catch below.
					sdl = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, fmt));
					sdl.open(fmt);
					sdl.start();

					//==== Play file
					byte[] tmp = new byte[sdl.getBufferSize()];
					// Each pass reads one line buffer's worth and writes it, ending at end of
					// stream or once stopRequested is set.
					int read;
					while(!SoundChooser.this.stopRequested && (read = ain.read(tmp)) != -1) sdl.write(tmp, 0, read);
					// drain, which waits until the buffered audio has played, runs only when
					// playback was not stopped; stop runs in both cases.
					if(!SoundChooser.this.stopRequested) sdl.drain(); sdl.stop();
				}catch(Exception e){ e.printStackTrace(); }finally{
					if(sdl != null) sdl.close();

					if(ain != null) try{ ain.close(); }catch(IOException e){ e.printStackTrace(); }

					// Runs after success or failure and resets the button text and playing on the
					// Swing thread.
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							SoundChooser.this.playButton.setText(CommonResourceLoader.getString(SoundChooser.this.skinAPI, "IDS_SCP_PLAY"));

							SoundChooser.this.playing = false;
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Only sets the flag; playing stays true until the worker thread ends and posts its reset.
	 */
	private void stopPlaying(){ this.stopRequested = true; }

	public static synchronized void serialize(BaseAPI baseAPI){
		// Sets saved before writing, so if writing fails nothing is written again until another
		// add or remove.
		if(SoundChooser.saved) return; else SoundChooser.saved = true;

		File file = new File(baseAPI.getAccountPath() + SoundChooser.soundsFileName);
		FileOutputStream output = null; OutputStreamWriter writer = null;

		//==== Write entries to the XML file
		try{
			file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
			// The file is written as UTF-16 text.
			writer = new OutputStreamWriter(output, "UTF-16");

			writer.write("<?xml version=\"1.0\"?>\r\n");
			writer.write("<" + SoundChooser.xmlTagNames[SoundChooser.listTagIndex] + ">\r\n");
			for (Iterator itr = SoundChooser.sounds.values().iterator(); itr.hasNext();) {
				SoundChooser.SoundEntry k = (SoundChooser.SoundEntry)itr.next();
				
				writer.write("\t<" + SoundChooser.xmlTagNames[SoundChooser.soundTagIndex] + ">\r\n");

				writer.write("\t\t<" + SoundChooser.xmlTagNames[SoundChooser.pathTagIndex] + ">");
				// Only each entry's path is stored; xmlEncode escapes it for XML text content.
				writer.write(Utility.xmlEncode(k.filePath));
				writer.write("</" + SoundChooser.xmlTagNames[SoundChooser.pathTagIndex] + ">\r\n");
				
				writer.write("\t</" + SoundChooser.xmlTagNames[SoundChooser.soundTagIndex] + ">\r\n");
			}
			writer.write("</" + SoundChooser.xmlTagNames[SoundChooser.listTagIndex] + ">");

		}catch(Exception e){ e.printStackTrace(); } finally {
			try {
				// Closing the writer also closes the underlying stream; the stream is closed on
				// its own only if the writer was never created.
				if (writer != null) writer.close();
				else if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static synchronized void deserialize(BaseAPI baseAPI){
		// A missing file ends in FileNotFoundException, which is ignored and leaves the map empty.
		if(SoundChooser.loaded) return; else SoundChooser.loaded = true;

		//==== Parse the file if it exists
		try{
			new Parser(new SAXHandler(){
				public void characters(String value){
					// Only text nested as soundlist, then sound, then path becomes an entry.
					// addSound also marks the map unsaved, so the next serialize rewrites the
					// file.
					if(this.tokenPath(new int[]{
							SoundChooser.listTagIndex,
							SoundChooser.soundTagIndex,
							SoundChooser.pathTagIndex })) SoundChooser.addSound(new SoundEntry(new File(value)));
				}
			}, SoundChooser.xmlTagNames).parse(new File(baseAPI.getAccountPath() + SoundChooser.soundsFileName));
		}catch(FileNotFoundException e){
		}catch(Exception e){ e.printStackTrace(); }
	}
	private static synchronized boolean addSound(SoundEntry sound){ 
		// put returns null only for a new ID. A duplicate ID replaces the map value, but
		// SoundEffects and saved are left unchanged and the caller gets false.
		if(SoundChooser.sounds.put(sound.soundId, sound) == null){
			SoundEffects.put(sound.soundId, sound.filePath);
			SoundChooser.saved = false;
			
			return true;
		}
		return false;
	}
	private static synchronized void removeSound(SoundEntry sound){ 
		// Nothing changes if the ID is not in the map.
		if(SoundChooser.sounds.remove(sound.soundId) != null){
			SoundEffects.remove(sound.soundId);
			SoundChooser.saved = false;
		}
	}
	protected String getXMLFile(){
		return panelXmlFile;
	}
	protected String getFrameID() {
		return frameId;
	}
	protected void initGUI(){
		this.soundTable = (InstanceTable)this.findComponent("Table.Sounds");
		this.playButton = (InstanceButton)this.findComponent("Button.Play");
		this.removeButton = (InstanceButton)this.findComponent("Button.Remove");

		//==== Create the model for the sound table
		this.tableModel.setColumnCount(1);

		//--- add the initial list to the table
		if(this.initialSounds != null){
			this.tableModel.setRowCount(this.initialSounds.length);
			for(int i = 0; i < this.initialSounds.length; i++)
				this.tableModel.setValueAt(new SoundEntry(this.initialSounds[i]), i, 0);

			this.presetCount = this.initialSounds.length; this.initialSounds = null;
		}else this.presetCount = 0;

		//--- add the deserialized entries to the table
		synchronized(SoundChooser.class){ int i = this.tableModel.getRowCount(), j = i + SoundChooser.sounds.size();

			this.tableModel.setRowCount(j);
			Iterator itr = SoundChooser.sounds.values().iterator();
			while(i < j) this.tableModel.setValueAt(itr.next(), i++, 0);
		}

		//--- set the model at last ---
		this.soundTable.setModel(this.tableModel);

		// Enter confirms only while Play is enabled, which valueChanged allows only when exactly
		// one row is selected.
		String confirmActionKey = "confirm";
		this.soundTable.getInputMap(
			JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, 0), confirmActionKey);

		this.soundTable.getActionMap().put(confirmActionKey, new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				if(SoundChooser.this.playButton.isEnabled())
					SoundChooser.this.fireConfirmationEvent();
			}
		});

		this.soundTable.getSelectionModel().addListSelectionListener(this.callbackHandler);
		this.soundTable.addMouseListener(this.callbackHandler);

		this.soundTable.setShowGrid(false);

		JTableHeader th = this.soundTable.getTableHeader();
		// Takes the header out of its container and detaches it from the table, so no column
		// header is shown.
		th.getParent().remove(th); this.soundTable.setTableHeader(null);
	}
	
	//--- controller interface ---
	private class ChooserEvents extends MouseAdapter implements ApplicationCallback, ListSelectionListener{
		//controller
		public void parseAction(InstanceQuery query, String[] tokens, int index){
			// Ignores actions from components outside this panel. The action name is the token
			// just before index.
			if(!SoundChooser.this.panel.isAncestorOf(query.getBaseComponent())) return;
            
			final String action = tokens[index-1];

			if(action.equals("Play")){
				// Play toggles: it stops a running sound, and otherwise plays the selection only
				// if checkIfSelectedFileExists passes.
				if(SoundChooser.this.playing)
					SoundChooser.this.stopPlaying();
				else if(SoundChooser.this.checkIfSelectedFileExists())
					SoundChooser.this.playSound(SoundChooser.this.getSelectedItem());
			}else if(action.equals("Add")){
				// The chooser offers a WAV filter and accepts only existing files.
				File[] files = FileChooserDialog.showCustomDialog(SoundChooser.this.skinAPI, SoundChooser.this.panel,
					null, null, null, true, new FileFilter[]{
						new DefaultExtensionFileFilter("WAV")
					}, ExistingOnlyFileValidator.getInstance(), null, 1);

				if(files != null)
					for(int i = 0; i < files.length; i++){
						SoundEntry entry = new SoundEntry(files[i]);

						// Only files not already in the shared map get a new row, so choosing a
						// file twice adds it once.
						if(SoundChooser.addSound(entry)) SoundChooser.this.tableModel.addRow(new Object[]{ entry });
					}
			}else if(action.equals("Remove")) SoundChooser.this.removeSelectedSounds();
		}

		//listeners
		public void valueChanged(ListSelectionEvent e){
			final ListSelectionModel selector = SoundChooser.this.soundTable.getSelectionModel();
			// Play and confirmation need exactly one selected row, meaning the lowest and highest
			// selected indexes are equal. Remove needs the lowest selected row to be at or after
			// presetCount; with presetCount 3, selecting rows 3 and 4 enables Remove but not Play.
			int index = selector.getMinSelectionIndex();
			boolean selectionExists = index != -1;
			boolean singleSelected = selectionExists && index == selector.getMaxSelectionIndex();
			boolean removable = selectionExists && index >= SoundChooser.this.presetCount;

			SoundChooser.this.playButton.setEnabled(singleSelected);
			SoundChooser.this.removeButton.setEnabled(removable);

			SoundChooser.this.enableConfirmation(singleSelected);
			SoundChooser.this.fireSelectionChangeEvent();
		}

		public void mouseClicked(MouseEvent e){
			// A click with any modifier key or other mouse button held is ignored; only a plain
			// left double-click confirms.
			if(e.getModifiersEx() != 0) return;

			if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1)
				SoundChooser.this.fireConfirmationEvent();
		}
	}
}
