/*
 * main wipes the output trees and learns framework attribute names from an aapt dump. It then
 * walks target/aars in sorted order: jars unpack into target/classes, and kept res files are
 * copied under target/libres/<name>/res, with XML passed through rewrite. Each AAR with resources
 * adds an -S directory and its package. inlineMacros then runs over all copied XML before the
 * single aapt package call. frameworkAttrs must be filled before rewrite runs, since known() reads
 * it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: puts each AAR's classes on the class path, makes the
 * libraries' resources readable by Debian's aapt (API 29), runs aapt to make R and the resource
 * package, and points Robolectric at that package.
 */
public class Prepare {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Path TARGET = Paths.get("target");
    /**
     * Empty until main fills it; while it is empty, known() rejects every name.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path classes = TARGET.resolve("classes"), libres = TARGET.resolve("libres"), gen = TARGET.resolve("generated-sources/r");
        // This directory is only created, never cleared, so a class with the same name is
        // overwritten.
        Files.createDirectories(classes);
        deleteTree(libres);
        deleteTree(gen);
        Files.createDirectories(gen);
        // For example, android:attr/textColor in the dump adds textColor.
        Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(run(List.of("aapt", "dump", "resources", FRAMEWORK)));
        while (m.find()) frameworkAttrs.add(m.group(1));

        // Library res is appended as later -S overlays, and --auto-add-overlay lets those add
        // resources the app itself lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", TARGET.resolve("resources.ap_").toString(), "-A", "src/main/assets", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(TARGET.resolve("aars"))) {
            // Sorting keeps the -S order and the package order the same across runs.
            aars = s.sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = libres.resolve(name);
            boolean hasRes = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Both kinds of jar unpack into one directory, so a class found in two jars
                    // ends up as the copy read last.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                        if (p.find()) pkg = p.group(1);
                    } else if (n.startsWith("res/") && keepFolder(n.split("/")[1])) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) bytes = rewrite(n, new String(bytes, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, bytes);
                        // An AAR whose res files all sit in dropped folders adds no -S and no
                        // package.
                        hasRes = true;
                    }
                }
            }
            if (hasRes) {
                command.add("-S");
                command.add(res.resolve("res").toString());
                packages.add(pkg);
            }
        }
        // Runs once after every AAR is copied, because a macro defined in one library may be used
        // in another library's files.
        inlineMacros(libres);
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        System.out.println(run(command));

        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + TARGET.resolve("resources.ap_").toAbsolutePath() + "\n");
    }

    /** Folders for API 30 and above can't be read against the API 29 framework. */
    static boolean keepFolder(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        // The first -v<number> decides: values-v30 is dropped, while layout-v21 and drawable-night
        // are kept.
        return !(m.find() && Integer.parseInt(m.group(1)) >= 30);
    }

    /**
     * The id-tag rewrite applies to every file; values files then get attr, dimen and style fixes,
     * and other XML gets id and attribute fixes.
     */
    static String rewrite(String path, String xml) {
        boolean values = path.startsWith("res/values");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        if (values) {
            xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
            // For example, <dimen name="w">50%</dimen> becomes a dimen item with format fraction.
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>",
                    "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // Style items naming framework attributes newer than API 29 are dropped.
            xml = replace(xml, "\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>", m -> known(m.group(1)) ? m.group() : "");
            // Styleable entries keep their R names through a local attribute of the same name.
            StringBuilder locals = new StringBuilder();
            // Only self-closing references match; an unknown android:foo becomes a reference to
            // android_foo, and a declaration of android_foo is queued in locals.
            xml = replace(xml, "<attr name=\"android:(\\w+)\"\\s*/>", m -> {
                if (known(m.group(1))) return m.group();
                locals.append("<attr name=\"android_").append(m.group(1)).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>");
                return "<attr name=\"android_" + m.group(1) + "\"/>";
            });
            // This must run after the replace above so that locals is complete; quoteReplacement
            // keeps any $ in it literal.
            xml = xml.replaceFirst("(<resources[^>]*>)", "$1" + Matcher.quoteReplacement(locals.toString()));
        } else {
            xml = xml.replace("\"@id/", "\"@+id/");
            // Drops unknown android: attributes together with their leading whitespace, while a
            // known one such as android:layout_width stays.
            xml = replace(xml, "\\s+android:(\\w+)=\"[^\"]*\"", m -> known(m.group(1)) ? m.group() : "");
        }
        return xml;
    }

    static boolean known(String attr) {
        return frameworkAttrs.contains(attr);
    }

    /** Replaces each @macro/name with the macro's value and drops the macro definitions. */
    static void inlineMacros(Path libres) throws IOException {
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(libres)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // Values that contain < don't match, so they are neither collected nor removed.
        Pattern def = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            Matcher m = def.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        if (macros.isEmpty()) return;
        for (Path f : files) {
            String xml = Files.readString(f);
            if (!xml.contains("macro")) continue;
            xml = def.matcher(xml).replaceAll("");
            // The passes expand chains: @macro/a whose value is @macro/b takes two passes. Unknown
            // names stay as written and keep the loop running all five passes.
            for (int i = 0; i < 5 && xml.contains("@macro/"); i++)
                xml = replace(xml, "@macro/([\\w.]+)", m -> macros.getOrDefault(m.group(1), m.group()));
            Files.writeString(f, xml);
        }
    }

    interface Fn { String apply(Matcher m); }

    /**
     * fn's result is inserted literally, and fn reads the groups from the live matcher.
     */
    static String replace(String s, String regex, Fn fn) {
        Matcher m = Pattern.compile(regex).matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(fn.apply(m)));
        m.appendTail(out);
        return out.toString();
    }

    static void unzipJar(InputStream in, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copies only the current entry's bytes, and a later jar overwrites an earlier jar's
            // file.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String run(List<String> command) throws Exception {
        // Merging stderr into stdout lets one full read drain both, so the child can't stall on an
        // unread error pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + "\n" + out);
        return out;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each child before its parent, so every directory is empty when it
            // is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
