import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Maven-side helper for building an Android app without the Android Gradle plugin.
 * Run with the JDK's single-file launcher (java AndroidBuild.java ...), from exec-maven-plugin.
 *
 *   aars <dirWithAarFiles> <explodedOutDir> <classesOutDir>
 *       explode every *.aar (classes.jar, libs/*.jar, res/, R.txt, AndroidManifest.xml) into
 *       explodedOutDir/<aar-name>/ and expand every classes.jar / libs/*.jar into classesOutDir.
 *   aapt <manifest> <appResDir> <explodedAarDir> <androidJarOrApk> <rJavaOutDir> <resApkOut>
 *       run 'aapt package' over the app's res and every AAR's res (app first, it wins),
 *       with --extra-packages for every AAR package that has resources.
 */
public class AndroidBuild {
  public static void main(String[] a) throws Exception {
    switch (a[0]) {
      case "aars": aars(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
      case "aapt": aapt(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]), a[4], Paths.get(a[5]), Paths.get(a[6])); break;
      default: throw new IllegalArgumentException("unknown command " + a[0]);
    }
  }

  static void aars(Path in, Path out, Path classes) throws IOException {
    Files.createDirectories(out);
    Files.createDirectories(classes);
    if (!Files.isDirectory(in)) return;
    List<Path> aars;
    try (Stream<Path> s = Files.list(in)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = out.resolve(name);
      unzip(Files.newInputStream(aar), dir, e -> e.equals("classes.jar") || e.startsWith("libs/") || e.startsWith("res/")
          || e.equals("R.txt") || e.equals("AndroidManifest.xml"));
      expandMacros(dir.resolve("res"));
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
      for (Path j : jars) unzip(Files.newInputStream(j), classes, e -> e.endsWith(".class") && !e.startsWith("META-INF/"));
    }
    System.out.println("[AndroidBuild] exploded " + aars.size() + " AARs into " + out + ", classes into " + classes);
  }

  /** aapt (v1) has no <macro> (AAPT2, material >= 1.6): inline every @macro/x and drop the definitions. */
  static void expandMacros(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    Map<String, String> macros = new HashMap<>();
    Pattern def = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\">([^<]*)</macro>");
    for (Path x : xmls) { Matcher m = def.matcher(Files.readString(x)); while (m.find()) macros.put(m.group(1), m.group(2).trim()); }
    if (macros.isEmpty()) return;
    for (Path x : xmls) {
      String xml = Files.readString(x), orig = xml;
      xml = def.matcher(xml).replaceAll("");
      for (int round = 0; round < 5 && xml.contains("@macro/"); round++) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
        m.appendTail(sb);
        xml = sb.toString();
      }
      if (!xml.equals(orig)) Files.writeString(x, xml);
    }
  }

  interface Filter { boolean take(String entry); }

  static void unzip(InputStream raw, Path dest, Filter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(raw))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.take(e.getName())) continue;
        Path t = dest.resolve(e.getName()).normalize();
        if (!t.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(t.getParent());
        if (e.getName().matches("res/values[^/]*/[^/]+\\.xml")) {
          // aapt (v1) rejects the <id name="x"/> shorthand that AAPT2-built AARs use
          String xml = new String(z.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
          xml = xml.replaceAll("<id(\\s+)name=", "<item type=\"id\"$1name=").replace("</id>", "</item>");
          // aapt (v1) rejects a format on a reference to a framework attr inside <declare-styleable>
          xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:")
                   .replaceAll("<attr\\s+name=\"(android:[^\"]*)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"")
          // aapt (v1) rejects a fraction in <dimen>
                   .replaceAll("<dimen\\s+name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
          Files.writeString(t, xml);
        } else if (e.getName().matches("res/(layout|menu|xml|navigation)[^/]*/[^/]+\\.xml")) {
          // AAPT2 lets a layout name an id before the view that declares it; aapt (v1) wants @+id there
          String xml = new String(z.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
          Files.writeString(t, xml.replace("\"@id/", "\"@+id/"));
        } else {
          Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static void aapt(Path manifest, Path appRes, Path aarDir, String androidJar, Path rOut, Path apkOut) throws Exception {
    Files.createDirectories(rOut);
    Files.createDirectories(apkOut.getParent());
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", androidJar, "-J", rOut.toString(), "-F", apkOut.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    Set<String> pkgs = new TreeSet<>();
    if (Files.isDirectory(aarDir)) {
      List<Path> libs;
      try (Stream<Path> s = Files.list(aarDir)) { libs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
      for (Path lib : libs) {
        Path res = lib.resolve("res");
        boolean hasRes = false;
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) { hasRes = s.findAny().isPresent(); }
        if (hasRes) { cmd.add("-S"); cmd.add(res.toString()); }
        Path m = lib.resolve("AndroidManifest.xml");
        if (Files.exists(m) && (hasRes || (Files.exists(lib.resolve("R.txt")) && Files.size(lib.resolve("R.txt")) > 0))) {
          Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(m));
          if (mm.find()) pkgs.add(mm.group(1));
        }
      }
    }
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    System.out.println("[AndroidBuild] " + String.join(" ", cmd).replace(" -S ", "\n    -S "));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc);
  }
}
