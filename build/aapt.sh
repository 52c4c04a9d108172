#!/bin/bash
# Unpacks the aar libraries and makes R and the resource table with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T="${1:-target}"
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES=""; PKGS="dk.taltaren.ncore"
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$PKGS" -F $T/resources.ap_
