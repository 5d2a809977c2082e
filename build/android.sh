#!/usr/bin/env bash
# Run by Maven in generate-sources: android.sh TARGET_DIR RESOURCE_APK KEYSTORE
# Maven puts no AAR on a class path, so each AAR's classes.jar (and libs/*.jar) is unpacked into
# target/classes (the test AARs into target/test-classes); then aapt links the app's res and
# assets with the AARs' res into the resource package Robolectric loads, and writes R for the app
# and for every AAR with resources. Last, keytool makes the content server stand-in's keystore.
set -e
target=$1; apk=$2; keystore=$3
cd "$(dirname "$0")/.."
res_dirs=(-S src/main/res)
packages=()

unpack() { # unpack AAR CLASSES_DIR: leaves the AAR's parts in $part
  part=$target/aar-parts/$(basename "$1" .aar)
  rm -rf "$part"; mkdir -p "$part" "$2"
  unzip -q -o "$1" -d "$part"
  for jar in "$part"/classes.jar "$part"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF (support-v4 is only a bundle of others)
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
}

for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  if [ -d "$part/res" ]; then res_dirs+=(-S "$part/res"); fi
  if [ -s "$part/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$part/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
for aar in "$target"/test-aars/*.aar; do
  unpack "$aar" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" \
  -J "$target/generated-sources/r" -F "$apk"

if [ ! -f "$keystore" ]; then
  keytool -genkeypair -keystore "$keystore" -storepass changeit -keypass changeit \
    -alias content-server -keyalg RSA -validity 3650 -dname CN=content-server \
    -ext SAN=dns:appfile.example,dns:pic.example,dns:appweb.kidsvideo.example,dns:onlineconfig.kidsvideo.example,dns:cdn.videohost.example
fi
