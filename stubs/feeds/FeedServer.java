package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the outside servers the app reads, which can't be reached here: the route feed
 * (publicXMLFeed, commands routeConfig and predictions), computed from data/routes.xml, and the
 * service-alerts and subway-closures RSS feeds, served from the files under data/HOST/PATH.
 * It answers requests as an HTTP proxy receives them (absolute URIs), so the JVM settings
 * http.proxyHost and http.proxyPort point the app's unchanged URLs at it. Surefire starts it as a
 * run listener on http.proxyPort before the tests and the start command run.
 */
public final class FeedServer extends RunListener {
    static final File DATA = new File("stubs/data");

    @Override
    public void testRunStarted(Description description) throws Exception {
        start(Integer.getInteger("http.proxyPort"));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", FeedServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body;
        int status = 200;
        try {
            if (uri.getPath().endsWith("/publicXMLFeed")) {
                body = routeFeed(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else {
                String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
                body = Files.readAllBytes(new File(new File(DATA, host), uri.getPath()).toPath());
            }
        } catch (Exception e) {
            status = 404;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** The route's document for routeConfig, or its stop's next arrivals for predictions. */
    static String routeFeed(Map<String, String> params) throws Exception {
        Element route = null;
        NodeList routes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DATA, "routes.xml")).getElementsByTagName("route");
        for (int i = 0; i < routes.getLength(); i++) {
            if (((Element) routes.item(i)).getAttribute("tag").equals(params.get("r"))) route = (Element) routes.item(i);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>\n");
        if (route != null && "routeConfig".equals(params.get("command"))) {
            routeConfig(route, xml);
        } else if (route != null && "predictions".equals(params.get("command"))) {
            predictions(route, params.get("s"), xml);
        }
        return xml.append("</body>\n").toString();
    }

    static void routeConfig(Element route, StringBuilder xml) {
        xml.append("<route tag=\"").append(attr(route, "tag")).append("\" title=\"").append(attr(route, "title")).append("\">\n");
        NodeList stops = route.getElementsByTagName("stop");
        for (int i = 0; i < stops.getLength(); i++) {
            Element stop = (Element) stops.item(i);
            xml.append("<stop");
            for (String name : new String[]{"tag", "title", "lat", "lon", "stopId"}) {
                if (stop.hasAttribute(name)) xml.append(' ').append(name).append("=\"").append(attr(stop, name)).append('"');
            }
            xml.append("/>\n");
        }
        NodeList directions = route.getElementsByTagName("direction");
        for (int i = 0; i < directions.getLength(); i++) {
            Element direction = (Element) directions.item(i);
            xml.append("<direction name=\"").append(attr(direction, "name")).append("\" title=\"").append(attr(direction, "title")).append("\">\n");
            for (String tag : direction.getAttribute("stops").split(" ")) {
                xml.append("<stop tag=\"").append(escape(tag)).append("\"/>\n");
            }
            xml.append("</direction>\n");
        }
        xml.append("</route>\n");
    }

    /**
     * Buses run every "headway" minutes in each direction, reaching the n-th stop of a direction
     * 2 n minutes after leaving its first; a stop gets the next three arrivals from now.
     */
    static void predictions(Element route, String stopTag, StringBuilder xml) {
        NodeList stops = route.getElementsByTagName("stop");
        for (int i = 0; i < stops.getLength(); i++) {
            Element stop = (Element) stops.item(i);
            if (!stop.getAttribute("tag").equals(stopTag)) continue;
            xml.append("<predictions routeTag=\"").append(attr(route, "tag")).append("\" stopTitle=\"").append(attr(stop, "title")).append("\">\n");
            // Unlike a live arrival feed, which bases its times on where the vehicles are, these
            // minutes come only from the current clock minute, the stop's place in each direction
            // and the headway, so every request within the same minute gets the same minutes.
            long now = System.currentTimeMillis();
            NodeList directions = route.getElementsByTagName("direction");
            for (int j = 0; j < directions.getLength(); j++) {
                Element direction = (Element) directions.item(j);
                int index = Arrays.asList(direction.getAttribute("stops").split(" ")).indexOf(stopTag);
                if (index < 0) continue;
                int headway = Integer.parseInt(direction.getAttribute("headway"));
                int minutes = (int) Math.floorMod(2L * index - now / 60000, (long) headway);
                xml.append("<direction title=\"").append(attr(direction, "title")).append("\">\n");
                for (int k = 0; k < 3; k++, minutes += headway) {
                    xml.append("<prediction epochTime=\"").append(now + minutes * 60000L).append("\" minutes=\"").append(minutes)
                            .append("\" isDeparture=\"").append(index == 0).append("\"/>\n");
                }
                xml.append("</direction>\n");
            }
            xml.append("</predictions>\n");
        }
    }

    static String attr(Element element, String name) {
        return escape(element.getAttribute(name));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
