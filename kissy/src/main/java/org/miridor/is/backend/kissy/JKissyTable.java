/*
 * Shows tabular data with a read-only first column and text-field editing for every other column.
 */
package org.miridor.is.backend.kissy;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * A JTable that uses another type of CellEditor.
 */
class JKissyTable extends JTable{

	private static final long serialVersionUID = 1349953967206619218L;
	
	public boolean isCellEditable(int row, int column){  
		if( column==0 ){
			return false;
		}
		return true;  
	} 
	
	public JKissyTable(Object[][] data, String[] columnNames){
		super(data, columnNames);
		cellEditor = new DefaultCellEditor(new JTextField());
	}
	
	public void editingStopped(ChangeEvent e) {
		if (getCellEditor() != null) {
			// Copies the editor's value into the cell being edited before removeEditor ends the
			// edit, so the value lands in the right cell.
			setValueAt(getCellEditor().getCellEditorValue(), editingRow, editingColumn);
			removeEditor();
		}
	}
	
	
}
