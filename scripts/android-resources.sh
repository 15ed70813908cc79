#!/usr/bin/env bash
# Called by Maven at generate-sources (see pom.xml): Maven has no AAR handler, so this unpacks
# each AAR, puts its classes where javac and surefire look, lets Debian's aapt make the R classes
# and the resource package, and tells Robolectric where they are.
# Arguments: target folder, folder for the generated R sources, framework-res.apk.
set -euo pipefail
target=$1 rdir=$2 framework=$3
aars=$target/aar

unpack() { # unpack <folder of .aar files> <classes folder>
    local aar d j
    for aar in "$1"/*.aar; do
        d=$aars/$(basename "$aar" .aar)
        mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
        done
    done
    rm -rf "$2/META-INF"
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$rdir"
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# The app's res comes first: listed last, library resources would override the app's.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$aars/library/res" -S "$aars/recyclerview-v7/res" -S "$aars/appcompat-v7/res" \
    -I "$framework" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:net.rdrei.android.dirchooser \
    -J "$rdir" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dranofen.mp3converter
PROPS
