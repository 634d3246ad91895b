#!/usr/bin/env bash
# Builds the native stand-ins: each folder stubs/native/<Name>/ becomes OUTDIR/lib<Name>.so.
# usage: build.sh OUTDIR JAVA_HOME
set -euo pipefail
out=$1
jdk=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for dir in "$here"/*/; do
    name=$(basename "$dir")
    sources=("$dir"*.c)
    [ -e "${sources[0]}" ] || continue
    gcc -shared -fPIC -O2 -Wall -o "$out/lib$name.so" \
        -I"$jdk/include" -I"$jdk/include/linux" "${sources[@]}" -lm -lpthread
done
