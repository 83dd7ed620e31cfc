#!/usr/bin/env bash
# Unpacks the AAR dependencies' classes into target/classes, builds the assets (encrypting those the
# code decrypts, keyed by the package name as CipherUtils expects) and links all resources with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
PKG=istory.storymaker.storycreator.instastoryeditor.makefbstory
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
res=() pkgs=(com.landerel.storymaker polaris.ad)
for f in $T/aar-files/*.aar; do n=$(basename "$f" .aar); [ -d $T/aar/$n ] || { mkdir -p $T/aar/$n; unzip -o -q "$f" -d $T/aar/$n; }; done
for d in $T/aar/refresh-*/; do
  [ -f "$d/.jetified" ] || { python3 build/jetify.py "$d/classes.jar" "$d/classes.jar"; touch "$d/.jetified"; }
done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# assets: src/main/assets as they are; src/main/content/<path> encrypted to the same path
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
if [ -d src/main/content ]; then
  key=$(printf %s "$PKG" | md5sum | cut -d' ' -f1)
  iv=$(printf %s 0102030405060708 | od -An -tx1 | tr -d ' \n')
  (cd src/main/content && find . -type f) | while read -r f; do
    mkdir -p "$(dirname "$T/assets/$f")"
    openssl enc -aes-128-cbc -K "$key" -iv "$iv" -in "src/main/content/$f" -out "$T/assets/$f"
  done
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
P
