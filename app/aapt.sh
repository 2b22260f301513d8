#!/usr/bin/env bash
# Makes R (for the app and each library package) and the resource package Robolectric loads, with
# Debian's aapt against its framework-res.apk.
set -euo pipefail
aars=../libs/target/aars
args=() pkgs=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F target/resources.ap_
