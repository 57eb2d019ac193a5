#!/usr/bin/env bash
# Android build step, run by Maven at initialize: puts the classes of every main AAR on the class path
# (target/classes), links the app's resources with every AAR's through Debian's aapt into R classes
# and target/resources.ap_, and compiles the R classes once.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
# With "test" (run after the main compile): the test-only AARs' classes go into target/classes too,
# the one folder on the class path of test kapt, which leaves out target/test-classes; the main
# kapt never sees them.
if [ "${1:-}" = test ]; then
  for a in "$t"/aars/test/*.aar; do
    d="$t/aar/test/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$t/classes"; fi
  done
  exit 0
fi

rm -rf "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r" "$t/r-ids"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r" "$t/r-ids/values"

# 1. unpack the main AARs (target/aar/main); their classes go onto the class path
unpack() { # folder of aars, class output
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$t/aar/$3/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # META-INF stays: kotlinc finds top-level functions through its *.kotlin_module files
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
unpack "$t/aars/main" "$t/classes" main

# 2. rewrite the AAR resources for aapt 1, and write the framework delta (API 35 less API 29)
python3 "$base/build/aapt_prep.py" "$t" "$fw"

# 3. one link over the app's res and every main AAR's res
args=(-S "$base/src/main/res" -S "$t/r-ids")
pkgs=()
for d in "$t"/aar/main/*/; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
# packages of the app's own code that use R by their own package name
pkgs+=($(cat "$base/build/r-packages.txt"))
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" "${assets[@]}" -I "$fw" -I "$t/framework-delta.apk" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" 2>&1 \
  | grep -v -e '^ResourceType W' -e 'has no default translation' || true
[ -f "$t/resources.ap_" ] || { echo "aapt link failed"; exit 1; }

# 4. compile the R classes once
find "$t/generated-sources/r" -name R.java > "$t/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$t/classes" @"$t/r-sources.txt"
