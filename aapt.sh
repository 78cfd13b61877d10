#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes into target/classes, makes R and target/resources.ap_ with aapt,
# and makes the certificate and hosts file that the tests' public course API replacement uses.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
# The AARs that only the tests use (Robolectric's) just give their classes.
for aar in "$target"/aar-test/*.aar; do
  dir="$target/aar-test/$(basename "$aar" .aar)"
  if [ ! -f "$target/aar/$(basename "$aar")" ]; then
    unzip -q -o "$aar" classes.jar -d "$dir" && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
if [ ! -f "$target/api.p12" ]; then
  keytool -genkeypair -alias api -keyalg RSA -validity 3650 -dname CN=www.udemy.com -ext SAN=dns:www.udemy.com \
    -storetype PKCS12 -keystore "$target/api.p12" -storepass replacement -keypass replacement >/dev/null 2>&1
fi
printf '127.0.0.1 localhost\n127.0.0.1 www.udemy.com\n' > "$target/hosts"
