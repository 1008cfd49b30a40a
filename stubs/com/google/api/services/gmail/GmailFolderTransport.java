// Stand-in for the Gmail API servers (www.googleapis.com/gmail/v1): an HttpTransport for the
// Google API client that answers users.messages.send by saving the decoded message as <id>.eml in
// a local folder, named by the Java system property "gmail.folder", and returning its new id.
package com.google.api.services.gmail;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Every request is answered locally by answer, without network traffic.
 */
public class GmailFolderTransport extends HttpTransport {

    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

    private final File folder;

    public GmailFolderTransport(File folder) {
        this.folder = folder;
    }

    /**
     * The replacement when "gmail.folder" is set, else the given transport.
     */
    public static HttpTransport orElse(HttpTransport transport) {
        String folder = System.getProperty("gmail.folder");
        return folder != null ? new GmailFolderTransport(new File(folder)) : transport;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(final String method, String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                return answer(method, this);
            }
        };
    }

    private LowLevelHttpResponse answer(String method, MockLowLevelHttpRequest request) throws IOException {
        MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setContentType("application/json; charset=UTF-8");
        // Any other request gets 404 and credentials go unchecked, whereas the real Gmail API
        // serves its other endpoints and rejects unauthenticated calls.
        if (!method.equals("POST") || !request.getUrl().matches("https://[^/]+/gmail/v1/users/[^/]+/messages/send([?].*)?")) {
            return response.setStatusCode(404).setContent("{\"error\": {\"code\": 404, \"message\": \"Not Found\"}}");
        }
        Message message = JSON.fromString(request.getContentAsString(), Message.class);
        String id = Long.toHexString(UUID.randomUUID().getMostSignificantBits() >>> 4);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, id + ".eml"))) {
            out.write(Base64.decodeBase64(message.getRaw()));
        }
        Message sent = new Message().setId(id).setThreadId(id).setLabelIds(Collections.singletonList("SENT"));
        return response.setStatusCode(200).setContent(JSON.toString(sent));
    }
}
