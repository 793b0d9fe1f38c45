package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the EPG host's programme query (not the real service): GET epg.51zmt.top/?ch=title&date=yyyy-MM-dd
 * answers {"date":..,"channel_name":..,"epg_data":[{"title","start":"HH:mm","end":"HH:mm"}]} from the daily
 * schedule in stubs/backend/epg.tsv (the same every day); a channel it does not list gets an empty epg_data.
 */
public final class Epg {
    private final List<String[]> rows = new ArrayList<>();

    public static Epg install(Backend backend) throws IOException {
        Epg epg = new Epg();
        for (String line : Files.readAllLines(Paths.get("stubs", "backend", "epg.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                epg.rows.add(line.split("\t"));
            }
        }
        backend.route("epg.51zmt.top", "/", request -> {
            String channel = request.query.getOrDefault("ch", "");
            StringBuilder items = new StringBuilder();
            for (String[] row : epg.rows) {
                if (row[0].equals(channel)) {
                    items.append(items.length() == 0 ? "" : ",").append("{\"title\":\"").append(row[3])
                        .append("\",\"start\":\"").append(row[1]).append("\",\"end\":\"").append(row[2]).append("\"}");
                }
            }
            request.json(200, "{\"date\":\"" + request.query.getOrDefault("date", "") + "\",\"channel_name\":\""
                + channel.replace("\"", "") + "\",\"epg_data\":[" + items + "]}");
        });
        return epg;
    }
}
