package com.talsavia.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's resource server (not rebuilt): serves the files of a folder as
 * application/octet-stream over https on 127.0.0.1:443, with the key of javax.net.ssl.keyStore (the
 * pom makes it for front.server.example and trusts it). A path that ends in "/" names the file without it,
 * e.g. resource/layouting/com.wellelio.NeoEmux!1.0/ is the file resource/layouting/com.wellelio.NeoEmux!1.0.
 */
public class ResourceServer {
	public static HttpServer start(File root) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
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
