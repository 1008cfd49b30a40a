// Stand-in for the Dropbox API servers (api.dropboxapi.com, content.dropboxapi.com): an
// HttpRequestor for the Dropbox SDK that answers the calls this app makes (files/get_metadata,
// files/download, files/upload) from a local folder, named by the Java system property
// "dropbox.folder". Dropbox paths ignore case, so a file is kept under its lower-cased path.
package com.dropbox.core.http;

import com.dropbox.core.v2.files.FileMetadata;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxFolderRequestor extends HttpRequestor {

    private final File folder;

    public DropboxFolderRequestor(File folder) {
        this.folder = folder;
    }

    /**
     * The replacement when "dropbox.folder" is set, else the given requestor.
     */
    public static HttpRequestor orElse(HttpRequestor requestor) {
        String folder = System.getProperty("dropbox.folder");
        return folder != null ? new DropboxFolderRequestor(new File(folder)) : requestor;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("GET " + url + " is not served here");
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("PUT " + url + " is not served here");
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
                body.reset();
            }

            @Override
            public Response finish() throws IOException {
                return answer(new URL(url).getPath(), headers, body.toByteArray());
            }
        };
    }

    private Response answer(String endpoint, Iterable<Header> headers, byte[] body) throws IOException {
        String arg = new String(body, StandardCharsets.UTF_8);
        for (Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) arg = header.getValue();
        }
        String path = readPath(arg);
        // Because the path is lower-cased, two names that differ only in case share one file. The
        // display path in replies is the one this request named, whereas the Dropbox servers
        // report the name as it was stored at upload.
        File file = new File(folder, path.toLowerCase(Locale.ROOT));
        switch (endpoint) {
            case "/2/files/get_metadata":
                return file.isFile() ? json(200, metadata(path, file)) : notFound();
            case "/2/files/download":
                if (!file.isFile()) return notFound();
                return new Response(200, new FileInputStream(file),
                        Collections.singletonMap("Dropbox-API-Result", Collections.singletonList(metadata(path, file))));
            case "/2/files/upload":
                // The app uploads in overwrite mode only: the file is replaced.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(body);
                }
                return json(200, metadata(path, file));
            default:
                return json(400, "Unknown API function: " + endpoint);
        }
    }

    /**
     * The "path" field of the call's JSON argument.
     */
    private static String readPath(String json) throws IOException {
        JsonParser parser = new JsonFactory().createParser(json);
        if (parser.nextToken() == JsonToken.START_OBJECT) {
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                parser.nextToken();
                if (name.equals("path")) return parser.getText();
                parser.skipChildren();
            }
        }
        throw new IOException("no path in " + json);
    }

    private static String metadata(String path, File file) {
        Date modified = new Date(file.lastModified() / 1000 * 1000);
        String lower = path.toLowerCase(Locale.ROOT);
        // The id is a hash of the lower-cased path and the rev is the modified time in hex, not
        // ids and revs assigned by the servers.
        return FileMetadata.newBuilder(path.substring(path.lastIndexOf('/') + 1), "id:" + Integer.toHexString(lower.hashCode()), modified, modified,
                String.format("%016x", file.lastModified()), file.length())
                .withPathLower(lower).withPathDisplay(path).build().toString();
    }

    /**
     * The error the servers give for a path that holds no file.
     */
    private static Response notFound() {
        return json(409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
    }

    private static Response json(int status, String body) {
        return new Response(status, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
                Collections.<String, List<String>>emptyMap());
    }
}
