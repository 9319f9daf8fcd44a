#!/usr/bin/env bash
# Copies the parts of the app's sources that the build compiles into one folder, run in the
# generate-sources phase by exec-maven-plugin. The list file holds one `find -path` pattern a
# line, relative to the source folder (`*` also matches `/`); a line starting with '!' excludes;
# '#' starts a comment.
# Usage: app-sources.sh <source dir> <list file> <destination dir>
set -euo pipefail
SRC=${1:?source dir}
LIST=${2:?list file}
DEST=${3:?destination dir}
include=() exclude=()
while read -r line; do
  line=${line%%#*}; line=${line%"${line##*[![:space:]]}"}
  [ -n "$line" ] || continue
  if [ "${line:0:1}" = '!' ]; then exclude+=(-not -path "./${line:1}"); else include+=(-o -path "./$line"); fi
done < "$LIST"
rm -rf "$DEST"
mkdir -p "$DEST"
[ ${#include[@]} -gt 0 ] || exit 0
cd "$SRC"
find . -type f \( -false "${include[@]}" \) "${exclude[@]}" -print0 | xargs -0 -r cp --parents -t "$DEST"
echo "app-sources.sh: $(find "$DEST" -type f | wc -l) source files in ${DEST##*/}"
