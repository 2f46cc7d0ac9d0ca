// A stand-in for the remote service at https://www.service.example/cgi-bin/app, which can't be had here.
// Run: java stubs/ServiceStub.java PORT DATA_FILE; it serves /cgi-bin/app on 127.0.0.1 from the data file.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStub {
	private static Map<String, String> mAccounts = new HashMap<>();
	private static Map<String, List<String>> mExtensions = new HashMap<>();
	private static Map<String, String[]> mPorts = new HashMap<>();
	private static Map<String, Map<String, Long>> mNumbers = new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get(args[1]))) {
			String[] fields = line.trim().split("\\s+", 3);
			if (fields[0].equals("account"))
				mAccounts.put(fields[1], fields[2]);
			else if (fields[0].equals("extension"))
				mExtensions.computeIfAbsent(fields[1], user -> new ArrayList<>()).add(fields[2]);
			else if (fields[0].equals("port"))
				mPorts.put(fields[1], fields[2].split("\\s+"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/cgi-bin/app", exchange -> {
			Map<String, String> params = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String text : new String[] { exchange.getRequestURI().getRawQuery(), body })
				for (String pair : text == null ? new String[0] : text.split("&")) {
					String[] nameValue = pair.split("=", 2);
					if (nameValue.length == 2)
						params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
								URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
				}
			byte[] reply = answer(params).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	private static String answer(Map<String, String> params) {
		String user = params.get("admin");
		String password = mAccounts.get(user);
		if (password == null || !password.equals(params.get("AdminPwd")))
			return error(1, "Wrong user name or password.");
		switch (String.valueOf(params.get("Function"))) {
		case "login":
			return "<errorcode>0</errorcode>";
		case "getuserextensions":
			StringBuilder reply = new StringBuilder("<errorcode>0</errorcode>");
			for (String extension : mExtensions.getOrDefault(user, new ArrayList<>()))
				reply.append("<service>").append(extension).append("</service>");
			return reply.toString();
		case "goip":
			String phone = params.get("phone");
			String[] port = mPorts.get(params.get("port"));
			if (phone == null || phone.isEmpty())
				return error(3, "No phone number given.");
			if (port == null)
				return error(4, "Unknown port.");
			// Numbers go out from the port's first number upwards; a phone keeps the one it got.
			Map<String, Long> given = mNumbers.computeIfAbsent(params.get("port"), name -> new HashMap<>());
			long number = given.computeIfAbsent(phone, name -> Long.parseLong(port[1]) + given.size());
			return "<errorcode>0</errorcode><Newphone>" + params.getOrDefault("prefix", "") + number
					+ "</Newphone><Carrier>" + port[0] + "</Carrier>";
		default:
			return error(2, "Unknown function.");
		}
	}

	private static String error(int code, String message) {
		return "<errorcode>" + code + "</errorcode><errormsg>" + message + "</errormsg>";
	}
}
