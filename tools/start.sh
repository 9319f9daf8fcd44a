#!/usr/bin/env bash
# Starts the app as its host does (Robolectric runs src/test/java/io/pelnoria/swiff/StartApp.kt)
# and prints its screen's text, the PNG's path and the data folder's path (README, "Run the app").
# Arguments go to Maven: -Dstart.*=... options, and Maven's own (-o, -Dbuild.dir=...).
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.out="$out/screen.txt" "$@" >"$out/mvn.log" 2>&1
if [ -s "$out/screen.txt" ]; then
  cat "$out/screen.txt"
  rm -rf "$out"
else
  tail -n 40 "$out/mvn.log"
  echo "start.sh: the app showed no screen; Maven's whole log: $out/mvn.log" >&2
  exit 1
fi
