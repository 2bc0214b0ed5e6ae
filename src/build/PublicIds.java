import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins each resource that res/ defines to the id it has in the committed R.java.
 * Reads the committed R and the R of a first aapt pass over res/, and writes a values folder
 * (public.xml, with an id item for each pinned id) that the second aapt pass takes as well.
 * Usage: java PublicIds.java committed/R.java probe/R.java out/values
 */
public class PublicIds {
    private static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
    private static final Pattern FIELD = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");

    static Map<String, Long> read(Path file) throws IOException {
        Map<String, Long> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(file)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            if (type != null && !type.equals("styleable") && f.find()) {
                String v = f.group(2);
                ids.put(type + "/" + f.group(1), v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v));
            }
        }
        return ids;
    }

    public static void main(String[] args) throws IOException {
        Map<String, Long> committed = read(Path.of(args[0]));
        Map<String, Long> defined = read(Path.of(args[1]));
        StringBuilder items = new StringBuilder();
        StringBuilder publics = new StringBuilder();
        for (String key : defined.keySet()) {
            Long id = committed.get(key);
            if (id == null) continue;
            String[] tn = key.split("/");
            if (tn[0].equals("id")) items.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            publics.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
                    .append("\" id=\"0x").append(Long.toHexString(id)).append("\"/>\n");
        }
        Path out = Path.of(args[2]);
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), "<resources>\n" + items + publics + "</resources>\n");
    }
}
