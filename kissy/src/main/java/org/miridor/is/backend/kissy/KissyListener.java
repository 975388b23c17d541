/*
 * Builds a fixed-layout Swing window with five tabs (repositories, database, score weights,
 * antipatterns, miscellaneous) and acts as the one listener for every button, list, key, focus and
 * tab event in it. The constructor fills the fields from KissyConfig, and the reload methods keep
 * the results of KissyUtilities clone calls in fields that the form edits. Save hands those fields
 * back through the KissyConfig setters and save calls. When a list selection changes, the form is
 * written into the entry shown so far before the new entry is loaded, so selection indices and
 * listener registration must stay in step.
 */
package org.miridor.is.backend.kissy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * This class is the listener class for the KISSy Configuration tool.
 * 
 * @see JFrame, ActionListener, ListSelectionListener, KeyListener, FocusListener, ChangeListener
 */

class KissyListener extends JFrame implements ActionListener, ListSelectionListener, KeyListener, FocusListener, ChangeListener {
	
	private static final long serialVersionUID = -5461548504700284449L;
	/**
	 * Left and top margin where each tab's column of components starts.
	 */
	private static final int startx = 10, starty = 10;
	/**
	 * Parallel to repotypesLang: the combo box shows repotypesLang, and its selected index picks
	 * the stored type code here, so both arrays must keep the same order and length.
	 */
	private static final String[] repotypes = {"svn", "cvs", "vss"};
	private static final String[] repotypesLang = {"Subversion (SVN)", "Concurrent Version System (CVS)", "Visual SourceSafe"};
	private JList listOfRepos;
	private DefaultListModel repoListModel;
	private JComboBox repositoryTypeSelector;
	private JTextArea folder, url, username;
	private JPasswordField password;
	/**
	 * Position in repolist of the repository currently shown in the form, or -1 when none;
	 * valueChanged writes the form into this entry before switching to another.
	 */
	private int index = -1;
	/**
	 * databaseDescriptors, jdbcDrivers and prefixes are parallel by index: the server combo's
	 * selected index picks both the driver class and the URL prefix.
	 */
	private static final String[] databaseDescriptors = {"PostgreSQL", "MySQL", "HSQLDB"};
	private static final String[] jdbcDrivers = {"org.postgresql.Driver", "com.mysql.jdbc.Driver", "org.hsqldb.jdbcDriver"};
	private static final String[] prefixes = {"jdbc:postgresql://", "jdbc:mysql://", "jdbc:hsqldb:hsql://"};
	private JComboBox typeSelector;
	private JTextArea dbURL, dbUser;
	private JPasswordField dbPass;
	private JKissyTable table;
	/**
	 * Working maps keyed "package", "class", "method" and "variable", with weights also holding
	 * "relevancefeedback"; reloadScores fills them and saveScoringInfo writes them back.
	 */
	private Map<String, Integer> initscores, weights;
	private JTextArea feedback;
	/**
	 * Maps an antipattern description to its query text; its keys are the entries of
	 * antipatternListModel.
	 */
	private Map<String, String> antipatternHashMap;
	private DefaultListModel antipatternListModel;
	private JList antipatternSelector;
	private JTextArea malus, query, description;
	private JScrollPane antipatternScroll;
	private JTextArea maxThreads;
	private JComboBox langSelector;
	/**
	 * Parallel to languageDescriptors: the combo index selects the stored language code.
	 */
	private static final String[] languages = {"java", "delphi", "cpp"};
	private static final String[] languageDescriptors = {"Java", "Delphi/Kylix", "C/C++/C#"};
	private JPanel antipatternsTab;
	private JTabbedPane tablist;
	/**
	 * Tab index that was selected before the latest tab change; stateChanged reads it to tell when
	 * the score table's tab is being left.
	 */
	private int selectedTab;
	/**
	 * Raw list of KissyRepository objects; the constructor replaces this initial value through
	 * reloadRepositories.
	 */
	@SuppressWarnings("unchecked")
	private List repolist = KissyConfig.getAllRepositories();
	
	/**
	 * Constructs the KISSy configuration window
	 */
	public KissyListener() {
		
		JComponent lastElement;
		tablist = new JTabbedPane();
		JPanel repositoriesTab = new JPanel();
		repositoriesTab.setLayout(null);
		int x = startx, y = starty;
		// Right-hand column of the repository tab: each label or field is placed at the running y,
		// and y then grows by that component's height, so the components stack without gaps.
		lastElement = createLabel("Folder:", 220, y, 100, 13, repositoriesTab);
		y += lastElement.getHeight();
		folder = new JTextArea();
		lastElement = createTextArea (folder, 220, y, 300, 20, repositoriesTab, false);
		y += lastElement.getHeight();
		lastElement = createLabel("URL:", 220, y, 100, 13, repositoriesTab);
		y += lastElement.getHeight();
		url = new JTextArea();
		lastElement = createTextArea(url, 220, y, 300, 40, repositoriesTab, true);
		y += lastElement.getHeight();
		lastElement = createLabel("Repository Type:", 220, y, 100, 13, repositoriesTab);
		y += lastElement.getHeight();
		repositoryTypeSelector = new JComboBox(repotypesLang);
		repositoryTypeSelector.setBounds(220, y, 300, 20);
		repositoriesTab.add(repositoryTypeSelector);
		// The left column restarts at the top margin for the repository list.
		x = startx;
		y = starty;
		lastElement = createLabel("Repositories:", x, y, 100, 13, repositoriesTab);
		y += lastElement.getHeight();
		// Must run before the scroll pane below is built, because the first call creates
		// listOfRepos.
		reloadRepositories();

		JScrollPane repoScroll = new JScrollPane(listOfRepos);
		repoScroll.setBounds(x, y, 200, 177);
		repositoriesTab.add(repoScroll);
		x = 220;
		// Username and password continue at a fixed y in the right-hand column instead of the
		// running y, which was reset for the left column.
		y = 131;
		lastElement = createLabel("Username:", x, y, 100, 13, repositoriesTab);
		y += lastElement.getHeight();
		username = new JTextArea();
		lastElement = createTextArea(username, 220, y, 300, 20, repositoriesTab, false);
		y += lastElement.getHeight();
		lastElement = createLabel("Password:", x, y, 100, 13, repositoriesTab);
		y += lastElement.getHeight();
		password = new JPasswordField();
		password.setEchoChar('*');
		JScrollPane passwordScroll = new JScrollPane(password);
		passwordScroll.setBounds(x, y, 300, 23);
		repositoriesTab.add(passwordScroll);
		JButton addRepoButton = new JButton();
		addRepoButton.setText("New Repository...");
		addRepoButton.addActionListener(this);
		addRepoButton.setActionCommand("repoadd");
		// Buttons sit 10 pixels below the list and each next one 10 pixels right of the last; they
		// all share this listener and are told apart by their action command.
		addRepoButton.setBounds(10, repoScroll.getY() + repoScroll.getHeight() + 10, 162, 30);
		repositoriesTab.add(addRepoButton);
		JButton delRepoButton = new JButton();
		delRepoButton.setText("Delete Repository...");
		delRepoButton.addActionListener(this);
		delRepoButton.setActionCommand("repodel");
		delRepoButton.setBounds(addRepoButton.getX() + addRepoButton.getWidth() + 10, addRepoButton.getY(), 162, 30);
		repositoriesTab.add(delRepoButton);
		JButton revertRepoButton = new JButton();
		revertRepoButton.setText("Revert changes...");
		revertRepoButton.addActionListener(this);
		revertRepoButton.setActionCommand("reporevert");
		revertRepoButton.setBounds(delRepoButton.getX() + delRepoButton.getWidth() + 10, delRepoButton.getY(), 162, 30);
		repositoriesTab.add(revertRepoButton);
		
		
		
		JPanel databaseTab = new JPanel();
		databaseTab.setLayout(null);
		x = startx;
		y = starty;
		lastElement = createLabel("Database Server:", x, y, 100, 13, databaseTab);
		
		y += lastElement.getHeight();
		typeSelector = new JComboBox(databaseDescriptors);
		typeSelector.setBounds(x, y, 300, 20);
		// Preselects the server whose driver class matches the configured one, ignoring case; if
		// none matches, the combo keeps its first entry.
		String driverName = KissyConfig.getDriverName();
		for(int i=0; i<jdbcDrivers.length; i++)
			if(driverName.equalsIgnoreCase(jdbcDrivers[i]))
				typeSelector.setSelectedIndex(i);
		databaseTab.add(typeSelector);
		y += typeSelector.getHeight();
		lastElement = createLabel("Database URL:", x, y, 100, 13, databaseTab);
		y += lastElement.getHeight();
		dbURL = new JTextArea();
		lastElement = createTextArea(dbURL, x, y, 300, 40, databaseTab, true);
		dbURL.setText(KissyConfig.getDatabaseURL());
		y += lastElement.getHeight();
		lastElement = createLabel("Database Username:", x, y, 120, 13, databaseTab);
		y += lastElement.getHeight();
		dbUser = new JTextArea();
		lastElement = createTextArea(dbUser, x, y, 300, 20, databaseTab, false);
		dbUser.setText(KissyConfig.getUsername());
		y += lastElement.getHeight();
		lastElement = createLabel("Database Password:", x, y, 120, 13, databaseTab);
		y += lastElement.getHeight();
		dbPass = new JPasswordField();
		dbPass.setEchoChar('*');
		dbPass.setText(KissyConfig.getPassword());
		JScrollPane dbPassScroll = new JScrollPane(dbPass);
		dbPassScroll.setBounds(x, y, 300, 23);
		databaseTab.add(dbPassScroll);
		
		
		JPanel scoresTab = new JPanel();
		scoresTab.setLayout(null);
		x = startx;
		y = starty;
		feedback = new JTextArea();
		// Needs feedback to exist already, since it writes the relevance feedback weight into it,
		// and it creates the table that the scroll pane below wraps.
		reloadScores();
		// keyTyped limits this field to digits.
		feedback.addKeyListener(this);
		JScrollPane scoresScroll = new JScrollPane(table);
		scoresScroll.setBounds(x, y, 400, 83);
		scoresTab.add(scoresScroll);
		y += scoresScroll.getHeight();
		lastElement = createLabel("Implicit Relevance Feedback Weight:", x, y, 300, 13, scoresTab);
		y += lastElement.getHeight();
		lastElement = createTextArea(feedback, x, y, 400, 20, scoresTab, false);
		
		
		
		x = startx;
		y = starty;
		antipatternsTab = new JPanel();
		antipatternsTab.setLayout(null);
		lastElement = createLabel("Antipatterns:", x, y, 100, 13, antipatternsTab);
		y += lastElement.getHeight();
		// Creates antipatternSelector before it is wrapped in a scroll pane.
		reloadAntipatterns();
		antipatternScroll = new JScrollPane(antipatternSelector);
		antipatternScroll.setBounds(x, y, 200, 177);
		antipatternsTab.add(antipatternScroll);
		x = 220;
		y = starty;
		lastElement = createLabel("Description:", x, y, 100, 13, antipatternsTab);
		y += lastElement.getHeight();
		description = new JTextArea();
		lastElement = createTextArea(description, x, y, 300, 20, antipatternsTab, false);
		y += lastElement.getHeight();
		lastElement = createLabel("Malus points:", x, y, 100, 13, antipatternsTab);
		y += lastElement.getHeight();
		malus = new JTextArea();
		// keyTyped limits the malus field to at most three digits.
		malus.addKeyListener(this);
		lastElement = createTextArea(malus, x, y, 300, 20, antipatternsTab, false);
		y += lastElement.getHeight();
		lastElement = createLabel("Query:", x, y, 100, 13, antipatternsTab);
		y += lastElement.getHeight();
		query = new JTextArea();
		lastElement = createTextArea(query, x, y, 300, 111, antipatternsTab, true);
		JButton addAPButton = new JButton();
		addAPButton.setText("New Antipattern...");
		addAPButton.addActionListener(this);
		addAPButton.setActionCommand("apadd");
		// The button row goes 10 pixels below the query area.
		addAPButton.setBounds(10, lastElement.getY() + lastElement.getHeight() + 10, 162, 30);
		antipatternsTab.add(addAPButton);
		JButton delAPButton = new JButton();
		delAPButton.setText("Delete Antipattern...");
		delAPButton.addActionListener(this);
		delAPButton.setActionCommand("apdel");
		delAPButton.setBounds(addAPButton.getX() + addAPButton.getWidth() + 10, addAPButton.getY(), 162, 30);
		antipatternsTab.add(delAPButton);
		JButton revertAPButton = new JButton();
		revertAPButton.setText("Revert changes...");
		revertAPButton.addActionListener(this);
		revertAPButton.setActionCommand("aprevert");
		revertAPButton.setBounds(delAPButton.getX() + delAPButton.getWidth() + 10, delAPButton.getY(), 162, 30);
		antipatternsTab.add(revertAPButton);

		
		
		JPanel miscellaneousTab = new JPanel();
		miscellaneousTab.setLayout(null);
		x = startx;
		y = starty;
		lastElement = createLabel("Language used by KISSy:", x, y, 200, 13, miscellaneousTab);
		y += lastElement.getHeight();
		langSelector = new JComboBox(languageDescriptors);
		langSelector.setBounds(x, y, 300, 20);
		
		// Same case-insensitive preselection as for the database driver, here for the configured
		// language.
		String languageName = KissyConfig.getKissyLanguage();
		for(int i=0; i<languages.length; i++)
			if(languageName.equalsIgnoreCase(languages[i]))
				langSelector.setSelectedIndex(i);
		miscellaneousTab.add(langSelector);
		y += langSelector.getHeight();
		lastElement = createLabel("Maximum number of crawl threads:", x, y, 200, 13, miscellaneousTab);
		y += lastElement.getHeight();
		maxThreads = new JTextArea();
		maxThreads.addKeyListener(this);
		maxThreads.setText(String.valueOf(KissyConfig.getMaxThreads()));
		lastElement = createTextArea(maxThreads, x, y, 300, 20, miscellaneousTab, false);
		
		
		tablist.addTab("Repositories", repositoriesTab);
		tablist.addTab("Database Configuration", databaseTab);
		tablist.addTab("Score Weights", scoresTab);
		tablist.addTab("Anti-Pattern Configuration", antipatternsTab);
		tablist.addTab("Miscellaneous", miscellaneousTab);
		tablist.setBounds(10, 10, 530, 300);
		// Registered after the tabs are added, so the selection of the first tab during addTab
		// does not reach stateChanged.
		tablist.addChangeListener(this);
		// Window height is the tab pane's bottom edge plus 80 pixels for the button row and the
		// frame border.
		setBounds(100, 100, 550, tablist.getY() + tablist.getHeight() + 80);
		setLayout(null);
		setTitle("KISSy Configuration Window");
		// Closing the window ends the whole JVM, as the Close button does.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		add(tablist);
		selectedTab = 0;
		tablist.setSelectedIndex(0);
		JButton closeButton = new JButton();
		closeButton.addActionListener(this);
		closeButton.setActionCommand("close");
		closeButton.setText("Close Window");
		closeButton.setBounds(10, tablist.getY() + tablist.getHeight() + 10, 170, 30);
		add(closeButton);
		JButton saveButton = new JButton();
		saveButton.addActionListener(this);
		saveButton.setActionCommand("save");
		saveButton.setText("Save Configuration");
		saveButton.setBounds(190, tablist.getY() + tablist.getHeight() + 10, 170, 30);
		add(saveButton);
	}
	
	/**
	 * Wraps the text area in a scroll pane placed at the given bounds on the tab and returns the
	 * pane, not the area, so callers advance y by the pane's height; wrap turns on both line and
	 * word wrapping.
	 */
	private JComponent createTextArea(JTextArea ta, int x, int y, int width, int height, JPanel tab, boolean wrap) {
		ta.setWrapStyleWord(wrap);
		ta.setLineWrap(wrap);
		JScrollPane sp = new JScrollPane(ta);
		sp.setBounds(x,y,width,height);
		tab.add(sp);
		
		return sp;
	}
	/**
	 * Adds a label at the given bounds and returns it so the caller can advance by its height.
	 */
	private JComponent createLabel(String caption, int x, int y, int width, int height, JPanel tab) {
		JLabel lab = new JLabel(caption);
		lab.setBounds(x,y,width,height);
		tab.add(lab);
		return lab;
	}
	/**
	 * Loads initial scores and weights from KissyConfig into the four-row score table and the
	 * feedback field.
	 */
	private void reloadScores() {
		String[] columnNames = {"Entity Type", "Initial Score", "Weight"};
		initscores = KissyUtilities.cloneIntegerMap(KissyConfig.getInitScores());
		weights = KissyUtilities.cloneIntegerMap(KissyConfig.getWeights());
		// The zeros are placeholders that are overwritten below; row order 0 to 3 must match the
		// row indices saveScoringInfo passes to setValues.
		Object[][] data =
		{
			{"Paket", 0, 0},
			{"Klasse", 0, 0},
			{"Methode", 0, 0},
			{"Variable", 0, 0},
		};
		// The table is created only on the first call; on later calls its key listener is removed
		// so that the addKeyListener below does not register this listener twice.
		if(table==null)
			table = new JKissyTable(data, columnNames);
		else
			table.removeKeyListener(this);
		// Cells hold strings, because setValues casts them back to String and parses them; a key
		// missing from a map shows as the text "null".
		table.setValueAt(String.valueOf(initscores.get("package")), 0, 1);
		table.setValueAt(String.valueOf(weights.get("package")), 0, 2);
		table.setValueAt(String.valueOf(initscores.get("class")), 1, 1);
		table.setValueAt(String.valueOf(weights.get("class")), 1, 2);
		table.setValueAt(String.valueOf(initscores.get("method")), 2, 1);
		table.setValueAt(String.valueOf(weights.get("method")), 2, 2);
		table.setValueAt(String.valueOf(initscores.get("variable")), 3, 1);
		table.setValueAt(String.valueOf(weights.get("variable")), 3, 2);
		table.addKeyListener(this);
		table.addFocusListener(this);
		feedback.setText(String.valueOf(weights.get("relevancefeedback")));
	}
	/**
	 * Replaces repolist with the configured repositories, dropping unsaved edits, and rebuilds the
	 * list model.
	 */
	private void reloadRepositories() {
		// The selection listener is detached during the rebuild so clearing the model cannot make
		// valueChanged write the form into the new list; index is reset to -1 for the same reason.
		if(listOfRepos != null)
			listOfRepos.removeListSelectionListener(this);
		repolist = KissyUtilities.cloneRepositoryList(KissyConfig.getAllRepositories());
		if(repoListModel == null)
			repoListModel = new DefaultListModel();
		repoListModel.clear();
		for(int i=0; i<repolist.size(); i++) {
			// Prints each repository's relative folder to standard output.
			System.out.println( ((KissyRepository) repolist.get(i)).getRelativeFolder() );
			// Labels show only the position, so they are renumbered whenever the list changes.
			repoListModel.addElement("Repository Nr. " + i);
		}
		if(listOfRepos == null)
			listOfRepos = new JList(repoListModel);
		listOfRepos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listOfRepos.addListSelectionListener(this);
		index = -1;
	}
	/**
	 * Reloads the antipatterns from KissyConfig into the map and list, dropping unsaved edits; the
	 * listener is detached as in reloadRepositories, and list order follows the map's key
	 * iteration order.
	 */
	private void reloadAntipatterns() {
		if(antipatternSelector != null)
			antipatternSelector.removeListSelectionListener(this);
		antipatternHashMap = KissyUtilities.cloneStringMap(KissyConfig.getAntipatterns());
		if(antipatternListModel == null)
			antipatternListModel = new DefaultListModel();
		antipatternListModel.clear();
		for(String desc : antipatternHashMap.keySet())
			antipatternListModel.addElement(desc);
		if(antipatternSelector == null)
			antipatternSelector = new JList(antipatternListModel);
		antipatternSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		antipatternSelector.addListSelectionListener(this);
		
	}
	/**
	 * Writes the database and miscellaneous tab values into KissyConfig and saves them; any
	 * exception, such as a non-numeric thread count, is printed and shown in a dialog, and setters
	 * that ran before the failure keep their values.
	 */
	private void saveDatabaseConfig() {
		try {
			KissyConfig.setDriverName(jdbcDrivers[typeSelector.getSelectedIndex()]);
			String databaseLoc = dbURL.getText();
			if(databaseLoc.indexOf("://") < 0)
				databaseLoc = prefixes[typeSelector.getSelectedIndex()] + databaseLoc;
			KissyConfig.setDatabaseURL(databaseLoc);
			KissyConfig.setUsername(dbUser.getText());
			KissyConfig.setPassword(new String(dbPass.getPassword()));
			KissyConfig.setMaxThreads(Integer.parseInt(maxThreads.getText()));
			KissyConfig.setKissyLanguage(languages[langSelector.getSelectedIndex()]);
			KissyConfig.saveJDBCFile();
		}
		catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "The database configuration was not saved: " + e.getMessage());
		}
	}

	/**
	 * Copies the form into the selected repository, because valueChanged flushes edits only when
	 * the selection moves, then hands the whole list to KissyConfig and saves it; with nothing
	 * selected the list is saved as it is.
	 */
	private void saveRepositories() {
		KissyRepository repository;
		int i = listOfRepos.getSelectedIndex();
		if(i != -1) {
			repository = (KissyRepository) repolist.get(i);
			repository.setFolder(folder.getText());
			repository.setUsername(username.getText());
			repository.setPassword(new String(password.getPassword()));
			repository.setURL(url.getText());
			// The combo index picks the type code from the parallel repotypes array.
			repository.setType(repotypes[repositoryTypeSelector.getSelectedIndex()]);
			repolist.set(i, repository);
		}
		KissyConfig.setRepositories( repolist );
		KissyConfig.saveRepositories();
	}
	/**
	 * Parses column 1 into initscores and column 2 into weights under key; a cell that is not a
	 * number string throws NumberFormatException, which actionPerformed catches around
	 * saveScoringInfo.
	 */
	private void setValues(int index, String key) {
		// Prints the weight cell to standard output.
		System.out.println( table.getValueAt(index, 2) );
		initscores.put(key, Integer.parseInt( (String) table.getValueAt(index, 1) ));
		weights.put(key, Integer.parseInt( (String) table.getValueAt(index, 2) ));
	}
	/**
	 * Writes the antipattern map to KissyConfig, reads the four table rows and the feedback field
	 * into the maps, and saves them; a failed parse stops the method part way, after
	 * setAntipatterns and any earlier puts.
	 */
	private void saveScoringInfo() {
		// The form shows the query with ";param; as malus" in place of the number, and this puts
		// the malus field back, e.g. malus 5 turns "... ;param; as malus" into "... 5 as malus";
		// only a selected description that is already a key is stored.
		if(antipatternSelector.getSelectedIndex() != -1 && antipatternHashMap.containsKey(description.getText()))
			antipatternHashMap.put(description.getText(), query.getText().replaceAll(";param; as malus", malus.getText() + " as malus"));
		KissyConfig.setAntipatterns(antipatternHashMap);
		setValues(0, "package");
		setValues(1, "class");
		setValues(2, "method");
		setValues(3, "variable");
		weights.put("relevancefeedback", Integer.parseInt(feedback.getText()));
		KissyConfig.setWeights( weights );
		KissyConfig.setInitScores( initscores );
		KissyConfig.saveScoreInfo();
	}

	// Listener control actions
	/**
	 * ListSelectionListener method
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Repository list: write the form into the entry shown so far (index), then load the new
		// selection into the form.
		if(e.getSource() == listOfRepos) {
			KissyRepository repository;
			if(index!=-1) {
				repository = (KissyRepository) repolist.get(index);
				repository.setFolder(folder.getText());
				repository.setUsername(username.getText());
				repository.setPassword(new String(password.getPassword()));
				repository.setURL(url.getText());
				repository.setType(repotypes[repositoryTypeSelector.getSelectedIndex()]);
				repolist.set(index, repository);
			}
			// After a deselection index is -1, and the form keeps showing the old values.
			index = listOfRepos.getSelectedIndex();
			if(index == -1)
				return;
			url.setText( ((KissyRepository) repolist.get(index)).getURL() );
			folder.setText( ((KissyRepository) repolist.get(index)).getRelativeFolder() );
			String repoType = ((KissyRepository) repolist.get(index)).getType();
			// Selects the combo entry matching the stored type, ignoring case; an unknown type
			// leaves the previous selection.
			for(int i=0; i<repotypes.length; i++)
				if(repoType.equalsIgnoreCase(repotypes[i]))
					repositoryTypeSelector.setSelectedIndex(i);
			username.setText( ((KissyRepository) repolist.get(index)).getUsername());
			password.setText(((KissyRepository) repolist.get(index)).getPassword());
		}
		else if(e.getSource() == antipatternSelector) {
			// Stores the form under the description shown, if that is still a key, before another
			// entry replaces it.
			if(antipatternHashMap.containsKey(description.getText()))
				antipatternHashMap.put(description.getText(), query.getText().replaceAll(";param; as malus", malus.getText() + " as malus"));
			if(antipatternSelector.getSelectedIndex() == -1)
				return;
			// With single selection the first selected value is the only one.
			String selectedAntipattern = (String) antipatternSelector.getSelectedValues()[0];
			String standardQuery = antipatternHashMap.get(selectedAntipattern);
			// Reads the malus by walking left over digits from the character before " as malus":
			// for "select x, 12 as malus" it starts at '2' and collects "12". If " as malus" is
			// absent, indexOf gives -1, index is -2, the loop is skipped and malus is empty.
			int index = standardQuery.toLowerCase().indexOf(" as malus") - 1;
			String malusString = "";
			while(index >= 0 && standardQuery.charAt(index) >= '0' && standardQuery.charAt(index) <= '9') {
				malusString = standardQuery.charAt(index) + malusString;
				index--;
			}
			description.setText(selectedAntipattern);
			malus.setText(malusString);
			// The number is swapped for the placeholder so it is edited only in the malus field
			// and substituted back when stored.
			query.setText(standardQuery.replaceAll(malusString + " as malus", ";param; as malus"));
		}
	}
	/**
	 * ActionListener Method
	 */

	public void actionPerformed(ActionEvent e) {
		// Moving focus to the tab pane ends a cell edit in the score table via focusLost, so the
		// values read on save are up to date.
		tablist.grabFocus();
		String command = e.getActionCommand();
		if(command.equals("close")) {
			System.exit(0);
		}
		else if(command.equals("save")) {
			// Each part saves on its own: saveDatabaseConfig handles its own errors, and only
			// number errors from the score part are reported here.
			saveDatabaseConfig();
			saveRepositories();
			try {
				saveScoringInfo();
			}
			catch(NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "The score weights were not saved: " + ex.getMessage());
			}
		}
		else if(command.equals("repoadd")) {
			// The listener is detached so valueChanged does not run mid-update; the label uses the
			// old size, which is the new entry's index.
			listOfRepos.removeListSelectionListener(this);
			repoListModel.addElement("Repository Nr. " + repolist.size());
			repolist.add(new KissyRepository());
			listOfRepos.addListSelectionListener(this);
		}
		else if(command.equals("repodel")) {
			listOfRepos.removeListSelectionListener(this);
			int localindex = listOfRepos.getSelectedIndex();
			if(localindex != -1) {
				// Removes the entry and renumbers every label, then clears selection and index
				// without flushing the form, so edits to the deleted entry are dropped.
				repolist.remove(localindex);
				repoListModel.clear();
				for(int i=0; i<repolist.size(); i++)
					repoListModel.addElement("Repository Nr. " + i);
				listOfRepos.setSelectedIndex(-1);
				index = -1;
			}
			else {
				System.out.println("WARNING: Selected index is -1 !!!");
			}
			listOfRepos.addListSelectionListener(this);
		}
		else if(command.equals("reporevert"))
			reloadRepositories();
		else if(command.equals("apadd")) {
			boolean contains = false;
			String desc;
			// A new antipattern needs a non-empty description that is not yet listed; its query is
			// stored with the placeholder filled from the malus field, as on save.
			if( (desc = description.getText())==null || desc.equals(""))
				return;
			for(int i=0; i<antipatternListModel.size(); i++)
				if(desc.equals(antipatternListModel.elementAt(i)))
						contains = true;			
			if(!contains) {
				antipatternListModel.addElement(desc);
				antipatternHashMap.put(desc, query.getText().replaceAll(";param; as malus", malus.getText() + " as malus"));
			}
		}
		else if(command.equals("apdel")) {
			if(antipatternSelector.getSelectedIndex() == -1)
				return;
			String selectedPattern = (String) antipatternSelector.getSelectedValues()[0];
			// Detached so that clearing the selection does not make valueChanged write the form
			// back under the pattern being deleted; the map entry is removed afterwards.
			antipatternSelector.removeListSelectionListener(this);
			antipatternListModel.remove(antipatternSelector.getSelectedIndex());
			antipatternSelector.setSelectedIndex(-1);
			antipatternSelector.addListSelectionListener(this);
			antipatternHashMap.remove(selectedPattern);
		}
		else if(command.equals("aprevert"))
			reloadAntipatterns();
	}
	/**
	 * KeyListener method
	 */
	public void keyTyped(KeyEvent e) {
		// Rejected characters are replaced with '\0'. Malus and feedback accept digits and
		// backspace, but refuse a digit once the text has three characters, so typing gives at
		// most three digits.
		if(e.getSource() == malus || e.getSource() == feedback) {
			JTextArea source = ((JTextArea) e.getSource());
			char c = e.getKeyChar();
			if(  !(((c >= '0') && (c <= '9')) || (c == '\b')) )
				e.setKeyChar('\0');
			else {
				if(((c >= '0') && (c <= '9')) && (source.getText().length() > 2))
					e.setKeyChar('\0');
			}
		}
		else if(e.getSource() == table) {
			// Table cells accept only digits and backspace, with no length limit.
			char c = e.getKeyChar();
			if(  !(((c >= '0') && (c <= '9')) || (c == '\b')) )
				e.setKeyChar('\0');
		}
	}
	/**
	 * KeyListener method - does nothing
	 */
	public void keyReleased(KeyEvent e) {
	}
	/**
	 * KeyListener method - does nothing
	 */
	public void keyPressed(KeyEvent e) {
	}
	/**
	 * FocusListener method
	 */
	public void focusGained(FocusEvent e) {
	}
	/**
	 * FocusListener method; to make sure that no content remains in the table cell's editor
	 */
	public void focusLost(FocusEvent e) {
		// Stopping the editor commits its text into the table model, where setValues reads it.
		TableCellEditor editor = table.getCellEditor();
		if(editor != null)
			editor.stopCellEditing();
	}
	/**
	 * ChangeListener; listens for changes of the selected tab so that focus can be removed from the cell in the table that is currently being edited
	 */
	public void stateChanged(ChangeEvent e) {
		// selectedTab still holds the tab shown before this change; index 2 is the Score Weights
		// tab. selectedTab is updated last for the next change.
		int i = tablist.getSelectedIndex();
		if(selectedTab == 2) {
			tablist.grabFocus();
			TableCellEditor ce = table.getCellEditor();
			if(ce != null)
				ce.stopCellEditing();
		}
		selectedTab = i;
	}
}
