/*
 * Gives each node in a tree of config models a string path and resolves such paths back to nodes.
 * A path holds one segment per level, from the tree's top node down, pairing a node's hashCode in
 * hex with its 1-based position across all of its parent's child lists. Subclasses shape the tree
 * by overriding getChildren and through their parent link.
 */
package app.agenda.model;

import app.plist.ContentSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public abstract class ConfigNode extends ConfigReader implements Node {

	/**
	 * The content source is not kept; only the parent link is stored.
	 */
	protected ConfigNode(ContentSource cs, ConfigReader parent) {
		super(parent);
	}

	/**
	 * Recurses up to the top node, which adds (hash, 0), and then each level adds the segment of
	 * the child it was entered from. Example: top R with child lists [A, B] and [C] gives C the
	 * path "#<R hex>/0#<C hex>/3".
	 */
	private void appendPath(ConfigNode child, List<PathSegment> path) {
		ConfigNode parentNode = getParentNode();
		if (parentNode == null) {
			path.add(new PathSegment(getHash(), 0));
		} else {
			parentNode.appendPath(this, path);
		}
		if (child.getHash() != getHash()) {
			path.add(getChildSegment(child));
		}
	}

	/**
	 * Tokens alternate hex hash and decimal index, so an odd count is rejected; a non-numeric
	 * token throws NumberFormatException, which is also an IllegalArgumentException.
	 */
	private static List<PathSegment> parsePath(String pathString) {
		StringTokenizer tokenizer = new StringTokenizer(pathString, "#/");
		int tokenCount = tokenizer.countTokens();
		if (tokenCount == 0) {
			throw new PathException("empty path: " + pathString);
		}
		if ((tokenCount % 2) != 0) {
			throw new PathException("malformed path: " + pathString);
		}
		List<PathSegment> path = new ArrayList<PathSegment>();
		while (tokenizer.hasMoreTokens()) {
			int hash = Integer.parseInt(tokenizer.nextToken(), 16);
			int index = Integer.parseInt(tokenizer.nextToken());
			path.add(new PathSegment(hash, index));
		}
		return path;
	}

	private int getHash() {
		return hashCode();
	}

	// Path format: "#<hash in hex>/<index>" per segment
	private static String formatPath(List<PathSegment> path) {
		StringBuilder s = new StringBuilder();
		for (PathSegment segment : path) {
			s.append('#');
			s.append(Integer.toString(segment.getHash(), 16));
			s.append('/');
			s.append(segment.getIndex());
		}
		return s.toString();
	}

	private PathSegment getChildSegment(ConfigNode child) {
		int index = 0;
		int hash = child.getHash();
		for (List<? extends ConfigNode> childList : getChildren()) {
			for (ConfigNode c : childList) {
				index++;
				if (c.getHash() == hash) {
					return new PathSegment(hash, index);
				}
			}
		}
		throw new PathException("not a subnode: " + child);
	}

	/**
	 * pos counts through the child lists in order: for sizes [2, 1] and index 3, the first list is
	 * skipped, pos drops to 1 and C is chosen; a hash mismatch yields null.
	 */
	private ConfigNode findChild(List<PathSegment> path, int index) {
		int remaining = path.size() - index;
		if (remaining == 0)
			return null;
		List<List<? extends ConfigNode>> children = getChildren();
		PathSegment segment = path.get(index);
		int pos = segment.getIndex();
		for (List<? extends ConfigNode> list : children) {
			if (pos > 0 && pos <= list.size()) {
				ConfigNode child = list.get(pos - 1);
				if (child.getHash() == segment.getHash()) {
					if (remaining == 1) {
						return child;
					}
					return child.findChild(path, index + 1);
				}
			}
			pos -= list.size();
		}
		return null;
	}

	public final String getPath() {
		List<PathSegment> path = new ArrayList<PathSegment>();
		appendPath(this, path);
		return formatPath(path);
	}

	protected ConfigNode getParentNode() {
		return (parent instanceof ConfigNode) ? (ConfigNode) parent : null;
	}

	/**
	 * The order of the lists and of their elements fixes the indexes, so reordering changes every
	 * stored path.
	 */
	protected List<List<? extends ConfigNode>> getChildren() {
		return Collections.emptyList();
	}

	/**
	 * Resolves from the first segment whose hash matches this node, so it can be called on any
	 * node along the path; a path that ends at this node gives null.
	 */
	public final Node getNodeByPath(String pathString) {
		if (pathString == null)
			return null;
		List<PathSegment> path = parsePath(pathString);
		if (path.size() == 0)
			return null;
		for (PathSegment segment : path) {
			if (segment.getHash() == getHash()) {
				int index = path.indexOf(segment);
				return findChild(path, index + 1);
			}
		}
		return null;
	}

	private static class PathSegment {

		private final int hash;
		private final int index;

		private PathSegment(int hash, int index) {
			this.hash = hash;
			this.index = index;
		}

		public int getHash() {
			return hash;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public String toString() {
			return "{" + hash + "," + index + "}";
		}
	}

	public static class PathException extends IllegalArgumentException {

		private PathException(String msg) {
			super(msg);
		}

	}

}
