#!/usr/bin/env bash
# Build step (run by the pom): unpacks the AARs that Maven copied to target/aar, puts their classes
# on the class path, and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
res=()
packages=com.appnext.core
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in
    aar/androidx.*) out=test-classes ;;
    *) out=classes
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml") ;;
  esac
  mkdir -p $out && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages $packages -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$PWD/resources.ap_" \
  "$(dirname "$PWD")/src/main/AndroidManifest.xml" com.master29.secure.clean.power.app \
  > test-classes/com/android/tools/test_config.properties
