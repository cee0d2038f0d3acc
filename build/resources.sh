#!/usr/bin/env bash
# The resource step of the build (Maven's generate-sources): unpacks the libraries' AARs, puts
# their classes into target/classes, compiles src/main/res with their res through Debian's aapt
# into R (the app's and each library's) and target/resources.ap_, and points Robolectric at it.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=()
unpack() { # AAR folder, output folder under target: puts its classes there
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/$2" -x 'META-INF/*' 2>/dev/null; fi
    done
}
# The AARs that only the tests use go to the tests' classes.
for aar in $(tr ':' '\n' < "$t/aar-test.classpath" | grep -vxFf <(tr ':' '\n' < "$t/aar.classpath")); do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unpack "$d" test-classes
done
for aar in $(tr ':' ' ' < "$t/aar.classpath"); do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unpack "$d" classes
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither API-31 framework names nor some newer forms: rewrite a copy.
        mkdir -p "$d/res1"
        for dir in "$d"/res/*; do
            case "${dir##*/}" in *-v3[1-9]*|*-v[4-9][0-9]*) continue ;; esac
            cp -r "$dir" "$d/res1/"
        done
        find "$d/res1" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
            -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
        find "$d/res1" -name '*.xml' -not -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
        res+=(-S "$d/res1")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --min-sdk-version 21 --target-sdk-version 30 --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.melnerex.heartar
EOF
