#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): makes R and the resource package with Debian's
# aapt, and puts the classes of the unpacked AARs on the class path (target/classes, target/test-classes).
# $1 = the build directory (target).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# each AAR (a zip) opened into a folder of its own
for dir in aar aar-test; do
  for file in "$target/$dir"/*.aar; do
    [ -f "$file" ] || continue
    out=${file%.aar}
    [ -d "$out" ] || (mkdir -p "$out" && cd "$out" && jar xf "$file")
  done
done

res_args=()
packages=()
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# classes of the AARs: the main ones with the app's classes, the test-only ones with the tests' classes
unpack() { # $1 = aar dir, $2 = destination
  mkdir -p "$2"
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
  done
  return 0
}
for aar in "$target"/aar/*/; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*/; do
  [ -d "$target/aar/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
rm -rf "$target/classes/META-INF/"*.kotlin_module

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -F "$target/resources.ap_" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra"

# how Robolectric finds the app's resources
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welvabex.musciplaying.floating.miniplayer
PROPS
