// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http): the body parameters of an
// HttpUtils request, in the order added. With a file among them the body is multipart/form-data
// (a file part carries the file's name and a content type guessed from it); otherwise it is
// application/x-www-form-urlencoded. Text is UTF-8; a null text value is sent empty, a null file
// is left out. getContentType, getContentLength and writeTo are for the HttpUtils stand-in.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<String> names = new ArrayList<String>();
    /** A String or a File, at the same index as its name. */
    private final List<Object> values = new ArrayList<Object>();
    private boolean hasFile;
    private String boundary;

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        if (file == null) {
            return;
        }
        names.add(name);
        values.add(file);
        hasFile = true;
    }

    public String getContentType() {
        return hasFile ? "multipart/form-data; boundary=" + boundary()
                : "application/x-www-form-urlencoded; charset=UTF-8";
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

    private String boundary() {
        if (boundary == null) {
            boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        }
        return boundary;
    }

    /** The body as byte arrays and files, in order. */
    private List<Object> pieces() {
        List<Object> pieces = new ArrayList<Object>();
        if (!hasFile) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    form.append('&');
                }
                form.append(encode(names.get(i))).append('=').append(encode((String) values.get(i)));
            }
            pieces.add(form.toString().getBytes(UTF_8));
            return pieces;
        }
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary()).append("\r\n");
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
        pieces.add(("--" + boundary() + "--\r\n").getBytes(UTF_8));
        return pieces;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
