/*
 * Builds one resource table for the app and its AAR dependencies, in a fixed order. First, main
 * wipes the unpack area and unpackAars extracts each AAR, merging its jars into a classes
 * directory. Next, sanitize edits each main AAR's res tree in place. Then main assembles and runs
 * the aapt argument list as a child process. After aapt succeeds, readRTxt parses the linked R.txt
 * and each AAR's own R.txt into "type name" keys, and writeRClass emits an R.java per AAR package.
 * Each R.java holds only the symbols that AAR declares, with the ids aapt linked. The static
 * Pattern fields are shared by sanitize, fixStyleable and resolveMacro, and the rewriting must
 * finish before aapt starts because aapt reads the edited files.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's source launcher:
 *   java build/AndroidResources.java <basedir> <builddir>
 *
 * 1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test} into
 *    target/aars/{main,test}/NAME/ and puts their classes.jar (+ libs/*.jar) classes into
 *    target/classes (main AARs) or target/test-classes (test-scope AARs such as androidx.test:monitor);
 * 2. rewrites the AAR resources that aapt v1 (aapt2-era syntax) rejects;
 * 3. runs aapt v1 once over src/main/res (app and core library share it) + AAR resources:
 *    target/resources.ap_ (what Robolectric loads, via test_config.properties), target/R.txt, and
 *    R.java for the app and com.solrinix.genesis_core (--extra-packages);
 * 4. writes R.java for every AAR package from that AAR's R.txt symbols with the ids of target/R.txt,
 *    so library code (androidx.recyclerview.R, com.google.android.material.R, ...) finds its
 *    resources in the same resource table as the app.
 * Set -Dverbose=true on the java command line to print the aapt command; it is also written to
 * target/aapt-command.txt.
 */
public class AndroidResources {
  /**
   * An ANDROID_FRAMEWORK_RES environment variable overrides this path, which is handed to aapt as
   * the -I include.
   */
  static final String FRAMEWORK = System.getenv().getOrDefault(
      "ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");
  /**
   * sanitize deletes any resource directory whose -vN qualifier exceeds this level: values-v31
   * goes (31 > 29), values-v28 stays.
   */
  static final int FRAMEWORK_API = 29; // Debian's framework-res.apk is Android 10

  /**
   * args[0] is the project base and args[1] the build directory; both are made absolute so every
   * path placed in the aapt command resolves regardless of the working directory.
   */
  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]).toAbsolutePath();
    Path build = Paths.get(args[1]).toAbsolutePath();
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    List<Path> ownRes = List.of(base.resolve("src/main/res"));
    List<String> ownLibraryPackages = List.of("com.solrinix.genesis_core");

    // A fresh unpack each run is required because sanitize edits and deletes unpacked files in
    // place, and unzip only adds or overwrites; the classes directories are not cleared here.
    deleteTree(build.resolve("aars"));
    List<Path> mainAars = unpackAars(build.resolve("aar-files/main"), build.resolve("aars/main"),
        build.resolve("classes"));
    // The returned list is discarded: test-scope AARs contribute classes to test-classes but no
    // resources to aapt.
    unpackAars(build.resolve("aar-files/test"), build.resolve("aars/test"),
        build.resolve("test-classes"));

    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString()));
    for (Path res : ownRes) { // first -S wins for plain values: app before libraries
      cmd.add("-S");
      cmd.add(res.toString());
    }
    // Keyed by manifest package in sorted order; a list because several AARs may declare the same
    // package, and their symbols are then merged into one R class.
    Map<String, List<Path>> libraryRTxts = new TreeMap<>(); // AAR package -> its R.txt
    for (Path aar : mainAars) {
      Path res = aar.resolve("res");
      if (Files.isDirectory(res)) {
        // sanitize runs before hasFiles because deleting the over-level -vN directories can leave
        // res empty, and an empty directory is not passed as -S.
        sanitize(res);
        if (hasFiles(res)) {
          cmd.add("-S");
          cmd.add(res.toString());
        }
      }
      Path rTxt = aar.resolve("R.txt");
      // An empty or absent R.txt yields no R class; manifestPackage throws when the AAR manifest
      // has no package attribute, which aborts the build.
      if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
        libraryRTxts.computeIfAbsent(manifestPackage(aar.resolve("AndroidManifest.xml")),
            k -> new ArrayList<>()).add(rTxt);
      }
    }
    Path gen = build.resolve("generated-sources/r");
    // Cleared so R.java files of packages no longer among the dependencies do not linger.
    deleteTree(gen);
    Files.createDirectories(gen);
    // --output-text-symbols makes aapt write R.txt into the build directory, which is read back
    // once aapt finishes; -J receives R.java for the app and the --extra-packages list joined with
    // ':'.
    cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(),
        "--extra-packages", String.join(":", ownLibraryPackages),
        "--output-text-symbols", build.toString(),
        "-F", build.resolve("resources.ap_").toString()));
    // Written before the run, so the exact command is on disk even when aapt fails.
    Files.writeString(build.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");

    Process p;
    try {
      // Merging stderr into stdout lets a single read drain all output; reading it fully before
      // waitFor keeps aapt from blocking on a full pipe.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("aapt not found: apt-get install -y aapt android-framework-res", e);
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // Boolean.getBoolean reads the system property "verbose", so output is shown on failure or on
    // request.
    if (rc != 0 || Boolean.getBoolean("verbose")) {
      System.err.println(String.join(" ", cmd));
      System.err.println(out);
    }
    if (rc != 0) {
      // Exits with aapt's own code so the calling build fails, and no library R classes are
      // written.
      System.exit(rc);
    }
    // An R class per AAR package holding the symbols of that AAR's R.txt, with the final ids
    // (what AGP does; much smaller and faster than aapt --extra-packages for every AAR).
    Map<String, String> finalSymbols = readRTxt(build.resolve("R.txt"));
    // Only the keys of each AAR R.txt are used; its ids are ignored in favour of the linked ones.
    // The LinkedHashSet keeps first-seen order across that package's files.
    for (Map.Entry<String, List<Path>> lib : libraryRTxts.entrySet()) {
      Set<String> wanted = new LinkedHashSet<>();
      for (Path rTxt : lib.getValue()) {
        wanted.addAll(readRTxt(rTxt).keySet());
      }
      writeRClass(gen, lib.getKey(), wanted, finalSymbols);
    }
  }

  /** R.txt lines "int[] styleable Name { 0x.. }" / "int attr name 0x7f..": "type name" -> "javaType value". */
  static Map<String, String> readRTxt(Path rTxt) throws IOException {
    // A later duplicate key replaces the value but keeps its original position in the
    // LinkedHashMap.
    Map<String, String> symbols = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      // The limit of 4 keeps the rest of the line whole: "int attr foo 0x7f010000" gives key "attr
      // foo" and value "int 0x7f010000", and "int[] styleable Bar { 0x1, 0x2 }" gives "styleable
      // Bar" and "int[] { 0x1, 0x2 }". Lines with fewer than four fields are skipped.
      String[] f = line.trim().split(" ", 4);
      if (f.length == 4) {
        symbols.put(f[1] + " " + f[2], f[0] + " " + f[3]);
      }
    }
    return symbols;
  }

  static void writeRClass(Path gen, String pkg, Set<String> wanted, Map<String, String> finalSymbols)
      throws IOException {
    // TreeMap orders the nested classes alphabetically (anim, attr, color, ...).
    Map<String, StringBuilder> byType = new TreeMap<>();
    List<String> missing = new ArrayList<>();
    for (String key : wanted) {
      String v = finalSymbols.get(key);
      // A symbol the AAR declares but the linked table lacks is left out of the class and only
      // counted for the warning.
      if (v == null) {
        missing.add(key);
        continue;
      }
      String[] typeName = key.split(" ");
      // The limit of 2 keeps an array initializer intact, so "styleable Bar" with "int[] { 0x1,
      // 0x2 }" becomes "public static final int[] Bar = { 0x1, 0x2 };".
      String[] javaTypeValue = v.split(" ", 2);
      byType.computeIfAbsent(typeName[0], t -> new StringBuilder())
          .append("    public static final ").append(javaTypeValue[0]).append(' ')
          .append(typeName[1]).append(" = ").append(javaTypeValue[1]).append(";\n");
    }
    if (!missing.isEmpty()) {
      // Only the first five missing keys are printed, but the count covers all of them.
      System.err.println("WARN: " + pkg + ".R: " + missing.size() + " symbols not in the linked resources: "
          + missing.subList(0, Math.min(5, missing.size())));
    }
    StringBuilder b = new StringBuilder("/* Generated by build/AndroidResources.java from R.txt. */\n")
        .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> t : byType.entrySet()) {
      b.append("\n  public static final class ").append(t.getKey()).append(" {\n    private ")
          .append(t.getKey()).append("() {}\n").append(t.getValue()).append("  }\n");
    }
    // Dots become directories, e.g. com.google.android.material gives
    // com/google/android/material/R.java under gen.
    Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, b.append("}\n").toString());
  }

  // ---------------------------------------------------------------- AARs

  static List<Path> unpackAars(Path from, Path to, Path classesDir) throws IOException {
    List<Path> dirs = new ArrayList<>();
    // A missing input directory, such as when there are no test AARs, yields an empty list rather
    // than an error.
    if (!Files.isDirectory(from)) {
      return dirs;
    }
    List<Path> aars;
    try (Stream<Path> s = Files.list(from)) {
      // Sorting fixes the order; since later jars overwrite same-named classes, the alphabetically
      // later AAR wins for a class present in two.
      aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = to.resolve(name);
      unzip(aar, dir, false);
      List<Path> jars = new ArrayList<>();
      jars.add(dir.resolve("classes.jar"));
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (Stream<Path> s = Files.list(libs)) {
          s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      for (Path jar : jars) {
        if (Files.exists(jar)) {
          unzip(jar, classesDir, true);
        }
      }
      dirs.add(dir);
    }
    return dirs;
  }

  static void unzip(Path zip, Path dest, boolean classesOnly) throws IOException {
    try (ZipFile zf = new ZipFile(zip.toFile())) {
      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry e = entries.nextElement();
        String n = e.getName();
        // Directory entries are skipped because parents are created per file; in class mode,
        // META-INF content and module-info.class are dropped too.
        if (e.isDirectory()
            || (classesOnly && (n.startsWith("META-INF/") || n.endsWith("module-info.class")))) {
          continue;
        }
        Path out = dest.resolve(n).normalize();
        // An entry such as "../../x" normalizes to a path outside dest and stops the unpack with
        // an IOException.
        if (!out.startsWith(dest)) {
          throw new IOException("bad zip entry " + n + " in " + zip);
        }
        Files.createDirectories(out.getParent());
        try (InputStream in = zf.getInputStream(e)) {
          // REPLACE_EXISTING is needed because many jars unpack into the same classes directory.
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    // Takes the first package="..." occurrence in the raw text, with no XML parsing.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) {
      throw new IOException("no package in " + manifest);
    }
    return m.group(1);
  }

  // ---------------------------------------------------------------- aapt2-era resources -> aapt v1

  static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
  static final Pattern ITEM_TAG = Pattern.compile("<item\\b[^>]*>");
  static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");
  /**
   * Matches both <id name="x"/> and <id name="x"></id>, which sanitize rewrites to an id item.
   */
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  /**
   * DOTALL with a lazy body matches each declare-styleable block separately, even across lines.
   */
  static final Pattern STYLEABLE =
      Pattern.compile("<declare-styleable\\b[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
  /**
   * Only self-closing attrs match, so an attr with enum or flag children is never deduplicated.
   */
  static final Pattern EMPTY_ATTR = Pattern.compile("<attr\\b[^>]*/>");
  /**
   * Leading whitespace is included so removing a macro leaves no blank line; the body is captured
   * lazily up to its own closing tag.
   */
  static final Pattern MACRO =
      Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  /**
   * e.g. <dimen name="x">50%p</dimen> becomes <item name="x" type="dimen"
   * format="fraction">50%p</item>.
   */
  static final Pattern FRACTION_DIMEN =
      Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>");
  /**
   * Matches "-v" plus digits followed by "-" or the end, e.g. values-v31 or drawable-v33-night.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");

  static void sanitize(Path res) throws IOException {
    // resources for API levels above the linked framework can't be linked by aapt v1: drop them
    for (Path dir : list(res)) {
      Matcher m = API_QUALIFIER.matcher(dir.getFileName().toString());
      if (m.find() && Integer.parseInt(m.group(1)) > FRAMEWORK_API) {
        deleteTree(dir);
      }
    }
    List<Path> xmlFiles = new ArrayList<>();
    List<Path> valuesFiles = new ArrayList<>();
    // Listed again after the deletions so removed directories are gone; only files directly inside
    // each type directory are considered.
    for (Path dir : list(res)) {
      for (Path f : list(dir)) {
        if (f.toString().endsWith(".xml")) {
          xmlFiles.add(f);
          if (dir.getFileName().toString().startsWith("values")) {
            valuesFiles.add(f);
          }
        }
      }
    }
    // Shared across all values files of this res tree, so a macro defined in one file resolves
    // references in any other.
    Map<String, String> macros = new HashMap<>();
    Set<String> plusIds = new TreeSet<>();
    // Filled after the rewrites, so ids converted from <id> tags count as declared.
    Set<String> declaredIds = new LinkedHashSet<>();
    for (Path f : valuesFiles) {
      String s = Files.readString(f);
      String o = s;
      Matcher mm = MACRO.matcher(s); // <macro> (aapt2 only): remember, inline below, remove
      while (mm.find()) {
        // A later definition of the same macro name overwrites an earlier one.
        macros.put(mm.group(1), mm.group(2).trim());
      }
      s = MACRO.matcher(s).replaceAll("");
      s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>"); // <id> tag: aapt2 only
      s = FRACTION_DIMEN.matcher(s) // fraction in <dimen>: aapt2 only
          .replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      s = replaceAll(STYLEABLE, s, AndroidResources::fixStyleable);
      Matcher it = ITEM_TAG.matcher(s);
      while (it.find()) {
        if (it.group().contains("type=\"id\"")) {
          Matcher n = NAME.matcher(it.group());
          if (n.find()) {
            declaredIds.add(n.group(1));
          }
        }
      }
      // Only changed files are rewritten.
      if (!s.equals(o)) {
        Files.writeString(f, s);
      }
    }
    // Values files are included and re-read, so the edits above are seen when scanning for @+id.
    for (Path f : xmlFiles) {
      String s = Files.readString(f);
      Matcher pm = PLUS_ID.matcher(s);
      while (pm.find()) {
        plusIds.add(pm.group(1));
      }
      // An unknown macro name throws from resolveMacro and aborts the build.
      if (!macros.isEmpty() && s.contains("@macro/")) {
        Files.writeString(f, replaceAll(MACRO_REF, s, m -> resolveMacro(macros, m.group(1))));
      }
    }
    // aapt v1 fails on "@id/x" used before (or in another file than) its "@+id/x": declare all ids
    plusIds.removeAll(declaredIds);
    // Every id used as @+id but never declared as an id item gets a declaration; the TreeSet
    // writes them sorted, and values/ is created if only qualified values directories exist.
    if (!plusIds.isEmpty()) {
      StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String id : plusIds) {
        b.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
      }
      Files.createDirectories(res.resolve("values"));
      Files.writeString(res.resolve("values/aapt1-ids.xml"), b.append("</resources>\n").toString());
    }
  }

  /** In one declare-styleable: drop repeated attrs; no format on android: attrs (aapt v1 reads it as a redefinition). */
  static String fixStyleable(Matcher styleable) {
    // seen is scoped to one block: the first attr of a name stays, and later ones are replaced
    // with "".
    Set<String> seen = new TreeSet<>();
    return replaceAll(EMPTY_ATTR, styleable.group(), a -> {
      Matcher n = NAME.matcher(a.group());
      if (!n.find()) {
        return a.group();
      }
      if (!seen.add(n.group(1))) {
        return "";
      }
      // e.g. <attr name="android:text" format="string"/> keeps its name but loses the format.
      return n.group(1).startsWith("android:") ? a.group().replaceAll("\\s+format=\"[^\"]*\"", "") : a.group();
    });
  }

  static String resolveMacro(Map<String, String> macros, String name) {
    String v = macros.get(name);
    // Follows chains of @macro/ references for up to 10 hops; substring(7) drops the 7-character
    // "@macro/" prefix.
    for (int i = 0; v != null && v.startsWith("@macro/") && i < 10; i++) {
      v = macros.get(v.substring(7));
    }
    if (v == null) {
      throw new IllegalStateException("unknown macro " + name);
    }
    return v;
  }

  interface Replacer {
    String apply(Matcher m);
  }

  static String replaceAll(Pattern p, String s, Replacer r) {
    Matcher m = p.matcher(s);
    StringBuilder b = new StringBuilder();
    while (m.find()) {
      // quoteReplacement makes '$' and '\' in the callback's text literal, unlike the
      // Matcher.replaceAll calls that rely on $1.
      m.appendReplacement(b, Matcher.quoteReplacement(r.apply(m)));
    }
    m.appendTail(b);
    return b.toString();
  }

  // ---------------------------------------------------------------- files

  static List<Path> list(Path dir) throws IOException {
    // A missing directory yields an empty list; entries are sorted for a stable order.
    if (!Files.isDirectory(dir)) {
      return List.of();
    }
    try (Stream<Path> s = Files.list(dir)) {
      return s.sorted().collect(Collectors.toList());
    }
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) {
      return;
    }
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts children before their parents, so each directory is empty when it is
      // deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
        Files.delete(f);
      }
    }
  }
}
