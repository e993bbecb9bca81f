#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks each aar in target/aars (its classes into
# target/classes, its res rewritten where Debian's aapt rejects `<id name="x"/>`), then makes R
# and target/resources.ap_ with aapt over our res, the aars' res and the assets. The classes of
# the aars that only the tests use (in target/test-aars) go to target/test-classes.
# Usage: build/resources.sh FRAMEWORK_RES_APK   (from the project's root)
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
for a in $t/test-aars/*.aar; do
  if [ ! -f "$t/aars/$(basename "$a")" ]; then
    unzip -qo "$a" classes.jar -d $t/aar/test && unzip -qo $t/aar/test/classes.jar -d $t/test-classes -x 'META-INF/*'
  fi
done
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g' || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
