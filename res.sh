#!/bin/bash
# Unpacks the AAR libraries, puts their classes on the class path and links the app's resources
# with theirs: R classes for every package, and the resource table Robolectric loads.
set -e
t=target
for f in $t/aars/*.aar; do d=${f%.aar}; rm -rf $d; unzip -q -o $f -d $d
  # Kotlin finds top-level functions through META-INF/*.kotlin_module, so those stay.
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes || true
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o $j -d $t/classes || true; done
done
# aapt reads only the long form of an id declaration.
sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $t/aars/*/res/values*/*.xml 2>/dev/null || true
# Attributes newer than the framework resources aapt links against are dropped.
sed -i -E '/<attr name="android:(lStar)"\s*\/>/d' $t/aars/*/res/values*/*.xml
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aars/*/AndroidManifest.xml | sort -u | paste -sd:)
res=(); for d in $t/aars/*/res; do res+=(-S "$d"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jaltevik.children_police
P
