#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AAR files to target/aar-files/{main,all}).
#
#  1. unpacks every AAR; puts classes.jar (+ libs/*.jar) contents into target/classes (compile and
#     runtime scope AARs) or target/test-classes (test-only AARs such as androidx.test:monitor),
#     so that javac, kotlinc and surefire see them (Maven puts no AAR on a class path);
#  2. copies each AAR's res/, expands aapt2 <macro>s (material >= 1.7), compiles it with
#     aapt2 compile (cached per AAR);
#  3. links app + library resources with aapt2 link against framework-res.apk (API 29) plus
#     android-shim.apk (API 31+ symbols: android:lStar, @android:color/system_*), producing
#     target/android/resources.ap_ (the APK Robolectric reads) and target/android/R.txt;
#  4. generates R.java for the app package (all symbols) and for every library package (only the
#     symbols listed in that AAR's R.txt, with the final ids) in target/generated-sources/android-r.
#
# usage: android-res.sh <project.basedir> <project.build.directory> <app package> <minSdk> <targetSdk> <android-all jar>
# needs: Debian packages aapt (it ships aapt2), android-framework-res, unzip; perl (Essential)
set -euo pipefail
BASE=$1; TGT=$2; PKG=$3; MIN_SDK=${4:-24}; TARGET_SDK=${5:-35}; ANDROID_ALL=$6
HERE=$(cd "$(dirname "$0")" && pwd)
AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
W=$TGT/android
GEN=$TGT/generated-sources/android-r
SRC_MANIFEST=$BASE/src/main/AndroidManifest.xml
MANIFEST=$W/AndroidManifest.xml   # what aapt2 links and Robolectric reads (android_merged_manifest)
APPRES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

for f in "$AAPT2" "$FW"; do
  [ -e "$f" ] || { echo "android-res: missing $f (apt-get install aapt android-framework-res)" >&2; exit 1; }
done
command -v unzip >/dev/null || { echo "android-res: needs unzip (apt-get install unzip)" >&2; exit 1; }
mkdir -p "$W/aars" "$W/res" "$W/flat" "$W/stamps" "$TGT/classes" "$TGT/test-classes"

# ---- 1. unpack AARs, extract their classes --------------------------------------------------
declare -A IS_MAIN=()
for f in "$TGT"/aar-files/main/*.aar; do [ -e "$f" ] && IS_MAIN[$(basename "$f" .aar)]=1; done
LIBS=()
for aar in "$TGT"/aar-files/all/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$W/aars/$n; LIBS+=("$n")
  if [ ! -f "$W/stamps/$n.unpacked" ] || [ "$aar" -nt "$W/stamps/$n.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; touch "$W/stamps/$n.unpacked"
  fi
  if [ -n "${IS_MAIN[$n]:-}" ]; then cls=$TGT/classes; else cls=$TGT/test-classes; fi
  stamp=$W/stamps/$n.classes.$(basename "$cls")
  if [ ! -f "$stamp" ] || [ "$W/stamps/$n.unpacked" -nt "$stamp" ] || [ ! -d "$cls/androidx" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$cls" -x 'META-INF/MANIFEST.MF'
    done
    touch "$stamp"
  fi
done

# ---- 2. library resources: copy, expand <macro>, aapt2 compile (cached) --------------------
RARGS=(); RPKGS=()
for n in "${LIBS[@]}"; do
  d=$W/aars/$n
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    RPKGS+=("$p=$d/R.txt")
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  z=$W/flat/$n.zip
  if [ ! -f "$z" ] || [ "$W/stamps/$n.unpacked" -nt "$z" ]; then
    rm -rf "$W/res/$n"; cp -r "$d/res" "$W/res/$n"
    perl "$HERE/expand-macros.pl" "$W/res/$n"
    "$AAPT2" compile --dir "$W/res/$n" -o "$z"
  fi
  RARGS+=(-R "$z")
done

# ---- 3. shim for API 31+ android: symbols, app resources, link ------------------------------
SHIM=$W/android-shim.apk
if [ ! -f "$SHIM" ]; then
  bash "$HERE/make-android-shim.sh" "$ANDROID_ALL" "$W/android-shim"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$W/shim-manifest.xml"
  "$AAPT2" compile --dir "$W/android-shim/res" -o "$W/shim.zip"
  "$AAPT2" link -o "$SHIM" --manifest "$W/shim-manifest.xml" "$W/shim.zip"
fi
rm -f "$W/flat/app.zip"
"$AAPT2" compile --dir "$APPRES" -o "$W/flat/app.zip"
# assets: libraries' then the app's (the app wins)
rm -rf "$W/assets"; mkdir -p "$W/assets"
for n in "${LIBS[@]}"; do [ -d "$W/aars/$n/assets" ] && cp -r "$W/aars/$n/assets/." "$W/assets/"; done
[ -d "$ASSETS" ] && cp -r "$ASSETS/." "$W/assets/"
# manifest: the app's own (library manifests are not merged); add package= (AGP 8 projects keep it
# in build.gradle's namespace) and <uses-sdk> when missing
PKG="$PKG" MIN_SDK="$MIN_SDK" TARGET_SDK="$TARGET_SDK" perl -0777 -pe '
  s{<manifest\b(?![^>]*\bpackage=)}{<manifest package="$ENV{PKG}"};
  s{(<manifest\b[^>]*>)}{$1\n    <uses-sdk android:minSdkVersion="$ENV{MIN_SDK}" android:targetSdkVersion="$ENV{TARGET_SDK}" />} unless /<uses-sdk\b/;
' "$SRC_MANIFEST" > "$MANIFEST"
# -R: overlay semantics, a later file overrides an earlier one: libraries first, the app last
"$AAPT2" link -o "$W/resources.ap_" -I "$FW" -I "$SHIM" --manifest "$MANIFEST" -A "$W/assets" \
  --auto-add-overlay --output-text-symbols "$W/R.txt" "${RARGS[@]}" -R "$W/flat/app.zip"

# ---- 4. R.java for the app and every library package ------------------------------------------
rm -rf "$GEN"; mkdir -p "$GEN"
perl "$HERE/gen-r.pl" "$W/R.txt" "$GEN" "$PKG" "${RPKGS[@]}"
