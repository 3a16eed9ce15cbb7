#!/usr/bin/env bash
# Unzips every copied AAR, then runs Debian's aapt once over the app's manifest, res and assets plus each
# AAR's res: R.java for the app and every AAR package, and target/res-apk/resources.ap_ for Robolectric.
# Usage: android-res.sh MANIFEST RES ASSETS TARGET_DIR APP_PACKAGE
set -euo pipefail
manifest=$1 res=$2 assets=$3 target=$4 pkg=$5
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$fw" ] ||
  { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

mkdir -p "$target/aar"
( cd "$target/aar-files" && find . -name '*.aar' | sort ) | while read -r f; do
  out="$target/aar/$(dirname "${f#./}")"
  if [ ! -f "$out/.unpacked" ] || [ "$target/aar-files/$f" -nt "$out/.unpacked" ]; then
    mkdir -p "$out"
    unzip -qq -o "$target/aar-files/$f" -d "$out"
    rm -rf "$out/jni" "$out/META-INF" "$out/lint.jar" "$out/proguard.txt"
    touch "$out/.unpacked"
  fi
done

apk="$target/res-apk/resources.ap_"
if [ -f "$apk" ] && [ -z "$(find "$manifest" "$res" "$target/aar" $( [ -d "$assets" ] && echo "$assets") -newer "$apk" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi

args=(-S "$res")
pkgs=()
while read -r m; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done < <(find "$target/aar" -name AndroidManifest.xml | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r" "$target/res-apk"
aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" -I "$fw" \
  -J "$target/generated-sources/r" -F "$apk" $( [ -d "$assets" ] && echo "-A $assets") \
  --extra-packages "$extra"
echo "aapt: R for $pkg and ${#pkgs[@]} library packages"
