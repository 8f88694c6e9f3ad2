// Stand-in for the host IDE's dictionary of HTTP headers: only the members this code calls. It knows the common
// request headers of the HTTP specifications, the values of a few of them and the options of Cache-Control.
package com.intellij.microservices.http;

import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HttpHeadersDictionary {
  private static final Map<String, HttpHeaderDocumentation> HEADERS = new LinkedHashMap<>();
  private static final List<String> MIME_TYPES = List.of("application/json", "application/xml", "text/plain", "text/html",
                                                         "application/x-www-form-urlencoded", "multipart/form-data");

  static {
    for (String name : List.of("Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Authorization", "Cache-Control",
                               "Connection", "Content-Encoding", "Content-Length", "Content-Type", "Cookie", "Date", "Expect",
                               "Forwarded", "From", "Host", "If-Match", "If-Modified-Since", "If-None-Match", "If-Range",
                               "If-Unmodified-Since", "Max-Forwards", "Origin", "Pragma", "Proxy-Authorization", "Range", "Referer",
                               "TE", "Upgrade", "User-Agent", "Via")) {
      HEADERS.put(name, new HttpHeaderDocumentation(name, false));
    }
    HEADERS.put("Warning", new HttpHeaderDocumentation("Warning", true));
  }

  public static Map<String, HttpHeaderDocumentation> getHeaders() {
    return HEADERS;
  }

  public static List<String> getHeaderValues(Project project, String headerName) {
    return switch (headerName.toLowerCase()) {
      case "accept", "content-type" -> MIME_TYPES;
      case "accept-encoding", "content-encoding" -> List.of("gzip", "deflate", "br", "identity");
      case "connection" -> List.of("keep-alive", "close");
      case "cache-control" -> List.of("no-cache", "no-store");
      default -> List.of();
    };
  }

  public static List<String> getHeaderOptionNames(String headerName) {
    return headerName.equalsIgnoreCase("Cache-Control") ? List.of("max-age", "max-stale", "min-fresh") : List.of();
  }
}
