import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource step of the Maven build (run at generate-sources, JDK only):
 *   java build-tools/Prepare.java TARGET_DIR MANIFEST RES_DIR ASSETS_DIR
 * 1. Each AAR under TARGET_DIR/aar/<scope>/ (copied there by dependency:copy-dependencies) is unzipped:
 *    classes.jar and libs/*.jar go to target/classes (scope test: target/test-classes), and res/ is copied to
 *    target/aar-res/<aar>/res with the three forms that aapt v1 rejects rewritten.
 * 2. Debian's aapt v1 links the app's res/ (first, so it wins), every AAR's res/ and the assets into
 *    target/resources.ap_ and writes the app's R.java.
 * 3. One R.java per AAR package, holding the names of that AAR's R.txt with the values aapt gave.
 * Generated sources go to target/generated-sources/r, rewritten only when their text changes.
 */
public class Prepare {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]), manifest = Path.of(args[1]), appRes = Path.of(args[2]), assets = Path.of(args[3]);
        Path gen = target.resolve("generated-sources/r"), aapt = target.resolve("aapt"), aarRes = target.resolve("aar-res");
        deleteTree(aarRes);
        deleteTree(aapt);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-M", manifest.toString(),
                "-I", FRAMEWORK_RES, "-S", appRes.toString()));
        Map<String, List<String>> symbolsByPackage = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.walk(target.resolve("aar"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            boolean testOnly = aar.getParent().getFileName().toString().equals("test");
            Path classes = target.resolve(testOnly ? "test-classes" : "classes");
            Path res = aarRes.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", "")).resolve("res");
            String pkg = null;
            List<String> symbols = List.of();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/") && !testOnly) {
                        copyRes(zip.getInputStream(e).readAllBytes(), res.getParent().resolve(name));
                    } else if (name.equals("R.txt")) {
                        symbols = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).lines()
                                .filter(l -> !l.isBlank()).collect(Collectors.toList());
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
            if (pkg != null && !symbols.isEmpty() && !testOnly)
                symbolsByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(symbols);
        }

        cmd.addAll(List.of("--auto-add-overlay", "--no-version-vectors"));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        cmd.addAll(List.of("-J", aapt.resolve("java").toString(), "--output-text-symbols", aapt.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Files.createDirectories(aapt.resolve("java"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        // the app's R.java, as aapt wrote it
        try (Stream<Path> s = Files.walk(aapt.resolve("java"))) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                writeIfChanged(gen.resolve(aapt.resolve("java").relativize(f)), Files.readString(f));
        }

        // "type name" -> value, from aapt's R.txt ("int id foo 0x7f0a0001", "int[] styleable Bar { ... }")
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(aapt.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
        }
        int missing = 0;
        for (Map.Entry<String, List<String>> e : symbolsByPackage.entrySet()) {
            Map<String, Set<String>> fields = new TreeMap<>();
            for (String line : e.getValue()) {
                String[] f = line.split(" ", 4);
                String value = values.get(f[1] + " " + f[2]);
                if (value == null) { missing++; continue; }
                fields.computeIfAbsent(f[1], k -> new TreeSet<>())
                        .add("    public static final " + f[0] + " " + f[2] + " = " + value + ";\n");
            }
            StringBuilder src = new StringBuilder("/* Generated by build-tools/Prepare.java. */\npackage ")
                    .append(e.getKey()).append(";\n\npublic final class R {\n");
            fields.forEach((type, lines) -> {
                src.append("  public static final class ").append(type).append(" {\n");
                lines.forEach(src::append);
                src.append("  }\n");
            });
            src.append("}\n");
            writeIfChanged(gen.resolve(e.getKey().replace('.', '/')).resolve("R.java"), src.toString());
        }
        System.out.println("Prepare: " + aars.size() + " AARs, R classes for " + symbolsByPackage.size()
                + " library packages" + (missing > 0 ? " (skipped " + missing + " stale R.txt names that no linked resource defines)" : ""));
    }

    /** Extracts a jar's classes and resources into dir (no signatures, module-info or versioned classes). */
    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Copies one res/ file, rewriting the aapt2-era forms that aapt v1 rejects. */
    static void copyRes(byte[] data, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        String dir = out.getParent().getFileName().toString();
        if (out.toString().endsWith(".xml") && (dir.startsWith("values") || dir.startsWith("layout"))) {
            String xml = new String(data, StandardCharsets.UTF_8);
            if (dir.startsWith("values")) {
                // <id name="x"/>  ->  <item type="id" name="x"/>
                xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
                // <attr name="android:x" format="..."/> inside a declare-styleable: drop the format
                xml = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(xml)
                        .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            } else {
                // "@id/x" used before "@+id/x" -> "@+id/x"
                xml = xml.replace("\"@id/", "\"@+id/");
            }
            data = xml.getBytes(StandardCharsets.UTF_8);
        }
        Files.write(out, data);
    }

    static void writeIfChanged(Path file, String text) throws IOException {
        if (Files.exists(file) && Files.readString(file).equals(text)) return;
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
