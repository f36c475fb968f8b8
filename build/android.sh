#!/usr/bin/env bash
# Turns the unpacked AARs under target/aars (copied there by Maven) into what javac and Robolectric need: their classes go
# into target/classes (through target/aar-classes), and Debian's aapt makes the R classes and the resource package
# target/app.ap_ from src/main/res and every library's res.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/aar-classes" "$out/generated-sources/r"
res_args=()
packages=com.galtavia.smartlocker.ble
for file in "$out"/aars/*.aar; do
    aar="${file%.aar}/"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/aar-classes"
    done
    [ -d "$aar"res ] && res_args+=(-S "$aar"res)
    pkg=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2 || true)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p "$out/classes" && cp -r "$out/aar-classes/." "$out/classes/"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/app.ap_"
