#!/bin/bash
# Unpacks the support-library AARs onto the class path and runs Debian's aapt over the app's and
# the AARs' resources: the R classes go to target/generated-sources/r, the resources to
# target/resources.ap_, and Robolectric's test_config.properties points at both.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=()
# im.ene.toro: the Toro stand-in's view ids, which its library's resources would give
packages=(com.weather.pangea im.ene.toro)
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  # an empty classes.jar (support-v4 is only a bundle of others) makes unzip exit with 11
  unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" || [ $? = 11 ]
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belronor.android.weather
P
