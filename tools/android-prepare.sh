#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Inputs: AARs copied by maven-dependency-plugin.
# Puts AAR classes on the class path (target/classes, target/test-classes), compiles resources with aapt,
# builds R classes (app + every library package) and writes Robolectric's test_config.properties.
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3; ANDROID_ALL=$4
A=$TARGET/android
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-prepare: installing Debian packages aapt android-framework-res"
    (apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res) >/dev/null
  else echo "need Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; fi
fi
# skip when nothing that feeds this step changed since the last run (mvn clean removes the stamp)
STAMP="$A/prepared.stamp"
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/pom.xml" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/res" "$(dirname "$0")" -newer "$STAMP" 2>/dev/null | head -1)" ] \
   && [ -z "$(find "$BASE/src/main/assets" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-prepare: up to date"; exit 0
fi
t0=$(date +%s)
rm -rf "$A/x" "$A/gen" "$A/assets"; mkdir -p "$A/x" "$A/gen" "$A/assets" "$TARGET/classes" "$TARGET/test-classes"
resdirs=(); pkgs=(); [ -n "$(ls -A "$BASE/src/main/res" 2>/dev/null)" ] && resdirs=("$BASE/src/main/res")  # the app's own res comes first
for f in "$A"/aars-all/*.aar; do
  n=$(basename "$f" .aar); d="$A/x/$n"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  dest="$TARGET/test-classes"; [ -f "$A/aars-main/$n.aar" ] && dest="$TARGET/classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module' -d "$dest" 2> >(grep -v '^caution: excluded' >&2)
    # .kotlin_module names can clash between libraries: keep each under a unique name
    for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      mkdir -p "$dest/META-INF"; unzip -p "$j" "$m" > "$dest/META-INF/$n-$(basename "$m")"
    done
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=("$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$A/assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
HERE=$(cd "$(dirname "$0")" && pwd)
# framework ids newer than Debian's framework-res.apk (API 29), taken from android-all (built once per target dir)
if [ ! -f "$A/fw-supplement.apk" ]; then
  java "$HERE/AndroidRes.java" framework "$ANDROID_ALL" "$FW" "$A/fw-supplement"
  aapt package -f -x -M "$A/fw-supplement/AndroidManifest.xml" -S "$A/fw-supplement/res" -F "$A/fw-supplement.apk" > "$A/fw-supplement.log" 2>&1
fi
# library res rewritten for aapt v1 (<macro>, <id>, format= on android: attrs)
rm -rf "$A/res"; java "$HERE/AndroidRes.java" fixres "$A/res" "${resdirs[@]}"
libres=(); for i in "${!resdirs[@]}"; do libres+=(-S "$A/res/$i"); done  # $A/res/0 = the app's own res
t1=$(date +%s)
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  "${libres[@]}" -A "$A/assets" -I "$FW" -I "$A/fw-supplement.apk" \
  -J "$A/gen" --extra-packages "$extra" --output-text-symbols "$A" -F "$A/resources.ap_" > "$A/aapt.log" 2>&1 \
  || { grep -v "^aapt W" "$A/aapt.log" | tail -50 >&2; echo "aapt failed, see $A/aapt.log" >&2; exit 1; }
t2=$(date +%s)
find "$A/gen" -name R.java > "$A/rfiles.txt"
javac -nowarn -encoding UTF-8 -d "$TARGET/classes" @"$A/rfiles.txt"
t3=$(date +%s)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$A/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
P
touch "$STAMP"
echo "android-prepare: unpack $((t1-t0))s, aapt $((t2-t1))s, javac R $((t3-t2))s; $(wc -l < "$A/rfiles.txt") R.java files, ${#pkgs[@]} library packages"
