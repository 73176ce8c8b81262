#!/bin/bash
# Prepares the Android libraries for a plain Maven build: unpacks the AARs and the apklib that
# maven-dependency-plugin copied to target/aars, runs aapt for R, and writes Robolectric's
# test_config.properties. Called by the pom before compile.
set -e
cd "$(dirname "$0")"
BASE="$(pwd)"
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/unpacked" "$T/generated-sources/r" "$T/generated-sources/apklib"
mkdir -p "$T/unpacked" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/apklib" "$T/test-libs" "$T/assets"

RES_ARGS=()
PACKAGES=()
for lib in "$T"/aars/*; do
    name="$(basename "$lib")"
    dir="$T/unpacked/${name%.*}"
    mkdir -p "$dir"
    unzip -q -o "$lib" -d "$dir"
    case "$name" in
        androidx.test.*)
            # Robolectric's own AARs: their classes go to the test class path only.
            cp "$dir/classes.jar" "$T/test-libs/${name%%-[0-9]*}.jar"
            continue ;;
        *.apklib)
            # Only the indicator the app uses: the others override framework methods of later SDKs.
            mkdir -p "$T/generated-sources/apklib/com/viewpagerindicator"
            cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
                "$T/generated-sources/apklib/com/viewpagerindicator/" ;;
        *)
            [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
            for jar in "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
            done ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
    -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.elnovik
EOF
