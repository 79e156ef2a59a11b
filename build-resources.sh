#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes into target/classes (Maven puts no AAR on a class path), and makes R and
# target/resources.ap_ with Debian's aapt from src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
