#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into TARGET/aar: their classes (classes.jar and libs/*.jar)
# into TARGET/classes, their res/ into TARGET/res/<aar> and their manifests' packages into TARGET/packages.txt,
# which scripts/aapt.sh reads.
set -euo pipefail
target=$1
rm -rf "$target/res" "$target/unpacked"
mkdir -p "$target/classes" "$target/res"
: > "$target/packages.txt"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$target/res/$name"
    # Debian's aapt (Android 10) knows no android:lStar and wants ids written as items.
    find "$target/res/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$target/packages.txt"
done
rm -rf "$target/unpacked"
