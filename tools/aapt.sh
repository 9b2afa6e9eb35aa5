#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the compile class path, runs
# Debian's aapt to make R for the app, every AAR package and every stand-in with resources,
# and writes Robolectric's test_config.properties.
# Usage: tools/aapt.sh <app package>
set -euo pipefail
app_package=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "aapt.sh: $framework missing (apt-get install android-framework-res)"; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r" "$base/src/main/assets"
res_args=()
packages=()
add_res() { # <res dir> <manifest>
  local res=$1 manifest=$2 pkg
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] || return 0
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  res_args+=(-S "$res")
  [ -n "$pkg" ] && packages+=("$pkg")
  return 0
}

for dir in aars test-aars; do
  for aar in "$target/$dir"/*.aar; do
    [ -e "$aar" ] || continue
    out=${aar%.aar}
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
    fi
    if [ "$dir" = aars ]; then
      [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -x 'META-INF/*' -d "$target/classes" >/dev/null
      add_res "$out/res" "$out/AndroidManifest.xml"
    fi
  done
done
for stub in "$base"/stubs/*/; do
  [ -f "$stub/AndroidManifest.xml" ] && add_res "$stub/res" "$stub/AndroidManifest.xml"
done

extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS
