#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class path, res/ for aapt) and runs Debian's aapt:
# R for the app, for com.dalnotec.xcsrfh.sdewt and for each AAR's package, and the resource APK Robolectric loads.
# Usage: android-res.sh <build dir> <R package>
set -euo pipefail
B=$1; PKG=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-aar-classes" "$B/generated-sources/r"
unpack() { # aar dir, classes dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$B/aar/$(basename "$aar" .aar)"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -qo "$aar" -d "$d"
            if [ -d "$d/res" ]; then
                # Android 10's aapt: <id name=.../> in values, android: attrs redeclared with a format, @id/ before its @+id/
                find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
                    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
                find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
            fi
        fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
    done
}
unpack "$B/aars" "$B/classes"
unpack "$B/test-aars" "$B/test-aar-classes"
args=(-S "$ROOT/src/main/res"); pkgs="com.dalnotec.xcsrfh.sdewt"
for aar in "$B"/aars/*.aar; do
    d="$B/aar/$(basename "$aar" .aar)"
    if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
if [ -d "$ROOT/src/main/assets" ]; then args+=(-A "$ROOT/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --non-constant-id -J "$B/generated-sources/r" \
    -M "$ROOT/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    "${args[@]}" --extra-packages "$pkgs" -F "$B/resources.ap_"
