#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to target/aar, puts their classes into
# target/classes, and runs one aapt over the app's res and the libraries' res: it writes every R
# (app, core and each library package, final ids) and the resources apk that Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/apklib" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/apklib" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=com.taldenor.mycity.core
for a in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  case $a in *osmdroid*) continue;; esac  # aapt 1 rejects its strings; GeoPoint needs no R
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
for a in "$t"/aar/*.apklib; do
  unzip -qo "$a" -d "$t/apklib" -x 'libs/*'
  # the app uses CirclePageIndicator alone; IcsLinearLayout does not compile against API 35
  find "$t/apklib/src" -name '*.java' ! -name CirclePageIndicator.java ! -name PageIndicator.java -delete
  res+=(-S "$t/apklib/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/apklib/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > "$t/test-classes/com/android/tools/test_config.properties"
