#!/usr/bin/env bash
# Android resource step (Debian aapt v1, no Android SDK): unpack the AARs Maven resolved, put their
# classes where javac/surefire see them, and compile app res + every AAR's res into R.java (final
# ids) and the resource APK Robolectric loads (see com/android/tools/test_config.properties).
# usage: build-res.sh <target dir> <framework-res.apk> <apk name> <main AAR list> <test AAR list>
set -euo pipefail
target=$1 framework=$2 apk=$3
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r"
res=() pkgs=()

unpack() {  # <AAR list a.aar:b.aar:... from dependency:build-classpath> <classes dir> <resources?>
  local aar dir jar aars=()
  IFS=: read -ra aars < "$1" || true
  for aar in "${aars[@]}"; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    [ "$3" = yes ] || continue
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    # an R class for each library compiled against one (non-empty R.txt)
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
}
unpack "$4" "$target/classes" yes
unpack "$5" "$target/test-classes" no

# first -S wins: the app, then the libraries in Maven's order
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -J "$target/generated-sources/r" -F "$target/$apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
