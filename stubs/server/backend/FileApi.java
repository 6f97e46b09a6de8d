// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.Locale;

/**
 * Files: uploads kept in memory and served back, and generated placeholder pictures.
 * POST /openapi/upload/upimg (Task.UploadPic) and /file/upload/ (one multipart part "file") ->
 * items = the absolute URL of the stored file; GET /uploads/<id>.<ext> -> its bytes; GET /img/<name>.png[?w=&h=] -> a
 * solid placeholder PNG (the seed's pictures point there).
 */
public class FileApi implements Api {

	@Override
	public void register(Router r, Store s) {
		Handler upload = q -> {
			if (q.files().isEmpty()) {
				throw ApiError.failed("没有上传文件");
			}
			UserRec u = q.userOrNull();
			UploadRec up = keep(s, q.files().get(0), u == null ? 0 : u.id);
			return Reply.ok(q.abs(up.path()), "上传成功");
		};
		r.add("/openapi/upload/upimg", upload);
		// UserDetailActivity's face (no session is sent); the app then saves the URL with
		// /user/info/set.
		r.add("/file/upload/", upload);

		r.prefix("/uploads/", q -> {
			String name = q.path.substring("/uploads/".length());
			int dot = name.indexOf('.');
			UploadRec up = s.uploads.get(dot < 0 ? name : name.substring(0, dot));
			if (up == null) {
				return Reply.notFound();
			}
			return Reply.bytes(up.contentType, up.data);
		});

		r.prefix("/img/", q -> {
			String name = q.path.substring("/img/".length());
			int w = Math.max(1, Math.min(1080, q.intParam("w", 160)));
			int h = Math.max(1, Math.min(1080, q.intParam("h", 120)));
			return Reply.bytes("image/png", Png.placeholder(name, w, h));
		});
	}

	/**
	 * Stores an uploaded part and returns its row; serve it at q.abs(row.path()). The type is
	 * taken from the bytes (PNG, JPEG, GIF, WebP), else from the file name.
	 */
	public static UploadRec keep(Store s, Request.Part part, int uid) {
		UploadRec up = new UploadRec();
		up.uid = uid;
		up.filename = part.filename == null ? "" : part.filename;
		up.data = part.data;
		up.time = s.now();
		String[] type = sniff(part.data, up.filename, part.contentType);
		up.contentType = type[0];
		up.ext = type[1];
		return s.uploads.add(up);
	}

	/** {content type, extension} of a file. */
	static String[] sniff(byte[] d, String filename, String declared) {
		if (d.length >= 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return new String[] { "image/png", "png" };
		}
		if (d.length >= 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 && (d[2] & 0xff) == 0xFF) {
			return new String[] { "image/jpeg", "jpg" };
		}
		if (d.length >= 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') {
			return new String[] { "image/gif", "gif" };
		}
		if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W'
				&& d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
			return new String[] { "image/webp", "webp" };
		}
		String ext = "";
		int dot = filename.lastIndexOf('.');
		if (dot >= 0 && dot < filename.length() - 1) {
			ext = filename.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
		}
		if (ext.isEmpty()) {
			ext = "bin";
		}
		String type = declared == null || declared.isEmpty() ? "application/octet-stream" : declared;
		return new String[] { type, ext };
	}
}
