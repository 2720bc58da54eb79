#!/usr/bin/env bash
# Called by the pom (generate-sources): puts the AARs' classes on the class path and compiles the
# app's resources with Debian's aapt into R classes and the resource table that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/generated-sources/r-libs"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/generated-sources/r-libs" "$T/classes" "$T/test-classes/com/android/tools"
res_args=() packages=()
unpack() { # $1 AAR, $2 folder its classes go to
  local name d
  name=$(basename "$1" .aar); d="$T/aar-unpacked/$name"
  mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -x 'META-INF/*' -d "$2" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x "META-INF/*" -d "$2" 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AAR resources are written for aapt2; three mechanical edits let aapt v1 take them, and the
    # folders for API 31 and later go, since the framework-res.apk that aapt links against is older.
    rm -rf "$d"/res/*-v3[1-9]*
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -A src/main/assets \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
# The libraries' R classes go to a folder of their own, which only javac reads: as sources in
# their androidx packages they would hide those packages' classes from the Kotlin compiler.
(cd "$T/generated-sources/r" && find . -name R.java ! -path ./com/veltenix/appli/R.java -exec cp --parents {} ../r-libs/ \; -delete)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_assets=$PWD/src/main/assets
PROPS
