#!/usr/bin/env bash
# Builds target/src: a tree of symbolic links to the files of src/main/java, less the exclude list of
# pom.xml (EXCLUDES: paths relative to src/main/java, one per line), plus the sources of apklib dependencies.
# kotlinc and javac compile target/src.
set -euo pipefail
rm -rf target/src && mkdir -p target/src
(cd src/main/java && find . -type f) | while read -r f; do
  mkdir -p "target/src/${f%/*}" && ln -s "$PWD/src/main/java/${f#./}" "target/src/${f#./}"
done
for f in ${EXCLUDES:-}; do
  [ -e "src/main/java/$f" ] || { echo "src-tree.sh: excluded file not found: $f" >&2; exit 1; }
  rm "target/src/$f"
done
# apklib dependencies ship sources (unpacked under target/aar by android-res.sh): they compile with the app
find target/aar -type d -name src -prune 2>/dev/null | while read -r s; do
  (cd "$s" && find . -name '*.java') | while read -r f; do
    mkdir -p "target/src/${f%/*}" && ln -s "$PWD/$s/${f#./}" "target/src/${f#./}"
  done
done
