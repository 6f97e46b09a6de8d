// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http): the body parameters of an
// HttpUtils request, in the order added, sent as multipart/form-data (the app's requests always
// carry a file; a file part carries the file's name and a content type guessed from it). Text is
// UTF-8; a null text value is sent empty. getContentType, getContentLength and writeTo are for the
// HttpUtils stand-in.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<String> names = new ArrayList<String>();
    /** A String or a File, at the same index as its name. */
    private final List<Object> values = new ArrayList<Object>();
    private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        long length = 0;
        for (Object piece : pieces()) {
            length += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        return length;
    }

    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (Object piece : pieces()) {
            if (piece instanceof File) {
                InputStream in = new FileInputStream((File) piece);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) piece);
            }
        }
        out.flush();
    }

    /** The body as byte arrays and files, in order. */
    private List<Object> pieces() {
        List<Object> pieces = new ArrayList<Object>();
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            if (value instanceof File) {
                File file = (File) value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                        .append("\r\n\r\n");
                pieces.add(head.toString().getBytes(UTF_8));
                pieces.add(file);
                pieces.add("\r\n".getBytes(UTF_8));
            } else {
                head.append("\r\n\r\n").append((String) value).append("\r\n");
                pieces.add(head.toString().getBytes(UTF_8));
            }
        }
        pieces.add(("--" + boundary + "--\r\n").getBytes(UTF_8));
        return pieces;
    }
}
