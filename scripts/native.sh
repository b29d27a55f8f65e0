#!/bin/bash
# Builds the stand-in native libraries (stubs/native/<name>/*.c -> target/native/lib<name>.so)
# with gcc and the JDK's JNI headers, so that System.loadLibrary finds them on Arm and x86.
set -e
cd "$(dirname "$0")/.."
OUT=${1:-target}/native
mkdir -p $OUT
[ -d stubs/native ] || exit 0
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
[ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ] && JH=$JAVA_HOME
for dir in stubs/native/*/; do
  name=$(basename "$dir")
  ls "$dir"*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o $OUT/lib$name.so "$dir"*.c
done
