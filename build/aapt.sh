#!/bin/bash
# Called by the build (pom.xml, generate-sources) after Maven has copied the AARs to target/aar and
# target/test-aar: unpacks each AAR, puts its classes.jar on the class path (target/classes, or
# target/test-classes for the test AARs) and links the app's resources with the AARs' resources by
# Debian's aapt, which writes R for the app's package and for each AAR package, and
# target/resources.ap_, the resources apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar target/test-aar/*.aar; do
    dir="${aar%.aar}"
    case "$aar" in target/test-aar/*) out=target/test-classes ;; *) out=target/classes ;; esac
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out" && jar xf "$OLDPWD/$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ "$out" = target/classes ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
