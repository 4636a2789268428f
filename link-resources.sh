#!/usr/bin/env bash
# Does the Android Gradle plugin's part of the build for Maven: unpacks the AARs that
# copy-dependencies put in target/aars, puts their classes on the class path (target/classes),
# links all resources with Debian's aapt (R classes, target/app.apk with the assets) and tells
# Robolectric where the manifest and the resources are.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=""; PACKAGES=""
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt 1 predates some syntax of newer AARs: bare <id>, format= on android: attributes inside
# declare-styleable, and @id references to ids that a layout declares further down.
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$T"/aar/*/res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' "$T"/aar/*/res/layout*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "${PACKAGES#:}" -F "$T/app.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.apk
android_custom_package=com.talnolin.cuidadores
PROPS
