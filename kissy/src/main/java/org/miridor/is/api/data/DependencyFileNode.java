/*
 * A node in a dependency graph of source files: a file id, a name set later, and the nodes it
 * points to. getDependencyList hands out the live list, so callers share it.
 */
package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.List;

/** A source file and the files whose types it imports. */
public class DependencyFileNode {

	private int fileId;
	private String filename;
	private List<DependencyFileNode> dependencyList = new ArrayList<DependencyFileNode>();

	public DependencyFileNode(int fileId) {
		this.fileId = fileId;
	}

	public int getFileId() {
		return fileId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void addDependency(DependencyFileNode node) {
		dependencyList.add(node);
	}

	public List<DependencyFileNode> getDependencyList() {
		return dependencyList;
	}
}
