#!/usr/bin/env bash
# Gathers src/main/java into $1 (the compiled source root), leaving out the files listed in
# build/pending.txt: first-commit files that do not compile yet. The list shrinks as they come in.
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd)
OUT=$1
rm -rf "$OUT"; mkdir -p "$OUT"
(cd $B/src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' |
  grep -vxF -f <(grep -v '^#' $B/build/pending.txt | sed '/^$/d'; echo /) |
  while read -r f; do mkdir -p "$OUT/$(dirname "$f")"; cp "$f" "$OUT/$f"; done)
