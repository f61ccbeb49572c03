#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into TARGET/aar, gathers their classes in TARGET/aar/classes,
# and makes R and the resource package with Debian's aapt from the app's and the libraries' res.
# Usage: android-build.sh TARGET (run from the project's root; Maven's build calls it)
set -euo pipefail
target=$1
aars=$target/aar
rm -rf "$aars/classes" "$target/generated-sources/r"
mkdir -p "$aars/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$aars/classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    # A library whose R.txt lists resources reads them through its own R class.
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# Robolectric finds the app's manifest and resources through this file on the test class path.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.velvoria.oneshotmc
PROPERTIES
