package com.pelnezo.ivms8700.platform;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Reads the fields of a multipart/form-data body; a file field keeps its bytes as ISO-8859-1 text. */
final class Multipart {

    private Multipart() {
    }

    static void parse(byte[] raw, String contentType, Map<String, String> into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.length() - 2);
            boolean file = headers.contains("filename=\"");
            into.put(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
