#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the AARs that Maven copied into target/aars, puts their
# classes in target/classes, makes R for the app and each library with Debian's aapt, and writes the
# config that Robolectric reads (android_merged_manifest, android_resource_apk, android_custom_package).
set -euo pipefail
T=$PWD/target; U=$T/aar; G=$T/generated-sources/r; C=$T/robolectric-config/com/android/tools
mkdir -p "$U" "$T/classes" "$G" "$C"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d=$U/$(basename "$a" .aar)
  if [ ! -f "$d/.done" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
    # aapt v1 does not read the <id name="x"/> short form
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -E 's/.*package="([^"]*)".*/\1/')")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.app.EdugorillaTest1 \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J "$G" -F "$T/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.app.EdugorillaTest1\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" > "$C/test_config.properties"
