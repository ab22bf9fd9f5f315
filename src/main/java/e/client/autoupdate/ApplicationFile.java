/*
 * Immutable record of one file known to auto-update: a name, its absolute path, the path of an
 * overriding custom copy, and a hash. Either path may be null, as in the apk entry, which has only
 * a name and a hash.
 */
package e.client.autoupdate;

public class ApplicationFile {
	private String _fileName;
	private String _fileAbsolutePath;
	private String _fileCustomDirAbsolutePath;
	private String _hash;

	public ApplicationFile(String fileName, String fileAbsolutePath, String fileCustomDirAbsolutePath, String hash) {
		this._fileName = fileName;
		this._fileAbsolutePath = fileAbsolutePath;
		this._fileCustomDirAbsolutePath = fileCustomDirAbsolutePath;
		this._hash = hash;
	}

	public String getFileAbsolutePath() {
		return this._fileAbsolutePath;
	}
	
	public String getFileCustomDirAbsolutePath() {
		return this._fileCustomDirAbsolutePath;
	}
	
	public String getFileName(){
		return this._fileName;
	}
	
	public String getHash(){
		return this._hash;
	}
}
