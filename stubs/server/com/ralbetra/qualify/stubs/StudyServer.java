package com.ralbetra.qualify.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's study servers, which can't be had here: the qualify and snapshot sign
 * requests, the result and usage reports, the data uploads and the help requests. It serves on
 * this machine's loopback address; the studies live in a data file (stubs/studies.json), keyed
 * by organisation id. Everything that is posted to it besides a sign request is kept and can be
 * read back.
 */
public class StudyServer extends Dispatcher {

    /** One kept request: the path it reached (the app's host first), its headers and its body. */
    public static class Kept {
        public final String path;
        public final Headers headers;
        public final String body;

        Kept(String path, Headers headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + "\n" + body;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final JsonObject studies;
    private final List<Kept> kept = new ArrayList<>();

    public StudyServer(String studiesFile) throws IOException {
        studies = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(studiesFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /**
     * The part a device's network plays: a client that takes every request for another host to
     * this server, with that host as the first part of the path.
     */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (!url.host().equals(server.getHostName())) {
                HttpUrl local = server.url("/" + url.host() + url.encodedPath()).newBuilder()
                        .encodedQuery(url.encodedQuery()).build();
                request = request.newBuilder().url(local).build();
            }
            return chain.proceed(request);
        }).build();
    }

    /** What was posted to the paths that start with the given prefix, in the order it came. */
    public synchronized List<Kept> kept(String pathPrefix) {
        List<Kept> found = new ArrayList<>();
        for (Kept request : kept) {
            if (request.path.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String body = request.getBody().readUtf8();
        switch (path) {
            case "/service.example/PROD/qualify/sign":
                return sign(body, "qualify");
            case "/backend.example/PROD/snapshot/sign":
                return sign(body, "snapshot");
            case "/qualify-api.example/PROD/qualify/use":
            case "/snapshot-api.example/PROD/snapshot/use":
            case "/api.service.example/PROD/help":
                break;
            default:
                if (!path.startsWith("/upload/")) {
                    return refuse(404, "Nothing is served at " + path);
                }
        }
        synchronized (this) {
            kept.add(new Kept(path, request.getHeaders(), body));
        }
        return new MockResponse().setBody("{\"received\":true}");
    }

    /**
     * Answers a sign request with the organisation's study, when the organisation is known and a
     * participant id is given.
     */
    private MockResponse sign(String body, String kind) {
        JsonObject fields;
        try {
            fields = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("body");
        } catch (RuntimeException e) {
            return refuse(400, "The request has no body to read.");
        }
        String orgId = text(fields, "orgId");
        String participantId = text(fields, "participantId");
        if (participantId.isEmpty()) {
            return refuse(400, "A participant id is needed to take part.");
        }
        JsonObject study = studies.has(orgId) ? studies.getAsJsonObject(orgId) : null;
        if (study == null || !study.has(kind)) {
            return refuse(404, "No study is open for organisation " + orgId + ".");
        }
        JsonObject answer = new JsonObject();
        answer.add("logo", study.get("logo"));
        answer.add("message", study.get("message"));
        answer.add(kind, study.get(kind));
        if (kind.equals("snapshot")) {
            answer.addProperty("upload_url", server.url("/upload/" + orgId + "/" + participantId).toString());
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private static String text(JsonObject fields, String name) {
        JsonElement value = fields == null ? null : fields.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static MockResponse refuse(int code, String message) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain").setBody(message);
    }
}
