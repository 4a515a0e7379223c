#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and runs
# aapt over the app's resources and theirs: R classes into target/aapt/r, the resource table and
# the assets into target/aapt/resources.ap_, and Robolectric's test_config.properties pointing at
# them.
set -e
root=$(pwd)
target=$root/target
res="-S src/main/res"
packages=""
for aar in $(find "$target/aar" -name '*.aar' | sort); do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Robolectric's own androidx.test AAR belongs to the tests only.
    case $aar in */aar/androidx/*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    mkdir -p "$out"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
    done
    case $aar in */aar/androidx/*) continue ;; esac
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$pkg"
done
mkdir -p target/aapt/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -A src/main/assets \
    --extra-packages "$packages" -J target/aapt/r -F target/aapt/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=us.cyrinia.wifiscananalyzer
EOF
