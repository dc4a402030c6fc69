#!/usr/bin/env bash
# Compiles the app's and the libraries' resources with aapt: R classes and the resource APK for Robolectric.
set -eu
cd "$(dirname "$0")"
out=target; gen=$out/generated-sources/r; mkdir -p $gen $out/classes $out/generated-test-resources/com/android/tools
res=(-S src/main/res); pkgs=()
for f in $out/aar/*.aar; do
  d=${f%.aar}; [ -d $d ] || { mkdir -p $d && unzip -qo $f -d $d; }
  [ -f $d/classes.jar ] && (cd $out/classes && unzip -qo ../../$d/classes.jar)
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] || continue
  # aapt (v1) reads neither <id name=".."/> nor a format on a framework attribute: write them its way
  find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="#<item type="id" name="#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen --extra-packages "$extra" -F $out/resources.ap_
cat > $out/generated-test-resources/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$out/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=hu.lorvaza.newsfeedlauncher
P
