/*
 * Immutable holder: the four values passed to the constructor are only read back through the
 * getters, and none of them is checked or changed.
 */
package melnevex.lib.v3.data;

/**
 * A content code with its revision, sort position and optional hash.
 */
public class VersionedCode {
	private final String code;
	private final int revision;
	private final int sortIndex;
	private final String hash;

	public VersionedCode(String code, int revision, int sortIndex, String hash) {
		this.code = code;
		this.revision = revision;
		this.sortIndex = sortIndex;
		this.hash = hash;
	}

	public String getCode() {
		return code;
	}

	public int getRevision() {
		return revision;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getHash() {
		return hash;
	}
}
