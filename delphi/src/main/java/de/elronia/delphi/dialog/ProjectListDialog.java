/*
 * Swing dialog for building a list of source files before an analysis run. Files come from a
 * chosen list file or from a multi-select file chooser, and can be removed again. A ".dpr" list
 * file is read by OPMain.readDprFile and a ".lst" file by OPMain.readFileList. "Run" only disposes
 * the dialog. The list is kept twice, in fileList and in the JList's DefaultComboBoxModel, and
 * each button handler updates both together. Callers read the result through getFileList and
 * getProjectFilename once the dialog is gone.
 */
package de.elronia.delphi.dialog;

import de.elronia.delphi.OPMain;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.UIManager;

public class ProjectListDialog extends javax.swing.JDialog {
	private javax.swing.JList jList1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JButton jButtonRemove;
	private javax.swing.JButton jButtonRun;
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JButton jButtonLoad;
	/**
	 * This is the live list that getFileList returns. Entries loaded from a list file are String
	 * paths, while "Add File(s)" appends java.io.File objects, so readers must accept both.
	 */
	private List fileList = new Vector();
	/**
	 * Absolute path of the last approved list file. It stays null until Load is approved, and it
	 * is set even when the extension matches neither ".dpr" nor ".lst".
	 */
	String projectFilename = null;
	
	/**
	 * Parent for the file choosers opened inside the anonymous listeners. It is set to this after
	 * initGUI, which is early enough because the listeners only run on later button clicks.
	 */
	private JDialog mainFrame;

	public ProjectListDialog() throws HeadlessException {
		try {
			// If the Windows look-and-feel class cannot be loaded, the trace is printed and
			// Swing's default look stays in effect.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initGUI();
		mainFrame = this;
	}
	
	public static void main(String[] args){
		ProjectListDialog pd = new ProjectListDialog();
		pd.show();
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setTitle("Project List Editor");
			this.setSize(600, 427);
			getContentPane().setLayout(thisLayout);
			{
				// The model is filled from a snapshot of fileList, which is empty at this point,
				// so later changes must be pushed into the model by hand.
				ListModel jList1Model = 
					new DefaultComboBoxModel(fileList.toArray());
				jList1 = new JList();
				getContentPane().add(jList1, BorderLayout.CENTER);
				jList1.setModel(jList1Model);
			}
			{
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, BorderLayout.SOUTH);
				{
					jButtonLoad = new JButton();
					jPanel1.add(jButtonLoad);
					jButtonLoad.setText("Load List ...");
					jButtonLoad.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
							jfc.setFileFilter(new ProjectFileFilter());
							jfc.setMultiSelectionEnabled(false);
							if(jfc.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION){
								projectFilename = jfc.getSelectedFile().getAbsolutePath();
								// The extension test ignores case, and any other extension adds
								// nothing. Entries are appended after those already listed rather
								// than replacing them.
								if(projectFilename.toLowerCase().endsWith(".dpr")){
									ListIterator li = OPMain.readDprFile(projectFilename).listIterator();
									ListModel lm = jList1.getModel();
									while(li.hasNext()){
										String current = ((String) li.next());
										fileList.add(current);
										if(lm instanceof DefaultComboBoxModel){
											((DefaultComboBoxModel) lm).addElement(current);
										}
									}
								} else if(projectFilename.toLowerCase().endsWith(".lst")){
									ListIterator li = OPMain.readFileList(projectFilename).listIterator();
									ListModel lm = jList1.getModel();
									while(li.hasNext()){
										String current = ((String) li.next());
										fileList.add(current);
										if(lm instanceof DefaultComboBoxModel){
											((DefaultComboBoxModel) lm).addElement(current);
										}
									}
								}

								jList1.repaint();
							}
						}
					});
				}
				{
					jButtonSave = new JButton();
					jPanel1.add(jButtonSave);
					jButtonSave.setText("Save List ...");
					// Starts disabled, and no code in this dialog enables it.
					jButtonSave.setEnabled(false);
					jButtonSave.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
							jfc.setFileFilter(new ProjectFileFilter());
							jfc.setMultiSelectionEnabled(false);
							if(jfc.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION){
							}
						}
					});
				}
				{
					jButtonAdd = new JButton();
					jPanel1.add(jButtonAdd);
					jButtonAdd.setText("Add File(s) ...");
					jButtonAdd.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
							jfc.setFileFilter(new PascalFileFilter());
							jfc.setMultiSelectionEnabled(true);
							if(jfc.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION){
								File[] selectedFiles = jfc.getSelectedFiles();
								ListModel lm = 	jList1.getModel();
								// Each chosen file goes into both fileList and the model, in the
								// order the chooser returns them.
								for(int i = 0; i < selectedFiles.length; i++){
									fileList.add(selectedFiles[i]);
									if(lm instanceof DefaultComboBoxModel){
											((DefaultComboBoxModel) lm).addElement(selectedFiles[i]);
									}
								}
								jList1.repaint();
							}
						}
					});
				}
				{
					jButtonRemove = new JButton();
					jPanel1.add(jButtonRemove);
					jButtonRemove.setText("Remove");
					jButtonRemove.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							System.out.println("jButtonRemove.actionPerformed, event="+evt);
							ListModel lm = jList1.getModel();
							if(lm instanceof DefaultComboBoxModel){
								// The selected row's element is removed from the model and from
								// fileList. Both calls remove the first equal entry, so with
								// duplicates one copy of that value leaves each.
								Object current = ((DefaultComboBoxModel)lm).getElementAt(jList1.getSelectedIndex());
								((DefaultComboBoxModel) lm).removeElement(current);
								fileList.remove(current);
							}
						}
					});
				}
				{
					jButtonRun = new JButton();
					jPanel1.add(jButtonRun);
					jButtonRun.setToolTipText("Run analysis");
					jButtonRun.setText("Run");
					jButtonRun.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Disposing ends the dialog; the selection stays readable afterwards
							// through getFileList and getProjectFilename.
							mainFrame.dispose();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List getFileList() {
		return fileList;
	}
	
	public String getProjectFilename() {
		return projectFilename;
	}
	
}
