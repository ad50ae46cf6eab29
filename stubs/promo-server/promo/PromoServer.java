/*
 * Stand-in for the promo server (promo.example) that CrossAppsTask and PromoteCodeTask read:
 * serves the files of a folder (stubs/promo-server/files by default) over HTTP on 127.0.0.1,
 * under /files/.
 *
 * Start: java stubs/promo-server/promo/PromoServer.java [port] [folder]
 * then run the app with -Dpromo.server=http://127.0.0.1:<port>.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8998;
        File folder = new File(args.length > 1 ? args[1] : "stubs/promo-server/files");
        HttpServer server = start(port, folder);
        System.out.println("promo server: http://127.0.0.1:" + server.getAddress().getPort());
    }
}
