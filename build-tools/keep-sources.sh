#!/usr/bin/env bash
# Until every file compiles: mirrors src/main/java into <out> as symlinks, leaving out the files
# listed in build-tools/left-out.txt (one path under src/main/java a line; the list only shrinks).
set -euo pipefail
BASE=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
cp -rs "$BASE/src/main/java/." "$OUT/"
while read -r f; do [ -n "$f" ] && rm -f "$OUT/$f"; done < "$BASE/build-tools/left-out.txt"
