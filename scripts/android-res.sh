#!/bin/bash
# Unpacks the support-library AARs (classes into target/classes, res handed to aapt) and runs
# Debian's aapt on the app's manifest and resources: R classes into target/generated-sources/aapt,
# the resource package into target/jiujiu.ap_ (read by Robolectric, see test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
GEN=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $GEN $T/aar-unpacked
RES_ARGS=()
PKGS=com.lanlador.paysdk
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d $T/classes -x "META-INF/*" || [ $? = 11 ]; }
    touch "$dir/.done"
  elif [ -f "$dir/classes.jar" ] && [ ! -f "$T/classes/.aar-$name" ]; then
    { unzip -q -o "$dir/classes.jar" -d $T/classes -x "META-INF/*" || [ $? = 11 ]; }
  fi
  touch "$T/classes/.aar-$name"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done
# test-only AARs (androidx.test, which Robolectric needs): classes into test-classes
mkdir -p $T/test-classes
for aar in $T/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  dir=$T/aar-unpacked/test-$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -q -o "$aar" classes.jar -d "$dir"
  { unzip -q -o "$dir/classes.jar" -d $T/test-classes -x "META-INF/*" || [ $? = 11 ]; }
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $GEN -M src/main/AndroidManifest.xml -S src/main/res \
  "${RES_ARGS[@]}" "${ASSETS[@]}" -I $FRAMEWORK --extra-packages "$PKGS" -F $T/jiujiu.ap_
