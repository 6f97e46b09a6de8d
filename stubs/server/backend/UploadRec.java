// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/** An uploaded file kept in memory, served by GET at {@link #path()} (see FileApi). */
public class UploadRec extends Rec {
	/** Uploader's uid when known, else 0. */
	public int uid;
	/** The client's file name. */
	public String filename = "";
	public String contentType = "application/octet-stream";
	public String ext = "bin";
	public transient byte[] data = new byte[0];
	public long time;

	/** "/uploads/<id>.<ext>". */
	public String path() {
		return "/uploads/" + id + "." + ext;
	}
}
