#!/usr/bin/env bash
# Unpacks the support library's AARs, puts their classes in target/classes, and makes R and the resources apk with aapt.
set -e
cd target
mkdir -p classes r
for aar in aar/*.aar; do
    unzip -qo "$aar" -d "${aar%.aar}"
    unzip -qo "${aar%.aar}/classes.jar" -d classes
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ -S ../src/main/res \
    $(for res in aar/*/res; do echo "-S $res"; done)
