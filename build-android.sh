#!/bin/bash
# Called by Maven (generate-sources) with the build directory: unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path (target/classes),
# makes R and the resource apk with Debian's aapt, and builds libhdtv_native with gcc.
set -euo pipefail
target=$1
cd "$target"
rm -rf aar && mkdir -p aar classes generated-sources/r native
res=() pkgs=com.privonia.hdtv
for a in aars/*.aar; do
  n=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$n"
  for j in "$n"/classes.jar "$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  # material's res needs libraries this app leaves out; only its classes are used.
  if [ -d "$n/res" ] && [[ $n != */material-* ]]; then
    # Debian's aapt 1 knows no <id name="x"/> shorthand.
    { grep -rl '<id name=' "$n/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$n/res")
    pkgs+=:$(grep -o 'package="[^"]*"' "$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
rm -f classes/module-info.class classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -J generated-sources/r -F resources.ap_
gcc -shared -fPIC -o native/libhdtv_native.so ../src/main/c/hdtv_native.c
