#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into TARGET,
# puts their classes on the class paths, then has Debian's aapt make R and the resource apk
# (assets included) that Robolectric reads.
# Usage: bash android.sh TARGET
set -euo pipefail
target=$1
res=()
packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    classes="$target/classes"
    case $aar in "$target"/test-aars/*) classes="$target/test-classes" ;; esac
    mkdir -p "$dir" "$classes"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
    if [ "$classes" = "$target/classes" ]; then
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
