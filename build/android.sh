#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes, their resources and src/main/res are linked by Debian's aapt2 into
# target/resources.apk, with an R class for the app and for each library package.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf $T/aar-x $T/res-zip $T/generated-sources/r
mkdir -p $T/classes/com/android/tools $T/aar-x $T/res-zip $T/generated-sources/r
pkgs=
zips=
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
    $AAPT2 compile --dir "$dir/res" -o $T/res-zip/$name.zip
    zips="$zips -R $T/res-zip/$name.zip"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
$AAPT2 compile --dir src/main/res -o $T/res-zip/app.zip
$AAPT2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -o $T/resources.apk --java $T/generated-sources/r --auto-add-overlay --extra-packages "${pkgs#:}" \
  $zips -R $T/res-zip/app.zip
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=bitpit.launcher\n' \
  "$(realpath $T)/resources.apk" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
