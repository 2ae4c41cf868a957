#!/bin/bash
# Unpacks each AAR dependency's classes into the class path and runs aapt once,
# writing R for the app and every library package and the resource package Robolectric loads.
# $1: target dir, $2: framework-res.apk for aapt -I
set -e
T="$1"; FW="$2"; B="$(cd "$T/.." && pwd)"
rm -rf "$T/aars" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
main=$(tr ':' '\n' < "$T/aars-main.txt")
ress=(); pkgs=()
for aar in $(tr ':' '\n' < "$T/aars.txt"); do
  [ -f "$aar" ] || continue
  d="$T/aars/$(basename "$aar" .aar)"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  out="$T/test-classes"; grep -qxF "$aar" <<< "$main" && out="$T/classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -qo "$j"); done
  rm -f "$out/META-INF/MANIFEST.MF"
  if [ "$out" = "$T/classes" ]; then
    [ -d "$d/res" ] && ress+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" -S "$B/src/main/res" "${ress[@]}" \
  -A "$B/src/main/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_"
