#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (run by exec-maven-plugin at generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes into target/classes,
   its res/ into a filtered copy that Debian's aapt 1 (API 29) can read.
2. Links the app's resources with the AARs' ones into target/resources.ap_ and writes R classes:
   the app's R, and for each AAR an R in its package with that AAR's symbols and the linked values.
3. Compiles the native stand-ins in stubs/native into target/native.
4. Writes the test config that tells Robolectric where the manifest and resources are.
Usage: android.py <project dir> <target dir> <java home>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target, java_home = sys.argv[1:4]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "org.valbero.audiocues"
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)


def run(*cmd):
    subprocess.run(cmd, check=True)


def filter_res(src, dst, macros):
    """Copies one AAR's res/ to dst, rewritten from aapt2's dialect to what aapt 1 reads."""
    for folder in os.listdir(src):
        m = re.search(r"-v(\d+)(-|$)", folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, folder, name)
            if not name.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([\w.]+)", lambda mm: macros[mm.group(1)], text)
            text = re.sub(r"\s*<macro [^>]*>.*?</macro>", "", text, flags=re.S)
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                text = re.sub(r'<id name="([^"]+)"\s*></id>', r'<item name="\1" type="id"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
                text = text.replace('<attr name="android:lStar"', '<attr name="android_lStar"')
                text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            open(out, "w", encoding="utf-8").write(text)


def read_symbols(path):
    """R.txt lines keyed by (type, name)."""
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, values, out_dir, final):
    by_type = {}
    for kind, name in sorted(names):
        if (kind, name) in values:
            by_type.setdefault(kind, []).append((name, values[(kind, name)]))
    modifier = "public static final" if final else "public static"
    lines = [f"package {package};", "", "public final class R {"]
    for kind, entries in sorted(by_type.items()):
        lines.append(f"  public static final class {kind} {{")
        for name, (java_type, value) in entries:
            lines.append(f"    {modifier} {java_type} {name} = {value};")
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")
    return path


# 1. AARs
unpacked = os.path.join(target, "aar")
lib_res, lib_packages = [], {}
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(unpacked, name)
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
    for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.exists(os.path.join(folder, "R.txt")):
        lib_packages.setdefault(package, []).append(os.path.join(folder, "R.txt"))
    if os.path.isdir(os.path.join(folder, "res")):
        lib_res.append((name, os.path.join(folder, "res")))

macros = {}
for _, res in lib_res:
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(path, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()

filtered = os.path.join(target, "res-libs")
shutil.rmtree(filtered, ignore_errors=True)
res_dirs = []
for name, res in lib_res:
    filter_res(res, os.path.join(filtered, name), macros)
    if os.path.isdir(os.path.join(filtered, name)):
        res_dirs.append(os.path.join(filtered, name))
extra = os.path.join(filtered, "_extra", "values")
os.makedirs(extra)
open(os.path.join(extra, "attrs.xml"), "w").write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources><attr name="android_lStar" format="float"/></resources>\n')
res_dirs.append(os.path.dirname(extra))

# 2. Link
gen = os.path.join(target, "r-gen")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
# aapt 1 knows API 29's attributes only; Robolectric reads the manifest itself, with all of them.
manifest = os.path.join(gen, "AndroidManifest.xml")
open(manifest, "w", encoding="utf-8").write(re.sub(r'\s+android:enableOnBackInvokedCallback="[^"]*"', "",
    open(os.path.join(base, "src/main/AndroidManifest.xml"), encoding="utf-8").read()))
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-crunch", "-M", manifest,
       "-S", os.path.join(base, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
if os.path.isdir(os.path.join(base, "src/main/assets")):
    cmd += ["-A", os.path.join(base, "src/main/assets")]
cmd += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", gen, "-F", os.path.join(target, "resources.ap_")]
run(*cmd)
values = read_symbols(os.path.join(gen, "R.txt"))
sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
r_sources = os.path.join(target, "r-src")
shutil.rmtree(r_sources, ignore_errors=True)
for package, txts in lib_packages.items():
    if package == APP_PACKAGE:
        continue
    names = set()
    for txt in txts:
        names.update(read_symbols(txt).keys())
    sources.append(write_r(package, names, values, r_sources, False))
run(os.path.join(java_home, "bin", "javac"), "-nowarn", "-d", classes, *sources)

# 3. Native stand-ins
native = os.path.join(target, "native")
os.makedirs(native, exist_ok=True)
for c in glob.glob(os.path.join(base, "stubs", "native", "*.c")):
    lib = os.path.join(native, "lib" + os.path.basename(c)[:-2] + ".so")
    run("gcc", "-shared", "-fPIC", "-O2", "-pthread", "-I" + os.path.join(java_home, "include"),
        "-I" + os.path.join(java_home, "include", "linux"), "-o", lib, c, "-lm")

# 4. Robolectric's view of the app
config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w").write(
    f"android_merged_manifest={os.path.join(base, 'src/main/AndroidManifest.xml')}\n"
    f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n"
    f"android_custom_package={APP_PACKAGE}\n")
