/* Stand-in for the app's web service (www.service-host.example), which can't be had here:
 * it serves /wservice.php and /wservice_name.php from fisioterapisti.tsv, to clients that use it
 * as their HTTP proxy. By hand: java stubs/servizio/ServizioWeb.java [port, 8080 by default]
 */
package servizio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServizioWeb {

	static final String DATI = "stubs/servizio/fisioterapisti.tsv";

	public static void main(String[] args) throws IOException {
		avvia(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	//starts the service on this machine's loopback
	public static HttpServer avvia(int porta) throws IOException {
		List<List<Map<String, String>>> blocchi = leggi();
		List<Map<String, String>> fisio = blocchi.get(0);
		List<Map<String, String>> luoghi = blocchi.get(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/wservice.php", e -> rispondi(e, perCriteri(fisio, luoghi, parametri(e))));
		server.createContext("/wservice_name.php", e -> rispondi(e, perNome(fisio, parametri(e).getOrDefault("nome", ""))));
		server.start();
		return server;
	}

	//physiotherapists of the speciality and activity asked, nearest to the patient's place first, then the patient
	static List<Map<String, String>> perCriteri(List<Map<String, String>> fisio, List<Map<String, String>> luoghi, Map<String, String> p) {
		String indirizzo = p.getOrDefault("paziente", "");
		String macro = p.getOrDefault("macro", "");
		String attivita = p.getOrDefault("attivita", "3");
		Map<String, String> paziente = new LinkedHashMap<>();
		paziente.put("indirizzo", indirizzo);
		paziente.put("lat", "");
		paziente.put("lon", "");
		int dove = -1; //the place named last: "Via Roma 1, Forlì" is in Forlì
		for (Map<String, String> l : luoghi) {
			int i = indirizzo.toLowerCase().lastIndexOf(l.get("luogo").toLowerCase());
			if (i > dove) {
				dove = i;
				paziente.put("lat", l.get("lat"));
				paziente.put("lon", l.get("lon"));
			}
		}
		List<Map<String, String>> trovati = new ArrayList<>();
		for (Map<String, String> f : fisio)
			if ((macro.isEmpty() || macro.equals(f.get("macro")))
					&& (attivita.equals("3") || f.get("attivita").equals(attivita) || f.get("attivita").equals("3")))
				trovati.add(f);
		if (!paziente.get("lat").isEmpty()) {
			double lat = Double.parseDouble(paziente.get("lat"));
			double lon = Double.parseDouble(paziente.get("lon"));
			trovati.sort(Comparator.comparingDouble(f -> Math.hypot(Double.parseDouble(f.get("lat")) - lat,
					(Double.parseDouble(f.get("lon")) - lon) * Math.cos(Math.toRadians(lat)))));
		}
		trovati.add(paziente);
		return trovati;
	}

	//physiotherapists by name, surname or both, then a closing object
	static List<Map<String, String>> perNome(List<Map<String, String>> fisio, String nome) {
		List<Map<String, String>> trovati = new ArrayList<>();
		for (Map<String, String> f : fisio) {
			String n = f.get("nome").toLowerCase();
			String c = f.get("cognome").toLowerCase();
			if (nome.equals(n) || nome.equals(c) || nome.equals(n + " " + c))
				trovati.add(f);
		}
		trovati.add(new LinkedHashMap<>());
		return trovati;
	}

	//the data file: blocks parted by a blank line, each a header and its rows
	static List<List<Map<String, String>>> leggi() throws IOException {
		List<List<Map<String, String>>> blocchi = new ArrayList<>();
		String[] campi = null;
		for (String riga : Files.readAllLines(Paths.get(DATI), StandardCharsets.UTF_8)) {
			String[] valori = riga.split("\t", -1);
			if (riga.isEmpty())
				campi = null;
			else if (campi == null) {
				campi = valori;
				blocchi.add(new ArrayList<>());
			} else {
				Map<String, String> m = new LinkedHashMap<>();
				for (int i = 0; i < campi.length; i++)
					m.put(campi[i], valori[i]);
				blocchi.get(blocchi.size() - 1).add(m);
			}
		}
		return blocchi;
	}

	static Map<String, String> parametri(HttpExchange e) {
		Map<String, String> p = new LinkedHashMap<>();
		String query = e.getRequestURI().getRawQuery();
		if (query != null)
			for (String coppia : query.split("&")) {
				int i = coppia.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(coppia.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(coppia.substring(i + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	static void rispondi(HttpExchange e, List<Map<String, String>> oggetti) throws IOException {
		StringBuilder json = new StringBuilder("[");
		for (Map<String, String> o : oggetti) {
			json.append(json.length() > 1 ? ",{" : "{");
			String sep = "";
			for (Map.Entry<String, String> c : o.entrySet()) {
				json.append(sep).append(testo(c.getKey())).append(':').append(testo(c.getValue()));
				sep = ",";
			}
			json.append('}');
		}
		byte[] corpo = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		e.sendResponseHeaders(200, corpo.length);
		e.getResponseBody().write(corpo);
		e.close();
	}

	static String testo(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
