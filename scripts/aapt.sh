#!/usr/bin/env bash
# Puts each AAR's classes.jar on the class paths and links the app's resources with the AARs' through
# Debian's aapt: R classes for the app and every AAR package, the resource APK, and the test config
# that Robolectric reads. Called by pom.xml with the project's root and its build directory.
set -euo pipefail
root=$1
target=$2
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
packages=()
for file in "$target"/aar-files/*.aar; do
    aar="$target/aars/$(basename "$file" .aar)"
    [ -d "$aar" ] || unzip -q -o "$file" -d "$aar"
    # AARs that only tests use (Robolectric's androidx.test) go to the test class path
    out="$target/classes"
    case "$aar" in *.monitor-*|*.espresso-*) out="$target/test-classes" ;; esac
    if [ -f "$aar/classes.jar" ]; then
        (cd "$out" && jar xf "$aar/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$aar/res" ] && [ "$out" = "$target/classes" ]; then
        res+=(-S "$aar/res")
        packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.allenex.openplant1.mercurydevelios
PROPS
