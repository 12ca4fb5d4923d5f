#!/usr/bin/env bash
# Builds the resource table (TARGET/resources.ap_) and the R classes of the app and of every AAR library in
# LIBS_TARGET with Debian's aapt, then tells Robolectric where the manifest and the resources are.
set -euo pipefail
manifest=$1 target=$2 libs=$3
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
for dir in "$libs"/res/*/; do res+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --custom-package com.welvolin.app --extra-packages "$(sort -u "$libs/packages.txt" | paste -sd:)" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.welvolin.app
PROPS
