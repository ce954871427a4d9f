#!/bin/bash
# Build step run by Maven in generate-sources (pom.xml): unpacks the AARs that Maven copied to
# <build>/aar, makes R for the app and every library package with aapt, and writes the
# test_config.properties through which Robolectric finds the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
res=(); pkgs=()
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for aar in "$out"/aar/*.aar "$out"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    d=$out/aar-x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    case "$aar" in
        */aar-test/*) [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/test-classes";;
        *) [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
           if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
               res+=(-S "$d/res")
               pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
           fi;;
    esac
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.example.mrluo.spa
PROPS
