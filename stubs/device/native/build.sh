#!/usr/bin/env bash
# Run by Maven (generate-sources): builds the native stand-ins into target/native with gcc.
set -euo pipefail
cd "$(dirname "$0")"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
out=../../../target/native
mkdir -p "$out"
for lib in triger_key fileoperate; do
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$lib.c"
done
