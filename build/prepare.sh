#!/usr/bin/env bash
# Run by Maven in generate-sources (args: app package, compile class path). Unpacks the AARs that
# copy-dependencies put in target/aar, makes R.java and the resource apk with aapt, and writes
# kotlinc's class path file and Robolectric's test_config.properties.
set -euo pipefail
pkg=$1; cp=$2
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-x" "$t/aar-res"
mkdir -p "$t/aar-x" "$t/aar-res" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/aapt" "$t/test-classes/com/android/tools"
jars=(); res=(); pkgs=()
for aar in "$t"/aar/main/*.aar; do
    n=$(basename "$aar" .aar); d=$t/aar-x/$n
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'
        jars+=("$j")
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res"); ln -s "$d/res" "$t/aar-res/$n"
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$t"/aar/test/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] && continue
    d=$t/aar-x/test-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/aar-test-classes" -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/aapt" -F "$t/app.ap_"
# kotlinc must not see the unpacked AAR classes in its own output folder, only their jars.
kcp=$(IFS=:; echo "${jars[*]}"):$(echo "$cp" | tr ':' '\n' | grep -vx "$t/classes" | paste -sd:)
printf -- '-classpath\n%s\n' "$kcp" > "$t/kotlin-classpath.args"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$t/app.ap_" "$pkg" > "$t/test-classes/com/android/tools/test_config.properties"
