#!/usr/bin/env bash
# Builds what Gradle's Android plugin would: unpacks the AARs that Maven copied to target/aar
# (their classes onto the class paths, their res/ into aapt), makes R.java for the app and for
# each library package, and a resource package that Robolectric loads through
# com/android/tools/test_config.properties.  Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r" "$t/generated-test-resources"
mkdir -p "$t/aar/unpacked" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools"

res_args=(-S src/main/res)
packages=()
for kind in main test; do
    for aar in "$t"/aar/$kind/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$t/aar/unpacked/$name
        unzip -q -o "$aar" -d "$dir"
        classes=$t/classes
        [ "$kind" = test ] && classes=$t/aar-test-classes
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 refuses some of what newer tools write: <id> tags, a format on an android:
            # attribute inside a declare-styleable, and forward @id/ references in layouts.
            find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
                's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g' {} +
            find "$dir/res" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -A src/main/assets -I "$framework" "${res_args[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=np.com.softwel.kmc_career_camp
PROPS
