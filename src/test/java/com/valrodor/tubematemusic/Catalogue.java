/*
 * Launches the catalogue server source file in a separate JVM on the port named by the
 * catalogue.url property. It starts no second process while one is still alive, and the process
 * stops on request or when this JVM exits.
 */
package com.valrodor.tubematemusic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Starts and stops the catalogue stand-in as the README does, on the port of -Dcatalogue.url. */
final class Catalogue {
    private static Process server;

    static void start() throws IOException {
        if (server == null || !server.isAlive()) {
            // Keeps the text after the last colon, so a value ending in ":8080" gives "8080".
            String port = System.getProperty("catalogue.url").replaceAll(".*:", "");
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/catalogue/CatalogueServer.java", port).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Blocks until the server prints its first line, with stderr merged in, before
            // returning.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
    }

    static void stop() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }
}
