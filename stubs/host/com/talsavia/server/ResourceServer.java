package com.talsavia.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's resource server (not rebuilt): serves the files of a folder as
 * application/octet-stream on 127.0.0.1:80. A path that ends in "/" names the file without it,
 * e.g. resource/layouting/com.wellelio.NeoEmux!1.0/ is the file resource/layouting/com.wellelio.NeoEmux!1.0.
 */
public class ResourceServer {
	public static HttpServer start(File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
			File file = new File(root, path);
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
