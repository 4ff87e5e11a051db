#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes on the class paths, makes R and the resource APK with aapt, and
# tells Robolectric where the APK and the manifest are.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() packages=notification.com.common
# The support library first, so that androidx's copies of the classes both hold win.
for f in $t/aars/main/com.android.support.*.aar $(ls $t/aars/main/*.aar | grep -v /com.android.support.); do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d $t/classes -x 'META-INF/*'
    done
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
    # These two clash with androidx.core and androidx's coordinatorlayout; their R is still made.
    case "$f" in */com.android.support.support-compat-*|*/com.android.support.coordinatorlayout-*) continue ;; esac
    [ -d "$d"/res ] && res+=(-S "$d"/res)
done
for f in $t/aars/test/*.aar; do
    [ -f $t/aars/main/$(basename "$f") ] && continue
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    unzip -qqo "$d"/classes.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$packages" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=de.cymelix.spooftext\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
