#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources (see pom.xml).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes.jar and libs/*.jar
# go to target/classes (test ones to target/test-classes), so that main and test code see them. Then links
# src/main/res with the AARs' res by Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of copied AARs, $2: classes folder
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    [ -f "$d/.done" ] && [ -f "$2/.aar-$(basename "$d")" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then # aapt 10 rejects three aapt2-only forms
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    touch "$d/.done" "$2/.aar-$(basename "$d")"
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

res=() pkgs=()
for aar in $T/aars/main/*/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != androidx.cardview ] && pkgs+=("$p")
  fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
