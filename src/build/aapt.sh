#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin onto the class paths, then makes every R
# class and the binary resource APK (which Robolectric loads) in one aapt run, so their ids agree.
# Argument: the build directory (target).
set -euo pipefail
out=$1
aar=$out/aar
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
for kind in main test; do
    [ "$kind" = main ] && classes=$out/classes || classes=$out/test-classes
    for a in "$aar/$kind"/*.aar; do
        d=${a%.aar}
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$classes"
        done
    done
done
# the checked-in com.android.databinding.library.R stays as it is
packages=$(for m in "$aar"/main/*/AndroidManifest.xml; do
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1
done | grep -vx com.android.databinding.library | sort -u | paste -sd:)
res=()
for r in "$aar"/main/*/res; do
    [ -d "$r" ] && res+=(-S "$r")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" -F "$out/app-resources.ap_" \
    --extra-packages "$packages:android.support.v4"
