/*
 * Stand-in for the facility-booking SOAP 1.1 web service that the app calls, which cannot be had
 * here. JDK only; run from the project folder: java stubs/SoapStub.java [port] [data file]
 * (defaults 8089 and stubs/data.txt). Every reply is computed from the data file and from what
 * earlier calls changed (passwords, saved images); nothing is written back to the file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapStub {

	private final List<String[]> records = new ArrayList<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final List<String[]> images = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		SoapStub stub = new SoapStub(args.length > 1 ? args[1] : "stubs/data.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("SoapStub listening on 127.0.0.1:" + port);
	}

	SoapStub(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] record = line.split("\\|");
				records.add(record);
				if (record[0].equals("user")) {
					passwords.put(record[1], record[2]);
				}
			}
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Element operation = firstChild(firstChild(DocumentBuilderFactory.newDefaultNSInstance()
					.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
					.getDocumentElement()));
			Map<String, String> params = new HashMap<>();
			for (Node node = operation.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					params.put(node.getLocalName(), node.getTextContent());
				}
			}
			String name = operation.getLocalName();
			Map<String, String> shown = new TreeMap<>(params);
			shown.computeIfPresent("image", (key, image) -> image.length() + " base64 chars");
			System.out.println(name + " " + shown);
			reply = "<" + name + "Response xmlns=\"" + escape(operation.getNamespaceURI()) + "\"><" + name + "Result>"
					+ answer(name, params) + "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String operation, Map<String, String> p) {
		switch (operation) {
		case "AuthenticateUser":
			return p.get("DDONO") != null && p.get("DDONO").equals(passwords.get(p.get("EmployeeID"))) ? "1" : "0";
		case "ChangePassword":
			if (!passwords.containsKey(p.get("EmployeeID"))) {
				return "3";
			}
			if (!passwords.get(p.get("EmployeeID")).equals(p.get("Oldpass"))) {
				return "2";
			}
			if (p.get("NewPassword") == null || p.get("NewPassword").isEmpty()) {
				return "0";
			}
			passwords.put(p.get("EmployeeID"), p.get("NewPassword"));
			return "1";
		case "GetAllZones":
			return list(column("zone", 1));
		case "GetAllBookingTypes":
			return list(column("bookingtype", 1));
		case "GetAllFunctionTypes":
			return list(column("purpose", 1));
		case "GetLocalityByZoneName":
			return list(column("locality", 3, p.get("ZoneName"), p.get("TypeofBooking")));
		case "GetAddressByLocalityName":
			return list(column("address", 2, p.get("LocalityName")));
		case "GetAllFloors":
			return list(column("floor", 2, p.get("TypeofBooking")));
		case "IsBookingExists":
			List<String> ids = column("booking", 1, null, p.get("zone"), p.get("locality"), p.get("address"),
					p.get("floor"), p.get("date"));
			return ids.isEmpty() ? "No Booking Details Found." : escape(ids.get(0));
		case "SaveImage":
			String id = p.get("bookingid");
			if (id == null || column("booking", 1, id).isEmpty() && column("request", 1, id).isEmpty()) {
				return "2";
			}
			try {
				byte[] image = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
				if (image.length == 0) {
					return "0";
				}
				images.add(new String[] { p.get("employeeid"), p.get("Zone"), p.get("Locality"), p.get("Address"),
						p.get("Floor"), p.get("EventDate"), Base64.getEncoder().encodeToString(image), id,
						p.get("coordinates"), p.get("ddono"), p.get("purpuse") });
				return "1";
			} catch (IllegalArgumentException e) {
				return "0";
			}
		case "ViewHistory":
			List<String> found = new ArrayList<>();
			String[] key = { p.get("EmployeeID"), p.get("Zone"), p.get("Locality"), p.get("Address"), p.get("Floor"),
					p.get("EventDate") };
			for (String[] image : images) {
				if (Arrays.equals(key, Arrays.copyOf(image, key.length))) {
					found.add(image[6]);
				}
			}
			return list(found);
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
	}

	/** Field `column` of each record of a kind whose leading fields equal the given values (null: any). */
	private List<String> column(String kind, int column, String... match) {
		List<String> values = new ArrayList<>();
		for (String[] record : records) {
			boolean matches = record[0].equals(kind);
			for (int i = 0; matches && i < match.length; i++) {
				matches = match[i] == null || match[i].equals(record[i + 1]);
			}
			if (matches) {
				values.add(record[column]);
			}
		}
		return values;
	}

	private static String list(List<String> items) {
		StringBuilder xml = new StringBuilder();
		for (String item : items) {
			xml.append("<string>").append(escape(item)).append("</string>");
		}
		return xml.toString();
	}

	private static Element firstChild(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("Empty " + element.getLocalName());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
