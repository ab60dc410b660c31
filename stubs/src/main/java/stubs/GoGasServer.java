/*
 * Stand-in for the Go!Gas server, which cannot be reached from here. It serves the .smj files of
 * one folder as the orders in delivery, on localhost only:
 *   POST /authenticate {"username", "password"}  -> {"data": token}, 401 on wrong credentials
 *   GET  /api/delivery                           -> [{"id", "orderType", "deliveryDate"}]
 *   GET  /api/delivery/{orderId}                 -> the order's file
 *   POST /api/delivery/{orderId}                 -> stores the sent products and users in that file
 * Every /api call needs "Authorization: Bearer <token>" with a token it issued.
 * Start: java -cp target/smistamento.jar stubs.GoGasServer <port> <orders folder> <username> <password>
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GoGasServer {

	private static final ObjectMapper objectMapper = new ObjectMapper();

	private final File ordersFolder;
	private final String username;
	private final String password;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	private GoGasServer(File ordersFolder, String username, String password) {
		this.ordersFolder = ordersFolder;
		this.username = username;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("Uso: GoGasServer <porta> <cartella ordini> <utente> <password>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("Go!Gas stand-in on http://localhost:" + server.getAddress().getPort());
	}

	/**
	 * Starts the server on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(int port, File ordersFolder, String username, String password) throws IOException {
		GoGasServer goGas = new GoGasServer(ordersFolder, username, password);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/authenticate", exchange -> goGas.handle(exchange, false));
		server.createContext("/api/delivery", exchange -> goGas.handle(exchange, true));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange, boolean api) throws IOException {
		try {
			if (!api) {
				authenticate(exchange);
				return;
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
				reply(exchange, 401, "{\"error\":\"token mancante o non valido\"}");
				return;
			}
			String orderId = exchange.getRequestURI().getPath().replaceFirst("^/api/delivery/?", "");
			String method = exchange.getRequestMethod();
			if (orderId.isEmpty() && method.equals("GET")) {
				listOrders(exchange);
			} else if (!orderId.isEmpty() && method.equals("GET")) {
				File file = findOrder(orderId);
				if (file == null) {
					reply(exchange, 404, "{\"error\":\"ordine non trovato\"}");
				} else {
					reply(exchange, 200, new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				}
			} else if (!orderId.isEmpty() && method.equals("POST")) {
				updateOrder(exchange, orderId);
			} else {
				reply(exchange, 405, "{\"error\":\"metodo non ammesso\"}");
			}
		} catch (IOException e) {
			reply(exchange, 400, objectMapper.createObjectNode().put("error", e.getMessage()).toString());
		}
	}

	private void authenticate(HttpExchange exchange) throws IOException {
		JsonNode credentials = objectMapper.readTree(exchange.getRequestBody());
		if (!exchange.getRequestMethod().equals("POST") || !username.equals(credentials.path("username").asText())
				|| !password.equals(credentials.path("password").asText())) {
			reply(exchange, 401, "{\"error\":\"credenziali non valide\"}");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		reply(exchange, 200, objectMapper.createObjectNode().put("data", token).toString());
	}

	private void listOrders(HttpExchange exchange) throws IOException {
		ArrayNode orders = objectMapper.createArrayNode();
		for (File file : orderFiles()) {
			JsonNode order = objectMapper.readTree(file);
			orders.addObject().put("id", order.path("orderId").asText())
					.put("orderType", order.path("orderType").asText())
					.put("deliveryDate", order.path("deliveryDate").asText());
		}
		reply(exchange, 200, orders.toString());
	}

	private synchronized void updateOrder(HttpExchange exchange, String orderId) throws IOException {
		JsonNode sent = objectMapper.readTree(exchange.getRequestBody());
		if (!orderId.equals(sent.path("orderId").asText())) {
			reply(exchange, 400, "{\"error\":\"l'ordine inviato non corrisponde a " + orderId + "\"}");
			return;
		}
		File file = findOrder(orderId);
		if (file == null) {
			reply(exchange, 404, "{\"error\":\"ordine non trovato\"}");
			return;
		}
		ObjectNode stored = (ObjectNode) objectMapper.readTree(file);
		stored.set("products", sent.path("products"));
		stored.set("users", sent.path("users"));
		objectMapper.writerWithDefaultPrettyPrinter().writeValue(file, stored);
		reply(exchange, 200, "{\"data\":\"OK\"}");
	}

	private File findOrder(String orderId) throws IOException {
		for (File file : orderFiles()) {
			if (orderId.equals(objectMapper.readTree(file).path("orderId").asText())) {
				return file;
			}
		}
		return null;
	}

	private File[] orderFiles() {
		File[] files = ordersFolder.listFiles((dir, name) -> name.endsWith(".smj"));
		return files == null ? new File[0] : files;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
